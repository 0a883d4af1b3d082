package com.alvenor.hexchest.tasks;

import com.alvenor.hexchest.data.GameState;

public class GemTask extends Task2 {

    @Override
    public void claim() {
        if (!claimed) {
            // Same formula as CoinTask: progress 40 at 25 percent sets 10.0.
            GameState.getInstance().updatePriceStepB(progress * (percent / 100));
            claimed = true;
        }
    }
}
