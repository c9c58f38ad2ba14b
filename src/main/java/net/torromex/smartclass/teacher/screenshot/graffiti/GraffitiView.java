package net.torromex.smartclass.teacher.screenshot.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a bitmap fitted into the view and lets the user draw hand strokes on it. The picture can
 * be scaled and moved (setScale, setTrans); strokes are kept in image coordinates, so save()
 * draws them onto a copy of the full-size bitmap.
 */
public class GraffitiView extends View {

    public enum Pen {
        HAND
    }

    private final Bitmap mBitmap;
    private final GraffitiListener mListener;
    private final List<Path> mPaths = new ArrayList<>();
    private final List<Float> mPathWidths = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mCurrentPath;
    private float mPaintSize = 10;
    private boolean mIsDrawableOutside;
    private boolean mReady;

    /**
     * Scale that fits the bitmap into the view, and the offsets that centre it.
     */
    private float mPrivateScale = 1;
    private float mCentreX;
    private float mCentreY;
    private float mScale = 1;
    private float mTransX;
    private float mTransY;

    /**
     * The eraser pen is not offered here, so eraserPath and eraserImageIsResizeable are not used
     * and onSaved receives no eraser bitmap.
     */
    public GraffitiView(Context context, Bitmap bitmap, String eraserPath, boolean eraserImageIsResizeable,
                        GraffitiListener listener) {
        super(context);
        mBitmap = bitmap;
        mListener = listener;
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPrivateScale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
        mCentreX = (w - mBitmap.getWidth() * mPrivateScale) / 2;
        mCentreY = (h - mBitmap.getHeight() * mPrivateScale) / 2;
        if (!mReady) {
            mReady = true;
            mListener.onReady();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(mCentreX + mTransX, mCentreY + mTransY);
        canvas.scale(mPrivateScale * mScale, mPrivateScale * mScale);
        canvas.drawBitmap(mBitmap, 0, 0, null);
        drawPaths(canvas);
        canvas.restore();
    }

    private void drawPaths(Canvas canvas) {
        for (int i = 0; i < mPaths.size(); i++) {
            mPaint.setStrokeWidth(mPathWidths.get(i));
            canvas.drawPath(mPaths.get(i), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = toX(event.getX());
        float y = toY(event.getY());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!mIsDrawableOutside && (x < 0 || y < 0 || x > mBitmap.getWidth() || y > mBitmap.getHeight())) {
                    return false;
                }
                mCurrentPath = new Path();
                mCurrentPath.moveTo(x, y);
                mPaths.add(mCurrentPath);
                // The stroke looks mPaintSize pixels wide at the current zoom.
                mPathWidths.add(mPaintSize / (mPrivateScale * mScale));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentPath != null) {
                    mCurrentPath.lineTo(x, y);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCurrentPath = null;
                return true;
            default:
                return true;
        }
    }

    public void setPaintSize(float paintSize) {
        mPaintSize = paintSize;
    }

    public void setIsDrawableOutside(boolean isDrawableOutside) {
        mIsDrawableOutside = isDrawableOutside;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
        invalidate();
    }

    public void setTrans(float transX, float transY) {
        mTransX = transX;
        mTransY = transY;
        invalidate();
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    /**
     * Image x under the view x.
     */
    public float toX(float touchX) {
        return (touchX - mCentreX - mTransX) / (mPrivateScale * mScale);
    }

    public float toY(float touchY) {
        return (touchY - mCentreY - mTransY) / (mPrivateScale * mScale);
    }

    /**
     * Translation that puts image x graffitiX under view x touchX at the current scale.
     */
    public float toTransX(float touchX, float graffitiX) {
        return touchX - graffitiX * mPrivateScale * mScale - mCentreX;
    }

    public float toTransY(float touchY, float graffitiY) {
        return touchY - graffitiY * mPrivateScale * mScale - mCentreY;
    }

    /**
     * Removes every stroke.
     */
    public void clear() {
        mPaths.clear();
        mPathWidths.clear();
        mCurrentPath = null;
        invalidate();
    }

    /**
     * Hands a full-size copy of the bitmap with the strokes drawn on it to onSaved.
     */
    public void save() {
        Bitmap result = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawPaths(new Canvas(result));
        mListener.onSaved(result, null);
    }
}
