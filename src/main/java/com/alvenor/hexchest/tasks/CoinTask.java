package com.alvenor.hexchest.tasks;

import com.alvenor.hexchest.data.GameState;

public class CoinTask extends Task2 {

    @Override
    public void claim() {
        if (!claimed) {
            // percent is a double, so there is no integer division: progress 200 at 5 percent
            // gives 10.0.
            GameState.getInstance().updatePriceStepA(progress * (percent / 100));
            claimed = true;
        }
    }
}
