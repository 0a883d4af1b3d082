package com.alvenor.hexchest.tasks;

import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.GameStats;

public class RewardTask extends Task2 {

    @Override
    public void claim() {
        // Never checks or sets claimed, so every call pays again: progress 4 at percent 2.5 adds
        // 10.
        GameState.getInstance().addGold(progress * percent);
        GameStats.getInstance().addTotalEarnings(progress * percent);
    }
}
