/*
 * An upgrade whose claim recalculates tap gold once, until claimed is reset.
 */
package com.alvenor.hexchest.tasks;

import com.alvenor.hexchest.data.GameState;

public class ChestTask extends Upgrade {

    @Override
    public void claim() {
        if (!claimed) {
            GameState.getInstance().recalculateTapGold();
            claimed = true;
        }
    }
}
