/*
 * Opens an image for annotation and saves the result. onCreate takes GraffitiParams from restored
 * state or from the launching intent, decodes the image at its path into a bitmap, and hosts a
 * GraffitiView for it in the layout container. A missing params object, path or bitmap each ends
 * the activity. Toolbar clicks clear the drawing, save it, or leave. The view's onSaved callback
 * writes the bitmap as a JPEG to a location chosen from the params, registers it through ImageUtil
 * and hands its path to FeedbackActivity. A touch listener on the view does pinch zoom and pan,
 * using the touch fields declared after the click listener.
 */
package net.torromex.smartclass.teacher.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsania.libraryutils.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.screenshot.graffiti.GraffitiListener;
import net.torromex.smartclass.teacher.screenshot.graffiti.GraffitiParams;
import net.torromex.smartclass.teacher.screenshot.graffiti.GraffitiSelectableItem;
import net.torromex.smartclass.teacher.screenshot.graffiti.GraffitiView;
import net.torromex.smartclass.teacher.usercenter.FeedbackActivity;
import net.torromex.smartclass.teacher.utils.ImageUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

public class ScreenShotGraffitiActivity extends Activity {

    /**
     * Key for the GraffitiParams parcelable, used both in the launching intent's extras and in the
     * saved instance state.
     */
    public static final String KEY_PARAMS = "key_graffiti_params";
    public static final String KEY_IMAGE_PATH = "key_image_path";

    private GraffitiView mGraffitiView;
    private GraffitiParams mGraffitiParams;
    private RelativeLayout mFrameLayout;
    private Bitmap mBitmap;

    private String mImagePath;
    private String mImageSavePath;//是否有用？

    private View mEditContainer;//是否有用？
    private View mSelectedTextEditContainer;//是否有用？
    private View mShapeModeContainer;//是否有用？

    private RelativeLayout layoutBack;
    private RelativeLayout layoutRight;
    private TextView tvTitle;
    private TextView tvSubmit;

