/*
 * Draws a 270° arc with round caps. Its start angle comes from the uptime clock, so each frame
 * shows where a steady rotation would be at that moment, however late the frame is. While the view
 * is VISIBLE, onDraw re-posts a redraw about every 16 ms, which drives the spin; otherwise it
 * stops re-posting. setIndicatorColor changes the shared paint and redraws.
 */
package net.torromex.smartclass.teacher.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc in the indicator colour, turning while the view is shown.
 */
public class AVLoadingIndicatorView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
    }

    public void setIndicatorColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is 3 dp in pixels. Shrinking the square by one stroke width (half on each
        // side) keeps the whole stroke inside the view's smaller side.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        float size = Math.min(getWidth(), getHeight()) - stroke;
        mOval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        mPaint.setStrokeWidth(stroke);
        // One turn a second.
        float angle = SystemClock.uptimeMillis() % 1000 * 360 / 1000f;
        canvas.drawArc(mOval, angle, 270, false, mPaint);
        if (getVisibility() == VISIBLE) {
            // About 60 frames a second.
            postInvalidateDelayed(16);
        }
    }
}
