/*
 * Click handler that plays the common click sound, then dismisses the rankDialog of the
 * OpenActivity it was built with.
 */
package com.alvenor.hexchest;

import android.view.View;

import com.alvenor.hexchest.audio.SoundPlayer;

class DismissClickListener implements View.OnClickListener {
    final OpenActivity activity;


    DismissClickListener(final OpenActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(final View view) {
        new SoundPlayer().play(activity, R.raw.sfx_common_click);
        activity.rankDialog.dismiss();
    }
}
