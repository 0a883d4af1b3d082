/*
 * Handles the add-loot tap on MiniGameCardsActivity's chest overlay. It fades the overlay out over
 * 300 ms with a sound, then credits the icon to GameState as an IconCounter worker, hides the
 * overlay, shows the play button and writes the save on a new thread.
 */
package com.alvenor.hexchest;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.alvenor.hexchest.audio.SoundPlayer;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.item.IconCounter;
import com.alvenor.hexchest.data.item.IconInfo;
import com.alvenor.hexchest.data2.GameDataIO;

class LootAddClickListener implements View.OnClickListener {
    final MiniGameCardsActivity activity;
    final IconInfo loot;

    LootAddClickListener(MiniGameCardsActivity activity, IconInfo loot) {
        this.activity = activity;
        this.loot = loot;
    }

    @Override public void onClick(View v) {
        // Removed first so extra taps during the fade cannot add the loot twice.
        activity.mChestOpenOverlayAddLoot.setOnClickListener(null);

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(300);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                new SoundPlayer().play(activity, R.raw.sfx_chest_loot_add);
            }

            @Override public void onAnimationEnd(Animation animation) {
                // Credited only when the fade ends, so the reward and the overlay closing happen
                // together.
                GameState.getInstance().addWorker(new IconCounter(loot));

                activity.mChestOpenOverlay.setVisibility(View.GONE);
                activity.mPlayButton.setVisibility(View.VISIBLE);

                // The save starts after the state change above, off the UI thread, so the written
                // save includes the new worker.
                new Thread(new Runnable() {
                    @Override public void run() {
                        GameDataIO.writeSave(activity);
                    }
                }).start();
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }
        });

        activity.mChestOpenOverlay.startAnimation(fadeOut);
    }
}
