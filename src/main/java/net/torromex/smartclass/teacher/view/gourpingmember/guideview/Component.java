package net.torromex.smartclass.teacher.view.gourpingmember.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A view shown on a guide's mask, placed beside the highlighted target. Offsets are in dp.
 */
public interface Component {
    int ANCHOR_LEFT = 1;
    int ANCHOR_TOP = 2;
    int ANCHOR_RIGHT = 3;
    int ANCHOR_BOTTOM = 4;
    int ANCHOR_OVER = 5;

    int FIT_START = 16;
    int FIT_END = 32;
    int FIT_CENTER = 48;

    View getView(LayoutInflater inflater);

    /**
     * Side of the target the view is placed on, one of the ANCHOR_* values.
     */
    int getAnchor();

    /**
     * Alignment of the view along that side, one of the FIT_* values.
     */
    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
