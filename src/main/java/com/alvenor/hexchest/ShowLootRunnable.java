/*
 * Shows one entry of a loot list on MiniGameBombActivity's chest overlay and chains itself to walk
 * the whole list. Each step fills the overlay with the icon image, label and rarity text, plays a
 * sound and fades the overlay in over 400 ms. Tapping add fades it out and credits that icon. Then
 * it posts the step for the next index to the UI thread or, after the last entry, hides the
 * overlay and saves on a new thread. It touches views, so it must run on the UI thread, and
 * lootList must hold IconInfo objects with index inside the list.
 */
package com.alvenor.hexchest;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.canhub.cropper.GameHelper;
import com.alvenor.hexchest.audio.SoundPlayer;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.item.IconCounter;
import com.alvenor.hexchest.data.item.IconInfo;
import com.alvenor.hexchest.data2.GameDataIO;

import java.util.ArrayList;

class ShowLootRunnable implements Runnable {
    final MiniGameBombActivity activity;
    final ArrayList lootList;
    /**
     * Position in lootList shown by this step; each new step gets index + 1.
     */
    final int index;

    ShowLootRunnable(MiniGameBombActivity activity, ArrayList lootList, int index) {
        this.activity = activity;
        this.lootList = lootList;
        this.index = index;
    }

    @Override public void run() {
        // The drawable is looked up by name, for example icon index 12 gives icon_12.
        activity.mChestOpenOverlayIcon.setImageDrawable(GameHelper.drawableByName(activity, new StringBuilder().append("icon_").append(((IconInfo) lootList.get(index)).getIndex()).toString()));
        activity.mChestOpenOverlayName.setText(((IconInfo) lootList.get(index)).getLabel());
        activity.mChestOpenOverlayRarity.setText(activity.getString(R.string.open_chest_loot_rarity, activity.getString(R.string.open_chest_loot_icon)));

        // Every entry here gets the shard border, with the rarity border and legacy icon hidden.
        activity.mChestOpenOverlayIconBorder.setImageResource(R.drawable.ic_border_element_shard);
        activity.mChestOpenOverlayIconBorderRarity.setVisibility(View.GONE);

        activity.mChestOpenOverlayIconLegacy.setVisibility(View.GONE);
        activity.mChestOpenOverlayIconBorder.setVisibility(View.VISIBLE);

        new SoundPlayer().play(activity, R.raw.sfx_chest_loot_show_ward_icon);

        activity.mChestOpenOverlayAddLoot.setText(activity.getString(R.string.open_chest_add_loot));
        activity.mChestOpenOverlayAddLoot.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Cleared so a double tap cannot credit this icon twice or start two next steps.
                activity.mChestOpenOverlayAddLoot.setOnClickListener(null);

                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setDuration(300);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {
                        new SoundPlayer().play(activity, R.raw.sfx_chest_loot_add);
                    }

                    @Override public void onAnimationEnd(Animation animation) {
                        // Runs on every step, so each shown icon is added once when its fade ends,
                        // before the save below is started.
                        GameState.getInstance().addWorker(new IconCounter((IconInfo) lootList.get(index)));

                        // Example with three entries: steps 0 and 1 post the next step, and step
                        // 2, equal to size - 1, closes the overlay and saves.
                        if (index < lootList.size() - 1) (activity).runOnUiThread(new ShowLootRunnable(activity, lootList, index + 1));
                        else {
                            activity.mChestOpenOverlay.setVisibility(View.GONE);

                            new Thread(new Runnable() {
                                @Override public void run() {
                                    GameDataIO.writeSave(activity);
                                }
                            }).start();
                        }
                    }

                    @Override public void onAnimationRepeat(Animation animation) {
                    }
                });

                activity.mChestOpenOverlay.startAnimation(fadeOut);
            }
        });

        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(400);
        // Keeps the overlay fully opaque after the fade-in instead of reverting when the animation
        // ends.
        fadeIn.setFillAfter(true);

        activity.mChestOpenOverlay.setVisibility(View.INVISIBLE);
        activity.mChestOpenOverlay.startAnimation(fadeIn);
    }
}
