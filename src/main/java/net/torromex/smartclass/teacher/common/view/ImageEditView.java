/*
 * Shows a bitmap scaled to a chosen on-screen width and lets the user pan, pinch-zoom and
 * double-tap-zoom it when drawType is 2, or draw freehand brush or eraser strokes over it
 * otherwise, with an optional dark mask outside a centred rectangle of a given aspect ratio.
 * setSendInfo must run first, after layout, because it sets the bitmap, base scale, stroke layer
 * and mask rectangle that drawing, touch handling and judgePosition all read. toX/toY and
 * toTransX/toTransY convert between view and bitmap coordinates through the shared mBaseScale,
 * mScale, mCentreTranX/Y and mTransX/Y. Each stroke is held twice, as a DrawPath in savePath for
 * rendering and as a DrawingInfo point list in dlist, and changePoint rebuilds both from point
 * lists. onDraw and saveToBitmap redraw every stroke onto a cleared separate layer that is then
 * drawn over the image.
 */
package net.torromex.smartclass.teacher.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.DrawingInfo;

public class ImageEditView extends DrawingBaseView {

	/**
	 * Measured in bitmap pixels, because touch_move receives coordinates already converted by
	 * toX/toY.
	 */
	private static final float TOUCH_TOLERANCE = 10f;

	private float mX, mY;

	/**
	 * Base scale maps bitmap pixels to view pixels at zoom 1; for example, a 1000 px wide bitmap
	 * shown 500 px wide gives 0.5.
	 */
	private float mBaseScale;
	private float mBaseWidth;
	private float mBaseHeight;

	/**
	 * A value of 2 routes touches to panning and zooming; 1 draws with the brush; any other value
	 * draws with the eraser paint.
	 */
	private int drawType = 2;

	private int mBrushType = 0;
	private int mEraserType = 0;

	private float mScale = 1.0f;
	private float mTransX = 0;
	private float mTransY = 0;

	/**
	 * Offset that centres the base-scaled image in the view; for example, (800 - 500) / 2 = 150.
	 */
	private float mCentreTranX;
	private float mCentreTranY;

	private final float mMaxScale = 2.0f;
	private final float mMinScale = 1.0f;

	/**
	 * Draws into createBitmapDST, the stroke layer, in bitmap coordinates.
	 */
	private Canvas mCanvas;
	private Paint shadePaint;
	private Bitmap mBitmap;
	float width;
	private Path mPath;
	private DrawPath dp;

	private boolean bControl = true;

	private int colorType = 1;
	private boolean drawPcMask = true;
	private boolean pathChange = false;
	private float pcScreenRatio = 16/9f;

	private float mTouchLastX;
	private float mTouchLastY;

	private int mTouchSlop;
	/**
	 * Number of pointers down during drag handling; 2 or more selects pinch zoom.
	 */
	private int mTouchMode = 1;
	private float mOldDist;
	private float mNewDist;
	private float mOldScale;

	private float mTouchCentreX;
	private float mTouchCentreY;

	/**
	 * The pinch or tap centre converted to bitmap coordinates, so toTransX/toTransY can keep that
	 * image point under the fingers while the scale changes.
	 */
	private float mToucheCentreXOnGraffiti;
	private float mToucheCentreYOnGraffiti;

	/**
	 * Set while pinching so the first single-finger move afterwards only resets the last position
	 * instead of jumping the image.
	 */
	boolean mIsBusy = false;

	/**
	 * Centred rectangle of aspect ratio pcScreenRatio that bounds panning and marks the unmasked
	 * area.
	 */
	private Rect shadeRect;
	/**
	 * Difference between the mask rectangle size and the base image size, subtracted from incoming
	 * translations in setDrawingDragInfo.
	 */
	private float mTransformationX = 0f;
	private float mTransformationY = 0f;

	private long lastClickTime = 0;
	private long currentClickTime = 0;

	private int mRotate = 0;

