/*
 * Draws a full 270° track arc in one colour, and over it a second arc in another colour whose
 * sweep is currentValue / maxValue of the track. The setters only store the value and invalidate.
 * The arc's square is worked out again from the view size on every draw, so it follows any resize.
 */
package net.torromex.smartclass.teacher.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A 270° arc, open at the bottom, filled in colour by currentValue out of maxValue.
 */
public class ColorArcProgressBar extends View {
    /**
     * Angles run clockwise from 3 o'clock. Starting at 135° and sweeping 270° ends at 45°, which
     * leaves the 90° gap at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMaxValue = 100;
    private int mCurrentValue;

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        invalidate();
    }

    public void setCurrentValue(int currentValue) {
        mCurrentValue = currentValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 10 * getResources().getDisplayMetrics().density;
        float half = stroke / 2;
        float size = Math.min(getWidth(), getHeight());
        // The oval is inset by half the 10 dp stroke so the stroke stays inside the square.
        mOval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
                (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawArc(mOval, START_ANGLE, SWEEP_ANGLE, false, mPaint);
        // A max of zero or less would divide by zero. A current value of zero or less draws no
        // fill.
        if (mMaxValue > 0 && mCurrentValue > 0) {
            mPaint.setColor(Color.parseColor("#3BB8F3"));
            // The value is capped at max. For example, current 30 of max 120 gives 270 × 30 / 120
            // = 67.5°, and current 150 of max 120 gives the full 270°.
            canvas.drawArc(mOval, START_ANGLE, SWEEP_ANGLE * Math.min(mCurrentValue, mMaxValue) / mMaxValue, false, mPaint);
        }
    }
}
