/*
 * Starts the Google sign-in flow when the user presses a button on the splash screen's sign-in
 * dialog.
 */
package com.alvenor.hexchest;

import android.content.DialogInterface;
import android.content.Intent;

class SignInDialogListener implements DialogInterface.OnClickListener {

    final SplashActivity activity;

    SignInDialogListener(SplashActivity toSet){
        activity = toSet;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        //start the intent of sign in
        Intent signInIntent = GameApplication.getSignInClient(activity).getSignInIntent();
        // The sign-in result comes back to the activity's onActivityResult with request code 9001,
        // so that handler must check for this same code to recognize it.
        activity.startActivityForResult(signInIntent, 9001);

    }

}