	private Context mContext;
	private DrawingInfo mDrawingInfo;
	/**
	 * Point-list record of every stroke in bitmap coordinates, parallel to savePath.
	 */
	List<DrawingInfo> dlist;

	Gson gson;
	
	/**
	 * Committed strokes, replayed on every draw; the stroke in progress is held separately in
	 * mPath.
	 */
	private ArrayList<DrawPath> savePath;
	private Bitmap createBitmapDST;
	private Canvas imageCanvas;
	private Bitmap imageBitmap;
	private String imageUrl;

	public ImageEditView(Context context) {
		super(context);
		initCanvas(context);
		savePath = new ArrayList<DrawPath>();
	}

	public ImageEditView(Context context, AttributeSet attrs) {

		super(context, attrs);
		initCanvas(context);
		savePath = new ArrayList<DrawPath>();
	}

	public void initCanvas(Context context) {

		mContext = context;
		shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		shadePaint.setStyle(Paint.Style.FILL);
		shadePaint.setColor(0x80000000);
		mPath = new Path();
		dlist = new ArrayList<DrawingInfo>();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		if(TeacherApplication.isTablet()){
			drawPcMask = true;
		}

	}

	public void setDrawType(int type) {
		drawType = type;
	}

	public Bitmap getResultBitmap(){
		return saveToBitmap();
	}


	/**
	 * Renders the image and all strokes at bitmap resolution (scale 1) into a new bitmap. It needs
	 * setSendInfo to have set mBitmap and the stroke layer first. Mask edges are converted with
	 * toX/toY, so the darkened bands follow the current pan and zoom.
	 */
	private Bitmap saveToBitmap(){
		
		
		
		final int width_bg = this.mBitmap.getWidth();
		final int height_bg = this.mBitmap.getHeight();
		this.imageBitmap = Bitmap.createBitmap(width_bg, height_bg,
				Bitmap.Config.ARGB_8888);
		Canvas imageCanvas = new Canvas(imageBitmap);
		
		
		float cScale = 1f;
		float left = 0;
		float top = 0;
		
		imageCanvas.scale(cScale, cScale);
		imageCanvas.translate(left, top);
		imageCanvas.drawBitmap(mBitmap, 0, 0, null);
		
		int currentSize = getPaintSizeByType(drawType, mBrushType);
		int eraserSize = getPaintSizeByType(drawType, mEraserType);
		
		// Clears the stroke layer so that the strokes are replayed from scratch and eraser strokes
		// act only on this layer, never on mBitmap.
		mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		
		Iterator<DrawPath> iter = savePath.iterator();
		while (iter.hasNext()) {
			DrawPath dp = iter.next();
			if (dp.type == 1) {
				mPaint.setColor(getColorByType(dp.color));
				mPaint.setStrokeWidth(dp.size/cScale);
				mCanvas.drawPath(dp.path, mPaint);
				
			} else {
				mEraserPaint.setStrokeWidth(dp.size/cScale);
				mCanvas.drawPath(dp.path, mEraserPaint);
			}
		}

		// Restores the paints for the stroke in progress after the loop changed them per stroke.
		mPaint.setColor(getColorByType(colorType));
		mPaint.setStrokeWidth(currentSize/cScale);
		mEraserPaint.setStrokeWidth(eraserSize/cScale);
		
		if (mPath != null) {
			if (drawType == 1) {
				mCanvas.drawPath(mPath, mPaint);
			} else {
				mCanvas.drawPath(mPath, mEraserPaint);
			}
		}
		
		imageCanvas.drawBitmap(createBitmapDST, 0, 0, null);

		// Resets to the unscaled sizes so the shared paints hold plain values for the next user.
		mPaint.setStrokeWidth(currentSize);
		mEraserPaint.setStrokeWidth(eraserSize);
		
		if(drawPcMask){
			if(shadeRect.left > 2){
				imageCanvas.drawRect(0, 0, toX(shadeRect.left), height_bg, shadePaint);
				imageCanvas.drawRect(toX(shadeRect.right), 0, width_bg, height_bg, shadePaint);
			}
			
			if(shadeRect.top >2){
				imageCanvas.drawRect(0, 0, width_bg, toY(shadeRect.top), shadePaint);
				imageCanvas.drawRect(0, toY(shadeRect.bottom), width_bg, height_bg, shadePaint);
			}
		}
		
		return imageBitmap;
	}
	
