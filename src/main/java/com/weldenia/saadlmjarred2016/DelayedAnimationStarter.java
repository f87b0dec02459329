/*
 * Runnable that starts a given animation on a view when it runs. It skips the animation if the
 * view was collected, if the animation is null or if the view is GONE.
 */
package com.weldenia.saadlmjarred2016;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Starts an animation on a weakly held view unless the view is gone.
 */
final class DelayedAnimationStarter
implements Runnable {
    /**
     * Weak, so a pending runnable does not keep the view alive.
     */
    private final WeakReference viewRef;
    private final Animation animation;

    public DelayedAnimationStarter(View targetView, Animation animation) {
        this.viewRef = new WeakReference(targetView);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = (View) this.viewRef.get();
        if (view == null || animation == null) return;
        if (view.getVisibility() == View.GONE) return;
        view.startAnimation(animation);
    }
}
