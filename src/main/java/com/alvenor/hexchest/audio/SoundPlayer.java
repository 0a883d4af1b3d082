/*
 * Plays one sound resource at a time, and only while the ENABLE_SOUND preference is on; a missing
 * preference counts as on. Each play call starts a new background thread. Under the instance lock,
 * that thread releases the previous MediaPlayer and creates a new one, so a new sound cuts off the
 * old one. The completion listener and release() use the same lock, so a player is freed exactly
 * once: when it finishes or when it is replaced, whichever comes first.
 */
package com.alvenor.hexchest.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

public class SoundPlayer {
    private MediaPlayer player;

    public void play(final Context context, final int soundId) {
        if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ENABLE_SOUND", true)) {
            Thread playSoundThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        int streamVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // One thread at a time releases and replaces the player.
                        synchronized (SoundPlayer.this) {
                            release();
                            player = MediaPlayer.create(context, soundId);
                            if(player != null) {
                                player.setVolume((float) streamVolume, (float) streamVolume);
                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // A player already replaced was released then; only the current one is released.
                                        synchronized (SoundPlayer.this) {
                                            if(mp == player) release();
                                        }
                                    }
                                });
                                player.start();
                            }
                        }
                    } catch (Exception exception) {   }
                }
            });
            playSoundThread.start();

        }
    }

    /**
     * Locks the same instance as the play threads, so it may be called from any thread to free the
     * current player; a second call finds null and does nothing.
     */
    public synchronized void release() {
        if(player != null) {
            player.release();
            player = null;
        }
    }
}
