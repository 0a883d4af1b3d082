/*
 * Takes the Intent a successful task produced and launches it from the settings fragment's
 * activity. The outcome returns to that activity's onActivityResult with request code 9002.
 */
package com.alvenor.hexchest;

import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;

public final class SignInIntentListener implements OnSuccessListener
{
    public final SettingsActivity.SettingsFragment owner;

    public SignInIntentListener(SettingsActivity.SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(Object result)
    {
        // The cast assumes the task result is an Intent, and any other type throws
        // ClassCastException.
        owner.getActivity().startActivityForResult((Intent) result, 9002);
    }
}
