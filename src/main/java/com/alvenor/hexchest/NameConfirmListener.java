/*
 * Positive-button handler of the name dialog: it reads the typed name at click time and runs
 * RegisterNameTask on a new thread, keeping the network request off the UI thread.
 */
package com.alvenor.hexchest;

import android.content.DialogInterface;
import android.widget.EditText;

class NameConfirmListener implements DialogInterface.OnClickListener {
    final ProfileActivity activity;
    final EditText nameInput;

    NameConfirmListener(ProfileActivity activity, EditText nameInput)
    {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String playerName = this.nameInput.getText().toString();
        new Thread(new RegisterNameTask(this, playerName)).start();
    }
}
