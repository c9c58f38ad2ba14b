/*
 * Shows a snapshot bitmap fitted inside the view and lets the user annotate it: in drag mode
 * (drawType 2) one finger pans and two fingers pinch-zoom, and in any other mode each touch stroke
 * is drawn with the brush or eraser onto an overlay bitmap. Each stroke is kept twice: as a
 * DrawPath in savePath for redrawing, and as a DrawingInfo point list in dlist for sending.
 * setSendInfo must run after layout and before anything else, because it creates the overlay
 * canvas, scales and shade rectangle and starts a 200 ms loop. That loop serializes the state with
 * Gson and sends it through LanServer whenever pathChange is set. Remote state comes in through
 * setDrawingInfo and setDrawingDragInfo, and rotation rebuilds the bitmap and remaps every
 * recorded point.
 */
package net.torromex.smartclass.teacher.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.SocketIoEventHelper;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlDrawing;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.DrawingInfo;

public class DrawingView extends DrawingBaseView {
    /* 当前状态是画笔还是画板 */
    private int drawType = 1;
    /**
     * Background snapshot being annotated; setRotateImage replaces it with a rotated copy.
     */
    private Bitmap mBitmap;
    private Path mPath;
    /**
     * Overlay with the same pixel size as mBitmap; strokes are drawn into it through mCanvas in
     * bitmap coordinates.
     */
    private Bitmap createBitmapDST;
    private float mX, mY;
    /** 画笔类型 */
    private int mBrushType = 1;
    /** 清除类型 */
    private int mEraserType = 1;

    /**
     * DrawPath of the stroke in progress; touch_up appends it to savePath.
     */
    private DrawingBaseView.DrawPath dp;
    /**
     * Compared against coordinates already converted by toX/toY, so it is measured in bitmap
     * pixels, not screen pixels.
     */
    private static final float TOUCH_TOLERANCE = 10;
    private Context mContext;
    /**
     * User zoom, clamped to mMinScale..mMaxScale by pinch; mTransX/mTransY are the pan in screen
     * pixels.
     */
    private float mScale = 1.0F;
    private float mTransX = 0;
    private float mTransY = 0;
    /**
     * Screen pixels per bitmap pixel at zoom 1; mBaseWidth and mBaseHeight are the displayed image
     * size at that zoom.
     */
    private float mBaseScale;
    private float mBaseWidth;
    private float mBaseHeight;
    private Canvas mCanvas;
    /** 图片居中时的偏移坐标 */
    private float mCentreTranX, mCentreTranY;
    private float mTouchLastX;
    private float mTouchLastY;
    /**
     * Number of fingers down in drag mode; 2 or more selects pinch-zoom on move.
     */
    private int mTouchMode;
    private float mNewDist;
    private float mOldDist;
    private float mOldScale;
    private float mTouchCentreX = 0;
    private float mTouchCentreY = 0;
    /**
     * Pinch midpoint in bitmap coordinates, fixed when the second finger lands so zooming keeps
     * that point under the fingers.
     */
    private float mToucheCentreXOnGraffiti;
    private float mToucheCentreYOnGraffiti;
    private int mTouchSlop;

    /**
     * Set when a second finger lands; the next one-finger move only resets the last position, so
     * the view does not jump to the remaining finger.
     */
    boolean mIsBusy = false;

    /**
     * Stroke records that are serialized and sent; kept in the same order as savePath.
     */
    List<DrawingInfo> dlist;
    private Paint shadePaint;
    /**
     * Largest rectangle of pcScreenRatio aspect centred in the view; the area outside it is
     * dimmed, and judgePosition uses its size as the drag bounds.
     */
    private Rect shadeRect;

    private final float mMaxScale = 2;
    private final float mMinScale = 1f;

