package com.alvenor.hexchest.audio;

import android.app.Activity;
import android.app.ProgressDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Banner, interstitial and rewarded ads. GameApplication.loadServiceConfig fills the fields from
 * the game server; until then they keep the values below.
 */
public final class AdBannerHelper {
    /**
     * Ad units of a placement in the order they are tried, separated by commas.
     */
    public static String openPriority = "open";
    public static String minigamesPriority = "minigames";
    public static String resumePriority = "resume";

    /** Opened items before the open screen shows an interstitial; doubled after each one. */
    public static int interstitialThreshold = 5;
    /** Minigame games or losses between interstitials. */
    public static int adInterval = 3;
    /** Resumes of the main screen between interstitials, and the count so far. */
    public static int interstitialInterval = 3;
    public static int interstitialCounter = 0;

    public static boolean promoEnabled = true;
    public static int promoIntervalMinutes = 10;

    private AdBannerHelper() {
    }

    public static void loadBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Placement 0 is the chest opening, 3 the minigames and 2 the main screen's resume. With
     * showProgress a spinner stays up until the ad shows or every ad unit failed to load.
     */
    public static void showInterstitial(Activity activity, int placement, boolean showProgress) {
        String priority = placement == 0 ? openPriority : placement == 3 ? minigamesPriority : resumePriority;
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        if (showProgress) progressDialog.show();
        loadInterstitial(activity, priority.split(","), 0, progressDialog);
    }

    private static void loadInterstitial(final Activity activity, final String[] units, final int index, final ProgressDialog progressDialog) {
        if (index >= units.length) {
            progressDialog.dismiss();
            return;
        }
        InterstitialAd.load(activity, units[index].trim(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                activity.runOnUiThread(new ShowAdRunnable(interstitialAd, activity, progressDialog));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                loadInterstitial(activity, units, index + 1, progressDialog);
            }
        });
    }

    /**
     * Runs onReward when the reward is earned, onDismissed when the ad is closed without it and
     * onError when the ad fails to load or to show.
     */
    public static void showRewardedAd(final Activity activity, Runnable onReward, Runnable onDismissed, Runnable onError) {
        final AdActions actions = new AdActions(onReward, onDismissed, onError);
        RewardedAd.load(activity, "promo", new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                AtomicBoolean rewarded = new AtomicBoolean(false);
                rewardedAd.setFullScreenContentCallback(new AdCallback(actions, rewarded));
                rewardedAd.show(activity, new RewardListener(rewarded, actions.onReward));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                actions.onFailure.run();
            }
        });
    }
}
