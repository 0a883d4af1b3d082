package com.alvenor.hexchest;

import android.app.Activity;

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
        // The exception is dropped. The value 1 equals Toast.LENGTH_LONG.
        ToastHelper.showToast((Activity) activity, activity.getString(R.string.settings_save_login_sync_error), 1);
    }
}
