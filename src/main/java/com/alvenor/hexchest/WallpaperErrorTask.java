/*
 * Shows a non-cancelable error dialog when the wallpaper preview fails to load. Pressing OK closes
 * the preview activity.
 */
package com.alvenor.hexchest;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

class WallpaperErrorTask implements Runnable {

    final WallpaperPreviewActivity activity;

    WallpaperErrorTask(WallpaperPreviewActivity toSet){
        activity = toSet;
    }

    @Override
    public void run() {

        // Showing a dialog on an activity that is already finishing can fail with a bad window
        // token, so the dialog is skipped in that case.
        if (!activity.isFinishing()) {

            AlertDialog.Builder error = new AlertDialog.Builder(activity);

            error.setMessage(R.string.wallpaper_preview_loading_err)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing the activity here, together with setCancelable(false),
                            // leaves OK as the only way out of the dialog.
                            activity.finish();
                        }
                    })
                    .setCancelable(false)
                    .show();

        }

    }

}
