/*
 * Seek bar that paints small rectangular marks at fractional positions along its track, then
 * redraws its thumb on top of them. setTagList stores the fractions and requests a redraw, and
 * onDraw turns each fraction into a rectangle centred vertically in the view. seTouchMove controls
 * whether drag moves reach the normal SeekBar handling; presses and releases always pass through.
 */
package net.torromex.smartclass.teacher.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.welsania.libraryutils.ScreenUtil;

import net.torromex.smartclass.teacher.R;

public class MySeekBar extends SeekBar {
    /**
     * Each entry is a fraction of the track width: 0 is the left padding edge and 1 the right one.
     */
    private float[] tagList;
    private int tagWidth = 10;
    private int tagHeight = 5;
    private int barWidth = -1;
    private Paint paint;
    private Drawable thumb;
    private boolean canMoveTouch = true;

    public MySeekBar(Context context) {
        super(context);
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.text_tag));
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.text_tag));

        // Only this constructor assigns the thumb; with the one-argument constructor thumb stays
        // null and onDraw paints the marks alone.
        thumb = ContextCompat.getDrawable(context, R.drawable.sample_video_seek_thumb);
        this.setThumb(thumb);

        tagWidth = ScreenUtil.dip2px(context, 2.0f);
        tagHeight = ScreenUtil.dip2px(context, 4.0f);

        this.setThumbOffset(thumb.getIntrinsicWidth() / 2);
    }


    public void setTagList(float[] list) {
        tagList = list;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tagList != null && tagList.length > 0) {
            canvas.save();

            // Example: width 1000 with 20 px padding on each side gives barWidth 960; tag 0.5 with
            // tagWidth 6 gives left 497 and right 503.
            barWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
            for (float tag : tagList) {
                float left = getPaddingLeft() + barWidth * tag - tagWidth / 2.0f;
                float top = (this.getHeight() - tagHeight) / 2.0f;
                float right = getPaddingLeft() + barWidth * tag + tagWidth / 2.0f;
                float bottom = (this.getHeight() + tagHeight) / 2.0f;

                canvas.drawRect(left, top, right, bottom, this.paint);
            }

            if (thumb != null) {
                // Drawing the thumb again after the marks keeps it above them; the translation
                // matches the offset the thumb is laid out with.
                canvas.translate(this.getPaddingLeft() - this.getThumbOffset(), this.getPaddingTop());
                thumb.draw(canvas);
            }

            canvas.restore();
        }
    }

    public void seTouchMove(boolean bt) {
        canMoveTouch = bt;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only drag moves are filtered. With canMoveTouch false, returning false drops them, so
        // the progress stops following the finger.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (canMoveTouch) {
                return super.onTouchEvent(event);
            } else {
                return false;
            }
        } else {
            return super.onTouchEvent(event);
        }
    }
}
