package com.alvenor.hexchest.tasks;

import com.alvenor.hexchest.data.GameState;

public class GemTask extends BaseTask {

    @Override
    public void claim() {
        if (!claimed) {
            // Same formula as CoinTask: progress 40 at 25 percent sets 10.0.
            GameState.getInstance().setPriceStepB(progress * (percent / 100));
            claimed = true;
        }
    }
}
