package com.welsania.libraryui.filter.util;

import android.view.animation.Animation;

/**
 * An AnimationListener for code that only needs onAnimationEnd.
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
