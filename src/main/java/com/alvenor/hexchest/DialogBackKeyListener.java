/*
 * Key listener that lets the back key dismiss the OpenActivity's rankDialog.
 */
package com.alvenor.hexchest;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogBackKeyListener implements DialogInterface.OnKeyListener {
    final OpenActivity activity;


    DialogBackKeyListener(final OpenActivity context) {
        this.activity = context;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // Acting only on a key-up that was not canceled dismisses once per press; returning true
        // consumes it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {

            activity.rankDialog.dismiss();
            return true;
        }
        return false;
    }
}
