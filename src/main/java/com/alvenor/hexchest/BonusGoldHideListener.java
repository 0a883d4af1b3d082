/*
 * Hides the bonus gold overlay once its hide animation finishes, so the overlay stops taking up
 * layout space.
 */
package com.alvenor.hexchest;

import android.view.View;
import android.view.animation.Animation;

class BonusGoldHideListener implements Animation.AnimationListener {

    final TapActivity activity;

    BonusGoldHideListener(TapActivity toSet){
        activity = toSet;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE is set at the end rather than at the start, so the overlay stays visible while its
        // exit animation plays.
        activity.mBonusGoldOverlay.setVisibility(View.GONE);
    }

}
