/*
 * When the forge clip on forgeVideo finishes, switches that view to the forge_idle resource and
 * loops it.
 */
package com.alvenor.hexchest;

import android.media.MediaPlayer;
import android.net.Uri;

class ForgeIdleCompletionListener implements MediaPlayer.OnCompletionListener {
    final OpenActivity activity;

    ForgeIdleCompletionListener(OpenActivity activity) {
        this.activity = activity;
    }

    @Override public void onCompletion(MediaPlayer mp) {
        activity.forgeVideo.setVideoURI(Uri.parse(new StringBuilder().append("android.resource://").append(activity.getPackageName()).append("/").append(R.raw.forge_idle).toString()));
        // Cleared so the end of the idle clip does not run this switch again.
        activity.forgeVideo.setOnCompletionListener(null);
        activity.forgeVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.start();
            }
        });
    }
}
