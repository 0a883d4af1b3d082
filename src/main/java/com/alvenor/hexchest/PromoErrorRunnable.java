/*
 * Serves as both the ad's error callback and the 35 s timeout: it hides the spinner and shows an
 * error toast.
 */
package com.alvenor.hexchest;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.alvenor.hexchest.views.ToastHelper;

class PromoErrorRunnable implements Runnable {
    final PromoClickListener clickListener;
    final ProgressDialog dialog;

    PromoErrorRunnable(PromoClickListener clickListener, ProgressDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
        // Clearing the handler means an early ad error stops the timeout from showing the same
        // toast again.
        clickListener.timeoutHandler.removeCallbacksAndMessages(null);
        ToastHelper.show(clickListener.tapActivity, R.string.tap_promo_error, Toast.LENGTH_LONG);
    }
}
