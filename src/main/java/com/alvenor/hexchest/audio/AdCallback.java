/*
 * Reacts to a full-screen ad closing or failing to show by running one of the runnables held in
 * AdActions. The shared AtomicBoolean is read on dismissal, so a reward recorded there first turns
 * the close into a no-op.
 */
package com.alvenor.hexchest.audio;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.util.concurrent.atomic.AtomicBoolean;

class AdCallback extends FullScreenContentCallback {
    final AdActions actions;
    final AtomicBoolean rewarded;

    AdCallback(AdActions adActions, AtomicBoolean atomicBoolean) {
        this.actions = adActions;
        this.rewarded = atomicBoolean;
    }

    // Closing the ad without earning the reward counts as a cancel
    @Override
    public void onAdDismissedFullScreenContent() {
        if (!this.rewarded.get()) {
            this.actions.onCancel.run();
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // A failure to show always runs onFailure, whatever the reward flag holds.
        this.actions.onFailure.run();
    }
}
