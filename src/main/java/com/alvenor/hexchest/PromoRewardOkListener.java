/*
 * Grants the promo reward when the user presses OK on the reward dialog, reading type and amount
 * through the chain back to PromoClickListener.
 */
package com.alvenor.hexchest;

import android.content.DialogInterface;

import com.alvenor.hexchest.data.GameState;

class PromoRewardOkListener implements DialogInterface.OnClickListener {
    final PromoRewardRunnable rewardRunnable;

    PromoRewardOkListener(PromoRewardRunnable rewardRunnable) {
        this.rewardRunnable = rewardRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Type 3 grants the amount twice over, as gems and as tokens, so 2 gives 2 gems and 2
        // tokens; every other type goes to addResource.
        if (rewardRunnable.progressRunnable.clickListener.currencyType != 3) {
            GameState.getInstance().addResource(rewardRunnable.progressRunnable.clickListener.currencyType, rewardRunnable.progressRunnable.clickListener.rewardAmount);
        } else {
            GameState.getInstance().addGems(rewardRunnable.progressRunnable.clickListener.rewardAmount);
            GameState.getInstance().addTokens(rewardRunnable.progressRunnable.clickListener.rewardAmount);
        }
    }
}
