/*
 * Shows the signed-in teacher's avatar in a zoomable preview and lets them replace it or save it
 * to the gallery. A toolbar button opens a bottom popup with two actions. Picking a photo starts
 * PhotoPicker for one image, turns the chosen path into a Uri and sends it to the system crop
 * activity. The 500x500 crop written to cropFile is uploaded; on success the new URL is stored in
 * userInfoBean, cached, posted as an event and loaded into the preview. Saving writes the shown
 * bitmap as a JPEG under DCIM/Camera and asks the media scanner to index it.
 */
package net.torromex.smartclass.teacher.usercenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quamenix.info.libraryapi.net.bean.HeadImageInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.common.photoview.PhotoView;
import net.torromex.smartclass.teacher.photopicker.PhotoPicker;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.functions.Action1;

public class HeadPortraitActivity extends BaseJWActivity implements View.OnClickListener {

    /**
     * Background layer made visible while the popup menu is open and hidden again when the popup
     * is dismissed.
     */
    @InjectView(R.id.mBglayout)
    View mBglayout;
    @InjectView(R.id.preview_view)
    PhotoView preview_view;

    private View from_photo;
    private View save_photo;
    private Context mContext;
    private PopupWindow menuPopupWindow;
    /**
     * Crop output file in the external storage root; every crop reuses and overwrites this one
     * name.
     */
    public static final String IMAGE_FILE_NAME_TEMP = "HEAD_IMAGE_TEMP.jpg";
    /**
     * Set by startPhotoZoom and read by setPicToView as the file to upload.
     */
    private File cropFile;
    private Uri outputUri;
    /**
     * Request code that marks the crop result in onActivityResult.
     */
    private final int PHOTO_REQUEST_CUT = 1003;
    /**
     * Side length in pixels of the square crop output, passed as both outputX and outputY.
     */
    private final int photoWidth = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        changeScreenOrientation();
        setContentView(R.layout.activity_head_portrait);
        mContext = this;
        ButterKnife.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findView() {
        // Hides the loading dialog whenever a "request_errro" event arrives through mRxManager, so
        // the upload spinner does not stay up after that event.
        mRxManager.on("request_errro", new Action1<Object>() {
            @Override
            public void call(Object o) {
                hideLoadingDialog();
            }
        });
    }

