package net.torromex.smartclass.teacher.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

/**
 * The app's screen helpers; the plain measures come from the library's ScreenUtil.
 */
public class ScreenUtil {

    public static int dip2px(Context context, float dp) {
        return com.welsania.libraryutils.ScreenUtil.dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return com.welsania.libraryutils.ScreenUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return com.welsania.libraryutils.ScreenUtil.getScreenHeight(context);
    }

    /**
     * The display's width in its current orientation, read from the window manager.
     */
    public static int getCurrentScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static boolean isCameraUseable() {
        return CommonUtil.isCameraUseable();
    }

    /**
     * While the soft keyboard covers part of the window, root is scrolled up so that the bottom of
     * scrollToView, plus extra px, stays above the keyboard; it scrolls back when the keyboard
     * closes.
     */
    public static void controlKeyboardLayout(final View root, final View scrollToView, final int extra) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int hidden = root.getRootView().getHeight() - visible.bottom;
                if (hidden > root.getRootView().getHeight() / 4) {
                    int[] location = new int[2];
                    scrollToView.getLocationInWindow(location);
                    int bottom = location[1] + root.getScrollY() + scrollToView.getHeight() + extra;
                    root.scrollTo(0, Math.max(0, bottom - visible.bottom));
                } else {
                    root.scrollTo(0, 0);
                }
            }
        });
    }
}
