/*
 * Handles a tap on one bomb tile by editing BombAdapter's value and timer arrays in place, then
 * rebinding just that tile; nothing happens while the adapter is not clickable.
 */
package com.alvenor.hexchest.adapters;

import android.view.View;

class BombTileClickListener implements View.OnClickListener {

    final BombAdapter adapter;
    final int index;

    BombTileClickListener(BombAdapter adapter, int index) {
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (adapter.clickable) {
            // Values 0, -1 and -2 all take the else branch. An active bomb counts down one per
            // tap, for example 2 to 1 to 0.
            if (adapter.values[index] > 0) {
                adapter.values[index]--;
                if (adapter.values[index] == 0) {
                    adapter.timers[index] = 5;
                }
                adapter.notifyItemChanged(index);
            } else {
                // Tapping an inactive tile makes it explode
                adapter.timers[index] = -1;
                adapter.values[index] = -2;
                adapter.notifyItemChanged(index);
            }
        }
    }

}
