/*
 * Loads the signed-in player's achievements from Play Games when run. A result goes to
 * AchievementsLoadListener and a failure to SyncErrorListener's toast.
 */
package com.alvenor.hexchest;

import com.google.android.gms.games.Games;

public final class AchievementsLoadRunnable implements Runnable
{
    public final SettingsActivity activity;

    public AchievementsLoadRunnable(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // load(true) asks for a fresh load rather than cached data, and
        // GameApplication.signedInAccount must already be set.
        Games.getAchievementsClient(activity, GameApplication.signedInAccount).load(true).addOnSuccessListener(new AchievementsLoadListener(activity)).addOnFailureListener(new SyncErrorListener(activity));
    }
}
