package com.alvenor.hexchest.tasks;

import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.GameStats;

public class RewardTask extends Upgrade {

    @Override
    public void claim() {
        // Never checks or sets claimed, so every call pays again: level 4 at 2.5 per level adds
        // 10.
        GameState.getInstance().addGold(level * effectPerLevel);
        GameStats.getInstance().addTotalEarnings(level * effectPerLevel);
    }
}
