/*
 * Checks the wallpaper preview screen against a local GameServer that serves image files. Each
 * test opens the screen with a file URL and a display name as extras and waits for the download's
 * progress dialog to close. It then checks showing, a failed download, setting through the crop
 * screen, saving and sharing. setUp grants the storage permissions that saving and sharing need,
 * and tearDown stops the server.
 */
package com.alvenor.hexchest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.canhub.cropper.CropImageActivity;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPreviewActivityTest {
    private GameServer server;
    /**
     * The screen opened by the last call to open; each test calls open before using it.
     */
    private WallpaperPreviewActivity preview;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the preview of a wallpaper file of the server and waits until its download ended. */
    private void open(String file) throws InterruptedException {
        // The URL points at the test server; the name extra becomes the saved file's name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperPreviewActivity.class)
                .putExtra("com.alvenor.hexchest.wallpaper_url", server.base + "/cdn/img/champion/splash/" + file)
                .putExtra("com.alvenor.hexchest.wallpaper_name", "Brakka_2");
        ActivityController<WallpaperPreviewActivity> controller = Robolectric.buildActivity(WallpaperPreviewActivity.class, intent).setup();
        preview = controller.get();
        // The latest dialog right after setup is taken to be the download's progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Up to 200 polls of 25 ms, about 5 s: the download runs in real time, and idle runs the
        // main-thread work that closes the dialog. After the limit it returns even if the dialog
        // is still showing.
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    private static String toastText() {
        // The toast uses its own layout, so its text is read from the toast_content TextView.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
    }

    @Test
    public void aDownloadedWallpaperIsShown() throws Exception {
        open("Brakka_2.jpg");
        Bitmap shown = ((BitmapDrawable) preview.mWallpaperImage.getDrawable()).getBitmap();
        assertEquals(480, shown.getWidth());
        assertTrue(!preview.isFinishing());
    }

    @Test
    public void aFailedDownloadTellsSoAndCloses() throws Exception {
        // A file name the server does not serve, so the download fails.
        open("none");
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(preview.getString(R.string.wallpaper_preview_loading_err), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void setGoesThroughTheCropScreen() throws Exception {
        open("Brakka_2.jpg");
        preview.findViewById(R.id.wallpaper_preview_set).performClick();
        idle();
        ShadowActivity.IntentForResult crop = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // The crop screen is built from the forwarded intent; choosing the button1 item sets
        // RESULT_OK and the crop data, which are handed back with receiveResult.
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropScreen.onOptionsItemSelected(new RoboMenuItem(android.R.id.button1));
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());

        shadowOf(preview).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
        // The shadow WallpaperManager keeps the bitmap set for the system wallpaper, so non-null
        // means the cropped image was set.
        assertNotNull(shadowOf(WallpaperManager.getInstance(preview)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(preview.getString(R.string.wallpaper_preview_set_success), toastText());
    }

    @Test
    public void saveWritesThePictureToThePicturesFolder() throws Exception {
        open("Brakka_2.jpg");
        preview.findViewById(R.id.wallpaper_preview_save).performClick();
        idle();
        // Saved in an HXC folder in the public Pictures directory, named from the name extra plus
        // .jpg.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "HXC/Brakka_2.jpg");
        assertTrue(saved.length() > 0);
        assertEquals(preview.getString(R.string.wallpaper_preview_save_location, saved.getAbsolutePath()), toastText());
    }

    @Test
    public void shareOffersThePictureToOtherApps() throws Exception {
        open("Brakka_2.jpg");
        preview.findViewById(R.id.wallpaper_preview_share).performClick();
        idle();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent in EXTRA_INTENT; its stream Uri is read as a file
        // path, so the shared picture must be a non-empty file on disk.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }
}
