/*
 * Responds to the fade-out of the loot overlay that LootAddListener starts. When the fade starts
 * it plays a sound. When it ends, it either shows the next loot entry or, after the last one,
 * credits the whole list to the shared GameState singleton. It then hides the overlay, restores
 * the open controls for multi-open runs, refreshes the shards tabs, saves on a new thread and may
 * show an interstitial. All state comes from the LootAddListener it holds, and LootSaveRunnable
 * reaches the activity through that same field.
 */
package com.alvenor.hexchest;

import android.view.View;
import android.view.animation.Animation;

class LootAddAnimationListener implements Animation.AnimationListener {

    /**
     * The click listener that started the fade; it carries the activity, position, list and multi
     * flag, and LootSaveRunnable reads the activity through it, so it must stay reachable from
     * this class.
     */
    final LootAddListener listener;

    LootAddAnimationListener(LootAddListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Plays at the start of every entry's fade, not only the last one.
        new com.alvenor.hexchest.audio.SoundPlayer().play(listener.activity, R.raw.sfx_chest_loot_add);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Index is zero-based: for a list of 3, indexes 0 and 1 advance to the next entry and
        // index 2 falls through to credit all items, so the list is credited once, as a whole.
        if (listener.index < listener.lootList.size()-1) {
            listener.activity.showLootOverlay(listener.lootList, listener.index+1, listener.multi);
            // Counts each further entry shown; the counter is static on OpenActivity and is
            // compared with the interstitial threshold after the last entry.
            OpenActivity.lootShownSinceAd++;
        } else {
            // add items
            for (Object item : listener.lootList) {
                // Each known item type is wrapped in its matching counter before being added; an
                // object matching none of the checks is skipped without error.
                if (item instanceof com.alvenor.hexchest.data.item.Label) {
                    com.alvenor.hexchest.data.GameState.getInstance().addItem(new com.alvenor.hexchest.data.item.LabelCounter((com.alvenor.hexchest.data.item.Label) item));
                } else if (item instanceof com.alvenor.hexchest.data.item.Reward) {
                    com.alvenor.hexchest.data.GameState.getInstance().addCompanion(new com.alvenor.hexchest.data.item.RewardCounter((com.alvenor.hexchest.data.item.Reward) item));
                } else if (item instanceof com.alvenor.hexchest.data.item.Badge) {
                    com.alvenor.hexchest.data.GameState.getInstance().addBuilding(new com.alvenor.hexchest.data.item.BadgeCounter((com.alvenor.hexchest.data.item.Badge) item));
                } else if (item instanceof com.alvenor.hexchest.data.item.IconInfo) {
                    com.alvenor.hexchest.data.GameState.getInstance().addWorker(new com.alvenor.hexchest.data.item.IconCounter((com.alvenor.hexchest.data.item.IconInfo) item));
                } else if (item instanceof com.alvenor.hexchest.data.item.LootItem) {
                    com.alvenor.hexchest.data.item.LootItem loot = (com.alvenor.hexchest.data.item.LootItem) item;
                    // Loot of type 3 adds its count to coins and type 4 to energy, without
                    // creating a boost entry.
                    if (loot.getType() == 3) {
                        com.alvenor.hexchest.data.GameState.getInstance().addCoins(loot.getCount());
                    } else if (loot.getType() == 4) {
                        com.alvenor.hexchest.data.GameState.getInstance().addEnergy(loot.getCount());
                    } else if (com.alvenor.hexchest.data.GameState.getInstance().hasBoostType(loot)) {
                        com.alvenor.hexchest.data.GameState.getInstance().findBoost(loot.getType()).addCount(loot.getCount());
                    } else {
                        com.alvenor.hexchest.data.GameState.getInstance().addBoost(loot);
                    }
                }
            }

            // hide overlay
            listener.activity.mChestOpenOverlay.setVisibility(View.GONE);

            // number of chests for multi open, at most 10
            int multiOpenCount = Math.min(com.alvenor.hexchest.data.GameState.getInstance().getGems(), com.alvenor.hexchest.data.GameState.getInstance().getTokens());
            // Capped at 10: with 25 gems and 12 tokens the minimum 12 becomes 10; with 4 gems and
            // 7 tokens it stays 4.
            if (multiOpenCount > 10)
                multiOpenCount = 10;
            else
                multiOpenCount = Math.min(com.alvenor.hexchest.data.GameState.getInstance().getGems(), com.alvenor.hexchest.data.GameState.getInstance().getTokens());

            // restore open controls
            if (listener.multi) {
                // These controls are restored only when the run was a multi-open; single opens
                // skip this block.
                listener.activity.openMultiButton.setText(listener.activity.getString(R.string.open_chest_multi, multiOpenCount));
                listener.activity.openCloseImage.setVisibility(View.VISIBLE);
                listener.activity.openHelpImage.setVisibility(View.VISIBLE);
                listener.activity.openButton.setVisibility(View.VISIBLE);
                // The multi-open button shows only when at least 2 chests can be opened together.
                if (multiOpenCount > 1)
                    listener.activity.openMultiButton.setVisibility(View.VISIBLE);
                else
                    listener.activity.openMultiButton.setVisibility(View.GONE);
                listener.activity.upgradeSpinner.setVisibility(View.VISIBLE);
                listener.activity.openDialog.show();
                com.alvenor.hexchest.OpenActivity.showChestAppear(listener.activity);
            }

            // update ui in shards tab
            listener.activity.refreshShardTabs();

            // Started after every item is added, so the write sees the updated state; the thread
            // is not joined and the UI code below goes on at once.
            new Thread(new com.alvenor.hexchest.LootSaveRunnable(this)).start();

            // show interstitial, doubling the threshold each time
            if (OpenActivity.lootShownSinceAd >= com.alvenor.hexchest.audio.AdBannerHelper.interstitialThreshold) {
                // Reset before the threshold grows, so counting for the next ad starts from zero.
                OpenActivity.lootShownSinceAd = 0;
                // With a threshold of 4, the next ad needs 8 entries shown, then 16.
                com.alvenor.hexchest.audio.AdBannerHelper.interstitialThreshold = com.alvenor.hexchest.audio.AdBannerHelper.interstitialThreshold+com.alvenor.hexchest.audio.AdBannerHelper.interstitialThreshold;
                com.alvenor.hexchest.audio.AdBannerHelper.showInterstitial(listener.activity, 0, true);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
