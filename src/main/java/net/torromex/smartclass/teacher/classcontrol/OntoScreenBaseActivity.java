/*
 * Lets subclass screens send a photo to a classroom display and open an annotation screen once the
 * display shows it. ontoScreen stores the photo path and rotate flag in the static photoMap and
 * opens a screen picker. The picker's onConfirm, registered from onCreate through registerEvents,
 * reads those values back and calls upFile2. ontoCloudScreen skips the picker and targets the main
 * screen directly. upFile2 shrinks and optionally rotates the image on a worker thread, uploads
 * it, and hands the returned URL to uploadCompletion, which announces it over the LAN socket; the
 * socket show listeners then open CommentsEditActivity and close this activity.
 */
package net.torromex.smartclass.teacher.classcontrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quamenix.info.libraryapi.net.bean.CommonFileInfo;

import io.socket.emitter.Emitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.ApplyScreenInfo;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.ScreenInfo;
import net.torromex.smartclass.teacher.net.lannet.SocketIoEventHelper;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.GroupHelper;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.utils.Utils;
import net.torromex.smartclass.teacher.vicescreen.SelectScreenHelper;
import net.torromex.smartclass.teacher.vicescreen.SelectScreenListActivity;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import rx.functions.Action1;

public class OntoScreenBaseActivity extends BaseActivity {
    /**
     * Static, so its values outlive any single activity instance. ontoScreen writes "mPhotoPath"
     * and "mCheck" here for onConfirm to read later. The show listeners read "mUrl" and
     * "mScreenId" only when those keys are present.
     */
    public static Map<String, Object> photoMap = new HashMap<>();
    /**
     * Built lazily on the upload worker thread on the first upFile2 call, then reused by later
     * uploads from the same instance.
     */
    private OkHttpClient client;
    private String mPhotoPath;
    private boolean mCheck;
    private Context mContext;
    /**
     * Created during activity construction, so posted runnables run on the main thread; the socket
     * listeners use it to move their UI work off the socket callback thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by the caller in ontoScreen or ontoCloudScreen; upFile2 can only turn it from true to
     * false, never the other way.
     */
    private boolean isInClass = false;
    /**
     * Target screen id; ontoCloudScreen sets it to the main screen, and onConfirm replaces it with
     * the chosen screen only when that screen is idle.
     */
    private String mScreenId = "";
    private String mUrl = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept for the toasts and intents created inside anonymous callbacks, where this would
        // refer to the callback object.
        mContext = this;
        super.onCreate(savedInstanceState);
        // Any post of "event_close_all_ppw" closes this activity, whatever upload or dialog is in
        // progress.
        mRxManager.on("event_close_all_ppw", new Action1<Object>() {
            @Override
            public void call(Object o) {
                finish();
            }
        });
        // Must run on every creation so the socket listeners and the picker callback are in place
        // before a photo is sent.
        registerEvents();
    }

    /**
     * Uploads nothing itself; the upload starts only when the user confirms a screen, and
     * onConfirm depends on both photoMap keys written here.
     */
    protected void ontoScreen(String photo_path, boolean check,boolean isInClass){
        photoMap.put("mPhotoPath",photo_path);
        photoMap.put("mCheck",check);
        this.isInClass=isInClass;
        SelectScreenHelper.showSelectScreenListDialog(this, "classroom_function_picture_to_screen");
    }

    /**
     * Stores a ScreenInfo holding only the main screen id under the cache key, then uploads at
     * once with no picker and no idle check.
     */
    protected void ontoCloudScreen(String photo_path, boolean check,boolean isInClass){
        this.isInClass = isInClass;
        ScreenInfo selectScreenInfo = new ScreenInfo();
        mScreenId = LanServer.mainScreenId;
        selectScreenInfo.screenId = mScreenId;
        CacheUtils.getInstance().getACache().put(
                "constant_teacher_select_screen_abcdefaaea", selectScreenInfo);

        upFile2(photo_path, check);
    }
    /**
     * Maps the EXIF orientation tag to clockwise degrees, e.g. ORIENTATION_ROTATE_270 gives 270. A
     * missing tag, a flipped or transposed orientation, or an unreadable file all give 0, so no
     * rotation is done.
     */
    private int checkRotate(String loadpath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(loadpath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Decodes the whole file with no sampling, rotates it, and writes the result as JPEG to
     * savepath, replacing any file already there.
     */
    public void doRotate(String loadpath, int degree, String savepath) {
        Bitmap picture = BitmapFactory.decodeFile(loadpath);
        Bitmap resizePicture = rotatePicture(picture, degree);

        saveBmpToPath(resizePicture, savepath);
    }

    /**
     * Returns true only when the JPEG encode succeeds. A null bitmap or null path returns false
     * without touching disk; the stream is closed in finally even when compress throws.
     */
    public boolean saveBmpToPath(Bitmap bitmap, String path) {
        boolean b = false;
        if (null != bitmap && null != path) {
            File file = new File(path);
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                b = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return b;
    }

    public Bitmap rotatePicture(final Bitmap bitmap, final int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering is on for smoother output; for 90 or 270 degrees width and height swap, e.g.
        // 4000x3000 becomes 3000x4000.
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizeBitmap;
    }

    /**
     * Returns a path to upload: a half-size copy when the longer side exceeds 2000 pixels,
     * otherwise the original path.
     */
    private String compress(String filepath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions, without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);

        // For an unreadable file both out fields are -1, so max is -1 and the original path is
        // returned.
        int max = Math.max(options.outWidth, options.outHeight);
        // One fixed file, overwritten on every compression.
        String newfilepath = Environment.getExternalStorageDirectory() + "/CLASS_ONSCREEN_COMPRESS_IMAGE.jpg";
        // Worked case: 4032x3024 gives max 4032 > 2000, so inSampleSize 2 decodes 2016x1512. A
        // photo exactly 2000 wide is left as is. A failed save also falls back to the original
        // path.
        if (max > 2000) {
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;
            Bitmap pressB = BitmapFactory.decodeFile(filepath,options);
            if (saveBmpToPath(pressB, newfilepath)) {
                return newfilepath;
            }
        }
        return filepath;
    }

    public void registerEvents() {
        // 第二次展示
        LanServer.getInstance().receiveTeacherMessages("secondary_screen_show", showSecondListener);
        // The in-class show event and the off-class show event below share one listener, so both
        // lead to the same editor screen.
        LanServer.getInstance().receiveTeacherMessages("show_screen", showListener);
        // 下课阶段请求投屏
        LanServer.getInstance().receiveTeacherMessages(SocketIoEventHelper.EVENT_OFFCLASS_SHOW_SCREEN, showListener);
        // Ending the class closes this activity.
        mRxManager.on("lannet_event_endclass", new Action1<Object>() {
            @Override
            public void call(Object o) {
                finish();
            }
        });
        mRxManager.on("vicescreen_select_type_tip",new Action1<Object>() {
            @Override
            public void call(Object o) {
                hideWaitingDialog();
            }
        });
        // 选择投放屏幕
        SelectScreenListActivity.setmListener(new SelectScreenListActivity.SelectScreenListener() {
            @Override
            public void onCancel(String where) {
                hideWaitingDialog();
            }

            @Override
            public void onConfirm(String where) {
                hideWaitingDialog();
                // Assumes ontoScreen ran first: a missing "mCheck" entry throws on unboxing, and a
                // missing "mPhotoPath" entry throws on toString.
                mCheck = (boolean) photoMap.get("mCheck");
                mPhotoPath = photoMap.get("mPhotoPath").toString();
                // With no screen list or only one screen there is nothing to choose between, so
                // the upload starts with no state checks.
                if (LanServer.mScreenInfoList == null || LanServer.mScreenInfoList.size() <= 1) {
                    upFile2(mPhotoPath, mCheck);
                } else {
                    ScreenInfo info = TeacherApplication.getScreenInfoBean();
                    // The outer test passes when the main screen is the target, secondary screens
                    // are open, or the chosen screen is idle (state 0); the inner test still
                    // requires idle. Example: target is the main screen and state is 1, so the
                    // first toast shows and nothing uploads.
                    if (LanServer.mainScreenId.equals(mScreenId) || LanServer.isOpenSecondaryScreen || info.state == 0) {
                        if (info.state == 0) {
                            mScreenId = info.screenId;
                            upFile2(mPhotoPath, mCheck);
                        } else {
                            ToastUtil.showShort(mContext,"副屏不属于空闲状态投屏失败");
                        }
                    } else {
                        ToastUtil.showShort(mContext,"投屏失败，老师关闭了副屏功能");
                    }
                }
            }
        });
    }

    /**
     * 上传相片(获取相片url)
     */
    protected void upFile2(String photo_path, boolean check) {
        // Shown on the calling thread before the worker starts; error callbacks hide it, and on
        // success it stays up until a later event hides it.
        showWaittingDialog();
        // Decoding, compressing and rotating bitmaps are slow file and memory work, so they run
        // off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null == client) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(10_000,TimeUnit.MILLISECONDS)
                            .readTimeout(10_000,TimeUnit.MILLISECONDS)
                            .writeTimeout(10_000,TimeUnit.MILLISECONDS)
                            .build();
                }
                String filepath = compress(photo_path);
                if (check) {
                    // Orientation is read from the original photo_path. When it needs turning,
                    // the rotated copy is built from the original photo_path, written to a fixed
                    // path, and that path replaces filepath.
                    int rotate = checkRotate(photo_path);
                    if (rotate !=0) {
                        String newfilepath = Environment.getExternalStorageDirectory() + "/CLASS_ONSCREEN_IMAGE.jpg";
                        doRotate(photo_path, rotate, newfilepath);
                        filepath = newfilepath;
                    }
                }
                File imgFile = new File(filepath);
                RequestBody body = RequestBody.create(MediaType.parse("image/*"), imgFile);
                Map<String, RequestBody> params = new HashMap<>();
                // The key carries the filename inside itself, so a multipart map that quotes it as
                // the part name yields a part named "file" with this file's name attached.
                params.put("file\"; filename=\"" + imgFile.getName(), body);

                if (isInClass) {
                    // The caller's in-class flag is trusted only while LanServer still reports the
                    // class running; otherwise the off-class upload path is used.
                    isInClass = LanServer.isInClass;
                }
                if (isInClass) {
                    // The in-class upload is filed under the current snapshot id; its data field
                    // becomes the URL, and on success the dialog stays up.
                    APIServiceManage.getInstance().saveApplyScreen(LanServer.mSnapshotId, params)
                            .compose(bindToLifecycle())
                            .subscribe(new Action1<ApplyScreenInfo>() {
                                @Override
                                public void call(ApplyScreenInfo mApplyScreenInfo) {
                                    mUrl = mApplyScreenInfo.data;
                                    uploadCompletion();
                                }
                            },new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Utils.throwableError(throwable, OntoScreenBaseActivity.this);
                                    hideWaitingDialog();
                                }
                            });
                } else {
                    // The off-class upload goes to a general file endpoint using the user token;
                    // its fileName is used as the screen URL, and the dialog is hidden as soon as
                    // the message is sent.
                    APIServiceManage.getInstance().updataCommonFile(TeacherApplication.getToken(), params)
                            .compose(bindToLifecycle())
                            .subscribe(new Action1<CommonFileInfo>() {
                                @Override
                                public void call(CommonFileInfo mCommonFileInfo) {
                                    mUrl = mCommonFileInfo.fileName;
                                    uploadCompletion();
                                    hideWaitingDialog();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Utils.throwableError(throwable, OntoScreenBaseActivity.this);
                                    hideWaitingDialog();
                                }
                            });
                }
            }
        }).start();
    }

    /**
     * Sends the uploaded URL with the user's name and id to the screen stored in
     * TeacherApplication, not to mScreenId.
     */
    private void uploadCompletion() {
        Map<String, String> data = new HashMap<>();
        data.put("name",TeacherApplication.getUserInfoBean().getName());
        data.put("userId",TeacherApplication.getUserInfoBean().getOriginId());
        data.put("screenId", TeacherApplication.getScreenInfoBean().screenId);
        data.put("url", mUrl);
        // Main screen requests go to the teacher channel and secondary screens receive the request
        // directly under another event name.
        if (LanServer.mainScreenId.equals(TeacherApplication.getScreenInfoBean().screenId)) {
            if (GroupHelper.getGroupInfo() != null) {
                // Group index is added only when group info exists, as a decimal string, e.g.
                // index 3 becomes "3".
                data.put("groupIndex", GroupHelper.getGroupInfo().index + "");
            }
            // A snapshot id of -1 together with no class running selects the off-class event; any
            // other combination uses "apply_screen".
            if (LanServer.mSnapshotId == -1 && !LanServer.isInClass) {
                LanServer.getInstance().sendToTeacherOffMsg(SocketIoEventHelper.EVENT_OFFCLASS_APPLY_SCREEN, data);
            } else {
                LanServer.getInstance().sendToTeacherMsg("apply_screen", data);
            }
        } else {
            LanServer.getInstance().sendToSubScreenMsg("application_screen",data);
        }
    }

    /**
     * Variant that always uses the in-class endpoint and the main screen, reports LanServer.mGroup
     * as the name, and sends through sendMsgToTeacher instead of uploadCompletion.
     */
    private void upFile(String photo_path, boolean check) {
        showWaittingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String filepath = compress(photo_path);
                if (check) {
                    // Orientation here is read from filepath, which may be the compressed copy,
                    // while the rotation still decodes the original photo_path.
                    int rotate = checkRotate(filepath);
                    if (rotate !=0) {
                        String newfilepath = Environment.getExternalStorageDirectory() + "/CLASS_ONSCREEN_IMAGE.jpg";
                        doRotate(photo_path, rotate, newfilepath);
                        filepath = newfilepath;
                    }
                }
                File imgFile = new File(filepath);
                RequestBody body = RequestBody.create(MediaType.parse("image/*"), imgFile);
                Map<String, RequestBody> params = new HashMap<>();
                params.put("file\"; filename=\"" + imgFile.getName(), body);

                APIServiceManage.getInstance().saveApplyScreen(LanServer.mSnapshotId, params)
                        .compose(bindToLifecycle())
                        .subscribe(new Action1<ApplyScreenInfo>() {
                            @Override
                            public void call(ApplyScreenInfo info) {
                                String upImgUrl = info.data;
                                Map<String, String> data = new HashMap<>();
                                data.put("name",LanServer.mGroup);
                                data.put("screenId", LanServer.mainScreenId);
                                data.put("url", upImgUrl);
                                LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_APPLY_SCREEN, data);
                                ToastUtil.showShort(mContext, "投屏提交成功");
                                // Tells other parts of the app a photo was submitted, then hides
                                // the dialog after the success toast.
                                mRxManager.post("event_onto_screen_photo", "");
                                hideWaitingDialog();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                NetUtil.throwableError(throwable, OntoScreenBaseActivity.this);
                                hideWaitingDialog();
                            }
                        });
            }
        }).start();
    }

    /**
     * Handles a repeat display: parses the first socket argument as JSON on the socket thread,
     * then does all UI work on the main thread.
     */
    private Emitter.Listener showSecondListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            final SecondaryShowInfo info = gson.fromJson(args[0].toString(), SecondaryShowInfo.class);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (photoMap.containsKey("mUrl")) {
                        mUrl = photoMap.get("mUrl").toString();
                    }
                    if (photoMap.containsKey("mScreenId")) {
                        mScreenId = photoMap.get("mScreenId").toString();
                    }

                    // Acts only when the message names the current user and carries both a URL and
                    // a screen id; any other case shows an error toast. Both paths finish this
                    // activity.
                    if (info != null && TeacherApplication.getUserInfoBean().getName().equals(info.name) && !TextUtils.isEmpty(info.url) && !TextUtils.isEmpty(info.screenId)) {
                        mRxManager.post("event_onto_screen_photo", "");
                        LanServer.imageURL = info.url;
                        Intent intent = new Intent(mContext, CommentsEditActivity.class);
                        intent.putExtra("url", info.url);
                        // A snapshotContentId of -1 goes with isTeacher set to true for the editor
                        // launched here.
                        intent.putExtra("snapshotContentId", -1L);
                        intent.putExtra("screenId", info.screenId);
                        intent.putExtra("isTeacher", true);
                        startActivity(intent);
                        hideWaitingDialog();
                        finish();
                    } else {
                        hideWaitingDialog();
                        ToastUtil.showShort(mContext, "投屏失败，用户信息异常!");
                        finish();
                    }
                }
            });
        }
    };

    /**
     * Same handling as showSecondListener, for the first display and for display requested after
     * class.
     */
    private Emitter.Listener showListener = new Emitter.Listener() {
        @Override
        public void call(Object ... args) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            final SecondaryShowInfo info = gson.fromJson(args[0].toString(), SecondaryShowInfo.class);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (photoMap.containsKey("mUrl")) {
                        mUrl = photoMap.get("mUrl").toString();
                    }
                    if (photoMap.containsKey("mScreenId")) {
                        mScreenId = photoMap.get("mScreenId").toString();
                    }

                    // Matching is by user name alone, so a message for another user only shows the
                    // error toast and closes this screen.
                    if (info != null && TeacherApplication.getUserInfoBean().getName().equals(info.name) && !TextUtils.isEmpty(info.url) && !TextUtils.isEmpty(info.screenId)) {
                        mRxManager.post("event_onto_screen_photo", "");
                        LanServer.imageURL = info.url;
                        Intent intent = new Intent(mContext, CommentsEditActivity.class);
                        intent.putExtra("url", info.url);
                        intent.putExtra("snapshotContentId", -1L);
                        intent.putExtra("screenId", info.screenId);
                        intent.putExtra("isTeacher", true);
                        startActivity(intent);
                        hideWaitingDialog();
                        finish();
                    } else {
                        hideWaitingDialog();
                        ToastUtil.showShort(mContext, "投屏失败，用户信息异常!");
                        finish();
                    }
                }
            });
        }
    };
}
