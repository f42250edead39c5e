package com.albelio.launcher.lockscreen.ui;

import android.graphics.drawable.AnimationDrawable;

/**
 * Polls every 300 ms until the animation shows its last frame, then stops it, so the arrow plays
 * once and rests on the last frame.
 */
final class ArrowFrameChecker implements Runnable {
    final LockView lockView;
    final AnimationDrawable stopDrawable;
    final AnimationDrawable drawable;

    ArrowFrameChecker(LockView lockView, AnimationDrawable animationDrawable, AnimationDrawable stopAnimation) {
        this.lockView = lockView;
        this.drawable = animationDrawable;
        this.stopDrawable = stopAnimation;
    }

    @Override
    public final void run() {
       // The frame check uses drawable and the stop uses stopDrawable. Every caller passes the same
       // animation for both.
       if (drawable.getCurrent() != drawable.getFrame(drawable.getNumberOfFrames() - 1)) {
           lockView.postDelayed(new ArrowFrameChecker(lockView, drawable, drawable), 300);
           return;
       }
       stopDrawable.stop();
    }
}
