/*
 * When a sign-out task ends, writes DONT_LOGIN as true and AUTO_LOGIN as false into the settings
 * fragment's preferences.
 */
package com.alvenor.hexchest;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class SignOutCompleteListener implements OnCompleteListener
{
    public final com.alvenor.hexchest.SettingsActivity.SettingsFragment.SignOutHandler owner;

    public SignOutCompleteListener(com.alvenor.hexchest.SettingsActivity.SettingsFragment.SignOutHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onComplete(Task task)
    {
        // Runs whether the task succeeded or failed. Both keys go through one editor, and apply()
        // writes them to disk in the background.
        owner.fragment.preferences.edit().putBoolean("DONT_LOGIN", true).putBoolean("AUTO_LOGIN", false).apply();
    }
}
