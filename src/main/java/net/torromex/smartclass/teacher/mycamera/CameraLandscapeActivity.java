/*
 * Full-screen camera that captures a photo and sends it to the classroom screen, with the same
 * flow and the same activity_camera layout as CameraActivity. Pressing the shutter clears
 * photo_path and starts a capture through CameraContainer. The two-argument onTakePictureEnd then
 * records the saved path, shows the thumbnail and reveals the retry and onto-screen controls.
 * Sending uses the cloud or the local method according to the cached login type. Retry, or
 * returning from another activity, restores the pre-capture controls and resets the camera, and
 * event_onto_screen_photo closes the screen.
 */
package net.torromex.smartclass.teacher.mycamera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.classcontrol.ClassOntoScreen;
import net.torromex.smartclass.teacher.classcontrol.OntoScreenBaseActivity;
import net.torromex.smartclass.teacher.photopicker.entity.PhotoDirectory;
import net.torromex.smartclass.teacher.photopicker.utils.MediaStoreHelper;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.StringUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.functions.Action1;

public class CameraLandscapeActivity extends OntoScreenBaseActivity implements View.OnClickListener,CameraContainer.TakePictureListener {

	private Context mContext;
	private CameraContainer mContainer;
	private View                  mCameraShutterButton;

	private TextView vedio_tv,photo_tv;
	private View cancel_btn;
	private View onto_screen_btn;
	private View retry_btn;
	private boolean isInClass;//是否是在上课过程中点击相机上屏

	/**
	 * default_state holds the controls shown before a capture and onto_state those shown after it;
	 * setCameraState keeps exactly one of them visible.
	 */
	private View default_state,onto_state;

