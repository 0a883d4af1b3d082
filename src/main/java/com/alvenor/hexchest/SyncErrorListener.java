/*
 * Turns a failed task it is attached to into a long settings_save_login_sync_error toast on the
 * stored settings activity. The achievements load, for example, reports its failures this way.
 */
package com.alvenor.hexchest;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.alvenor.hexchest.views.ToastHelper;

public final class SyncErrorListener implements OnFailureListener
{
    public final SettingsActivity activity;

    public SyncErrorListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception exception)
    {
        // The exception is dropped.
        ToastHelper.showToast(activity, activity.getString(R.string.settings_save_login_sync_error), Toast.LENGTH_LONG);
    }
}
