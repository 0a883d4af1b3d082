package com.alvenor.hexchest.tasks;

import com.alvenor.hexchest.data.GameState;

public class GemTask extends Upgrade {

    @Override
    public void claim() {
        if (!claimed) {
            // Same formula as CoinTask: level 40 at 25 percent sets 10.0.
            GameState.getInstance().updatePriceStepB(level * (effectPerLevel / 100));
            claimed = true;
        }
    }
}
