/*
 * Extends ImageView with touch gestures. Once enabled, each touch goes in turn to a scale
 * detector, a two-finger angle tracker and a gesture detector. All zoom, pan and rotation is drawn
 * through one shared Matrix. useMatrix switches the view to MATRIX scale type, seeds the matrix
 * with what the earlier scale type drew, and remembers that type. A double tap restores the
 * remembered type. scale counts only pinch zoom, and it decides whether drags pan the image.
 */
package net.torromex.smartclass.teacher.common.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that, once enable() is called, zooms with a pinch (1x to 4x), pans while zoomed,
 * turns with a two-finger twist, resets on a double tap and reports a single tap as a click.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private ScaleType baseScaleType;
    private float scale = 1f;
    private boolean zoomEnabled;
    private float lastAngle = Float.NaN;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    private final OnRotateListener rotateListener = new OnRotateListener() {
        @Override
        public void onRotate(float dt, float x, float y) {
            useMatrix();
            matrix.postRotate(dt, x, y);
            setImageMatrix(matrix);
        }
    };

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The zoom is clamped to 1..MAX_SCALE, and only its ratio to the old zoom is
                // applied. For example, at 3.5 a pinch factor of 1.5 gives target 4, so the matrix
                // scales by 4/3.5 ≈ 1.14 about the pinch focus.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = target / scale;
                scale = target;
                useMatrix();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to report scrolls and taps for
                // that gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At scale 1, drags leave the image in place.
                if (scale > 1f) {
                    useMatrix();
                    // The scroll distance is old position minus new, so it is negated to move the
                    // image with the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(matrix);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Going back to the remembered scale type stops the matrix being used, which
                // undoes zoom, pan and rotation together.
                if (baseScaleType != null) {
                    setScaleType(baseScaleType);
                    baseScaleType = null;
                }
                scale = 1f;
                return true;
            }
        });
    }

    /** Turns the zoom, pan and turn gestures on. */
    public void enable() {
        zoomEnabled = true;
    }

    /** Switches to matrix drawing, starting from the matrix the current scale type draws with. */
    private void useMatrix() {
        // Only the first gesture after a reset copies the drawn matrix; later gestures build on
        // the shared one.
        if (getScaleType() != ScaleType.MATRIX) {
            baseScaleType = getScaleType();
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    private void trackRotation(MotionEvent ev) {
        if (ev.getPointerCount() == 2 && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The angle, in degrees, of the line from the first pointer to the second. Each move
            // rotates by the change since the last move, about the midpoint of the two fingers.
            float angle = (float) Math.toDegrees(Math.atan2(ev.getY(1) - ev.getY(0), ev.getX(1) - ev.getX(0)));
            if (!Float.isNaN(lastAngle)) {
                rotateListener.onRotate(angle - lastAngle, (ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2);
            }
            lastAngle = angle;
        } else if (ev.getPointerCount() != 2) {
            // Any other pointer count clears the last angle, so the next two-finger move starts
            // fresh instead of turning by a stale difference.
            lastAngle = Float.NaN;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Until enable is called, touches act as on a plain ImageView.
        if (!zoomEnabled) {
            return super.onTouchEvent(ev);
        }
        scaleDetector.onTouchEvent(ev);
        trackRotation(ev);
        gestureDetector.onTouchEvent(ev);
        // While zoomed, a pager around the photo must not take the drag as a page swipe.
        if (getParent() != null) {
            // The parent may intercept again only at scale 1 with a single finger down.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || ev.getPointerCount() > 1);
        }
        return true;
    }
}
