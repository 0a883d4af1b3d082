/*
 * Runs on the UI thread once the ad grants a reward: it closes the spinner, cancels the timeout,
 * shows a reward message whose OK button pays out, clears the stored offer and hides the promo
 * overlay.
 */
package com.alvenor.hexchest;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.canhub.cropper.GameHelper;
import com.alvenor.hexchest.audio.AdBannerHelper;

class PromoRewardRunnable implements Runnable {
    final PromoProgressRunnable progressRunnable;

    PromoRewardRunnable(PromoProgressRunnable progressRunnable) {
        this.progressRunnable = progressRunnable;
    }

    @Override
    public void run() {
        progressRunnable.dialog.dismiss();
        // Null removes every pending callback, so the 35 s timeout cannot show an error toast
        // after the reward.
        progressRunnable.clickListener.timeoutHandler.removeCallbacksAndMessages(null);
        String rewardText;
        // Type 3 uses the reward text without a currency name, and other types name the currency;
        // either text is wrapped in the success message together with promoIntervalMinutes.
        if (progressRunnable.clickListener.currencyType == 3) {
            rewardText = progressRunnable.clickListener.tapActivity.getString(R.string.tap_promo_success,
                    progressRunnable.clickListener.tapActivity.getString(R.string.tap_promo_reward_1, progressRunnable.clickListener.rewardAmount), AdBannerHelper.promoIntervalMinutes);
        } else {
            rewardText = progressRunnable.clickListener.tapActivity.getString(R.string.tap_promo_success,
                    progressRunnable.clickListener.tapActivity.getString(R.string.tap_promo_reward_2, progressRunnable.clickListener.rewardAmount,
                            GameHelper.currencyName(progressRunnable.clickListener.tapActivity, progressRunnable.clickListener.currencyType)), AdBannerHelper.promoIntervalMinutes);
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(progressRunnable.clickListener.tapActivity);
        alertDialogBuilder.setMessage(rewardText);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new PromoRewardOkListener(this));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
        // The offer is cleared and the promo timer restarts here, before the user presses OK. The
        // reward itself is granted only in the OK listener, so the dialog can't be cancelled.
        progressRunnable.clickListener.tapActivity.prefs.edit()
                .putInt("PREF_PROMO_REWARD_CURRENCY", -1)
                .putLong("PREF_PROMO_LAST_TIME", System.currentTimeMillis())
                .apply();
        // Clearing the animation stops the looping promo bob, and GONE lets refreshCurrencies
        // offer a new promo after the next interval.
        progressRunnable.clickListener.tapActivity.mOverlayPromo.clearAnimation();
        progressRunnable.clickListener.tapActivity.mOverlayPromo.setVisibility(View.GONE);
    }
}
