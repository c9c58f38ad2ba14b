/*
 * Lets a teacher pick one gallery image, decode a QR code from it on a worker thread, and act on
 * the text on the UI thread. When the intent's "intoClass" extra is false, the text is used as an
 * activation code: a school server address and name are cut out of it, then the API hosts and
 * caches are set and the screen closes. Otherwise the text is parsed as a classroom code. The
 * store is fetched, either by snapshot id or by the last path segment of a link, and checked
 * against the logged-in teacher. Box, socket, token and record settings are then copied into
 * application and LanServer static state before ClassMainActivity is opened.
 */
package net.torromex.smartclass.teacher.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quamenix.info.libraryapi.net.bean.BoxInfoBean;
import com.quamenix.info.libraryapi.net.bean.CommonApiUrlBean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.classcontrol.main.ClassMainActivity;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.JWStoreInfo;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.photopicker.PhotoPickInterface;
import net.torromex.smartclass.teacher.photopicker.entity.Photo;
import net.torromex.smartclass.teacher.photopicker.event.OnItemCheckListener;
import net.torromex.smartclass.teacher.photopicker.fragment.PhotoPickerFragment;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.RecordHelper;
import net.torromex.smartclass.teacher.utils.SPUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.functions.Action1;

/**
 * 扫描二维码
 */

public class PhotoQRActivity extends BaseActivity implements PhotoPickInterface {

