/*
 * Dialog button handler that closes the profile activity reached through the registration chain,
 * using the same slide-right transition as the screen's other exits.
 */
package com.alvenor.hexchest;

import android.content.DialogInterface;

class ExitAfterOfflineClickListener implements DialogInterface.OnClickListener {
    final RegisterResultHandler handler;

    ExitAfterOfflineClickListener(RegisterResultHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        handler.task.listener.activity.finish();
        handler.task.listener.activity.overridePendingTransition(R.anim.slide_right_next, R.anim.slide_right_prev);
    }
}
