package com.alvenor.hexchest.audio;

/**
 * The three outcomes of a rewarded ad. AdBannerHelper.showRewardedAd runs exactly one of them.
 */
class AdActions {
    final Runnable onReward;
    final Runnable onCancel;
    final Runnable onFailure;

    AdActions(Runnable onReward, Runnable onCancel, Runnable onFailure) {
        this.onReward = onReward;
        this.onCancel = onCancel;
        this.onFailure = onFailure;
    }
}
