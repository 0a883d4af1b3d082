/*
 * Shows the changelog once per installed version. The version code saved under
 * APP_CHANGELOG_VERSION is compared with the current one, and on a mismatch an HTML changelog
 * dialog is shown and the current code is saved.
 */
package com.alvenor.hexchest.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import com.alvenor.hexchest.R;

public class ChangelogDialog {
    private Context context;

    public ChangelogDialog(Context context) {
        this.context = context;
    }

    private int getVersionCode() {
        // Stays 0 if the package lookup fails, which equals the stored default, so such a failure
        // on a first run shows no dialog.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {}
        return versionCode;
    }

    public void showChangelogIfNew() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Example: updating from version 10 to 11 shows the dialog once, after which 11 is stored
        // and later calls skip it.
        if (preferences.getInt("APP_CHANGELOG_VERSION", 0) != getVersionCode()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.licenses_dialog_changelog);
            builder.setMessage(Html.fromHtml(context.getString(R.string.changelog_content)));
            builder.setNeutralButton(R.string.licenses_dialog_changelog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.developer.example/hxc_changelog.html")));
                }
            });
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
            // The code is saved right after show(), before the user closes the dialog, so leaving
            // mid-dialog does not bring it back.
            preferences.edit().putInt("APP_CHANGELOG_VERSION", getVersionCode()).apply();
        }
    }
}
