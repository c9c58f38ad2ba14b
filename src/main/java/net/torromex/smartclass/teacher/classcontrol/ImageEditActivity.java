/*
 * Shows the image from the imageUrl extra on an ImageEditView, lets the user toggle drawing, then
 * uploads the edited result and returns its file name. Glide loads the bitmap, and checkWidth
 * waits for the view to be measured, picks a target aspect ratio and calls getDrawWidth to fit the
 * image. The view and source sizes are kept in fields shared by checkWidth, getDrawWidth and
 * onResume. onResume checks the view width again after a short delay and refits if it changed. On
 * commit, the result bitmap is written as a JPEG to external storage and uploaded as multipart.
 * The server file name comes back to the caller under updateUrl with RESULT_OK.
 */
package net.torromex.smartclass.teacher.classcontrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quamenix.info.libraryapi.net.bean.CommonFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.common.view.ImageEditView;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlAnnotateState;
import net.torromex.smartclass.teacher.utils.ImageUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.utils.Utils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.functions.Action1;

/**
 * 图片编辑
 */
public class ImageEditActivity extends BaseActivity implements View.OnClickListener {

    private ControlAnnotateState mControlAnnotateState;
    private RelativeLayout activity_main;
    private TextView tvSaveToCommit;

    private ImageEditView drawingView;
    private Context mContext;
    private ImageView ivImageEdit;
    private int mWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate and setContentView: full screen, with the
        // screen kept on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        super.onCreate(savedInstanceState);

