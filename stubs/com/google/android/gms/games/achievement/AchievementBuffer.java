// Stand-in for Google Play Games' AchievementBuffer: the loaded achievements until released.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public final class AchievementBuffer {
    private final List<Achievement> achievements;

    /**
     * Built from a copied list in this stub, unlike Play Games' buffer, which is backed by a
     * DataHolder.
     */
    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<>(achievements);
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int position) {
        return achievements.get(position);
    }

    public void release() {
        achievements.clear();
    }
}