	private ImageView photo_view_iv;
	private String photo_path;//拍摄照片本地路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation and the full-screen flag are set before the base onCreate runs and before
		// the layout is inflated.
		changeScreenOrientation();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		isInClass = getIntent().getBooleanExtra("isInClass",false);
		isFinish = true;
		initView();
		initData();
	}

	/**
	 * 功能描述:初始化视图
	 */
	private void initView() {
		mContext = this;
		mContainer = (CameraContainer) findViewById(R.id.container);
		mCameraShutterButton = findViewById(R.id.btn_shutter_camera);
		mCameraShutterButton.setOnClickListener(this);
		cancel_btn = findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);
		vedio_tv = (TextView) findViewById(R.id.vedio_tv);
		vedio_tv.setOnClickListener(this);
		photo_tv = (TextView) findViewById(R.id.photo_tv);
		photo_tv.setOnClickListener(this);

		onto_screen_btn = findViewById(R.id.onto_screen_btn);
		onto_screen_btn.setOnClickListener(this);
		retry_btn = findViewById(R.id.retry_btn);
		retry_btn.setOnClickListener(this);

		default_state = findViewById(R.id.default_state);
		onto_state = findViewById(R.id.onto_state);

		photo_view_iv = (ImageView) findViewById(R.id.photo_view_iv);
		photo_view_iv.setOnClickListener(this);

		// Initial state: photo label selected and pre-capture controls visible.
		setCameraType(0);
		setCameraState(0);

		// Closes this screen when event_onto_screen_photo is posted on the shared RxManager.
		mRxManager.on("event_onto_screen_photo", new Action1<Object>() {
			@Override
			public void call(Object o) {
				finish();
			}
		});
	}

	/**
	 * 功能描述:初始化数据
	 */
	private void initData() {
		Bundle mediaStoreArgs = new Bundle();
		mediaStoreArgs.putBoolean("SHOW_GIF", false);
		// The first photo folder returned, GIFs excluded, supplies the cover shown as the gallery
		// thumbnail; if no folder comes back, the thumbnail is left as laid out.
		MediaStoreHelper.getPhotoDirs(this, mediaStoreArgs,new MediaStoreHelper.PhotosResultCallback() {
			@Override
			public void onResultCallback(List<PhotoDirectory> dirs) {
				if(dirs.size() > 0) {
					PhotoDirectory directory = dirs.get(0);
					// Glide first shows a preview at 0.1 of full size and then the full cover
					// image.
					Glide.with(mContext)
							.load(directory.getCoverPath())
							.dontAnimate()
							.thumbnail(0.1f)
							.into(photo_view_iv);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mCameraShutterButton) {
			showWaittingDialog();
			// The empty path blocks sending until the two-argument onTakePictureEnd supplies the
			// new file's path.
			photo_path = "";
			mContainer.takePicture(this);
		}else if (v == cancel_btn) {
			finish();
		}else if (v == vedio_tv) {
			// Only changes which label is highlighted; the container stays as it is.
			setCameraType(1);
		}else if (v == photo_tv) {
			setCameraType(0);
		}else if (v == onto_screen_btn) {
			// Blocks repeat taps for 1500 ms so one photo is not sent several times in quick
			// succession.
			onto_screen_btn.setClickable(false);
			onto_screen_btn.postDelayed(new Runnable() {
				@Override
				public void run() {
					onto_screen_btn.setClickable(true);
				}
			}, 1500);
			if(StringUtil.isEmpty(photo_path)){
				ToastUtil.showShort(mContext,"照片路径错误，请重新拍照");
			}else{
				// teacher_cloud as the cached login type selects ontoCloudScreen; any other value
				// or none selects ontoScreen, and both receive false plus isInClass.
				if("teacher_cloud".equals(CacheUtils.getInstance().getACache().getAsString("common_teacher_login_type"))){
					ontoCloudScreen(photo_path,false,isInClass);
				}else{
					ontoScreen(photo_path,false,isInClass);
				}
			}
		}else if (v == retry_btn) {
			// Back to the pre-capture controls, then the container resets the camera.
			setCameraState(0);
			mContainer.reSetCamera();
		}else if (v == photo_view_iv) {
			// The thumbnail opens ClassOntoScreen and forwards the isInClass flag.
			Intent intent = new Intent(this, ClassOntoScreen.class);
			intent.putExtra("isInClass",isInClass);
			startActivity(intent);
		}
	}

	@Override
	protected void onRestart() {
		if (photo_view_iv != null) {
			// A return from another activity restores the pre-capture controls and resets the
			// camera after 200 ms.
			photo_view_iv.postDelayed(new Runnable() {
				@Override
				public void run() {
					setCameraState(0);
					mContainer.reSetCamera();
				}
			}, 200);
		}
		super.onRestart();
	}

	/**
	 * 功能描述:切换拍照/录像类型
	 */
	private void setCameraType(int type) {
		// 0 selects the photo label in 0xffffb406 with the video label white; any other type swaps
		// the two.
		if(type == 0){
			photo_tv.setSelected(true);
			photo_tv.setTextColor(0xffffb406);
			vedio_tv.setSelected(false);
			vedio_tv.setTextColor(0xffffffff);
		}else{
			photo_tv.setSelected(false);
			photo_tv.setTextColor(0xffffffff);
			vedio_tv.setSelected(true);
			vedio_tv.setTextColor(0xffffb406);
		}
	}

	private void setCameraState(int type) {
		// 1 reveals the post-capture controls and 0 the pre-capture ones; other values change
		// nothing.
		if(type == 0){
			default_state.setVisibility(View.VISIBLE);
			onto_state.setVisibility(View.GONE);
		}else if(type == 1){
			default_state.setVisibility(View.GONE);
			onto_state.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 相机拍照结束回调
	 *
	 */
	@Override
	public void onTakePictureEnd(Bitmap thumBitmap) {
		// Shows the post-capture controls but records no path, so sending still reports a path
		// error.
		setCameraState(1);
	}

	@Override
	public void onTakePictureEnd(Bitmap thumBitmap, String path) {
		// Hides the shutter's waiting dialog, displays the thumbnail and records the path used by
		// the onto-screen button.
		hideWaitingDialog();
		photo_view_iv.setImageBitmap(thumBitmap);
		setCameraState(1);
		photo_path = path;
	}

	/**
	 * Animation-end notifications are ignored.
	 */
	@Override
	public void onAnimtionEnd(Bitmap bm, boolean isVideo) {

	}
}
