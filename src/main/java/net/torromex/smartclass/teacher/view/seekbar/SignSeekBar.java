/*
 * Draws a grey track, an accent-coloured fill up to the thumb, the thumb, and a bubble above the
 * thumb holding the value text, and turns drags into values. Settings sit in package-visible
 * fields that SignConfigBuilder copies out and setConfigBuilder writes back, with progress clamped
 * into the range. A touch goes through valueAt to a snapped value, and moveTo stores it and
 * reports it. On lift or cancel the listener gets the final value through both end callbacks.
 * thumbX, valueAt and onDraw share the same side inset, so the mapping between pixels and values
 * matches what is drawn.
 */
package net.torromex.smartclass.teacher.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.torromex.smartclass.teacher.R;

/**
 * A seek bar whose thumb carries a sign (a small bubble) showing the value and its unit.
 */
public class SignSeekBar extends View {

    /**
     * Package-visible so SignConfigBuilder can read them in its constructor; only progress is
     * clamped, in setConfigBuilder.
     */
    float mMin = 0;
    float mMax = 100;
    float mProgress = 0;
    /**
     * With the default range 0 to 100, ten sections make a drag snap to multiples of 10.
     */
    int mSectionCount = 10;
    boolean mFloatType = false;
    String mUnit = "";

    private OnProgressChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mPath = new Path();
    /**
     * Pixel sizes are derived once from dp; at density 2 the thumb radius is 16 px and the track 6
     * px high.
     */
    private final float mDensity;
    private final float mThumbRadius;
    private final float mTrackHeight;
    private final float mSignPadding;
    private final float mArrowHeight;

