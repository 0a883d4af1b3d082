/*
 * Opens the bomb minigame when its row in MiniGameAdapter is tapped. It plays the click sound,
 * starts MiniGameBombActivity from the adapter's activity, then sets the slide transition, which
 * Android applies only when it is called right after startActivity.
 */
package com.alvenor.hexchest.adapters;

import android.content.Intent;
import android.view.View;

import com.alvenor.hexchest.MiniGameBombActivity;
import com.alvenor.hexchest.R;
import com.alvenor.hexchest.audio.SoundPlayer;

class BombGameClickListener implements View.OnClickListener {

    final MiniGameAdapter adapter;

    BombGameClickListener(MiniGameAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        new SoundPlayer().play(adapter.activity, R.raw.sfx_common_click);
        adapter.activity.startActivity(new Intent(adapter.activity, MiniGameBombActivity.class));
        adapter.activity.overridePendingTransition(R.anim.slide_right_next, R.anim.slide_right_prev);
    }

}
