/*
 * Static helpers that set a view's margins or padding and probe the camera. Each view helper acts
 * only when the view's layout params are MarginLayoutParams, so a view without them is left
 * unchanged.
 */
package net.torromex.smartclass.teacher.utils;

import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

public class CommonUtil {

    /**
     * 设置view的layoutParams左右边距
     */
    public static void setViewMarginLayoutParams(View mView, int marginLeft, int marginRight) {
        if (mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
            // The top and bottom margins are reset to 0, not kept.
            p.setMargins(marginLeft, 0, marginRight, 0);
            // requestLayout is needed because editing the params object in place does not by
            // itself start a new layout pass.
            mView.requestLayout();
        }
    }


    /**
     * 设置view的layoutParams上下左右边距
     */
    public static void setViewMarginLayoutParams(View mView, int marginLeft, int marginTop,int marginRight, int marginBottom) {
        if (mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
            p.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            mView.requestLayout();
        }
    }

    /**
     * 设置view的左右 padding
     */
    public static void setViewPadding(View mView, int paddingLeft, int paddingRight) {
        if (mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            // The top and bottom padding become 0, and this call is still gated by the
            // MarginLayoutParams check above.
            mView.setPadding(paddingLeft,0, paddingRight,0);
        }
    }
    /**
     * 设置view的四边padding
     */
    public static void setViewPadding(View mView, int marginLeft, int marginTop,int marginRight, int marginBottom) {
        if (mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            mView.setPadding(marginLeft, marginTop, marginRight, marginBottom);
        }
    }



    /**
     * 检测当前系统摄像头是否可用
     *
     * @return true 可用,false 不可用
     */
    @SuppressWarnings("deprecation")
    public static boolean isCameraUseable() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            // Opening the camera and writing its own parameters back shows whether it is usable;
            // any exception marks it unusable. A camera that did open is released so other code
            // can open it.
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        }
        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }
}
