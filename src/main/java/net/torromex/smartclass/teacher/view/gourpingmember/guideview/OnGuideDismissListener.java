package net.torromex.smartclass.teacher.view.gourpingmember.guideview;

/**
 * Callback fired when the user closes a guide with its OK button.
 */
public interface OnGuideDismissListener {
    void onDismiss();
}
