// Stand-in for Google Play Games' AchievementsClient: keeps the achievements of this device
// (unlocked flags and incremental steps) in the stand-in's own preferences, loads them back and
// gives the intent of its achievements screen.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public final class AchievementsClient {
    private static final String PREFS = "gms_achievements";
    private static final String UNLOCKED = "unlocked/";
    private static final String STEPS = "steps/";

    private final Context context;

    AchievementsClient(Context context) {
        this.context = context;
    }

    public void unlock(String id) {
        prefs().edit().putBoolean(UNLOCKED + id, true).apply();
    }

    /**
     * Steps only add up here. The stub keeps no total, so unlike Play Games an incremental
     * achievement never unlocks by reaching its total steps.
     */
    public void increment(String id, int numSteps) {
        SharedPreferences prefs = prefs();
        prefs.edit().putInt(STEPS + id, prefs.getInt(STEPS + id, 0) + numSteps).apply();
    }

    /** Every achievement this device has touched; the stand-in keeps no cache, so forceReload changes nothing. */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(stored())));
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(context, AchievementsActivity.class));
    }

    List<Achievement> stored() {
        SharedPreferences prefs = prefs();
        TreeSet<String> ids = new TreeSet<>();
        for (String key : prefs.getAll().keySet()) ids.add(key.substring(key.indexOf('/') + 1));
        List<Achievement> list = new ArrayList<>();
        for (String id : ids) {
            boolean incremental = prefs.contains(STEPS + id);
            list.add(new StoredAchievement(id,
                    prefs.getBoolean(UNLOCKED + id, false) ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED,
                    incremental ? Achievement.TYPE_INCREMENTAL : Achievement.TYPE_STANDARD,
                    prefs.getInt(STEPS + id, 0)));
        }
        return list;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static final class StoredAchievement implements Achievement {
        private final String id;
        private final int state;
        private final int type;
        private final int steps;

        StoredAchievement(String id, int state, int type, int steps) {
            this.id = id;
            this.state = state;
            this.type = type;
            this.steps = steps;
        }

        @Override public String getAchievementId() { return id; }
        @Override public int getState() { return state; }
        @Override public int getType() { return type; }
        @Override public int getCurrentSteps() { return steps; }
    }
}
