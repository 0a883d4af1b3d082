/*
 * When the task it is attached to fails, shows the loading_signin_fail toast on the owning
 * settings fragment's activity. The exception is never inspected.
 */
package com.alvenor.hexchest;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.alvenor.hexchest.views.ToastHelper;

public final class SignInFailureListener implements OnFailureListener
{
    public final SettingsActivity.SettingsFragment owner;

    public SignInFailureListener(SettingsActivity.SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure(Exception exception)
    {
        // getActivity() is read at failure time, so the toast uses whatever activity the fragment
        // is attached to at that moment.
        ToastHelper.show(owner.getActivity(), R.string.loading_signin_fail, Toast.LENGTH_LONG);
    }
}
