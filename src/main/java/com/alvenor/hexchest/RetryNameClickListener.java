/*
 * OK handler of the rejection dialog; it reopens the name dialog on the same activity so the
 * player can try another name.
 */
package com.alvenor.hexchest;

import android.content.DialogInterface;

class RetryNameClickListener implements DialogInterface.OnClickListener {
    final RegisterResultHandler handler;

    RetryNameClickListener(RegisterResultHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        handler.task.listener.activity.showNameDialog();
    }
}
