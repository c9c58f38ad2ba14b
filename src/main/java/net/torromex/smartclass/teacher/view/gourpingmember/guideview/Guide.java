/*
 * show() measures the target against the chosen parent, either the content view or the whole decor
 * view. It builds a MaskView with a hole at that spot, adds each Component's view to it, and puts
 * the mask over the parent. The mask dims everything outside the hole, places the component views
 * beside the target and decides which touches pass through. mMaskView also serves as the shown
 * flag, and mLayoutListener is the pending wait for the target's layout. dismiss() clears both and
 * then notifies the visibility listener.
 */
package net.torromex.smartclass.teacher.view.gourpingmember.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A guide made by GuideBuilder. show() adds its mask to the activity's window and dismiss()
 * removes it again.
 */
public class Guide {

    private final GuideBuilder mConfig;
    private final boolean mInContentView;
    private boolean mShouldCheckLocInWindow;
    private MaskView mMaskView;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    Guide(GuideBuilder config, boolean inContentView) {
        mConfig = config;
        mInContentView = inContentView;
    }

    /**
     * When set, show() waits until the target has been laid out in the window, so the hole is
     * cut where the target really is.
     */
    public void setShouldCheckLocInWindow(boolean check) {
        mShouldCheckLocInWindow = check;
    }

    public void show(final Activity activity) {
        final View target = mConfig.targetView;
        // While a mask is up, a second show() does nothing.
        if (mMaskView != null) {
            return;
        }
        // Width 0 is taken as not laid out yet; this wait happens only after
        // setShouldCheckLocInWindow(true).
        if (mShouldCheckLocInWindow && target.getWidth() == 0) {
            // Drop any earlier wait so at most one listener is attached at a time.
            cancelWaiting();
            mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (target.getWidth() > 0) {
                        // The listener is removed before show() re-enters; with a width above 0,
                        // show() then goes on to build the mask.
                        cancelWaiting();
                        show(activity);
                    }
                }
            };
            target.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
            return;
        }
        ViewGroup parent = mInContentView ? (ViewGroup) activity.findViewById(android.R.id.content)
                : (ViewGroup) activity.getWindow().getDecorView();
        int[] parentLoc = new int[2];
        int[] targetLoc = new int[2];
        parent.getLocationInWindow(parentLoc);
        target.getLocationInWindow(targetLoc);
        // Converts to parent coordinates: a target at window (100, 300) under a parent at (0, 75)
        // gives a hole starting at (100, 225).
        int left = targetLoc[0] - parentLoc[0];
        int top = targetLoc[1] - parentLoc[1];
        mMaskView = new MaskView(activity, new Rect(left, top, left + target.getWidth(), top + target.getHeight()));
        for (Component component : mConfig.components) {
            View view = component.getView(activity.getLayoutInflater());
            // Tagging the view with its Component lets onLayout read the anchor, fit and offsets
            // back from the child.
            view.setTag(component);
            mMaskView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The mask is added last, so it draws above the parent's other children.
        parent.addView(mMaskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mConfig.onVisibilityChangedListener != null) {
            mConfig.onVisibilityChangedListener.onShown();
        }
    }

    public void dismiss() {
        // Also ends a pending layout wait, so dismissing before the target is laid out stops the
        // guide from appearing later.
        cancelWaiting();
        if (mMaskView == null) {
            return;
        }
        ((ViewGroup) mMaskView.getParent()).removeView(mMaskView);
        // Clearing this lets a later show() put the guide up again.
        mMaskView = null;
        if (mConfig.onVisibilityChangedListener != null) {
            mConfig.onVisibilityChangedListener.onDismiss();
        }
    }

    private void cancelWaiting() {
        if (mLayoutListener != null) {
            mConfig.targetView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            mLayoutListener = null;
        }
    }

    private class MaskView extends FrameLayout {
        private final Rect mTarget;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        MaskView(Context context, Rect target) {
            super(context);
            mTarget = target;
            // alpha is the dim layer's opacity, on Color.argb's 0 to 255 scale.
            mPaint.setColor(Color.argb(mConfig.alpha, 0, 0, 0));
            // With overlayTarget the path stays empty, so the whole parent is dimmed and the
            // target is covered too.
            if (!mConfig.overlayTarget) {
                // Style 1 cuts a circle at the target's center with a radius of half its longer
                // side, e.g. 200x80 gives a radius of 100; any other style cuts the exact
                // rectangle.
                if (mConfig.highTargetGraphStyle == 1) {
                    mPath.addCircle(target.exactCenterX(), target.exactCenterY(),
                            Math.max(target.width(), target.height()) / 2f, Path.Direction.CW);
                } else {
                    mPath.addRect(target.left, target.top, target.right, target.bottom, Path.Direction.CW);
                }
            }
            // Fills everything outside the hole (or all of it when there is no hole).
            mPath.setFillType(Path.FillType.INVERSE_WINDING);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // The dim layer is drawn before the children, so component views sit on top of it,
            // undimmed.
            canvas.drawPath(mPath, mPaint);
            super.dispatchDraw(canvas);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            float density = getResources().getDisplayMetrics().density;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Component component = (Component) child.getTag();
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                // First the view is aligned with the target on both axes, and then the anchor
                // overrides one of the two coordinates. With ANCHOR_BOTTOM, FIT_CENTER, a target
                // spanning x 100..300 and w 80, x becomes 160 and y becomes the target's bottom.
                int x = fit(component.getFitPosition(), mTarget.left, mTarget.right, w);
                int y = fit(component.getFitPosition(), mTarget.top, mTarget.bottom, h);
                switch (component.getAnchor()) {
                    case Component.ANCHOR_LEFT:
                        x = mTarget.left - w;
                        break;
                    case Component.ANCHOR_TOP:
                        y = mTarget.top - h;
                        break;
                    case Component.ANCHOR_RIGHT:
                        x = mTarget.right;
                        break;
                    case Component.ANCHOR_BOTTOM:
                        y = mTarget.bottom;
                        break;
                    // ANCHOR_OVER, like any unknown anchor, keeps both fitted coordinates and
                    // places the view over the target.
                    default:
                        break;
                }
                // Offsets are in dp: 10 on a density-3 screen moves the view 30 px.
                x += Math.round(component.getXOffset() * density);
                y += Math.round(component.getYOffset() * density);
                child.layout(x, y, x + w, y + h);
            }
        }

        /**
         * Start of a view of the given size aligned with the target's span from start to end.
         */
        private int fit(int fitPosition, int start, int end, int size) {
            if (fitPosition == Component.FIT_END) {
                return end - size;
            } else if (fitPosition == Component.FIT_CENTER) {
                // Centers the view in the span: start 100, end 300, size 80 gives 160.
                return (start + end - size) / 2;
            }
            return start;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A touch inside the hole is not consumed, so it is offered to the views below, the
            // target among them; with overlayTarget the hole counts as mask.
            if (!mConfig.overlayTarget && mTarget.contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
            // autoDismiss removes the mask on the first press outside the hole; the return below
            // still decides that press.
            if (mConfig.autoDismiss && event.getAction() == MotionEvent.ACTION_DOWN) {
                dismiss();
            }
            // With outsideTouchable false, the mask consumes the touch and blocks the views under
            // it; with true, the touch passes through.
            return !mConfig.outsideTouchable;
        }
    }
}
