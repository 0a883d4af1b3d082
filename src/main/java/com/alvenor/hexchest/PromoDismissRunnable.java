/*
 * Handles an ad closed without a reward: it hides the spinner, cancels the timeout and shows a
 * toast.
 */
package com.alvenor.hexchest;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.alvenor.hexchest.views.ToastHelper;

class PromoDismissRunnable implements Runnable {
    final PromoClickListener clickListener;
    final ProgressDialog dialog;

    PromoDismissRunnable(PromoClickListener clickListener, ProgressDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
        // Passing null removes every pending callback on the handler, so the timeout cannot fire
        // an error toast afterwards.
        clickListener.timeoutHandler.removeCallbacksAndMessages(null);
        ToastHelper.show(clickListener.tapActivity, R.string.tap_promo_dismissed, Toast.LENGTH_LONG);
    }
}
