package com.alvenor.hexchest;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.alvenor.hexchest.audio.AdBannerHelper;

/**
 * Handles OK on the promo offer. It shows a blocking spinner until the rewarded ad reports reward,
 * dismissal or error.
 */
class PromoClickListener implements DialogInterface.OnClickListener {
    final TapActivity tapActivity;
    final int currencyType;
    final int rewardAmount;
    /** Holds only the ad's timeout, so each of the ad's callbacks can remove it. */
    final Handler timeoutHandler = new Handler();

    PromoClickListener(TapActivity tapActivity, int currencyType, int rewardAmount) {
        this.tapActivity = tapActivity;
        this.currencyType = currencyType;
        this.rewardAmount = rewardAmount;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ProgressDialog progressDialog = new ProgressDialog(tapActivity);
        progressDialog.setMessage(tapActivity.getString(R.string.tap_promo_loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so only one of the three callbacks closes the spinner.
        progressDialog.setCancelable(false);
        progressDialog.show();
        Runnable onReward = new PromoProgressRunnable(this, progressDialog);
        Runnable onError = new PromoErrorRunnable(this, progressDialog);
        Runnable onDismissed = new PromoDismissRunnable(this, progressDialog);
        // The error runnable doubles as a 35 s timeout. It is posted to the thread that created
        // this listener, the UI thread, and removed when the ad reports back first.
        timeoutHandler.postDelayed(onError, 35000);
        AdBannerHelper.showRewardedAd(tapActivity, onReward, onDismissed, onError);
    }
}
