/*
 * Bundles showing a loaded interstitial ad over an activity with closing the progress dialog shown
 * while waiting, so both can be posted or scheduled as a single Runnable.
 */
package com.alvenor.hexchest.audio;

import android.app.Activity;
import android.app.ProgressDialog;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class ShowAdRunnable implements Runnable {
    public final InterstitialAd interstitialAd;
    public final Activity activity;
    public final ProgressDialog progressDialog;

    public ShowAdRunnable(InterstitialAd interstitialAd, Activity activity, ProgressDialog progressDialog) {
        this.interstitialAd = interstitialAd;
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        // The ad is shown before the dialog is dismissed, so the dialog stays up until the ad has
        // been handed to the activity.
        interstitialAd.show(activity);
        this.progressDialog.dismiss();
    }
}
