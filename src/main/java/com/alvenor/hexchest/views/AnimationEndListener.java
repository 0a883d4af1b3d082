/*
 * When a reward label's animation ends, hides the view at once and posts a RemoveViewTask that
 * detaches it from its ChestOverlayLayout 100 ms later.
 */
package com.alvenor.hexchest.views;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
    final ChestOverlayLayout layout;
    final View view;

    AnimationEndListener(ChestOverlayLayout layout, View view) {
        this.layout = layout;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
        // The handler uses the looper of the thread delivering the animation callback, so the
        // removal runs on that same thread.
        Handler handler = new Handler();
        handler.postDelayed(new RemoveViewTask(this), 100);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}
}
