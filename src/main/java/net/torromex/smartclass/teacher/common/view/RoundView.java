/*
 * Draws, on every frame, an optional thin grey ring just inside the view, then a filled circle of
 * the set radius and colour at the centre. The setters store their value and invalidate. One Paint
 * serves both circles, so its style and colour are set before each drawCircle.
 */
package net.torromex.smartclass.teacher.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot of the pen's colour and radius in its centre, with an optional grey ring round the view.
 */
public class RoundView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mFrame;
    /**
     * Radius in pixels, used as given with no dp conversion.
     */
    private float mRadius;
    private int mColor = Color.BLACK;

    public RoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrame(boolean frame) {
        mFrame = frame;
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (mFrame) {
            // The ring is 1 dp wide. Its radius is half the smaller side minus the stroke: a
            // 100×60 px view at density 2 gives 30 − 2 = 28 px.
            float stroke = getResources().getDisplayMetrics().density;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            mPaint.setColor(Color.GRAY);
            canvas.drawCircle(cx, cy, Math.min(cx, cy) - stroke, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        canvas.drawCircle(cx, cy, mRadius, mPaint);
    }
}
