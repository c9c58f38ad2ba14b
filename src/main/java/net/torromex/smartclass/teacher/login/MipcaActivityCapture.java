/*
 * Scans QR codes through a camera preview and routes each decoded text to class entry, PC login or
 * an error. The camera opens in onResume if the preview surface already exists, otherwise in
 * surfaceCreated; a CaptureActivityHandler then decodes and calls back into handleDecode.
 * handleDecode branches on the text: the gotoClassMainActivityWX branch looks up a store by code,
 * type=pclogin starts PC login, and anything else is parsed as id/ip/s/p parameters into static
 * LanServer and APIServiceManage state before a store lookup. startClassMainActivity validates the
 * store, writes the session into statics and caches, joins the group and opens ClassMainActivity,
 * while every rejection restarts the preview or finishes.
 */
package net.torromex.smartclass.teacher.login;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.quamenix.info.libraryapi.net.bean.BoxInfoBean;

import java.io.IOException;
import java.util.Vector;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.classcontrol.main.ClassMainActivity;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.JWStoreInfo;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.RecordHelper;
import net.torromex.smartclass.teacher.utils.SPUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.zxing.QRCodeSConfig;
import net.torromex.smartclass.teacher.zxing.camera.CameraManager;
import net.torromex.smartclass.teacher.zxing.decoding.CaptureActivityHandler;
import net.torromex.smartclass.teacher.zxing.decoding.InactivityTimer;
import net.torromex.smartclass.teacher.zxing.view.ViewfinderView;

import rx.functions.Action1;