    /**
     * Set before super.onCreate so the click listeners below can use it for toasts.
     */
    private Context mContext;
    /**
     * Created only when a scan starts and dismissed in scanResult, so it stays null if no scan has
     * run.
     */
    ProgressDialog mProgress;
    private TextView menuDoneItem;
    private PhotoPickerFragment pickerFragment;
    /**
     * One photo at a time; the item-check listener relies on this value to make a new check
     * replace the old one.
     */
    private int maxCount = 1;//选择图片数量
    private boolean showGif = false;
    private int columnNumber = 3;
    private ArrayList<String> originalPhotos = null;
    /**
     * Written by scanningImage on the worker thread, first with bounds only (null) and then with
     * the sampled image.
     */
    private Bitmap scanBitmap;
    /**
     * onKeyDown swallows the back key while this is true.
     */
    private boolean waittingOnScreen = false;
    /**
     * Read once from the "intoClass" extra; it decides whether scanResult treats the decoded text
     * as a classroom code or an activation code.
     */
    private boolean isIntoClass = false;
    /**
     * isStart, inCoursewareDirect and isRes are filled from the s= and p= items in gotoClass and
     * passed unchanged as extras to ClassMainActivity.
     */
    private boolean isStart = false;
    private boolean inCoursewareDirect = false;
    private boolean isRes = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        changeScreenOrientation();
        setContentView(R.layout.activity_qr);
        // Missing extra defaults to false, which selects the activation path.
        isIntoClass = getIntent().getBooleanExtra("intoClass", false);
        findViewById(R.id.view_head2_ll_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        menuDoneItem = (TextView) findViewById(R.id.view_head_toolbar_right_menu);
        menuDoneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择照片
                final ArrayList<String> selectedPhotos = pickerFragment.getPhotoGridAdapter().getSelectedPhotoPaths();
                // Only the first selected path is scanned; with nothing selected no dialog or
                // thread is started.
                if (selectedPhotos.size() == 0) {
                    ToastUtil.showShort(mContext, "请选择图片,再进行扫描");
                } else {
                    mProgress = new ProgressDialog(PhotoQRActivity.this);
                    mProgress.setMessage("正在扫描...");
                    // Non-cancelable, so the dialog stays until scanResult dismisses it.
                    mProgress.setCancelable(false);
                    mProgress.show();
                    final String photo_path = selectedPhotos.get(0);
                    // Decoding a full image is slow, so it runs off the UI thread, and the result
                    // is posted back through a view so scanResult touches views on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Result result = scanningImage(photo_path);
                            menuDoneItem.post(new Runnable() {
                                @Override
                                public void run() {
                                    scanResult(result);
                                }
                            });
                        }
                    }).start();
                }

            }
        });
        // Paths preselected by the caller are handed to the picker fragment.
        originalPhotos = getIntent().getStringArrayListExtra("ORIGINAL_PHOTOS");

        // Reuses a fragment the manager already holds under this tag, so recreating the activity
        // does not add a second picker.
        pickerFragment = (PhotoPickerFragment) getSupportFragmentManager().findFragmentByTag("tag");
        if (pickerFragment == null) {
            pickerFragment =
                    PhotoPickerFragment
                            .newInstance(false, showGif, false, columnNumber, maxCount, originalPhotos);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, pickerFragment, "tag")
                    .commit();
            // Runs the commit at once instead of later, before the fragment's adapter is used
            // below.
            getSupportFragmentManager().executePendingTransactions();
        }
        pickerFragment.getPhotoGridAdapter().setOnItemCheckListener(new OnItemCheckListener() {
            @Override
            public boolean onItemCheck(int position, Photo photo, int selectedItemCount) {
                // With a single-photo limit, checking a photo that is not already selected empties
                // the selected list first, so the new check replaces the previous one; the
                // listener returns true for every item.
                if (maxCount <= 1) {
                    List<String> photos = pickerFragment.getPhotoGridAdapter().getSelectedPhotos();
                    if (!photos.contains(photo.getPath())) {
                        photos.clear();
                        pickerFragment.getPhotoGridAdapter().notifyDataSetChanged();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean getSelectBack() {
        return false;
    }

    @Override
    public void returnSelect(String path) {

    }


    /**
     * Runs on the UI thread with the value from scanningImage, which is null when the image could
     * not be read or held no QR code.
     */
    private void scanResult(Result result) {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        if(isIntoClass){
            gotoClass(result);
        }else {
            if (result != null) {
                String resultString = result.getText();
                if (TextUtils.isEmpty(resultString)) {
                    ToastUtil.showShort(PhotoQRActivity.this, "扫描内容有误，无法激活授课助手");
                } else {
                    // Activation text must contain the sign marker. The school address is
                    // everything before it, and a trailing slash is added if missing, so a prefix
                    // "srv" becomes "srv/" and the hosts become "srv/classpc/".
                    if (resultString.indexOf("?sign=deta@info") == -1) {
                        ToastUtil.showShort(PhotoQRActivity.this, "扫描内容有误，无法激活授课助手");
                    } else {
                        int i_e = resultString.indexOf("?sign=deta@info");
                        String schoolAddress = resultString.substring(0, i_e);
                        if (!schoolAddress.endsWith("/")) {
                            schoolAddress += "/";
                        }
                        String schoolName = "";
                        String checkStr = "@schoolName=";
                        // The school name is everything from just after "@schoolName=" to the end
                        // of the text, and stays empty when that key is absent.
                        if (resultString.indexOf("@schoolName=") != -1) {
                            int i_name = resultString.indexOf(checkStr);
                            schoolName = resultString.substring(i_name + checkStr.length(), resultString.length());
                        }
                        APIServiceManage.getInstance().cleanAPIServiceManage();
                        if (!TextUtils.isEmpty(schoolAddress)) {
                            APIServiceManage.getInstance().cleanAPIServiceManage();
                            // Both the local and cloud API hosts point at the same classpc path,
                            // and the classpcapi path is stored in the cached common URL bean.
                            APIServiceManage.API_HOST = schoolAddress + "classpc/";
                            APIServiceManage.API_HOST_CLOUD = schoolAddress + "classpc/";
                            SPUtil.getInstance().put("versionUrl", APIServiceManage.API_HOST);
                            CommonApiUrlBean mCommonApiUrlBean = new CommonApiUrlBean();
                            mCommonApiUrlBean.serverUrl = schoolAddress + "classpcapi/";
                            mCommonApiUrlBean.classPcServerUrl = schoolAddress + "classpcapi/";
                            CacheUtils.getInstance().getACache().put("common_teacher_api_url", mCommonApiUrlBean);
                            CacheUtils.getInstance().putEncrypt("constant_teacher_first_start_fskjnf", "qrcode");
                        }
                        CacheUtils.getInstance().getACache().put("teacher_school_address", schoolAddress);
                        CacheUtils.getInstance().getACache().put("teacher_school_is_loading", schoolName);
                        // Other screens are told that activation succeeded, and this one closes
                        // 500 ms later.
                        mRxManager.post("activation_success", "");
                        mRxManager.post("end_ActivationActivityCapture", "");
                        menuDoneItem.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 500);
                    }
                }
            } else {
                ToastUtil.showShort(PhotoQRActivity.this, "扫描内容有误，无法激活授课助手");
            }
        }
    }

    /**
     * Returns null on an empty path, an undecodable file, or any decode failure, so callers only
     * need to check for null.
     */
    private Result scanningImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        // Tells the QR reader to read the payload as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); //设置二维码内容的编码

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills options with the image size; with inJustDecodeBounds set, no
        // bitmap is returned.
        options.inJustDecodeBounds = true; // 先获取原大小
        scanBitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false; // 获取新的大小
        // Downscales to roughly 600 px of height by integer division: a 2400 px tall image gives a
        // sample size of 4, and a 500 px image gives 0, which is raised to 1.
        int sampleSize = (int) (options.outHeight / (float) 600);
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        options.inSampleSize = sampleSize;
        scanBitmap = BitmapFactory.decodeFile(path, options);
        // 图片无法解码时按未识别处理
        if (scanBitmap == null) {
            return null;
        }
        int width = scanBitmap.getWidth();
        int height = scanBitmap.getHeight();
        // One ARGB int per pixel, row by row, which is the layout RGBLuminanceSource expects.
        int[] pixels = new int[width * height];
        scanBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        // The hybrid binarizer turns luminance into black and white before the QR reader looks for
        // a code.
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            Result result = reader.decode(bitmap1, hints);
            return result;
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析二维码
     *
     * @param result
     */
    public void gotoClass(Result result) {
        if (result == null) {
            ToastUtil.showShort(this, "扫描内容有误,无法进入课堂");
            return;
        }
        String resultString = result.getText();
        // Posted on every call, before the text is checked.
        mRxManager.post("event_debug_info", "");
        if (resultString.equals("")) {
            ToastUtil.showWarnToast(this, "二维码错误");
        } else if (resultString.contains("weixin.qq.com")) {// 微信扫描直接进入盒子的情况
            gotoClassMainActivityWX(resultString);
        } else {
            String[] resultList = resultString.split("&");
            // These contains checks test the whole text, so the loop below still handles items in
            // whatever order they appear, and any item can return early.
            if (resultString.contains("id=") && resultString.contains("ip=") && resultString.contains("s=")) {
                for (String item : resultList) {
                    if (item.startsWith("id=")) {
                        try {
                            // The snapshot id lives in LanServer's static field;
                            // gotoClassMainActivity reads it from there. A non-numeric id stops
                            // the whole flow.
                            LanServer.mSnapshotId = Long.valueOf(item.substring(3));
                        } catch (NumberFormatException e) {
                            ToastUtil.showWarnToast(this, "扫描内容有误，无法进入课堂");
                            hideWaitingDialog();
                            return;
                        }
                    }
                    if (item.startsWith("ip=")) {
                        String address = item.substring(3);
                        if (!address.endsWith("/")) {
                            address += "/";
                        }
                        // Only API_HOST is changed here, with the same slash-and-classpc rule as
                        // activation, and it is saved as "versionUrl".
                        APIServiceManage.API_HOST = address + "classpc/";
                        SPUtil.getInstance().put("versionUrl", APIServiceManage.API_HOST);
                    }
                    if (item.startsWith("s=")) {// 权限及开始状态
                        String state = item.substring(2);
                        // Only a three-character value is read. A second character of "0" means no
                        // permission, and the third character sets isStart, so "s=110" is
                        // permitted and not started. Other lengths leave isStart as it was.
                        if (state.length() == 3) {
                            if ("0".equals(state.substring(1, 2))) {
                                ToastUtil.showWarnToast(PhotoQRActivity.this, "您没有使用授课助手权限");
                                hideWaitingDialog();
                                return;
                            } else {
                                if ("0".equals(state.substring(2, 3))) {
                                    isStart = false;
                                } else if ("1".equals(state.substring(2, 3))) {
                                    isStart = true;
                                }
                            }
                        }
                    }

                    if (item.startsWith("p=")) {
                        String state = item.substring(2);
                        // This length check is on the whole item, so "p=" followed by four
                        // characters sets isRes. Otherwise a value of at least three characters
                        // sets inCoursewareDirect from its third character, '0' or '1'.
                        if (item.length() == 6) {
                            isRes = true;
                        } else if (state.length() >= 3) {
                            if ("0".equals(state.substring(2, 3))) {
                                inCoursewareDirect = false;
                            } else if ("1".equals(state.substring(2, 3))) {
                                inCoursewareDirect = true;
                            }
                        }
                    }
                }
                // The full original text is passed on and stored in LanServer.mQRresult.
                gotoClassMainActivity(resultString);
            } else {
                ToastUtil.showWarnToast(this, "扫描内容有误，无法进入课堂");
                hideWaitingDialog();
            }
        }
    }

    /**
     * Fetches the store for the snapshot id parsed in gotoClass. On success the waiting dialog is
     * hidden and the shared checks in startClassMainActivity run. On error NetUtil reports it and
     * the dialog is hidden.
     */
    private void gotoClassMainActivity(String resultString) {
        mRxManager.post("event_debug_info", "");
        showWaittingDialog();
        LanServer.mQRresult = resultString;
        // The API service is reset after API_HOST may have changed in gotoClass and before the
        // request is built.
        APIServiceManage.getInstance().cleanAPIServiceManage();
        APIServiceManage.getInstance().getStore(LanServer.mSnapshotId)
                .compose(this.<JWStoreInfo>bindToLifecycle())
                .subscribe(new Action1<JWStoreInfo>() {
                    @Override
                    public void call(JWStoreInfo jwStoreInfo) {
                        hideWaitingDialog();
                        startClassMainActivity(jwStoreInfo);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        NetUtil.throwableError(throwable, PhotoQRActivity.this);
                        hideWaitingDialog();
                    }
                });
    }

    /**
     * 微信二维码，取最后一段作为二维码编号
     *
     * @param resultString
     */
    private void gotoClassMainActivityWX(String resultString) {

        // The code is the text after the last '/', so a link ending in "/abc" yields "abc". Text
        // without a slash, or ending in one, is rejected.
        String qrcode = null;
        int index = resultString.lastIndexOf('/');
        if (index >= 0) {
            qrcode = resultString.substring(index + 1);
        }

        if (TextUtils.isEmpty(qrcode)) {
            ToastUtil.showShort(this, "扫描内容有误，无法进入课堂!");
            return;
        }

        mRxManager.post("event_debug_info", "");
        showWaittingDialog();
        LanServer.mQRresult = resultString;
        APIServiceManage.getInstance().cleanAPIServiceManage();
        // This lookup also sends the logged-in user's type and numeric origin id, unlike the
        // snapshot-id lookup.
        APIServiceManage.getInstance()
                .getStoreByQrcode(qrcode, TeacherApplication.getUserInfoBean().getUserType(), Integer.parseInt(TeacherApplication.getUserInfoBean().getOriginId()))
                .compose(this.<JWStoreInfo>bindToLifecycle())
                .subscribe(new Action1<JWStoreInfo>() {
                    @Override
                    public void call(JWStoreInfo jwStoreInfo) {
                        hideWaitingDialog();
                        // This path has no id= item, so the snapshot id is taken from the group
                        // after its last '_': a group "g_42" sets 42. Without an underscore the
                        // previous static value is kept.
                        int index = jwStoreInfo.group.lastIndexOf('_');
                        if (index >= 0) {
                            LanServer.mSnapshotId = Long.parseLong(jwStoreInfo.group.substring(index + 1));
                        }
                        startClassMainActivity(jwStoreInfo);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        NetUtil.throwableError(throwable, PhotoQRActivity.this);
                        hideWaitingDialog();
                    }
                });
    }

    /**
     * Teacher-name mismatch shows a toast and closes the screen. Missing assistant permission or a
     * status of 2 shows a toast and keeps the screen open.
     */
    private void startClassMainActivity(JWStoreInfo bean) {
        if (!TeacherApplication.getUserInfoBean().getName().equals(bean.teacherName)) {
            ToastUtil.showLong(PhotoQRActivity.this, "非当前课程授课教师，无法链接控制");
            finish();

        } else if (!bean.appAssistant) {
            ToastUtil.showWarnToast(PhotoQRActivity.this, "您没有使用授课助手权限");

        } else if (bean.status == 2) {//课堂已结束，无法进入课堂
            ToastUtil.showWarnToast(PhotoQRActivity.this, "课堂已结束，无法进入课堂");
        } else {
            BoxInfoBean mBoxInfoBean = TeacherApplication.getBoxInfoBean();
            // Reuses the application's box info when present, so fields other than server address
            // and box id keep their earlier values.
            if (mBoxInfoBean == null) {
                mBoxInfoBean = new BoxInfoBean();
            }
            mBoxInfoBean.serverAddress = bean.socketServer;
            mBoxInfoBean.boxId = bean.boxId;
            CacheUtils.getInstance().getACache().put("box_info", mBoxInfoBean);

            LanServer.SOCKET_URL = bean.socketServer;
            LanServer.mQrcodeStr = bean.qrCodeStr;
            LanServer.RainBoxId = bean.boxId;
            LanServer.mGroup = bean.group;
            LanServer.mCode = bean.code;
            TeacherApplication.setToken(bean.token);
            CacheUtils.getInstance().putEncrypt("constant_teacher_token_abcdefgbsf", bean.token);
            TeacherApplication.setSchoolId(bean.schoolId);
            TeacherApplication.setSchoolName(bean.schoolName);
            LanServer.teacherName = bean.teacherName;
            // The record flag is stored as the string "true" or "false". RecordHelper is set to
            // state 0 when recording is on and -1 when it is off.
            String isRecord = "false";
            if (bean.record) {
                isRecord = "true";
                LanServer.hasRecord = true;
                RecordHelper.getInstance().setRecordState(0);
            } else {
                LanServer.hasRecord = false;
                RecordHelper.getInstance().setRecordState(-1);
            }
            SPUtil.getInstance().put("isRecord", isRecord);
            // LanServer.clean runs after the static fields above are set and before joinGroup
            // starts the group connection with them.
            LanServer.clean();
            LanServer.getInstance().joinGroup(getBaseContext());
            APIServiceManage.getInstance().cleanAPIServiceManage();
            // The current content id is fetched for the same snapshot id and sent to
            // ClassMainActivity as "restart"; isStart, isRes and inCoursewareDirect come from the
            // fields set in gotoClass.
            APIServiceManage.getInstance().getCurrentContentId(LanServer.mSnapshotId)
                    .compose(PhotoQRActivity.this.<Long>bindToLifecycle())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long result) {
                            // Built with the application context, then started from this activity.
                            Intent it = new Intent(TeacherApplication.getTeacherApplication(), ClassMainActivity.class);
                            it.putExtra("restart", result);
                            it.putExtra("isStart", isStart);
                            it.putExtra("isFromScan", true);
                            it.putExtra("isRes", isRes);
                            it.putExtra("inCoursewareDirect", inCoursewareDirect);
                            startActivity(it);
                            overridePendingTransition(R.anim.activity_null, R.anim.activity_null);
                            mRxManager.post("event_qr_code_success", "success");
                            finish();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            NetUtil.throwableError(throwable, PhotoQRActivity.this);
                            // On failure the error is reported, but ClassMainActivity is still
                            // opened through doGoCloseTOActivity without the scan extras. The
                            // success event is posted as well.
                            doGoCloseTOActivity(ClassMainActivity.class);
                            overridePendingTransition(R.anim.activity_null, R.anim.activity_null);
                            mRxManager.post("event_qr_code_success", "success");
                        }
                    });
            mRxManager.post("event_debug_info", "");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (waittingOnScreen) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