	public void setBrushSizeType(int type) {
		mBrushType = type;
	}

	public void setEraserSizeType(int type) {
		mEraserType = type;
	}

	/**
	 * Draws the image transformed by base scale, zoom and pan, then the stroke layer with the same
	 * transform, then the mask in plain view coordinates.
	 */
	@Override
	protected void onDraw(Canvas canvas){

		super.onDraw(canvas);

		if (mCanvas == null || mBitmap == null) {
			return;
		}
		canvas.save();

		float cScale = mBaseScale * mScale;
		// The translation is divided by cScale because translate is applied after scale; a bitmap
		// point b then lands at cScale*b + mCentreTranX + mTransX, which toX inverts.
		float left = (mCentreTranX + mTransX)/cScale;
		float top = (mCentreTranY + mTransY)/cScale;
		
		canvas.scale(cScale, cScale);
		canvas.translate(left, top);
		canvas.drawBitmap(mBitmap, 0, 0, null);
		
		int currentSize = getPaintSizeByType(drawType, mBrushType);
		int eraserSize = getPaintSizeByType(drawType, mEraserType);
		
		mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		
		Iterator<DrawPath> iter = savePath.iterator();
		while (iter.hasNext()) {
			DrawPath dp = iter.next();
			if (dp.type == 1) {
				mPaint.setColor(getColorByType(dp.color));
				// The stroke layer is scaled up by cScale on screen, so dividing keeps the
				// on-screen width constant; a size of 10 at cScale 0.5 is drawn 20 bitmap pixels
				// wide.
				mPaint.setStrokeWidth(dp.size/cScale);
				mCanvas.drawPath(dp.path, mPaint);
				
			} else {
				mEraserPaint.setStrokeWidth(dp.size/cScale);
				mCanvas.drawPath(dp.path, mEraserPaint);
			}
		}

		mPaint.setColor(getColorByType(colorType));
		mPaint.setStrokeWidth(currentSize/cScale);
		mEraserPaint.setStrokeWidth(eraserSize/cScale);
		
		// mPath is null after touch_up, so a finished stroke is drawn only from savePath.
		if (mPath != null) {
			if (drawType == 1) {
				mCanvas.drawPath(mPath, mPaint);
			} else {
				mCanvas.drawPath(mPath, mEraserPaint);
			}
		}
		
		canvas.drawBitmap(createBitmapDST, 0, 0, null);
		
		mPaint.setStrokeWidth(currentSize);
		mEraserPaint.setStrokeWidth(eraserSize);
		
		// The mask is drawn after restore so it stays fixed to the view while the image pans and
		// zooms.
		canvas.restore();
		
		if(drawPcMask){
			canvas.save();
			// The left and right bands are drawn only when the rectangle is inset horizontally by
			// more than 2 px, and the top and bottom bands likewise vertically.
			if(shadeRect.left > 2){
				canvas.drawRect(0, 0, shadeRect.left, getHeight(), shadePaint);
				canvas.drawRect(shadeRect.right, 0, getWidth(), getHeight(), shadePaint);
			}
			
			if(shadeRect.top >2){
				canvas.drawRect(0, 0, getWidth(), shadeRect.top, shadePaint);
				canvas.drawRect(0, shadeRect.bottom, getWidth(), getHeight(), shadePaint);
			}
			canvas.restore();
		}

		imageCanvas = canvas;
	}

	/**
	 * Only works while control is enabled; clears the committed strokes and their point records.
	 */
	public void removeAllPaint() {

		if (bControl) {
			pathChange = true;
			savePath.clear();
			dlist.clear();
			invalidate();
		}
	}

