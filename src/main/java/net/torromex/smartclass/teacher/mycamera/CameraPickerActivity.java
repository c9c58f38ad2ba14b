/*
 * Full-screen camera that captures one photo for upload to the sub-screen. After the shutter,
 * onTakePictureEnd stores the saved path and shows the confirm and retry controls. Confirming
 * wraps the file in a one-element Media list, posts it as event_upload_file_sub_screen and closes.
 * Cancel and retry first remove the last capture from the media store. The screen also closes on
 * control_drawing_board, or on lannet_event_endclass when group info exists and isViceEnable is
 * set.
 */
package net.torromex.smartclass.teacher.mycamera;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.utils.GroupHelper;
import net.torromex.smartclass.teacher.utils.StringUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.vicescreen.entity.Media;

import rx.functions.Action1;

public class CameraPickerActivity extends BaseJWActivity implements View.OnClickListener,CameraContainer.TakePictureListener {

	private Context mContext;
	private CameraContainer mContainer;
	private View                  mCameraShutterButton;

	private View cancel_btn;
	private View onto_screen_btn;
	private View retry_btn;

	private View default_state,onto_state;

	private String photo_path;//拍摄照片本地路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		changeScreenOrientation();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_picker);
		// Views are bound here because this class leaves the base findView and initView hooks
		// empty.
		initLayoutView();
	}

	@Override
	public void initViewData() {

	}

	@Override
	public void findView() {

	}

	@Override
	public void registerEvents() {
		// A class-end event closes the camera only while grouped with the vice screen enabled.
		mRxManager.on("lannet_event_endclass", new Action1<Object>() {
			@Override
			public void call(Object o) {
				if(GroupHelper.getGroupInfo() != null && GroupHelper.isViceEnable) {
					finish();
				}
			}
		});
		mRxManager.on("control_drawing_board",new Action1<Object>() {
			@Override
			public void call(Object o) {
				finish();
			}
		});
	}

	@Override
	public void UmAppDataResume() {

	}

	@Override
	public void UmAppDataPause() {

	}

	@Override
	public void initView() {

	}

	/**
	 * 功能描述:初始化视图
	 */
	private void initLayoutView() {
		mContext = this;
		mContainer = (CameraContainer) findViewById(R.id.container);
		mCameraShutterButton = findViewById(R.id.btn_shutter_camera);
		mCameraShutterButton.setOnClickListener(this);
		cancel_btn = findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);

		onto_screen_btn = findViewById(R.id.onto_screen_btn);
		onto_screen_btn.setOnClickListener(this);
		retry_btn = findViewById(R.id.retry_btn);
		retry_btn.setOnClickListener(this);

		default_state = findViewById(R.id.default_state);
		onto_state = findViewById(R.id.onto_state);

		setCameraState(0);
	}

	@Override
	public void onClick(View v) {
		if (v == mCameraShutterButton) {
			showLoadingDialog();
			photo_path = "";
			mContainer.takePicture(this);
		}else if (v == cancel_btn) {
			// Cancelling removes the captured photo's media-store row before closing.
			deleteOldPhoto();
			finish();
		}else if (v == onto_screen_btn) {
			if(StringUtil.isEmpty(photo_path)){
				ToastUtil.showShort(mContext,"照片路径错误，请重新拍照");
			}else{
				File photo = new File(photo_path);
				// A non-empty path is not enough: the file must still exist, or the user is asked
				// to take the photo again.
				if(!photo.exists()){
					ToastUtil.showShort(mContext,"照片路径错误，请重新拍照");
				}else{
					// 拍摄的照片类型的文件默认duration -1
					Media media = new Media(photo.getPath(), photo.getName(), 0L, 1, photo.length(), "00:00", -1, photo.getParent());
					// The upload event carries a list, so the single photo goes in a one-element
					// ArrayList.
					ArrayList<Media> medias = new ArrayList<>();
					medias.add(media);
					mRxManager.post("event_upload_file_sub_screen",medias);
					finish();
				}
			}
		}else if (v == retry_btn) {
			// Retry removes the rejected photo's media-store row before the camera resets, so
			// rejected captures do not stay listed there.
			deleteOldPhoto();
			setCameraState(0);
			mContainer.reSetCamera();
		}
	}

	private void deleteOldPhoto(){
		// An empty path, before the first capture or right after the shutter, deletes nothing.
		// Otherwise the external images row whose DATA column equals the path is deleted; if no
		// row matches, nothing changes.
		if(!StringUtil.isEmpty(photo_path)){
			Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver contentResolver = getContentResolver();
			String where = MediaStore.Images.Media.DATA + "=?";
			contentResolver.delete(uri, where, new String[]{photo_path});
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void setCameraState(int type) {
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
		// Shows the confirm controls without recording a path, so confirming still reports a path
		// error.
		setCameraState(1);
	}

	@Override
	public void onTakePictureEnd(Bitmap thumBitmap, String path) {
		// Closes the shutter's loading dialog and records the path that the confirm button
		// uploads.
		hideLoadingDialog();
		setCameraState(1);
		photo_path = path;
	}

	@Override
	public void onAnimtionEnd(Bitmap bm, boolean isVideo) {

	}
}