/**
 * 初始化 相机扫描框
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback {

	/**
	 * Sent as the "intoClass" extra by both gallery entry points that open PhotoQRActivity.
	 */
	public boolean isIntoClass = true;
	public String title = "扫一扫";
	public String tips = "扫描二维码，连接课堂授课PC版";
	/**
	 * Passed to openDriver in initCamera, so a subclass must set it before onResume opens the
	 * camera.
	 */
	protected boolean isLandscape = false;
	/**
	 * Exists only while the camera is open: created in initCamera, nulled in onPause;
	 * restartPreview and startClassMainActivity send preview messages through it.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
	 * the camera at once or waiting for the callback.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null on every onResume and handed, with characterSet, to the CaptureActivityHandler
	 * constructor.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Cleared in onResume when the ringer is not in normal mode, which also stops initBeepSound
	 * from creating a player.
	 */
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;

	/**
	 * isStart, inCoursewareDirect and isRes are parsed from the s= and p= items and forwarded as
	 * ClassMainActivity extras; none is reset between scans.
	 */
	private boolean isStart = false;
	private boolean inCoursewareDirect = false;
	private boolean isRes = false;
	public View mBglayout;
	public PopupWindow menuPopupWindow;
	public View from_photo;
	public  static final int SCAN_CODE_RESULT = 1001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before setContentView so the static orientation value is already written when the
		// layout's views are inflated.
		setOrientation();
		setContentView(R.layout.activity_capture);
		// setContentView comes first because init and findView below look up views from this
		// layout.
		super.onCreate(savedInstanceState);
		init();
		findView();
	}

	public void init() {
		// Must precede CameraManager.get() in initCamera and onPause.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		// The back view may be absent from the layout; when present it gets a listener but is
		// hidden below, leaving view_head2_ll_return as the visible way out.
		View backView = findViewById(R.id.back);
		if (backView != null){
			backView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		findViewById(R.id.view_head2_ll_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
		if (backView != null){
			backView.setVisibility(View.GONE);
		}
	}

	public void initTitleAndTips() {
		title = "扫一扫";
		tips = "扫描二维码，连接课堂授课PC版";
	}

	/**
	 * Reads title and tips, so initTitleAndTips must run first; it also redraws the viewfinder so
	 * the new tips appear.
	 */
	public void setToolBarRight(View.OnClickListener onClickListener) {
		TextView textViewTitle = (TextView) findViewById(R.id.tv_title);
		ImageButton gotoGallery = (ImageButton) findViewById(R.id.ib_goto_gallery);
		gotoGallery.setVisibility(View.VISIBLE);
		gotoGallery.setOnClickListener(onClickListener);
		textViewTitle.setText(title);
		getViewfinderView().setTips(tips);
		getViewfinderView().drawViewfinder();
	}

	public void findView(){
		mBglayout = findViewById(R.id.mBglayout);
		initTitleAndTips();
		setToolBarRight(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			Intent intent = new Intent(MipcaActivityCapture.this, PhotoQRActivity.class);
			intent.putExtra("intoClass", isIntoClass);
			startActivity(intent);
			}
		});

		View	ppview = LayoutInflater.from(this).inflate(
				R.layout.select_photo_qr, null);
		// Measures with unspecified sizes before the popup is built.
		ppview.measure(0, 0);
		menuPopupWindow = new PopupWindow(ppview,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		menuPopupWindow.setAnimationStyle(R.style.SelectPhotoPopupAnimation);
		menuPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Setting a background together with outside-touchable lets a touch outside the popup
		// dismiss it.
		menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		menuPopupWindow.setFocusable(true);
		menuPopupWindow.setOutsideTouchable(true);
		// Each dismiss hides mBglayout, whatever closed the popup.
		menuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mBglayout != null) {
					mBglayout.setVisibility(View.GONE);
				}
			}
		});
		from_photo = ppview.findViewById(R.id.from_photo);
		from_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MipcaActivityCapture.this, PhotoQRActivity.class);
				intent.putExtra("intoClass", isIntoClass);
				startActivity(intent);
			}
		});

		// Another screen can close this one by posting end_ActivationActivityCapture.
		mRxManager.on("end_ActivationActivityCapture", new Action1<Object>() {
			@Override
			public void call(Object o) {
				finish();
			}
		});
	}

	private void setOrientation() {
		// Tablets get 1 and every other device 2.
		if (TeacherApplication.isTablet()) {
			QRCodeSConfig.SCREEN_ORENTATION = 1;
		} else {
			QRCodeSConfig.SCREEN_ORENTATION = 2;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		Log.d("SURFACE", "onResume hasSurface = " + hasSurface);
		// On return to the screen the surface may still exist and surfaceCreated will not fire
		// again, so the camera is opened here; otherwise surfaceCreated opens it.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// The push-buffers type is required on older Android versions for a camera preview
			// surface.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent or vibrate mode turns off the beep only; vibrate is set true below regardless.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Stops decoding before the driver closes, and the null lets the delayed task in
			// restartPreview skip its message.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		// Leaving the screen always ends it, so a later scan starts with a new instance.
		finish();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	public void handleDecode(String resultString, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		mRxManager.post("event_debug_info","");

		if (resultString.equals("")) {
			ToastUtil.showWarnToast(this, "二维码错误");
			hideWaitingDialog();
			// 继续监听扫描
			restartPreview();
		} else if(resultString.contains("weixin.qq.com")){
			gotoClassMainActivityWX(resultString);
		} else  if(resultString.contains("type=pclogin")){
			String[] resultTemps =  resultString.split("&");
			boolean hasCode = false;
			// No break: every item starting with code= calls gotoLoginByQRCode, so two such items
			// start two logins.
			for (String item:resultTemps) {
				if (item.startsWith("code=")) {
					hasCode = true;
					String code = item.substring("code=".length());
					gotoLoginByQRCode(code);
				}
			}
			if (!hasCode) {
				ToastUtil.showWarnToast(this, "二维码错误");
				hideWaitingDialog();
				// 继续监听扫描
				restartPreview();
			}
		}else {
			String[] resultList = resultString.split("&");
			// These are substring tests on the whole text, so they do not prove that each key
			// begins its own &-separated item.
			if (!resultString.contains("id=") || !resultString.contains("ip=")
					|| !resultString.contains("s=")) {
				ToastUtil.showWarnToast(this, "扫描内容有误，无法进入课堂");
				hideWaitingDialog();
				// 继续监听扫描
				restartPreview();
				return;
			}

			// Items apply in order, and an early return leaves statics already written by earlier
			// items, such as API_HOST, in place.
			for (String item : resultList) {
				if (item.startsWith("id=")) {
					String id = item.substring("id=".length());
					try {
						LanServer.mSnapshotId = Long.valueOf(id);
					} catch (NumberFormatException e) {
						ToastUtil.showWarnToast(this, "扫描内容有误，无法进入课堂");
						hideWaitingDialog();
						// 继续监听扫描
						restartPreview();
						return;
					}
				}

				if (item.startsWith("ip=")) {
					String socketUrl = item.substring("ip=".length());
					if(!socketUrl.endsWith("/")){
						socketUrl += "/";
					}
					APIServiceManage.API_HOST = socketUrl + "classpc/";
					SPUtil.getInstance().put("versionUrl", APIServiceManage.API_HOST);
				}
				if (item.startsWith("s=")) {
					String code = item.substring("s=".length());
					// Only a value of exactly three characters is read; a 0 in the middle rejects
					// the scan, the last char 0 or 1 sets isStart, and any other char leaves it
					// unchanged.
					if(code.length() == 3) {
						if ("0".equals(code.substring(1, 2))) {
							ToastUtil.showWarnToast(this, "您没有使用授课助手权限");
							hideWaitingDialog();
							// 继续监听扫描
							restartPreview();
							return;
						}
						if ("0".equals(code.substring(2, 3))) {
							isStart = false;
						} else if ("1".equals(code.substring(2, 3))) {
							isStart = true;
						}
					}
				}
				if (item.startsWith("p=")) {
					String code = item.substring("p=".length());
					// Tests the whole item including "p=", so a four-character value such as
					// "p=0011" sets isRes and skips the inCoursewareDirect check.
					if(item.length() == 6){

						isRes = true;
					}else if (code.length() >= 3) {
						if ("0".equals(code.substring(2, 3))) {
							inCoursewareDirect = false;
						} else if ("1".equals(code.substring(2, 3))) {
							inCoursewareDirect = true;
						}
					}
				}
			}
			// Reached only when no item caused an early return.
			gotoClassMainActivity(resultString);
		}

	}

	/*pc登录*/
	private void gotoLoginByQRCode(String QRCode){
		Intent intent = new Intent(TeacherApplication.getTeacherApplication(), PCLoginByQRCodeActivity.class);
		intent.putExtra("QRCode",QRCode);
		startActivity(intent);
		//当前页面退出没有动画
		overridePendingTransition(R.anim.activity_null, R.anim.activity_null);
		// The success event is posted before this screen finishes, with no exit animation.
		mRxManager.post("event_qr_code_success", "success");
		finish();
	}

	private void gotoClassMainActivity(String resultString){
		mRxManager.post( "event_debug_info","");
		// Stores the raw text in LanServer.mQRresult, then looks up the store by the snapshot id
		// parsed earlier; a failure reports the error and restarts the preview.
		showWaittingDialog();
		LanServer.mQRresult = resultString;
		APIServiceManage.getInstance().cleanAPIServiceManage();

		// bindToLifecycle ties delivery of the result to this activity's lifecycle.
		APIServiceManage.getInstance().getStore(LanServer.mSnapshotId)
				.compose(bindToLifecycle())
				.subscribe(new Action1<JWStoreInfo>() {
					@Override
					public void call(JWStoreInfo storeInfo) {
						hideWaitingDialog();
						startClassMainActivity(storeInfo);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						NetUtil.throwableError(throwable, MipcaActivityCapture.this);
						hideWaitingDialog();
						// 继续监听扫描
						restartPreview();
					}
				});
	}

	private void gotoClassMainActivityWX(String resultString){
		String qrcode = null;
		// Takes the text after the last slash, e.g. ".../q/abc123" gives "abc123"; a trailing
		// slash yields an empty code and the error path.
		int index = resultString.lastIndexOf('/');
		if (index >= 0) {
			qrcode = resultString.substring(index + 1);
		}

		if (TextUtils.isEmpty(qrcode)) {
			ToastUtil.showShort(this, "扫描内容有误，无法进入课堂!");
			// 继续监听扫描
			restartPreview();
			return;
		}
		mRxManager.post("event_debug_info","");
		showWaittingDialog();
		LanServer.mQRresult = resultString;
		APIServiceManage.getInstance().cleanAPIServiceManage();

		// A non-numeric originId makes parseInt throw here, before any request is made.
		APIServiceManage.getInstance().getStoreByQrcode(qrcode, TeacherApplication.getUserInfoBean().getUserType(), Integer.parseInt(TeacherApplication.getUserInfoBean().getOriginId()))
				.compose(bindToLifecycle())
				.subscribe(new Action1<JWStoreInfo>() {
					@Override
					public void call(JWStoreInfo storeInfo) {
						hideWaitingDialog();
						// The snapshot id is the group's suffix after the last underscore, e.g.
						// "grp_42" gives 42; without an underscore the id from before is kept.
						int index = storeInfo.group.lastIndexOf('_');
						if (index >= 0) {
							LanServer.mSnapshotId = Long.parseLong(storeInfo.group.substring(index + 1));
						}
						startClassMainActivity(storeInfo);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						NetUtil.throwableError(throwable, MipcaActivityCapture.this);
						hideWaitingDialog();
						// 继续监听扫描
						restartPreview();
					}
				});
	}

	private void startClassMainActivity(JWStoreInfo storeInfo) {
		// Checks run in order: a teacher-name mismatch finishes the screen, while missing
		// assistant rights or status 2 only restart the preview.
		if (!TeacherApplication.getUserInfoBean().getName().equals(storeInfo.teacherName)) {
			ToastUtil.showLong(this, "非当前课程授课教师，无法链接控制");
			finish();
		} else if (!storeInfo.appAssistant) {
			ToastUtil.showWarnToast(this, "您没有使用授课助手权限");
			// 继续监听扫描
			restartPreview();
		} else if (storeInfo.status == 2) {
			ToastUtil.showWarnToast(this, "课堂已结束，无法进入课堂");
			// 继续监听扫描
			restartPreview();
		}  else {
			// Reuses the application's box info when present, updates address and id, and caches
			// it under "box_info".
			BoxInfoBean boxInfoBean = TeacherApplication.getBoxInfoBean();
			if (boxInfoBean == null) {
				boxInfoBean = new BoxInfoBean();
			}
			boxInfoBean.serverAddress = storeInfo.socketServer;
			boxInfoBean.boxId = storeInfo.boxId;
			CacheUtils.getInstance().getACache().put("box_info", boxInfoBean);
			LanServer.SOCKET_URL = storeInfo.socketServer;
			LanServer.mQrcodeStr = storeInfo.qrCodeStr;
			LanServer.RainBoxId = storeInfo.boxId;
			LanServer.mGroup = storeInfo.group;
			LanServer.mCode = storeInfo.code;
			TeacherApplication.setToken(storeInfo.token);

			// The token is stored encrypted as well as held in memory.
			CacheUtils.getInstance().putEncrypt(
					"constant_teacher_token_abcdefgbsf",
					storeInfo.token);
			TeacherApplication.setSchoolId(storeInfo.schoolId);
			TeacherApplication.setSchoolName(storeInfo.schoolName);
			LanServer.teacherName = storeInfo.teacherName;
			String record = "false";
			// The record flag is saved as the string "true" or "false", and RecordHelper state
			// becomes 0 or -1 to match.
			if (storeInfo.record) {
				record = "true";
				LanServer.hasRecord = true;
				RecordHelper.getInstance()
						.setRecordState(0);
			} else {
				LanServer.hasRecord = false;
				RecordHelper.getInstance()
						.setRecordState(-1);
			}

			SPUtil.getInstance().put("isRecord", record);
			LanServer.clean();
			LanServer.getInstance().joinGroup(getBaseContext());

			APIServiceManage.getInstance().cleanAPIServiceManage();
			// Stops the preview while the content id loads; handler must be non-null here, so this
			// path needs the camera to have opened.
			handler.sendEmptyMessage(R.id.stop_preview);
			// Success passes the result as the "restart" extra with the three flags; failure still
			// opens ClassMainActivity through doGoCloseTOActivity, without these extras.
			APIServiceManage.getInstance().getCurrentContentId(LanServer.mSnapshotId)
					.compose(bindToLifecycle())
					.subscribe(new Action1<Long>() {
						@Override
						public void call(Long result) {
							Intent intent = new Intent(
									TeacherApplication.getTeacherApplication(),
									ClassMainActivity.class);
							intent.putExtra("restart", result);
							intent.putExtra("isStart", isStart);
							intent.putExtra("isFromScan", true);
							intent.putExtra("isRes", isRes);
							intent.putExtra("inCoursewareDirect", inCoursewareDirect);
							startActivity(intent);
							//当前页面退出没有动画
							overridePendingTransition(R.anim.activity_null, R.anim.activity_null);
							mRxManager.post("event_qr_code_success", "success");
							finish();
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							NetUtil.throwableError(throwable, MipcaActivityCapture.this);
							doGoCloseTOActivity(ClassMainActivity.class);
							//当前页面退出没有动画
							overridePendingTransition(R.anim.activity_null, R.anim.activity_null);
							mRxManager.post("event_qr_code_success", "success");
						}
					});

			mRxManager.post( "event_debug_info","");

		}
	}

	/**
	 * Initialize the camera.
	 * 
	 * @param surfaceHolder
	 *            The view to display the camera.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// An IOException or RuntimeException from openDriver returns silently, leaving handler
			// null so no decoding starts.
			CameraManager.get().openDriver(surfaceHolder, isLandscape);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Only one handler is made per open camera; onPause nulls it so the next open makes a new
		// one.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("SURFACE", "surfaceChanged hasSurface = " + hasSurface);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("SURFACE", "surfaceCreated hasSurface = " + hasSurface);
		// Guards against a second surfaceCreated opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("SURFACE", "surfaceDestroyed hasSurface = " + hasSurface);
		// The next onResume will wait for surfaceCreated before opening the camera.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private void initBeepSound() {
		// The player is built at most once and only when beeping is allowed; a load failure leaves
		// it null, and playBeepSoundAndVibrate then skips the sound.
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
						file.getLength());
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			} finally {
				try {
					// Closing the descriptor after setDataSource is allowed because the player
					// keeps its own reference.
					file.close();
				} catch (IOException e) {
				}
			}
		}
	}

	protected void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		// vibrate is set true on every onResume, so each decode vibrates for 200 ms.
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	public void restartPreview() {
		// The outer handler must be non-null when this is called; the inner check covers it
		// becoming null during the 800 ms wait, such as after onPause.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(handler != null)
				handler.sendEmptyMessage(R.id.restart_preview);
			}
		}, 800);
	}

}
