/*
 * Handles the ad library's earned-reward event by first marking the shared AtomicBoolean and then
 * running the supplied reward action.
 */
package com.alvenor.hexchest.audio;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RewardListener implements OnUserEarnedRewardListener {
    public final AtomicBoolean rewarded;
    public final Runnable onReward;

    public RewardListener(AtomicBoolean atomicBoolean, Runnable runnable) {
        this.rewarded = atomicBoolean;
        this.onReward = runnable;
    }

    @Override
    public final void onUserEarnedReward(RewardItem rewardItem) {
        // The flag is set before onReward runs, so any code reading it, such as a dismissal check,
        // already treats the ad as rewarded.
        this.rewarded.set(true);
        this.onReward.run();
    }
}
