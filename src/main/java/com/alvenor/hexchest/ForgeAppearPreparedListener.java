/*
 * Prepared callback for an OpenActivity video that plays the clip once, without looping, and fires
 * the forge-appear sound effect at the same moment.
 */
package com.alvenor.hexchest;

import android.media.MediaPlayer;

import com.alvenor.hexchest.audio.SoundPlayer;

class ForgeAppearPreparedListener implements MediaPlayer.OnPreparedListener {
    final OpenActivity activity;

    ForgeAppearPreparedListener(OpenActivity activity) {
        this.activity = activity;
    }

    @Override public void onPrepared(MediaPlayer mp) {
        mp.setLooping(false);
        mp.start();

        new SoundPlayer().play(activity, R.raw.sfx_forge_appear);
    }
}
