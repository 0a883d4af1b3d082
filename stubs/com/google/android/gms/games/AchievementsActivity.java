// Stand-in for Google Play Games' achievements screen: lists the achievements of this device.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.games.achievement.Achievement;

public class AchievementsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        // The stub lists stored achievements as plain text lines; the real achievements screen
        // belongs to the Play Games app.
        for (Achievement achievement : new AchievementsClient(getApplicationContext()).stored()) {
            text.append(achievement.getAchievementId()).append(": ")
                    .append(achievement.getState() == Achievement.STATE_UNLOCKED ? "unlocked" : "locked");
            if (achievement.getType() == Achievement.TYPE_INCREMENTAL) text.append(", ").append(achievement.getCurrentSteps());
            text.append('\n');
        }
        TextView list = new TextView(this);
        list.setText(text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
