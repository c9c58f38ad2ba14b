package net.torromex.smartclass.teacher.view.gourpingmember.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Guide: a dimmed mask over the screen that leaves the target view visible, with the
 * added components placed around it.
 */
public class GuideBuilder {

    View targetView;
    int alpha = 150;
    int highTargetGraphStyle;
    boolean autoDismiss = true;
    boolean overlayTarget;
    boolean outsideTouchable;
    OnVisibilityChangedListener onVisibilityChangedListener;
    List<Component> components = new ArrayList<>();

    public GuideBuilder setTargetView(View view) {
        targetView = view;
        return this;
    }

    /**
     * Opacity of the mask, 0 to 255.
     */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /**
     * Shape of the hole left around the target: 0 a rectangle, 1 a circle.
     */
    public GuideBuilder setHighTargetGraphStyle(int style) {
        highTargetGraphStyle = style;
        return this;
    }

    /**
     * Whether a touch on the mask dismisses the guide.
     */
    public GuideBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    /**
     * Whether the mask also covers the target. When it does not, the target can still be touched.
     */
    public GuideBuilder setOverlayTarget(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
        return this;
    }

    /**
     * Whether touches on the mask reach the views below it.
     */
    public GuideBuilder setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        onVisibilityChangedListener = listener;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    /**
     * The mask covers the whole window, status bar area included.
     */
    public Guide createGuide() {
        return createGuide(false);
    }

    /**
     * @param inContentView true puts the mask over the activity's content area only.
     */
    public Guide createGuide(boolean inContentView) {
        return new Guide(this, inContentView);
    }

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }
}
