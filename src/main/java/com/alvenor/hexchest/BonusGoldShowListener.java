/*
 * Starts the bonus gold effect as its show animation begins: the overlay appears, a sound plays,
 * and the device vibrates.
 */
package com.alvenor.hexchest;

import android.view.View;
import android.view.animation.Animation;

import com.canhub.cropper.GameHelper;
import com.alvenor.hexchest.audio.SoundPlayer;

class BonusGoldShowListener implements Animation.AnimationListener {

    final TapActivity activity;

    BonusGoldShowListener(TapActivity toSet){
        activity = toSet;
    }

    @Override
    public void onAnimationStart(Animation animation){
        //show the golden background
        activity.mBonusGoldOverlay.setVisibility(View.VISIBLE);
        //play a nifty sound at the beginning
        new SoundPlayer().play(activity, R.raw.sfx_bonus_gold_initial);
        // Fires together with the sound so both effects line up with the start of the animation.
        GameHelper.vibrate(activity, 500L);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {}
}