        // Both layouts must contain the ids looked up in init.
        if (TeacherApplication.isTablet()) {
            setContentView(R.layout.activity_image_edit);
        } else {
            setContentView(R.layout.activity_image_edit_phone);
        }
        mControlAnnotateState = new ControlAnnotateState();
        init();
    }

    private void init() {
        drawingView = (ImageEditView) findViewById(R.id.image_drawing_view);
        activity_main = (RelativeLayout) findViewById(R.id.activity_image_main);
        ivImageEdit = (ImageView) findViewById(R.id.iv_image_edit);
        tvSaveToCommit = (TextView) findViewById(R.id.tv_edit_commit);

        tvSaveToCommit.setOnClickListener(this);
        ivImageEdit.setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        String url = getIntent().getStringExtra("imageUrl");
        // The URL gets a suffix built from ImageUtil.imageWidth before it is loaded as a bitmap.
        // Glide caches the result on disk in every form.
        Glide.with(mContext)
                .load(url + String.format("@%sw", ImageUtil.imageWidth))
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Fits to the view's own aspect ratio instead of
                        // LanServer.mainScreenRatio, with mask false.
                        checkWidth(resource, false, true);
                    }
                });
    }

    /**
     * Set once checkWidth has stored the sizes, so onResume never refits using fields that are
     * still zero.
     */
    private boolean booleCheckWidth = false;
    private void checkWidth(final Bitmap resource,
                            final boolean mask,
                            final boolean useViewRatio) {
        // Posted so the view has been measured. Measured sizes read before layout would be zero.
        drawingView.post(new Runnable() {
            @Override
            public void run() {
                vWidth = drawingView.getMeasuredWidth();
                vHeight = drawingView.getMeasuredHeight();
                if (useViewRatio) {
                    screenRatio = vWidth * 1.0f / vHeight;
                } else {
                    screenRatio = LanServer.mainScreenRatio;
                }
                srcWidth = resource.getWidth();
                srcHeight = resource.getHeight();
                float drawWidth = getDrawWidth();
                // The view receives the bitmap, the fitted width and the ratio the fit used.
                drawingView.setSendInfo(resource, drawWidth, mask, screenRatio);
                mWidth = resource.getWidth();
                booleCheckWidth = true;
            }
        });
    }

    /**
     * getDrawWidth overwrites vWidth or vHeight with the frame it fitted, so these no longer hold
     * the raw view size afterwards.
     */
    float vWidth, vHeight, srcWidth, srcHeight, screenRatio;
    /**
     * First shrinks the view box to screenRatio, then fits the image inside it. Example: a
     * 1200x600 view with ratio 1.5 gives 2.0 >= 1.5, so vWidth becomes 900. A 1000x1000 image
     * (ratio 1.0, not above 1.5) then gets drawWidth 600*1.0 = 600. A 2000x1000 image (ratio 2.0)
     * would take the full 900.
     */
    private float getDrawWidth() {
        if (vWidth / vHeight >= screenRatio) {
            vWidth = vHeight * screenRatio;
        } else {
            vHeight = vWidth / screenRatio;
        }
        float viewRatio = vWidth / vHeight;
        float srcRatio = srcWidth / srcHeight;
        float drawWidth;
        if (srcRatio > viewRatio) {
            drawWidth = vWidth;
        } else {
            // Only this branch truncates to whole pixels.
            drawWidth = (int) (vHeight * srcRatio);
        }
        return drawWidth;
    }

    @Override
    protected void onResume() {
        // After 250 ms, refits using the current view size if the view width differs from the
        // stored vWidth.
        drawingView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // alive keeps the delayed task from touching the view after onDestroy.
                // booleCheckWidth keeps it from running before the first fit.
                if (alive && booleCheckWidth && drawingView.getWidth() != (int) vWidth) {
                    vWidth = drawingView.getWidth();
                    vHeight = drawingView.getHeight();
                    float drawWidth = getDrawWidth();
                    drawingView.changeWidth(drawWidth);
                }
            }
        }, 250);
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        if (view == tvSaveToCommit) {
            showWaittingDialog();
            Bitmap bitmap = drawingView.getResultBitmap();
            if (bitmap != null) {
                // Every commit writes the same ei_temp.jpg under the external DCIM folder,
                // overwriting the previous one.
                String save_path = Environment.getExternalStorageDirectory() + "/DCIM/";
                try {
                    File imgFile = new File(save_path + "/ei_temp.jpg");
                    FileOutputStream fos = new FileOutputStream(imgFile);
                    boolean result;
                    // The stream is closed even if compress throws. The outer catch then shows the
                    // file error toast.
                    try {
                        result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } finally {
                        fos.close();
                    }

                    if (result) {
                        Map<String, RequestBody> params = null;
                        if (imgFile != null) {
                            RequestBody file = RequestBody.create(MediaType.parse("image/*"), imgFile);
                            params = new HashMap();
                            // The key embeds the filename in the multipart part header, so the
                            // image is sent as a file field named file.
                            params.put("file\"; filename=\"" + imgFile.getName(), file);
                        }
                        APIServiceManage.getInstance().updataCommonFile(TeacherApplication.getToken(), params)
                                .compose(bindToLifecycle())
                                .subscribe(new Action1<CommonFileInfo>() {
                                    @Override
                                    public void call(CommonFileInfo mCommonFileInfo) {
                                        hideWaitingDialog();
                                        Intent intent = new Intent();
                                        // The caller reads the uploaded file's server name from
                                        // updateUrl.
                                        intent.putExtra("updateUrl", mCommonFileInfo.fileName);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // On upload failure the error is reported and the screen
                                        // stays open, so the user can commit again.
                                        Utils.throwableError(throwable, ImageEditActivity.this);
                                        hideWaitingDialog();
                                    }
                                });

                    } else {
                        hideWaitingDialog();
                        ToastUtil.showShort(this, "文件保存失败！");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    hideWaitingDialog();
                    ToastUtil.showShort(this, "文件异常！");
                }
            } else {
                // With no result bitmap, only the dialog is closed.
                hideWaitingDialog();
            }
        } else if (view == ivImageEdit) {
            // Toggles the button's selection: selected sets draw type 1 and unselected sets 2. The
            // commit button appears after the first toggle.
            ivImageEdit.setSelected(!ivImageEdit.isSelected());
            drawingView.setDrawType(!ivImageEdit.isSelected() ? 2 : 1);
            if (!tvSaveToCommit.isShown()) {
                tvSaveToCommit.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setControlState(final int state) {
        drawingView.post(new Runnable() {
            @Override
            public void run() {
                if (state == 0) {
                    drawingView.setControl(false);
                } else {
                    drawingView.setControl(true);
                }
            }
        });
    }

    private void choseColor(final int selectId) {
        drawingView.setPaintColor(selectId);
    }

    /**
     * Cleared in onDestroy and read by the delayed task posted in onResume.
     */
    private boolean alive = true;
    @Override
    protected void onDestroy() {
        alive = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and does nothing, so the back view set up in init is the way to
        // leave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
