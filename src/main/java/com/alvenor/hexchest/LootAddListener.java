/*
 * Handles a tap on the overlay's add-loot button for one entry of a loot list. It detaches itself
 * from the button, fades the overlay out over 300 ms, and passes its state to
 * LootAddAnimationListener, which carries on when the fade ends.
 */
package com.alvenor.hexchest;

import android.view.View;
import android.view.animation.AlphaAnimation;

import java.util.ArrayList;

class LootAddListener implements View.OnClickListener {

    final OpenActivity activity;
    final int index;
    final ArrayList lootList;
    final boolean multi;

    LootAddListener(OpenActivity activity, int index, ArrayList lootList, boolean multi) {
        this.activity = activity;
        this.index = index;
        this.lootList = lootList;
        this.multi = multi;
    }

    @Override
    public void onClick(View v) {
        // disable button
        activity.mChestOpenOverlayAddLoot.setOnClickListener(null);

        // hide overlay
        AlphaAnimation alpha = new AlphaAnimation(1F, 0F);
        alpha.setDuration(300);
        alpha.setAnimationListener(new LootAddAnimationListener(this));
        activity.mChestOpenOverlay.startAnimation(alpha);
    }
}
