/*
 * Applies a registration result on the UI thread, where RegisterNameTask posts it. On success it
 * stores and shows the name and runs SyncAfterRenameTask on a new thread. A rejected name gets a
 * dialog whose OK reopens the name dialog, and offline gets a dialog whose OK closes the activity.
 * Neither dialog can be dismissed by tapping outside it.
 */
package com.alvenor.hexchest;

import androidx.appcompat.app.AlertDialog;

import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.RequestResult;

class RegisterResultHandler implements Runnable {
    final RegisterNameTask task;
    final RequestResult result;

    RegisterResultHandler(RegisterNameTask task, RequestResult result)
    {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run()
    {
        if(result.getStatus() == RequestResult.ResultStatus.RESULT_OK) {
            GameState.getInstance().setPlayerName(task.name);
            task.listener.activity.textPlayerName.setText(task.name);

            new Thread(new SyncAfterRenameTask(this)).start();
        }
        else if(result.getStatus() == RequestResult.ResultStatus.RESULT_FAIL) {
            // Falls back to the plain description when the error is neither DETAILS_EXISTS nor
            // DETAILS_INVALID.
            int messageId = R.string.profile_name_set_desc;
            if(result.getError() == RequestResult.DetailsError.DETAILS_EXISTS)
                messageId = R.string.profile_name_set_inuse;
            else if(result.getError() == RequestResult.DetailsError.DETAILS_INVALID)
                messageId = R.string.profile_name_set_invalid;

            // No dialog is built if the activity is finishing, so no retry is offered for this
            // attempt.
            if(!task.listener.activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(task.listener.activity);
                builder.setTitle(R.string.profile_name_set_title);
                builder.setMessage(messageId);
                builder.setPositiveButton(android.R.string.ok, new RetryNameClickListener(this));
                //Disable close on outside clicks
                builder.setCancelable(false);
                builder.show();
            }
        }
        else if (result.getStatus() == RequestResult.ResultStatus.RESULT_OFFLINE) {
            // Same check: a finishing activity gets no offline dialog.
            if(!task.listener.activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(task.listener.activity);
                builder.setTitle(R.string.profile_name_set_title);
                builder.setMessage(R.string.profile_name_set_offline);
                builder.setPositiveButton(android.R.string.ok, new ExitAfterOfflineClickListener(this));
                //Disable close on outside clicks
                builder.setCancelable(false);
                builder.show();
            }
        }
    }
}
