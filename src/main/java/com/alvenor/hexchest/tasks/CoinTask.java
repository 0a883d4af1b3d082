package com.alvenor.hexchest.tasks;

import com.alvenor.hexchest.data.GameState;

public class CoinTask extends Upgrade {

    @Override
    public void claim() {
        if (!claimed) {
            // effectPerLevel is a double, so there is no integer division: level 200 at 5 percent
            // gives 10.0.
            GameState.getInstance().updatePriceStepA(level * (effectPerLevel / 100));
            claimed = true;
        }
    }
}