    public SignSeekBar(Context context) {
        this(context, null);
    }

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mThumbRadius = 8 * mDensity;
        mTrackHeight = 3 * mDensity;
        mSignPadding = 4 * mDensity;
        mArrowHeight = 4 * mDensity;
        // Uses scaledDensity, so the user's font scale changes the sign text and therefore the
        // measured height.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public SignConfigBuilder getConfigBuilder() {
        return new SignConfigBuilder(this);
    }

    public void setConfigBuilder(SignConfigBuilder builder) {
        mMin = builder.min;
        mMax = builder.max;
        mSectionCount = builder.sectionCount;
        mFloatType = builder.floatType;
        // A null unit becomes empty, so signText and sideInset can append it without printing
        // "null".
        mUnit = builder.unit == null ? "" : builder.unit;
        // Clamped against the new min and max; with min 0, max 50 and progress 80 the value
        // becomes 50.
        mProgress = Math.max(mMin, Math.min(mMax, builder.progress));
        requestLayout();
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    /**
     * Rounds half up, so 49.5 reports 50.
     */
    private int getProgress() {
        return Math.round(mProgress);
    }

    private float getProgressFloat() {
        return mFloatType ? mProgress : Math.round(mProgress);
    }

    private String signText() {
        // Float values show one decimal: 42.37 becomes round(423.7) = 424, then 42.4. A whole
        // float prints as "42.0".
        String value = mFloatType ? String.valueOf(Math.round(mProgress * 10) / 10f) : String.valueOf(getProgress());
        return value + mUnit;
    }

    private float signHeight() {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full text height; the padding is
        // added above and below.
        return fm.descent - fm.ascent + 2 * mSignPadding;
    }

    /**
     * Half the widest sign (the one at max), so the sign stays inside the view at both ends.
     */
    private float sideInset() {
        // With floatType the max is printed as a float, for example "100.0", matching how signText
        // prints values.
        String widest = (mFloatType ? String.valueOf(mMax) : String.valueOf(Math.round(mMax))) + mUnit;
        // Never less than the thumb radius, so the thumb also stays inside at both ends.
        return Math.max(mThumbRadius, mPaint.measureText(widest) / 2 + mSignPadding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height stacks top padding, sign, arrow, thumb diameter and bottom padding; the width is
        // left to the parent's spec.
        int height = (int) Math.ceil(getPaddingTop() + signHeight() + mArrowHeight + 2 * mThumbRadius + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float thumbX() {
        float left = getPaddingLeft() + sideInset();
        float width = getWidth() - getPaddingRight() - sideInset() - left;
        // Ratio 0 when max is not above min avoids a division by zero. Example: range 0 to 100,
        // progress 25, usable width 400 px puts the thumb 100 px right of left.
        float ratio = mMax > mMin ? (mProgress - mMin) / (mMax - mMin) : 0;
        return left + ratio * width;
    }

    /**
     * Value under the touch point, snapped to the nearest section and, unless floatType, to a whole
     * number.
     */
    float valueAt(float x) {
        float left = getPaddingLeft() + sideInset();
        float width = getWidth() - getPaddingRight() - sideInset() - left;
        // Clamped to 0..1, so a touch beyond either end gives exactly min or max.
        float ratio = width > 0 ? Math.max(0, Math.min(1, (x - left) / width)) : 0;
        float value = mMin + ratio * (mMax - mMin);
        if (mSectionCount > 0) {
            float step = (mMax - mMin) / mSectionCount;
            // Example: range 0 to 100, 10 sections, step 10; a raw value of 47 gives round(4.7) =
            // 5 sections, so 50.
            value = mMin + Math.round((value - mMin) / step) * step;
        }
        return mFloatType ? value : Math.round(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + signHeight() + mArrowHeight + mThumbRadius;
        float left = getPaddingLeft() + sideInset();
        float right = getWidth() - getPaddingRight() - sideInset();
        float x = thumbX();
        int accent = getResources().getColor(R.color.orange);

        mPaint.setColor(Color.LTGRAY);
        mRect.set(left, centerY - mTrackHeight / 2, right, centerY + mTrackHeight / 2);
        canvas.drawRoundRect(mRect, mTrackHeight / 2, mTrackHeight / 2, mPaint);
        mPaint.setColor(accent);
        // Reuses the track rectangle, cut off at the thumb, for the filled part.
        mRect.right = x;
        canvas.drawRoundRect(mRect, mTrackHeight / 2, mTrackHeight / 2, mPaint);
        canvas.drawCircle(x, centerY, mThumbRadius, mPaint);

        // The sign: a rounded bubble above the thumb with a small arrow pointing at it.
        String text = signText();
        // Sized to the current text, so the bubble can be narrower than the inset, which is sized
        // for the text at max.
        float halfWidth = mPaint.measureText(text) / 2 + mSignPadding;
        float bottom = getPaddingTop() + signHeight();
        mRect.set(x - halfWidth, getPaddingTop(), x + halfWidth, bottom);
        canvas.drawRoundRect(mRect, mSignPadding, mSignPadding, mPaint);
        mPath.reset();
        // A triangle with a base of twice the arrow height along the bubble's bottom edge and its
        // tip one arrow height below, over the thumb.
        mPath.moveTo(x - mArrowHeight, bottom);
        mPath.lineTo(x + mArrowHeight, bottom);
        mPath.lineTo(x, bottom + mArrowHeight);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        mPaint.setColor(Color.WHITE);
        // Drawn last, in white over the accent bubble; the baseline sits so the descent ends one
        // padding above the bubble's bottom.
        canvas.drawText(text, x, bottom - mSignPadding - mPaint.getFontMetrics().descent, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed while the view is disabled.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lets the parent intercept again. Both end callbacks fire with fromUser true even
                // when the value did not change.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mListener != null) {
                    mListener.getProgressOnActionUp(this, getProgress(), getProgressFloat());
                    mListener.getProgressOnFinally(this, getProgress(), getProgressFloat(), true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float value = valueAt(x);
        // Because values snap, moves within one section change nothing and send no callback.
        if (value != mProgress) {
            mProgress = value;
            invalidate();
            if (mListener != null) {
                mListener.onProgressChanged(this, getProgress(), getProgressFloat(), true);
            }
        }
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);
    }
}
