/*
 * Opens the cards minigame from its MiniGameAdapter row: click sound first, then
 * MiniGameCardsActivity is started, then the slide transition is set, which must directly follow
 * startActivity to take effect.
 */
package com.alvenor.hexchest.adapters;

import android.content.Intent;
import android.view.View;

import com.alvenor.hexchest.MiniGameCardsActivity;
import com.alvenor.hexchest.R;
import com.alvenor.hexchest.audio.SoundPlayer;

class CardsGameClickListener implements View.OnClickListener {

    final MiniGameAdapter adapter;

    CardsGameClickListener(MiniGameAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        new SoundPlayer().play(adapter.activity, R.raw.sfx_common_click);
        adapter.activity.startActivity(new Intent(adapter.activity, MiniGameCardsActivity.class));
        adapter.activity.overridePendingTransition(R.anim.slide_right_next, R.anim.slide_right_prev);
    }

}