    @Override
    public void initView() {
        View ppview = LayoutInflater.from(this).inflate(R.layout.select_photo_popup, null);
        // Measuring with 0, 0 (unspecified) sizes the popup content before the window is built
        // around it.
        ppview.measure(0, 0);
        menuPopupWindow = new PopupWindow(ppview, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        menuPopupWindow.setAnimationStyle(R.style.SelectPhotoPopupAnimation);
        menuPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A non-null background together with focusable and outside-touchable lets an outside
        // touch or the back key dismiss the popup, and the dismiss listener then hides mBglayout.
        menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        menuPopupWindow.setFocusable(true);
        menuPopupWindow.setOutsideTouchable(true);
        menuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mBglayout != null) {
                    mBglayout.setVisibility(View.GONE);
                }
            }
        });
        from_photo = ppview.findViewById(R.id.from_photo);
        save_photo = ppview.findViewById(R.id.save_photo);
        from_photo.setOnClickListener(this);
        save_photo.setOnClickListener(this);
        // The toolbar's right button shows the background layer and opens the popup at the bottom.
        // The isShowing check keeps the popup from being shown twice.
        setToolBarRight("查看头像", R.mipmap.ic_more, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBglayout != null) {
                    mBglayout.setVisibility(View.VISIBLE);
                }
                if (!menuPopupWindow.isShowing()) {
                    menuPopupWindow.showAtLocation(mBglayout, Gravity.BOTTOM, 0, 0);
                }

            }
        });

    }

    @Override
    public void initViewData() {
        preview_view.enable();
        // FIT_CENTER shows the whole avatar scaled to fit before any zoom.
        preview_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setHeadImage();
    }

    private void setHeadImage() {
        // Nothing loads while no user info is present. A failed load shows the default avatar
        // resource instead.
        if (userInfoBean != null) {
            Glide.with(mContext).load(userInfoBean.getHeadImageUrl()).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.touxiang)
                    .into(preview_view);
        }

    }

    @Override
    public void registerEvents() {

    }

    @Override
    public void onClick(View view) {
        // Both popup actions dismiss the popup before they act.
        if (view == from_photo) {
            if (menuPopupWindow.isShowing()){
                menuPopupWindow.dismiss();
            }
            // Starts a single-photo picker with preview turned off; onActivityResult reads the
            // chosen path back.
            PhotoPicker.builder()
                    .setPhotoCount(1)
                    .setRightMenuText("确定")
                    .setPreviewEnabled(false)
                    .start(this);
        } else if (view == save_photo) {
            if (menuPopupWindow.isShowing()){
                menuPopupWindow.dismiss();
            }
            saveToCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request codes 233 and 666 are handled alike: the first path in "SELECTED_PHOTOS"
            // becomes the crop input.
            case 233:
            case 666:
                if (data != null) {
                    List<String> photos =
                            data.getStringArrayListExtra("SELECTED_PHOTOS");
                    Uri uri = null;
                    // From API 24 a file Uri cannot be handed to another app, so the picked file
                    // is wrapped in a content Uri from the app's FileProvider, whose authority is
                    // the package name plus ".fileprovider". Older versions use a plain file Uri.
                    if (Build.VERSION.SDK_INT >= 24) {
                        String authority = mContext.getApplicationInfo().packageName + ".fileprovider";
                        uri = FileProvider.getUriForFile(mContext.getApplicationContext(), authority, new File(photos.get(0)));
                    } else {
                        uri = Uri.fromFile(new File(photos.get(0)));
                    }
                    startPhotoZoom(uri);
                }
                break;
            case PHOTO_REQUEST_CUT://截取图片后返回
                // Only a successful crop that returns an intent starts the upload; a cancelled
                // crop leaves the avatar unchanged.
                if (resultCode == RESULT_OK && data != null) {
                    setPicToView(data);
                }
                break;
            default:
                break;
        }
        // Every result, handled here or not, is also passed on to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 截图
     */
    private void startPhotoZoom(Uri uri) {
        cropFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME_TEMP);
        outputUri = Uri.fromFile(cropFile);

        // Starts the system crop activity, which gets read access to the content Uri on API 24+.
        // The crop is square (aspect 1:1), scaled to 500x500 and written as JPEG to outputUri
        // rather than returned as data. That is why setPicToView reads cropFile instead of the
        // result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);// 去黑边
        intent.putExtra("outputX", photoWidth);
        intent.putExtra("outputY", photoWidth);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 输出图片格式，不加透明通道
        intent.putExtra("noFaceDetection", true); // 无人脸识别
        intent.putExtra("return-data", false);// 是否将数据保留在Bitmap中返回
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 设置照片
     */
    private void setPicToView(Intent picdata) {
        try {
            showLoadingDialog();
            Map<String, RequestBody> params = null;
            File file = cropFile;
            if (file != null) {
                RequestBody photoRequestBody = RequestBody.create(MediaType.parse("image/*"), file);
                params = new HashMap<>();
                // The key closes the quoted part name and appends a filename, so a multipart part
                // built from it carries name "file" with filename HEAD_IMAGE_TEMP.jpg.
                params.put("file\"; filename=\"" + file.getName(), photoRequestBody);
            }
            serviceManage.updateHeadIcon(TeacherApplication.getLoginToken(), params)
                    .compose(this.<HeadImageInfo>bindToLifecycle())
                    .subscribe(newSubscriber(new Action1<HeadImageInfo>() {
                        @Override
                        public void call(HeadImageInfo result) {
                            hideLoadingDialog();
                            // On success the new URL updates userInfoBean, the cached user info,
                            // listeners of "event_updata_headimage" and the preview. Otherwise
                            // only a failure toast is shown.
                            if (result.success) {
                                userInfoBean.setHeadImageUrl(result.fileUrl);
                                CacheUtils.getInstance().getACache().put("constant_teacher_useinfo_abcdefaaea", userInfoBean);
                                mRxManager.post("event_updata_headimage", 1);
                                Glide.with(mContext).load(result.fileUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(preview_view);
                                ToastUtil.showShort(mContext, "设置头像成功!");
                            } else {
                                ToastUtil.showShort(mContext, "设置头像失败!");
                            }
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShort(mContext, "设置头像失败");
            hideLoadingDialog();
        }
    }

    /**
     * Writes bm as a JPEG at quality 80 to subForder/fileName, creating the folder and the file
     * when they are missing and overwriting any existing content. The stream is closed even if
     * compress or flush throws, and IOExceptions propagate to the caller.
     */
    public void saveFile(Bitmap bm, String subForder, String fileName)
            throws IOException {
        File foder = new File(subForder);
        if (!foder.exists()) {
            foder.mkdirs();
        }
        File myCaptureFile = new File(subForder, fileName);
        if (!myCaptureFile.exists()) {
            myCaptureFile.createNewFile();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }
    }

    private void saveToCamera() {
        Drawable pDrawable = preview_view.getDrawable();
        // Shows a toast and saves nothing while the preview has no drawable yet.
        if (pDrawable == null) {
            ToastUtil.showShort(mContext, "图像尚未加载");
        } else {
            String subForder = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
            // A millisecond timestamp name keeps successive saves from overwriting each other.
            String saveName = System.currentTimeMillis() + ".jpg";
            try {
                saveFile(((BitmapDrawable) pDrawable).getBitmap(), subForder, saveName);
                // The media scanner broadcast makes the new file appear in the gallery.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(subForder + saveName));
                intent.setData(uri);
                mContext.sendBroadcast(intent);
                ToastUtil.showShort(mContext, "保存到相册成功");
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.showShort(mContext, "保存到相册失败");
            }
        }
    }

    /**
     * The base-class hooks UmAppDataResume and UmAppDataPause are left empty here.
     */
    @Override
    public void UmAppDataResume() {

    }

    @Override
    public void UmAppDataPause() {

    }


}
