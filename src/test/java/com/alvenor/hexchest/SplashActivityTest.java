package com.alvenor.hexchest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.alvenor.hexchest.audio.AdBannerHelper;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the splash has started the next screen (or 10 s passed). */
    private static Intent runSplash(SplashActivity splash) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) return null;
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void launcherLoadsTheConfigAsksForSignInAndStartsTheMainScreen() throws Exception {
        server.hxc.put("ad_resumecount", 7).put("app_version", 42);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alvenor.hexchest");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        assertNull(runSplash(splash.get()));
        assertEquals(7, AdBannerHelper.interstitialInterval);
        assertEquals(42, GameApplication.appVersion);
        assertEquals(server.base + "/savegame", GameApplication.saveGameUrl);

        // The sign-in prompt is up; "No" goes on without signing in and remembers the choice.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(TapActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(splash.get()).getBoolean("DONT_LOGIN", false));
    }

    @Test
    public void signingInFromThePromptTurnsOnAutoLoginAndGoesOn() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(runSplash(splash.get()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent signIn = shadowOf(splash.get()).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(Class.forName(signIn.getComponent().getClassName()).asSubclass(Activity.class), signIn).setup().get();
        shadowOf(splash.get()).receiveResult(signIn, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(TapActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(GameApplication.signedInAccount);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(splash.get()).getBoolean("AUTO_LOGIN", false));
    }

    @Test
    public void playerWhoDeclinedIsNotAskedAgain() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("DONT_LOGIN", true).commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = runSplash(splash.get());
        assertEquals(TapActivity.class.getName(), next.getComponent().getClassName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog != null && dialog.isShowing());
    }
}
