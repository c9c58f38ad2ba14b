/*
 * Draws a column of ring bitmaps centred horizontally and repeated down the view's height.
 */
package net.torromex.smartclass.teacher.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.utils.ScreenUtil;

public class BookView extends View {

	private Bitmap bitmap;
	private Rect iRect;
	private int radius = 5;

	public BookView(Context context) {
		this(context, null);
	}

	public BookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each ring is drawn into a square of 2 × radius, where radius is 10 dp.
		radius = ScreenUtil.dip2px(context, 10);
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.book_yuanquan);
		iRect = new Rect();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int dw = getWidth() / 2;
		iRect.left = dw - radius;
		iRect.right = dw + radius;
		// Steps by 3 × radius, leaving a gap of one radius between rings. Example: radius 30,
		// height 200 gives tops at 30 and 120.
		for (int i = radius; i < height; i += radius * 3) {
			iRect.top = i;
			iRect.bottom = i + radius * 2;
			canvas.drawBitmap(bitmap, null, iRect, null);
		}
	}
}
