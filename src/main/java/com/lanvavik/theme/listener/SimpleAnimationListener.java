/*
 * Callers override only the callbacks they need, because each of the three is empty here.
 */
package com.lanvavik.theme.listener;

import android.view.animation.Animation;

/**
 * Animation listener whose methods do nothing unless overridden.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