    /**
     * When false, touches are swallowed and removeAllPaint and setRotate do nothing.
     */
    private boolean bControl = true;
    private int colorType = 2;
    /**
     * When -1, sendToMsg also sends rotate, scale and translation.
     */
    long snapshotContentId;
    Gson gson;
    private String screenId;
    float width;
    private boolean drawPcMask = true;
    /**
     * Dirty flag read and cleared by the sendToMsg loop.
     */
    private boolean pathChange = false;

    /** PC屏幕比例 */
    private float pcScreenRatio = 16f / 9;

    /**
     * Offset of the image inside shadeRect at zoom 1; sendToMsg adds it to the pan and
     * setDrawingDragInfo subtracts it.
     */
    private float mTransformationX = 0;
    private float mTransformationY = 0;

    /**
     * Accumulated rotation in degrees, kept in 0..359 by setRotateValue.
     */
    private int mRotate = 0;
    /**
     * Set once setRotateImage has made its own bitmap; recovery recycles mBitmap only in that
     * case.
     */
    private boolean isCreate = false;

    /**
     * Record of the stroke in progress; it is already in dlist from ACTION_DOWN, so points added
     * later appear in the next send.
     */
    private DrawingInfo mDrawingInfo;

    /**
     * Finished strokes in bitmap coordinates, replayed onto the overlay on every frame.
     */
    private ArrayList<DrawingBaseView.DrawPath> savePath;
    private String imageUrl;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCanvas(context);
        savePath = new ArrayList<DrawingBaseView.DrawPath>();
    }

    public DrawingView(Context context) {
        super(context);
        initCanvas(context);
        savePath = new ArrayList<DrawingBaseView.DrawPath>();
    }

    /**
     * 初始化画笔、画板
     */
    public void initCanvas(Context c) {
        mContext = c;
        // 设置遮罩画笔
        shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        shadePaint.setStyle(Paint.Style.FILL);
        // Black with alpha 0x80, so the area outside shadeRect is dimmed to about half.
        shadePaint.setColor(0x80000000);
        mPath = new Path();
        dlist = new ArrayList<DrawingInfo>();
        // Minimum change in finger distance before a pinch rescales.
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();

        if (TeacherApplication.isTablet()) {
            drawPcMask = true;
        }
    }

    /**
     * 设置所画的图形
     */
    public void setDrawType(int type) {
        this.drawType = type;
    }

    /**
     * 设置笔的大小
     */
    public void setBrushSizeType(int s) {
        this.mBrushType = s;
    }

    /**
     * 设置擦除的大小
     */
    public void setEraserSizeType(int s) {
        this.mEraserType = s;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setSendInfo has supplied the bitmap and overlay canvas.
        if (mCanvas == null || mBitmap == null) {
            return;
        }
        canvas.save();

        float cScale = mBaseScale * mScale;
        // The translate is applied after the scale, so the offset is divided by cScale; the net
        // mapping is screen = bitmap * cScale + centre + trans, which toX and toY invert. Example:
        // centre 100, trans -50, cScale 2 gives left 25, and 25 * 2 = 50 screen pixels.
        float left = (mCentreTranX + mTransX) / cScale;
        float top = (mCentreTranY + mTransY) / cScale;
        canvas.scale(cScale, cScale);
        canvas.translate(left, top);
        canvas.drawBitmap(mBitmap, 0, 0, null);

        int currentSize = getPaintSizeByType(drawType, mBrushType);
        int eraserSize = getPaintSizeByType(drawType, mEraserType);

        // The overlay is cleared and every saved stroke is replayed in order, so an eraser stroke
        // only affects strokes listed before it.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        for (DrawPath dp : savePath) {
            if (dp.type == 1) {
                mPaint.setColor(getColorByType(dp.color));
                // Dividing by cScale keeps the on-screen thickness at dp.size; for example size 10
                // at cScale 2 draws 5 bitmap pixels, which show as 10 screen pixels.
                mPaint.setStrokeWidth(dp.size / cScale);
                mCanvas.drawPath(dp.path, mPaint);
            }
            else {
                mEraserPaint.setStrokeWidth(dp.size / cScale);
                mCanvas.drawPath(dp.path, mEraserPaint);
            }
        }
        mPaint.setColor(getColorByType(colorType));
        mPaint.setStrokeWidth(currentSize / cScale);
        mEraserPaint.setStrokeWidth(eraserSize / cScale);
        // touch_up sets mPath to null once the stroke is in savePath, so a finished stroke is not
        // drawn twice.
        if (mPath != null) {
            // 实时的显示
            if (drawType == 1) {
                mCanvas.drawPath(mPath, mPaint);
            } else {
                mCanvas.drawPath(mPath, mEraserPaint);
            }
        }
        // 将前面已经画过得显示出来
        canvas.drawBitmap(createBitmapDST, 0, 0, null);
        // Puts the unscaled widths back after the frame.
        mPaint.setStrokeWidth(currentSize);
        mEraserPaint.setStrokeWidth(eraserSize);
        canvas.restore();

        // Only one pair of bars is drawn, matching the axis where shadeRect is smaller than the
        // view; the 2-pixel threshold skips slivers left by int truncation.
        if (drawPcMask) {
            canvas.save();
            /* 遮罩 */
            if (shadeRect.left > 2) {
                canvas.drawRect(0, 0, shadeRect.left, getHeight(), shadePaint);
                canvas.drawRect(shadeRect.right, 0, getWidth(), getHeight(),
                        shadePaint);
            }
            if (shadeRect.top > 2) {
                canvas.drawRect(0, 0, getWidth(), shadeRect.top, shadePaint);
                canvas.drawRect(0, shadeRect.bottom, getWidth(), getHeight(),
                        shadePaint);
            }
            canvas.restore();
        }
    }

    /**
     * 清空所有笔迹
     */
    public void removeAllPaint() {
        if(bControl) {
            // Clearing dlist with pathChange set makes the next send carry an empty line list,
            // which clears the annotation remotely too.
            pathChange = true;
            savePath.clear();
            dlist.clear();
            invalidate();
        }
    }

    public void setPaintColor(int color) {
        colorType = color;
    }

    private void touch_start(float x, float y) {
        mPath.reset();
        // x and y are already in bitmap coordinates; the first point is recorded even if the
        // finger never moves.
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        DrawingInfo.Point p = mDrawingInfo.new Point();
        p.x = x;
        p.y = y;
        mDrawingInfo.pointlist.add(p);
        pathChange = true;
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Points closer than 10 bitmap pixels on both axes are dropped. A move from (0,0) to
        // (20,4) adds quadTo with control (0,0) and end (10,2), using the previous point as
        // control and the midpoint as end; changePoint rebuilds the same curve from the points.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
            DrawingInfo.Point p = mDrawingInfo.new Point();
            p.x = x;
            p.y = y;
            mDrawingInfo.pointlist.add(p);
            pathChange = true;
        }
    }

    private void touch_up() {
        // Closes the gap between the last midpoint and the last recorded point, which the point
        // list does not record.
        mPath.lineTo(mX, mY);
        savePath.add(dp);
        pathChange = true;
        mPath = null;// 重新置空
    }

    /**
     * Reads getWidth and getHeight, so it must be called after layout. Example: a bitmap 1920 wide
     * shown at w = 960 gives mBaseScale 0.5, and a height of 1080 gives mBaseHeight 540.
     */
    public void setSendInfo(Bitmap bitmap, long sid, float w, String scrId,
                            boolean mask, float screenRatio) {
        drawPcMask = mask;
        screenId = scrId;
        snapshotContentId = sid;
        pcScreenRatio = screenRatio;
        width = bitmap.getWidth();
        mBitmap = bitmap;
        mBaseScale = w / width;
        mBaseWidth = w;
        mBaseHeight = bitmap.getHeight() * mBaseScale;
        mCentreTranX = (getWidth() - mBaseWidth) / 2;
        mCentreTranY = (getHeight() - mBaseHeight) / 2;

        createBitmapDST = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(createBitmapDST);

        // Example: a 2000x900 view has aspect 2.22, at least 16/9, so bw = 900 * 16/9 = 1600 and
        // sLeft = 200, giving shadeRect 200..1800 by 0..900.
        if (getWidth() * 1.0f / getHeight() >= pcScreenRatio) {
            float bw = getHeight() * pcScreenRatio;
            float sLeft = (getWidth() - bw) / 2;
            shadeRect = new Rect((int) sLeft, 0, (int) (bw + sLeft),
                    getHeight());
        } else {
            float bh = getWidth() / pcScreenRatio;
            float sTop = (getHeight() - bh) / 2;
            shadeRect = new Rect(0, (int) sTop, getWidth(), (int) (bh + sTop));
        }

        mTransformationX = (shadeRect.width() - mBaseWidth) / 2;
        mTransformationY = (shadeRect.height() - mBaseHeight) / 2;

        this.invalidate();
        // Earlier strokes are dropped from dlist but not from savePath. Each call also starts its
        // own self-reposting sendToMsg chain.
        dlist.clear();
        pathChange = false;
        sendToMsg();
    }

    /**
     * Refits the same bitmap to a new display width; the overlay and strokes stay in bitmap
     * coordinates, so they need no change. Requires setSendInfo first.
     */
    public void changeWidth(float w){
        mBaseScale = w / width;
        mBaseWidth = w;
        mBaseHeight = mBitmap.getHeight() * mBaseScale;
        mCentreTranX = (getWidth() - mBaseWidth) / 2;
        mCentreTranY = (getHeight() - mBaseHeight) / 2;

        if (getWidth() * 1.0f / getHeight() >= pcScreenRatio) {
            float bw = getHeight() * pcScreenRatio;
            float sLeft = (getWidth() - bw) / 2;
            shadeRect = new Rect((int) sLeft, 0, (int) (bw + sLeft),
                    getHeight());
        } else {
            float bh = getWidth() / pcScreenRatio;
            float sTop = (getHeight() - bh) / 2;
            shadeRect = new Rect(0, (int) sTop, getWidth(), (int) (bh + sTop));
        }

        mTransformationX = (shadeRect.width() - mBaseWidth) / 2;
        mTransformationY = (shadeRect.height() - mBaseHeight) / 2;

        this.invalidate();
    }

    private void sendToMsg() {
        // Gson is built lazily on the first send.
        if(gson == null) {
            GsonBuilder builder = new GsonBuilder();
            gson = builder.create();
        }
        if(pathChange) {
            ControlDrawing controlDrawing = new ControlDrawing();
            if (snapshotContentId == -1) {
                controlDrawing.rotate = mRotate;
                controlDrawing.scale = mScale;
                // The pan is converted to bitmap pixels and measured from shadeRect's corner
                // instead of the view centring. Example: mTransX -100, mTransformationX 40,
                // mBaseScale 0.5 gives (-100 + 40) / 0.5 = -120.
                controlDrawing.transX = mTransX / mBaseScale + mTransformationX / mBaseScale;
                controlDrawing.transY = mTransY / mBaseScale + mTransformationY / mBaseScale;
            }
            controlDrawing.snapshotContentId = snapshotContentId;
            controlDrawing.screenId = screenId;
            controlDrawing.width = width;
            // Serializes dlist itself, including the stroke still being drawn.
            controlDrawing.linelist = dlist;
            controlDrawing.imageURL = imageUrl;
            String data = gson.toJson(controlDrawing, ControlDrawing.class);
            // The message always goes out through sendMsgToTeacher, then again on one route: the
            // off-class event for the main screen with no snapshot outside class, "annotate" to
            // the teacher for the main screen otherwise, or "annotate" to sub screens.
            LanServer.getInstance().sendMsgToTeacher(
                    LanServer.EVENT_ANNOTATE,
                    data);
            if (LanServer.mainScreenId.equals(screenId)) {
                if (LanServer.mSnapshotId == -1 && !LanServer.isInClass) {
                    LanServer.getInstance().sendToTeacherOffMsg(
                            SocketIoEventHelper.EVENT_OFFCLASS_ANNOTATE,
                            data);
                } else {
                    LanServer.getInstance().sendToTeacherMsg("annotate",
                            data);
                }
            } else {
                LanServer.getInstance().sendToSubScreenMsg("annotate", data);
            }
            pathChange = false;
        }
        // Reposts itself every 200 ms whether or not anything was sent.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                sendToMsg();
            }
        }, 200);
    }

    public void setScale(float s) {
        mScale = s;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!bControl){
            return true;
        }
        // drawType 2 pans and zooms; any other value draws, with the brush for 1 and the eraser
        // otherwise.
        if (drawType == 2) {
            return touchDrag(event);
        } else {
            return touchDraw(event);
        }
    }

    public void setImageUrl(String url){
        this.imageUrl = url;
    }

    public String getImageUrl(){
        return imageUrl;
    }

    /**
     * 判断坐标是否在阴影外
     */
    private boolean checkTouchInShade(float x, float y) {
        // Returns true when the point lies inside shadeRect or on its border.
        if (x >= shadeRect.left && x <= shadeRect.right
                && y >= shadeRect.top && y <= shadeRect.bottom) {
            return true;
        }
        return false;
    }

    private boolean touchDraw(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The action is not masked, so secondary-pointer events fall through and only the first
        // pointer draws.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new Path for each stroke, because the previous one is still held by savePath.
                mPath = new Path();
                dp = new DrawPath();
                mDrawingInfo = new DrawingInfo();
                if (drawType == 1) {
                    dp.size = getPaintSizeByType(drawType, mBrushType);
                    // paintSize records the size type, not pixels; receivers turn it into pixels
                    // with getPaintSizeByType.
                    mDrawingInfo.paintSize = mBrushType;
                } else {
                    dp.size = getPaintSizeByType(drawType, mEraserType);
                    mDrawingInfo.paintSize = mEraserType;
                }
                dp.path = mPath;
                dp.type = drawType;
                dp.color = colorType;
                mDrawingInfo.drawType = drawType;
                mDrawingInfo.colorType = colorType;
                mDrawingInfo.pointlist = new ArrayList<DrawingInfo.Point>();
                // Added at ACTION_DOWN so the send loop can send strokes still in progress.
                dlist.add(mDrawingInfo);
                touch_start(toX(x), toY(y));
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(toX(x), toY(y));
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        return true;
    }

    private boolean touchDrag(MotionEvent event) {
        // Masked, so ACTION_POINTER_DOWN and ACTION_POINTER_UP are seen.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mTouchMode = 1;
                mTouchLastX = event.getX();
                mTouchLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mTouchMode++;
                // Takes a snapshot of the zoom, finger distance and midpoint (pointers 0 and 1) in
                // screen and bitmap coordinates; later moves scale relative to this state.
                mOldScale = getScale();
                mOldDist = spacing(event);
                mTouchCentreX = (event.getX(0) + event.getX(1)) / 2;
                mTouchCentreY = (event.getY(0) + event.getY(1)) / 2;
                mToucheCentreXOnGraffiti = toX(mTouchCentreX);
                mToucheCentreYOnGraffiti = toY(mTouchCentreY);
                mIsBusy = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mTouchMode--;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode >= 2) { // two finger zoom
                    mNewDist = spacing(event);
                    if (Math.abs(mNewDist - mOldDist) >= mTouchSlop) {
                        float scale;
                        // Example: old distance 200, new 300 gives 1.5 times the old scale 1, so
                        // 1.5; a new distance of 500 gives 2.5, clamped to 2.
                        scale = mNewDist / mOldDist;
                        mScale = mOldScale * scale;
                        if (mScale > mMaxScale) {
                            mScale = mMaxScale;
                        }
                        if (mScale < mMinScale) {
                            mScale = mMinScale;
                        }
                        setScale(mScale);

                        // Solves for the pan that puts the stored bitmap midpoint back under the
                        // screen midpoint; judgePosition may then clamp it.
                        float transX = toTransX(mTouchCentreX,
                                mToucheCentreXOnGraffiti);
                        float transY = toTransY(mTouchCentreY,
                                mToucheCentreYOnGraffiti);
                        setTrans(transX, transY);
                    }
                } else { // single finger drag
                    if (mIsBusy) {
                        mIsBusy = false;
                        mTouchLastX = event.getX();
                        mTouchLastY = event.getY();
                        break;
                    }
                    float tranX = event.getX() - mTouchLastX;
                    float tranY = event.getY() - mTouchLastY;
                    setTrans(getTransX() + tranX, getTransY() + tranY);
                    mTouchLastX = event.getX();
                    mTouchLastY = event.getY();
                }
                // Any pan or zoom marks the state dirty so rotate, scale and translation go out on
                // the next send.
                pathChange = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchMode = 0;
                pathChange = true;
                break;
        }
        return true;
    }

    public float getScale() {
        return mScale;
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    public void setTrans(float transX, float transY) {
        mTransX = transX;
        mTransY = transY;
        // Clamps the pan before redrawing, so callers may pass out-of-range values.
        judgePosition();
        invalidate();
    }

    /** 屏幕坐标转图片对应Rect */
    public final float toX(float touchX) {
        // Inverse of onDraw's mapping. Example: centre 100, trans 0, cScale 0.5: touch 300 gives
        // (300 - 100) / 0.5 = 400.
        return (touchX - mCentreTranX - mTransX) / (mBaseScale * mScale);
    }

    public final float toY(float touchY) {
        return (touchY - mCentreTranY - mTransY) / (mBaseScale * mScale);
    }

    public final float toTransX(float touchX, float graffitiX) {
        // Solves touchX = graffitiX * cScale + centre + trans for trans.
        return -graffitiX * (mBaseScale * mScale) + touchX - mCentreTranX;
    }

    public final float toTransY(float touchY, float graffitiY) {
        return -graffitiY * (mBaseScale * mScale) + touchY - mCentreTranY;
    }

    private void judgePosition() {

        int dragAreaWidth = shadeRect.width();
        int dragAreaHeight = shadeRect.height();

        // A fitting image is zoomed about its centre: its extra width grows equally on both sides,
        // so trans = -baseWidth * (scale - 1) / 2. Example: width 800 at scale 1.5 gives -200.
        if ((mBaseWidth * mScale) <= dragAreaWidth) { // Center Transition
            mTransX = -mBaseWidth * (mScale - 1) / 2;
        } else {
            // With shadeRect centred in the view, bTransX puts the image's left edge on
            // shadeRect's left edge; the lower bound puts its right edge on shadeRect's right
            // edge.
            float bTransX = (mBaseWidth - dragAreaWidth) / 2;
            if (mTransX > bTransX) {
                mTransX = bTransX;
            } else if (mTransX < dragAreaWidth - (mBaseWidth * mScale)
                    + bTransX) {
                mTransX = dragAreaWidth - (mBaseWidth * mScale) + bTransX;
            }
        }

        if ((mBaseHeight * mScale) <= dragAreaHeight) { // Center Transition
            mTransY = -mBaseHeight * (mScale - 1) / 2;
        } else {
            float bTransY = (mBaseHeight - dragAreaHeight) / 2;
            if (mTransY > bTransY) {
                mTransY = bTransY;
            } else if (mTransY < dragAreaHeight - (mBaseHeight * mScale)
                    + bTransY) {
                mTransY = dragAreaHeight - (mBaseHeight * mScale) + bTransY;
            }
        }
    }

    /**
     * Applies remote pan, zoom and rotation without clamping or invalidating; the caller must
     * redraw. Returns the bitmap width, which changes after a rotation.
     */
    public float setDrawingDragInfo(int rotate, float scale, float transX,
                                   float transY, float w) {
        if (rotate != mRotate) {

            // The rotation difference is normalized to 0..359; for example remote 90 against local
            // 270 gives -180, then 180.
            int imageRotate = rotate - mRotate;
            if (imageRotate < 0) {
                imageRotate += 360;
            }
            setRotateImage(imageRotate);
        }
        mScale = scale;
        float transF = mBaseWidth * 1.0f / w;
        // Converts the sender's values by mBaseWidth / w, then removes the shadeRect offset that
        // sendToMsg adds.
        mTransX = transX * transF - mTransformationX;
        mTransY = transY * transF - mTransformationY;
        return width;
    }

    private void setRotateValue(int rotate){
        if(rotate < 0){
            rotate += 360;
        }
        // Example: mRotate 270 plus -90 (normalized to 270) gives 540 % 360 = 180.
        mRotate += rotate;
        mRotate = mRotate % 360;
    }

    public void setDrawingInfo(List<DrawingInfo> dInfoList, float ratio) {
        changePoint(dInfoList, ratio);
        invalidate();
    }

    /**
     * Both lists are cleared first, so null or empty input removes every stroke; records without
     * points are skipped.
     */
    public synchronized void changePoint(List<DrawingInfo> dInfoList, float ratio) {
        savePath.clear();
        dlist.clear();
        if (dInfoList == null || dInfoList.size() <= 0) {
            return;
        }
        for (DrawingInfo info : dInfoList) {
            if (info.pointlist == null || info.pointlist.size() < 1) {
                continue;
            }
            DrawingBaseView.DrawPath dp = new DrawPath();
            dp.color = info.colorType;
            dp.type = info.drawType;
            dp.size = getPaintSizeByType(info.drawType, info.paintSize);
            // Points are scaled by ratio, and the scaled values are stored in the new dlist, so
            // dlist then holds local coordinates.
            float fx = info.pointlist.get(0).x * ratio;
            float fy = info.pointlist.get(0).y * ratio;
            Path path = new Path();
            path.moveTo(fx, fy);
            DrawingInfo drawingInfo = new DrawingInfo();
            drawingInfo.colorType = info.colorType;
            drawingInfo.paintSize = info.paintSize;
            drawingInfo.drawType = info.drawType;
            drawingInfo.pointlist = new ArrayList<DrawingInfo.Point>();
            DrawingInfo.Point p = drawingInfo.new Point();

            p.x = fx;
            p.y = fy;
            drawingInfo.pointlist.add(p);
            for (int i = 1; i < info.pointlist.size(); i++) {
                // Same previous-point control and midpoint end as touch_move; no final lineTo is
                // added, and a one-point stroke becomes a bare moveTo.
                path.quadTo(fx, fy,
                        (info.pointlist.get(i).x * ratio + fx) / 2,
                        (info.pointlist.get(i).y * ratio + fy) / 2);
                fx = info.pointlist.get(i).x * ratio;
                fy = info.pointlist.get(i).y * ratio;
                p = drawingInfo.new Point();
                p.x = fx;
                p.y = fy;
                drawingInfo.pointlist.add(p);
            }
            dp.path = path;
            savePath.add(dp);
            dlist.add(drawingInfo);
        }
    }

    public void setControl(boolean c){
        bControl = c;
    }

    private void setRotateImage(int r){
        Matrix matrix = new Matrix();
        int bwidth = mBitmap.getWidth();
        int bheight= mBitmap.getHeight();
        matrix.setRotate(r);

        // Rotates with filtering; the previous bitmap is only replaced.
        mBitmap = Bitmap.createBitmap(mBitmap,0, 0, bwidth, bheight, matrix, true);

        isCreate = true;

        float fv = shadeRect.width() * 1.0f / shadeRect.height();
        float fd = mBitmap.getWidth() * 1.0f / mBitmap.getHeight();
        float w;
        // Fits the rotated image inside shadeRect. Example: shadeRect 1600x900 (1.78) with a
        // rotated bitmap of 1080x1920 (0.5625) gives w = 900 * 0.5625 = 506.25.
        if (fd > fv) {
            w = shadeRect.width();
        } else {
            w = shadeRect.height() * fd;
        }
        width = mBitmap.getWidth();
        mBaseScale = w * 1.0f / width;
        mBaseWidth = w;
        mBaseHeight = mBitmap.getHeight() * mBaseScale;
        mCentreTranX = (getWidth() - mBaseWidth) / 2;
        mCentreTranY = (getHeight() - mBaseHeight) / 2;

        // The overlay is rebuilt at the rotated size; the caller must remap stroke points to
        // match.
        createBitmapDST = Bitmap.createBitmap(mBitmap.getWidth(),
                mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(createBitmapDST);

        mTransformationX = (shadeRect.width() - mBaseWidth) / 2;
        mTransformationY = (shadeRect.height() - mBaseHeight) / 2;


        setRotateValue(r);

    }

    public void recovery(){
        if(mCanvas != null) {
            // Points the canvas at a 1x1 bitmap before the overlay is recycled, so the canvas no
            // longer holds it; after this, onDraw returns early.
            Bitmap mFreeBitmap = Bitmap.createBitmap(1, 1,
                    Bitmap.Config.RGB_565);
            mCanvas.setBitmap(mFreeBitmap);
            mCanvas = null;
        }
        // 只回收本类旋转时创建的图片
        if (isCreate && mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if(createBitmapDST != null){
            createBitmapDST.recycle();
            createBitmapDST = null;
        }
        System.gc();
    }

    public void setRotate(int r){
        if(bControl) {
            // Zoom and pan are reset before the image is rotated.
            mScale = 1.0f;
            mTransX = 0.0f;
            mTransY = 0.0f;
            setRotateImage(r);
            List<DrawingInfo> drawingInfoList = new ArrayList<>();
            DrawingInfo tempInfo;
            float temp;
            for (DrawingInfo dInfo : dlist) {
                tempInfo = new DrawingInfo();
                tempInfo.colorType = dInfo.colorType;
                tempInfo.drawType = dInfo.drawType;
                tempInfo.paintSize = dInfo.paintSize;
                tempInfo.pointlist = new ArrayList<>();
                if(dInfo != null && dInfo.pointlist != null) {
                    for (DrawingInfo.Point point : dInfo.pointlist) {
                        DrawingInfo.Point tempPoint = tempInfo.new Point();
                        // Uses the rotated bitmap's size. For -90 on 1920x1080 (now 1080x1920),
                        // (100,50) becomes (50, 1920 - 100 = 1820); for any other r, (x,y) becomes
                        // (1080 - y, x). The points in dlist are also changed in place.
                        if (r == -90) {
                            temp = point.x;
                            point.x = point.y;
                            point.y = mBitmap.getHeight() - temp;
                        } else {
                            temp = point.x;
                            point.x = mBitmap.getWidth() - point.y;
                            point.y = temp;
                        }
                        tempPoint.x = point.x;
                        tempPoint.y = point.y;
                        tempInfo.pointlist.add(tempPoint);
                    }
                }
                drawingInfoList.add(tempInfo);
            }
            // Ratio 1 rebuilds the paths and dlist from the remapped copies; pathChange sends the
            // result on the next loop.
            changePoint(drawingInfoList, 1);
            this.invalidate();
            pathChange = true;
        }
    }

    public void change(){
        // Forces the next send loop to send the current state.
        pathChange = true;
    }
}
