/*
 * Replays strokes received as DrawingInfo lists. setDrawingInfo scales each stroke's points by a
 * ratio and turns them into smoothed paths. onDraw paints those paths into an offscreen bitmap and
 * copies it to the screen. The bitmap is created only in setLayoutParams, so nothing appears until
 * layout params with an explicit pixel size are set. The pen and eraser paints come from
 * DrawingBaseView.
 */
package net.torromex.smartclass.teacher.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.torromex.smartclass.teacher.net.lannet.lannetdata.DrawingInfo;

public class CommentView extends DrawingBaseView {
	
	private Canvas mCanvas;
	
	private Bitmap createBitmapDST;
	
	private ArrayList<DrawPath> savePath = new ArrayList<>();
	
	public CommentView(Context context){
		super(context);
	}
	
	public CommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// Uses the params' width and height as pixel sizes, so both must be positive;
		// Bitmap.createBitmap throws for zero or negative sizes such as MATCH_PARENT.
		createBitmapDST = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(createBitmapDST);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCanvas != null) {
			// The bitmap is cleared and every stroke is redrawn in list order each frame, so later
			// strokes paint over or erase earlier ones.
			createBitmapDST.eraseColor(Color.TRANSPARENT);
			Iterator<DrawPath> iter = savePath.iterator();

			while (iter.hasNext()) {
				DrawPath dp = iter.next();
				// Type 1 is the pen; any other type is drawn with the eraser paint.
				if (dp.type == 1) {
					// 画笔模式下
					mPaint.setColor(getColorByType(dp.color));
					mPaint.setStrokeWidth(getPaintSizeByType(dp.type, dp.size));
					mCanvas.drawPath(dp.path, mPaint);
				} else {
					// 橡皮擦模式下
					mEraserPaint.setStrokeWidth(getPaintSizeByType(dp.type, dp.size));
					mCanvas.drawPath(dp.path, mEraserPaint);					
				}

			}
			canvas.drawBitmap(createBitmapDST, 0, 0, null);
		}
	}
	
	 /**
	  * ratio maps source coordinates to this view; for example, 0.5 turns (200,100) into (100,50).
	  */
	 public void setDrawingInfo(List<DrawingInfo> infoList,float ratio) {
	    	savePath.clear();
	    	
	    	// The list is cleared first, so null or empty input blanks the view.
	    	if(infoList==null || infoList.size()<=0){
	    		invalidate();
	    		return;
	    	}
	    	
	    	for(DrawingInfo info:infoList){	    		
	    		// Strokes without points are skipped; a single point yields a path with only a
	    		// moveTo.
	    		if(info.pointlist==null || info.pointlist.size()<1){
	    			continue;
	    		}
	    		
	    		DrawPath dp=new DrawPath();
	    		dp.color=info.colorType;
	    		dp.size=info.paintSize;
	    		dp.type=info.drawType;
	    		
	    		float fx=info.pointlist.get(0).x*ratio;
	    		float fy=info.pointlist.get(0).y*ratio;
	    		
	    		Path path=new Path();
	    		path.moveTo(fx, fy);
	    		// Each new point becomes the control point, and the curve ends at the midpoint of
	    		// the current and next point. Points (0,0),(10,0),(20,10) give segments ending at
	    		// (5,0) and (15,5), so the path stops short of the final point.
	    		for(int i=1;i<info.pointlist.size();i++){
	    			//贝塞尔曲线
	    			path.quadTo(fx, fy, (info.pointlist.get(i).x*ratio + fx) / 2,
	    				   (info.pointlist.get(i).y*ratio  + fy) / 2);
					fx = info.pointlist.get(i).x*ratio;
					fy = info.pointlist.get(i).y*ratio;
	    		}
	    		
	    		dp.path=path;
	    		
	    		savePath.add(dp);
	    	}
	    	
	    	invalidate();
	    }

}