	public void setPaintColor(int color){
		colorType = color;
	}

	/**
	 * Starts the current stroke at a point that is already in bitmap coordinates and records that
	 * point.
	 */
	private void touch_start(float x, float y) {

		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;

		DrawingInfo.Point point = mDrawingInfo.new Point();
		point.x = x;
		point.y = y;
		mDrawingInfo.pointlist.add(point);
		pathChange = true;
	}

	/**
	 * Adds a segment only after a move of at least 10 bitmap pixels on either axis. Each segment
	 * is a quadratic curve with the previous point as control and the midpoint as end, which
	 * smooths the line; changePoint replays points the same way.
	 */
	private void touch_move(float x, float y) {

		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;

			DrawingInfo.Point point = mDrawingInfo.new Point();
			point.x = x;
			point.y = y;
			mDrawingInfo.pointlist.add(point);
			pathChange = true;
		}
	}

	/**
	 * Finishes the stroke at the last recorded point, commits its DrawPath to savePath and drops
	 * mPath so onDraw stops drawing it as in progress.
	 */
	private void touch_up() {
		mPath.lineTo(mX, mY);
		savePath.add(dp);
		pathChange = true;
		mPath = null;
	}

	/**
	 * Uses the current view size, so it gives sensible results only after layout. For example, a
	 * 1000x800 bitmap shown 500 wide gets base scale 0.5 and base height 400, and the stroke layer
	 * gets the bitmap's own pixel size.
	 */
	public void setSendInfo(Bitmap bitmap, float w, boolean mask, float screenRatio) {
		drawPcMask = mask;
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

		// Fits the mask rectangle to pcScreenRatio. For a 1920x1200 view at 16/9, 1.6 is below
		// 1.78, so the height is 1920 / (16/9) = 1080 and the rectangle spans y 60 to 1140.
		if(getWidth()*1.0f/getHeight() >= pcScreenRatio){
			float bw = getHeight() * pcScreenRatio;
			float sLeft = (getWidth() - bw)/2;
			shadeRect = new Rect((int)sLeft, 0, (int)(bw+sLeft), getHeight());
		}else{
			float bh = getWidth() / pcScreenRatio;
			float sTop = (getHeight() - bh)/2;
			shadeRect = new Rect(0, (int)sTop, getWidth(), (int)(bh+sTop));
		}

		mTransformationX = (shadeRect.width()-mBaseWidth)/2.0f;
		mTransformationY = (shadeRect.height()-mBaseHeight)/2.0f;

		invalidate();

		dlist.clear();

		pathChange = false;
	}

	/**
	 * Recomputes base scale, centring and mask rectangle for a new display width, keeping the
	 * current bitmap and strokes.
	 */
	public void changeWidth(float w){
		mBaseScale = w / width;
		mBaseWidth = w;
		mBaseHeight = mBitmap.getHeight() * mBaseScale;

		mCentreTranX = (getWidth() - mBaseWidth) / 2;
		mCentreTranY = (getHeight() - mBaseHeight) / 2;

		if(getWidth()*1.0f/getHeight() >= pcScreenRatio){
			float bw = getHeight() * pcScreenRatio;
			float sLeft = (getWidth() - bw)/2;
			shadeRect = new Rect((int)sLeft, 0, (int)(bw+sLeft), getHeight());
		}else{
			float bh = getWidth() / pcScreenRatio;
			float sTop = (getHeight() - bh)/2;
			shadeRect = new Rect(0, (int)sTop, getWidth(), (int)(bh+sTop));
		}

		mTransformationX = (shadeRect.width()-mBaseWidth)/2.0f;
		mTransformationY = (shadeRect.height()-mBaseHeight)/2.0f;

		invalidate();

	}

	public void setScale(float scale){
		mScale = scale;
	}

	/**
	 * While control is disabled, touches are consumed and ignored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(!bControl){
			return true;
		}

		if(drawType == 2){
			return touchDrag(event);
		}else{
			return touchDraw(event);
		}
	}

	public void setImageUrl(String url){
		imageUrl = url;
	}

	public String getImageUrl(){
		return imageUrl;
	}

	private boolean checkTouchInShade(float x, float y){
		if(x < shadeRect.left || x > shadeRect.right || y < shadeRect.top || y> shadeRect.bottom ){
			return false;
		}
		return true;
	}

	/**
	 * ACTION_DOWN creates the path, DrawPath and DrawingInfo that later MOVE and UP events rely
	 * on. The DrawingInfo goes into dlist at once, but the DrawPath goes into savePath only on UP
	 * or CANCEL.
	 */
	private boolean touchDraw(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				mPath = new Path();

				dp = new DrawPath();

				mDrawingInfo = new DrawingInfo();

				if (drawType == 1) {
					dp.size = getPaintSizeByType(drawType, mBrushType);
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
			default:
				break;
		}
		return true;
	}

	/**
	 * Pans with one finger, pinch-zooms with two, and toggles zoom on a double tap.
	 */
	private boolean touchDrag(MotionEvent event){
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

			// Captures the starting scale, finger distance and midpoint, with its bitmap position,
			// as the base for pinch scaling.
			case MotionEvent.ACTION_POINTER_DOWN:
				mTouchMode++;
				mOldScale = getScale();
				mOldDist = spacing(event);
				mTouchCentreX = (event.getX(0) + event.getX(1)) / 2;
				mTouchCentreY = (event.getY(0) + event.getY(1)) / 2;
				mToucheCentreXOnGraffiti = toX(mTouchCentreX);
				mToucheCentreYOnGraffiti = toY(mTouchCentreY);
				mIsBusy = true;
				break;
			case MotionEvent.ACTION_DOWN:
				mTouchMode = 1;

				mTouchLastX = event.getX();
				mTouchLastY = event.getY();

				currentClickTime = System.currentTimeMillis();
				Log.d("EDIT_CLICK", "DOWN time = " + currentClickTime);

				break;
			case MotionEvent.ACTION_POINTER_UP:
				mTouchMode--;
				break;

			case MotionEvent.ACTION_MOVE:

				// Zeroing the down time makes any following UP fail the tap test, so drags are
				// never counted as taps.
				currentClickTime = 0;
				if (mTouchMode < 2) {
					if (mIsBusy) {
						mIsBusy = false;
						mTouchLastX = event.getX();
						mTouchLastY = event.getY();
						break;
					} else {
						float tranX = event.getX() - mTouchLastX;
						float tranY = event.getY() - mTouchLastY;
						setTrans(getTransX() + tranX, getTransY() + tranY);
						mTouchLastX = event.getX();
						mTouchLastY = event.getY();
					}
				} else {
					mNewDist = spacing(event);
					// Scaling starts only after the finger distance changes by the touch slop. For
					// example, going from 200 to 300 px at old scale 1 gives 1.5, clamped to the
					// range 1 to 2.
					if (Math.abs(mNewDist - mOldDist) >= mTouchSlop) {
						float scale = mNewDist / mOldDist;
						mScale = mOldScale * scale;
						if (mScale > mMaxScale) {
							mScale = mMaxScale;
						}
						if (mScale < this.mMinScale) {
							mScale = this.mMinScale;
						}
						setScale(mScale);
						// Recomputes the pan so the bitmap point first under the pinch midpoint
						// stays under it.
						float transX = toTransX(mTouchCentreX, mToucheCentreXOnGraffiti);
						float transY = toTransY(mTouchCentreY, mToucheCentreYOnGraffiti);
						setTrans(transX, transY);
					}
				}
				pathChange = true;
				break;

			case MotionEvent.ACTION_UP:

				long nowTime = System.currentTimeMillis();
				Log.d("EDIT_CLICK", "UP time = " + nowTime);
				// A tap is a down and up within 100 ms. A second tap within 360 ms of the recorded
				// one toggles between scale 2 and 1 around the tap point; otherwise the tap time
				// is recorded.
				if(nowTime-currentClickTime < 100){
					Log.d("EDIT_CLICK", "duration time < 50");
					// a second quick tap toggles between the minimum and maximum zoom
					if(nowTime - lastClickTime < 360){
						Log.d("EDIT_CLICK", "duration time < 300");
						mTouchCentreX = event.getX();
						mTouchCentreY = event.getY();
						mToucheCentreXOnGraffiti = toX(mTouchCentreX);
						mToucheCentreYOnGraffiti = toY(mTouchCentreY);
						if(mScale < 2){
							mScale = 2;
						}else{
							mScale = 1;

						}
						setScale(mScale);

						float transX = toTransX(mTouchCentreX, mToucheCentreXOnGraffiti);
						float transY = toTransY(mTouchCentreY, mToucheCentreYOnGraffiti);
						setTrans(transX,transY);

					}else{
						lastClickTime = nowTime;
					}

					Log.d("EDIT_CLICK", "lastClickTime = " + lastClickTime);

				}
				// fall through
			case MotionEvent.ACTION_CANCEL:

				// Reached from both UP and CANCEL, resetting the pointer count.
				mTouchMode = 0;

				pathChange = true;

				break;
		}
		return true;
	}

	public float getScale(){
		return mScale;
	}

	public float getTransX(){
		return mTransX;
	}

	public float getTransY(){
		return mTransY;
	}

	/**
	 * Distance between the first two pointers; needs at least two pointers in the event.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Every pan goes through judgePosition, so the image is re-centred or clamped before
	 * redrawing.
	 */
	public void setTrans(float transX, float transY){
		this.mTransX = transX;
		this.mTransY = transY;

		judgePosition();


		invalidate();
	}

	/**
	 * Inverse of the onDraw transform. For example, with base scale 0.5, zoom 1, centring 150 and
	 * no pan, view x 400 maps to (400 - 150) / 0.5 = 500.
	 */
	public final float toX(float touchX){
		return (touchX - mCentreTranX - mTransX)/(mBaseScale*mScale);
	}

	public final float toY(float touchY){
		return (touchY - mCentreTranY - mTransY)/(mBaseScale*mScale);
	}

	/**
	 * Solves the onDraw mapping for the pan that puts bitmap point graffitiX at view position
	 * touchX.
	 */
	public final float toTransX(float touchX, float graffitiX){
		return -graffitiX*(mBaseScale*mScale) + touchX - mCentreTranX;
	}

	public final float toTransY(float touchY, float graffitiY){
		return -graffitiY*(mBaseScale*mScale) + touchY - mCentreTranY;
	}

	/**
	 * If the zoomed image fits inside the mask rectangle on an axis, it is centred there.
	 * Otherwise it is clamped so its edges cannot pull inside the rectangle; for example, base
	 * width 1000, rectangle 800 and zoom 1 keep mTransX between -100 and 100.
	 */
	private void judgePosition(){

		if(shadeRect == null){
			return;
		}

		final int dragAreaWidth = shadeRect.width();
		final int dragAreaHeight = shadeRect.height();

		if(mBaseWidth*mScale <=dragAreaWidth){
			// Moves the image left by half its growth, so zooming keeps it centred: the left edge
			// becomes (viewWidth - baseWidth*scale) / 2.
			mTransX = -mBaseWidth*(mScale-1.0f)/2.0f;
		}else {

			float bTransX = (mBaseWidth-dragAreaWidth)/2.0f;

			if(mTransX > bTransX){
				mTransX = bTransX;
			}else if(mTransX < (dragAreaWidth - mBaseWidth*mScale + bTransX)){
				mTransX = dragAreaWidth - mBaseWidth*mScale + bTransX;
			}
		}

		if(mBaseHeight*mScale <=dragAreaHeight){
			mTransY = -mBaseHeight*(mScale-1.0f)/2.0f;
		}else{

			float bTransY = (mBaseHeight-dragAreaHeight)/2.0f;

			if(mTransY > bTransY){
				mTransY = bTransY;
			}else if(mTransY < (dragAreaHeight - mBaseHeight*mScale + bTransY)){
				mTransY = dragAreaHeight -mBaseHeight*mScale + bTransY;
			}
		}
	}

	/**
	 * Applies a rotation, zoom and pan received from elsewhere. The rotation difference is
	 * normalised into 0 to 359, so from 90 to 0 the image turns by 270. The pan is rescaled by
	 * mBaseWidth / w and shifted by the mask offset. The bitmap width is returned.
	 */
	public float setDrawingDragInfo(int rotate, float scale, float transX, float transY, float w){

		if(rotate != mRotate){
			int imageRotate = rotate - mRotate;
			if(imageRotate < 0){
				imageRotate += 360;
			}
			setRotateImage(imageRotate);

		}
		mScale = scale;
		float transF = mBaseWidth*1.0f/w;
		mTransX = transX*transF - mTransformationX;
		mTransY = transY*transF - mTransformationY;
		return width;
	}

	/**
	 * Accumulates the rotation modulo 360; -90 counts as 270, so 270 plus -90 gives 180.
	 */
	private void setRotateValue(int rotate){

		if(rotate < 0){
			rotate = rotate+360;
		}

		mRotate = (mRotate+rotate)%360;
	}

	public void setDrawingInfo(List<DrawingInfo> infoList, float ratio){
		changePoint(infoList, ratio);
		invalidate();
	}

	/**
	 * Rebuilds savePath and dlist from point lists, multiplying every coordinate by ratio. Entries
	 * with a null or empty point list are dropped. Every point becomes a segment, with no
	 * tolerance filter, using the same midpoint curve as touch_move. The scaled points are stored
	 * in dlist.
	 */
	public synchronized void changePoint(List<DrawingInfo> infoList, float ratio){

		savePath.clear();
		dlist.clear();
		if(infoList != null && infoList.size() >0){

			for(DrawingInfo info : infoList){

				if(info.pointlist != null && info.pointlist.size() >= 1){

					DrawPath dp = new DrawPath();
					dp.color = info.colorType;
					dp.type = info.drawType;
					dp.size = getPaintSizeByType(info.drawType, info.paintSize);

					float fx = info.pointlist.get(0).x*ratio;
					float fy = info.pointlist.get(0).y*ratio;

					Path path = new Path();
					path.moveTo(fx, fy);

					DrawingInfo drawingInfo = new DrawingInfo();
					drawingInfo.colorType = info.colorType;
					drawingInfo.paintSize = info.paintSize;
					drawingInfo.drawType = info.drawType;
					drawingInfo.pointlist = new ArrayList<DrawingInfo.Point>();

					DrawingInfo.Point p0 = drawingInfo.new Point();
					p0.x = fx;
					p0.y = fy;
					drawingInfo.pointlist.add(p0);

					for (int i = 1; i < info.pointlist.size(); i++) {
						path.quadTo(fx, fy, (info.pointlist.get(i).x*ratio + fx) / 2,
								(info.pointlist.get(i).y*ratio + fy) / 2);
						fx = info.pointlist.get(i).x*ratio;
						fy = info.pointlist.get(i).y*ratio;

						DrawingInfo.Point point = drawingInfo.new Point();
						point.x = fx;
						point.y = fy;
						drawingInfo.pointlist.add(point);

					}

					dp.path = path;
					savePath.add(dp);
					dlist.add(drawingInfo);
				}
			}
		}

	}

	public void setControl(boolean control){
		bControl = control;
	}

	/**
	 * Set once mBitmap has been replaced by a rotated copy made here; recovery recycles mBitmap
	 * only then.
	 */
	private boolean isCreate = false;

	/**
	 * Rotates mBitmap and fits it inside the mask rectangle. A result wider than the rectangle's
	 * aspect fills its width; otherwise it fills its height. For example, a 1080x1920 result in a
	 * 1920x1080 rectangle gets width 1080 * 0.5625 = 607.5. The stroke layer is recreated at the
	 * new size, which drops the old layer's pixels.
	 */
	private void setRotateImage(int rotate){

		Matrix matrix = new Matrix();
		final int bwidth = mBitmap.getWidth();
		final int bheight = mBitmap.getHeight();
		matrix.setRotate(rotate);
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, bwidth, bheight, matrix, true);
		isCreate = true;

		float w;

		float fv = shadeRect.width()*1.0f/shadeRect.height();
		float fd = mBitmap.getWidth()*1.0f/mBitmap.getHeight();
		if(fd > fv){
			w = shadeRect.width();
		}else{
			w = shadeRect.height() *fd;
		}

		width = mBitmap.getWidth();
		mBaseScale = w*1.0f /width;
		mBaseWidth = w;

		mBaseHeight = mBitmap.getHeight() * mBaseScale;

		mCentreTranX = (getWidth() - mBaseWidth) / 2;
		mCentreTranY = (getHeight() - mBaseHeight) / 2;

		createBitmapDST = Bitmap.createBitmap(mBitmap.getWidth(),
				mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(createBitmapDST);

		mTransformationX = (shadeRect.width()-mBaseWidth)/2.0f;
		mTransformationY = (shadeRect.height()-mBaseHeight)/2.0f;

		setRotateValue(rotate);
	}

	/**
	 * release the source if you done
	 */
	public void recovery(){
		if(mCanvas != null){
			// Moves the canvas onto a 1x1 bitmap before the stroke layer is recycled; a bitmap
			// passed into setSendInfo and never rotated is not recycled here.
			Bitmap mFreeBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
			mCanvas.setBitmap(mFreeBitmap);
		}
		if(isCreate && mBitmap!= null){
			mBitmap.recycle();
			mBitmap = null;
		}

		if(createBitmapDST!=null){
			createBitmapDST.recycle();
			createBitmapDST = null;
		}

		System.gc();
	}

	/**
	 * Rotates the image by the given degrees and remaps the strokes;
	 * -90 turns the points left, any other value turns them right.
	 */
	public void setRotate(int rotate){
		if(!bControl){
			return;
		}
		// Zoom and pan are reset before rotating, so base scale and centring are computed for an
		// unzoomed view.
		mScale = 1;
		mTransX = 0;
		mTransY = 0;

		setRotateImage(rotate);

		List<DrawingInfo> drawingInfoList = new ArrayList<DrawingInfo>();
		for(DrawingInfo dInfo : dlist){
			DrawingInfo tempInfo = new DrawingInfo();
			tempInfo.colorType = dInfo.colorType;
			tempInfo.drawType = dInfo.drawType;
			tempInfo.paintSize = dInfo.paintSize;
			tempInfo.pointlist = new ArrayList<DrawingInfo.Point>();

			if(dInfo != null && dInfo.pointlist != null){
				for(DrawingInfo.Point point : dInfo.pointlist){

					DrawingInfo.Point tempPoint = tempInfo.new Point();

					// Maps points into the rotated bitmap using its new size. For -90, (x, y)
					// becomes (y, newHeight - x); for anything else, (x, y) becomes (newWidth - y,
					// x). The original dlist points are overwritten as well as copied.
					if(rotate == -90){
						float px = point.x;
						point.x = point.y;
						point.y = mBitmap.getHeight() - px;
					}else{
						float px = point.x;
						point.x = mBitmap.getWidth() - point.y;
						point.y = px;
					}

					tempPoint.x = point.x;
					tempPoint.y = point.y;
					tempInfo.pointlist.add(tempPoint);

				}

			}
			drawingInfoList.add(tempInfo);

		}

		// A ratio of 1 rebuilds the paths and the records from the rotated points without
		// rescaling.
		changePoint(drawingInfoList, 1.0f);

		invalidate();

		pathChange = true;
	}

	public void change(){
		pathChange = true;
	}
}
