/*
 * Reward callback for the ad; it moves the reward step onto the UI thread.
 */
package com.alvenor.hexchest;

import android.app.ProgressDialog;

class PromoProgressRunnable implements Runnable {
    final PromoClickListener clickListener;
    final ProgressDialog dialog;

    PromoProgressRunnable(PromoClickListener clickListener, ProgressDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // runOnUiThread runs the runnable at once if already on the UI thread, and otherwise posts
        // it there.
        clickListener.tapActivity.runOnUiThread(new PromoRewardRunnable(this));
    }
}
