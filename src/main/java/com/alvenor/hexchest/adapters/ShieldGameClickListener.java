/*
 * Opens the shield minigame from its MiniGameAdapter row: it plays the click sound, starts
 * MiniGameShieldActivity, then sets the slide transition immediately after startActivity so
 * Android applies it.
 */
package com.alvenor.hexchest.adapters;

import android.content.Intent;
import android.view.View;

import com.alvenor.hexchest.MiniGameShieldActivity;
import com.alvenor.hexchest.R;
import com.alvenor.hexchest.audio.SoundPlayer;

class ShieldGameClickListener implements View.OnClickListener {

    final MiniGameAdapter adapter;

    ShieldGameClickListener(MiniGameAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        new SoundPlayer().play(adapter.activity, R.raw.sfx_common_click);
        adapter.activity.startActivity(new Intent(adapter.activity, MiniGameShieldActivity.class));
        adapter.activity.overridePendingTransition(R.anim.slide_right_next, R.anim.slide_right_prev);
    }

}