    private Runnable mHideDelayRunnable;
    private Runnable mShowDelayRunnable;
    float mCenterXOnGraffiti;
    float mCenterYOnGraffiti;
    private final int TIME_SPAN = 40;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the params so a recreated activity can read them back under the same key.
        outState.putParcelable(KEY_PARAMS, mGraffitiParams);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        mGraffitiParams = savedInstanceState.getParcelable(KEY_PARAMS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the field is still null, so the params come from the intent.
        // getExtras() must not return null here, or this line throws.
        if (mGraffitiParams == null) {
            mGraffitiParams = getIntent().getExtras().getParcelable(KEY_PARAMS);
        }

        if (mGraffitiParams == null) {
            Logger.e("TAG", "mGraffitiParams is null!");
            finish();
            return;
        }

        mImagePath = mGraffitiParams.mImagePath;
        if (mImagePath == null) {
            Logger.e("TAG", "mImagePath is null!");
            finish();
            return;
        }

        Logger.d("TAG", mImagePath);

        if (mGraffitiParams.mIsFullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // A failed decode ends the activity before any layout is inflated.
        mBitmap = ImageUtil.createBitmapFromPath(mImagePath, this);
        if (mBitmap == null) {
            Logger.e("TAG","bitmap is null!");
            finish();
            return;
        }

        setContentView(R.layout.activity_screen_shot_graffiti);

        mFrameLayout = (RelativeLayout) findViewById(R.id.graffiti_container);

        mGraffitiView = new GraffitiView(this, mBitmap, mGraffitiParams.mEraserPath, mGraffitiParams.mEraserImageIsResizeable,
                new GraffitiListener() {

                    @Override
                    public void onReady() {
                        // The starting brush size is applied once the view reports it is ready,
                        // not at construction.
                        mGraffitiView.setPaintSize(10);
                    }

                    @Override
                    public void onSaved(Bitmap bitmap, Bitmap bitmapEraser) {
                        // The eraser bitmap is not written anywhere, so it is recycled at once;
                        // only bitmap is saved.
                        if (bitmapEraser != null) {
                            //保存了擦除笔的位图后，释放资源
                            bitmapEraser.recycle();
                        }
                        FileOutputStream outputStream = null;
                        File file;
                        String savePath = mGraffitiParams.mSavePath;
                        boolean isDir = mGraffitiParams.mSavePathIsDir;
                        // Target choice: an empty mSavePath gives DCIM/Graffiti/<millis>.jpg under
                        // external storage. A directory path gives <savePath>/<millis>.jpg, e.g.
                        // savePath a/b at time 1000 gives a/b/1000.jpg. Otherwise savePath is the
                        // file itself.
                        if (TextUtils.isEmpty(savePath)) {// mSavePath 为空
                            File dcimFile = new File(Environment.getExternalStorageDirectory(), "DCIM");
                            File graffitiFile = new File(dcimFile, "Graffiti");
                            file = new File(graffitiFile, System.currentTimeMillis() + ".jpg");

                            // The result of mkdirs is ignored. If the folder cannot be made,
                            // opening the stream throws and the catch block reports the error.
                            graffitiFile.mkdirs();// 创建 DCIM/Graffiti 目录
                        } else {
                            if (isDir) {// savePath = dir
                                File graffitiFile = new File(savePath);
                                file = new File(graffitiFile, System.currentTimeMillis() + ".jpg");

                                graffitiFile.mkdirs();// 创建savePath指定的目录
                            } else {// savePath = file
                                file = new File(savePath);

                                // savePath must include a parent directory, because
                                // getParentFile() returns null for a bare file name and this call
                                // sits outside the try block.
                                file.getParentFile().mkdirs();// 创建文件所在的目录
                            }
                        }

                        try {
                            outputStream = new FileOutputStream(file);
                            // Writes at JPEG quality 95 out of 100.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);

                            // Gallery registration and the hand-off to FeedbackActivity happen
                            // only after compress returns. The intent carries the saved absolute
                            // path under "imgUrl", and this activity then finishes.
                            ImageUtil.addImage(getContentResolver(), file.getAbsolutePath());
                            Intent intent = new Intent(ScreenShotGraffitiActivity.this, FeedbackActivity.class);
                            intent.putExtra("imgUrl", file.getAbsolutePath());
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            onError(-2, e.getMessage());
                        } finally {
                            // In the success path this runs after startActivity and finish have
                            // been called.
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }


                    @Override
                    public void onError(int i, String msg) {
                        // The error code and message are not used; every error shows the same
                        // short toast.
                        ToastUtil.showShort(ScreenShotGraffitiActivity.this, "异常");
                    }

                    @Override
                    public void onSelectedItem(GraffitiSelectableItem selectableItem, boolean selected) {
                    }

                    @Override
                    public void onCreateSelectableItem(GraffitiView.Pen pen, float x, float y) {
                    }

                });
        // Passes the params' drawing-outside setting to the view before it is attached.
        mGraffitiView.setIsDrawableOutside(mGraffitiParams.mIsDrawableOutside);
        mFrameLayout.addView(mGraffitiView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mOnClickListener = new GraffitiOnClickListener();

        // Scaled touch slop for this device, used as the minimum change in finger distance before
        // a pinch rescales.
        mTouchSlop = ViewConfiguration.get(getApplicationContext()).getScaledTouchSlop();

        initView();
    }

    private void initView(){
        layoutBack = (RelativeLayout) findViewById(R.id.view_head2_ll_return);
        layoutRight = (RelativeLayout) findViewById(R.id.view_head_toolbar_right_menu);
        tvTitle = (TextView)findViewById(R.id.tv_title);
        tvSubmit = (TextView)findViewById(R.id.head_text_btn);
        tvTitle.setText("批注");
        tvSubmit.setText("完成");
        // The right menu holds the finish button, and its click triggers the save.
        layoutRight.setVisibility(View.VISIBLE);

        // All three buttons share one listener that branches on the view id.
        layoutBack.setOnClickListener(mOnClickListener);
        layoutRight.setOnClickListener(mOnClickListener);
        findViewById(R.id.layout_clear).setOnClickListener(mOnClickListener);

        mGraffitiView.setOnTouchListener(new View.OnTouchListener() {
            boolean mIsBusy = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The handler acts only while mIsMovingPic is true. Returning false otherwise lets
                // the view's own touch handling take the event.
                if (mIsMovingPic == false) {
                    return false;
                }


                // Starts from the view's current scale, so a move that stays within the slop keeps
                // it.
                mScale = mGraffitiView.getScale();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // mTouchMode counts fingers down: it is set to 1 on the first, raised on
                        // each extra finger, lowered on each lift, and reset to 0 on up or cancel.
                        mTouchMode = 1;
                        mTouchLastX = event.getX();
                        mTouchLastY = event.getY();
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mTouchMode += 1;
                        // Records the pinch start from fingers 0 and 1: the scale, the finger
                        // distance, the screen midpoint, and that midpoint in graffiti
                        // coordinates.
                        mOldScale = mGraffitiView.getScale();
                        mOldDist = spacing(event);
                        mTouchCentreX = (event.getX(0) + event.getX(1)) / 2;
                        mTouchCentreY = (event.getY(0) + event.getY(1)) / 2;
                        mToucheCentreXOnGraffiti = mGraffitiView.toX(mTouchCentreX);
                        mToucheCentreYOnGraffiti = mGraffitiView.toY(mTouchCentreY);
                        // Marks that a pinch began, so the next one-finger move resyncs instead of
                        // jumping.
                        mIsBusy = true;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        mTouchMode -= 1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mTouchMode >= 2) {
                            mNewDist = spacing(event);
                            // Distance is compared with the start of the pinch, not with the last
                            // move. Example: start 200 px, now 300 px, old scale 2 gives 2 × 1.5 =
                            // 3; old scale 3 would give 4.5, which is clamped to 3.5.
                            if (Math.abs(mNewDist - mOldDist) >= mTouchSlop) {
                                float scale = mNewDist / mOldDist;

                                mScale = mOldScale * scale;
                                if (mScale > mMaxScale) {
                                    mScale = mMaxScale;
                                }
                                if (mScale < mMinScale) {
                                    mScale = mMinScale;
                                }
                                mGraffitiView.setScale(mScale);

                                // After rescaling, the view recomputes the translation from the
                                // starting screen midpoint and its graffiti coordinate.
                                float transX = mGraffitiView.toTransX(mTouchCentreX, mToucheCentreXOnGraffiti);
                                float transY = mGraffitiView.toTransY(mTouchCentreY, mToucheCentreYOnGraffiti);
                                mGraffitiView.setTrans(transX, transY);
                            }

                        }
                        else {//小于两点操作时，移动图片
                            // mTouchLastX still holds the position from before the pinch, so this
                            // first move only records the current point.
                            if (mIsBusy) {//刚进入双点操作后的第一次移动事件忽略
                                mIsBusy = false;
                                mTouchLastX = event.getX();
                                mTouchLastY = event.getY();
                                break;
                            }

                            // One-finger pan adds the finger's movement since the last event to
                            // the view's translation. For example, a move from x 100 to 130 shifts
                            // transX by 30.
                            float tranX = event.getX() - mTouchLastX;
                            float tranY = event.getY() - mTouchLastY;

                            mGraffitiView.setTrans(mGraffitiView.getTransX() + tranX, mGraffitiView.getTransY() + tranY);

                            mTouchLastX = event.getX();
                            mTouchLastY = event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mTouchMode = 0;
                        break;
                }



                // Consumes every event while moving mode is on, so the view's own handling does
                // not also see it.
                return true;
            }


        });

    }

    private View.OnClickListener mOnClickListener;

    private class GraffitiOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clear and save are delegated to GraffitiView. Back starts ShakeService before
            // closing.
            if (v.getId() == R.id.layout_clear) {
                mGraffitiView.clear();
            } else if (v.getId() == R.id.view_head_toolbar_right_menu) {
                mGraffitiView.save();
            }else if (v.getId() == R.id.view_head2_ll_return) {
                addShakeService();
                finish();
            }

        }
    }

    private boolean mIsMovingPic = false;
    private float mOldDist;
    private float mNewDist;

    private int mTouchMode;
    private float mTouchLastX;
    private float mTouchLastY;
    private float mTouchCentreX;
    private float mTouchCentreY;
    private float mToucheCentreXOnGraffiti;
    private float mToucheCentreYOnGraffiti;
    private boolean mIsScaling = false;
    private float mOldScale;
    /**
     * Zoom bounds applied to every pinch.
     */
    private final float mMaxScale = 3.5f;
    private final float mMinScale = 0.25f;
    private float mScale = 1.0f;
    private int mTouchSlop;

    /**
     * Straight-line distance between pointers 0 and 1. Callers use it only when at least two
     * fingers are down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void addShakeService() {
        final Intent intent = new Intent();
        // Explicit intent naming ShakeService, built with the application context.
        intent.setClass(getApplicationContext(),ShakeService.class);
        startService(intent);
    }

    private void removeShakeService() {
        final Intent intent = new Intent();
        intent.setClass(getApplicationContext(),ShakeService.class);
        stopService(intent);
    }
    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimen, so the method then returns
        // 0.
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


}
