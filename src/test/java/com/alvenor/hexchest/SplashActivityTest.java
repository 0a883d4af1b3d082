/*
 * Drives the launch screen under Robolectric against a local GameServer that each test starts and
 * stops. Each test builds the splash, pumps the main looper until it either shows a dialog or
 * starts its next screen, and then checks the result. Tests cover the config read from the server
 * into static fields, both answers to the sign-in prompt and the preferences they store, and a
 * two-launch game run. Between the two launches, newProcess clears the game's singletons and save
 * flag so the second launch behaves like a fresh process.
 */
package com.alvenor.hexchest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvenor.hexchest.audio.AdBannerHelper;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.GameStats;
import com.alvenor.hexchest.data.ProgressStore;
import com.alvenor.hexchest.data2.GameDataIO;
import com.alvenor.hexchest.data2.SaveGameTest;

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

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Local server started before and stopped after each test; the expected save URL is built from
     * its base address.
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Stopped here as well, so a per-second sampler started by a main screen does not run on
        // into the next test.
        SaveGameTest.stopSampler();
    }

    /** Runs the main looper until the splash has started the next screen (or 10 s passed). */
    private static Intent runSplash(SplashActivity splash) throws InterruptedException {
        // 200 rounds with a 50 ms sleep make the 10 s limit; the real sleep gives work outside the
        // main looper time to finish, since idling alone does not wait for it.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A showing dialog means the splash is waiting for the player, so null is returned and
            // the caller works with that dialog.
            if (dialog != null && dialog.isShowing()) return null;
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        // Also null after the time limit, so a null result alone does not tell a prompt from a
        // timeout.
        return null;
    }

    @Test
    public void launcherLoadsTheConfigAsksForSignInAndStartsTheMainScreen() throws Exception {
        // Values the server hands out as config; 7 and 42 are then checked in static fields to
        // show the response was read.
        server.hxc.put("ad_resumecount", 7).put("app_version", 42);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alvenor.hexchest");
        // Confirms that the launcher entry is the splash, so the test starts the app as the
        // launcher would.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Null here means the sign-in prompt is showing, and by then the config must already be
        // applied.
        assertNull(runSplash(splash.get()));
        assertEquals(7, AdBannerHelper.interstitialInterval);
        assertEquals(42, GameApplication.appVersion);
        assertEquals(server.base + "/savegame", GameApplication.saveGameUrl);

        // The sign-in prompt is up; "No" goes on without signing in and remembers the choice.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's effects are posted to the main looper, so it is idled before the started
        // activity is read.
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
        // Sign-in is started for a result: the test builds the screen the intent names, lets it
        // set its result during setup, and passes that code and data back to the splash through
        // receiveResult.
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
        // commit writes the flag synchronously, before the splash that reads it is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("DONT_LOGIN", true).commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = runSplash(splash.get());
        assertEquals(TapActivity.class.getName(), next.getComponent().getClassName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Passes when no dialog was made or the latest one is closed.
        assertFalse(dialog != null && dialog.isShowing());
    }

    /** Clears the game's statics as a new process has them. */
    private static void newProcess() throws Exception {
        SaveGameTest.stopSampler();
        // Each of these classes keeps its object in a private static field named instance; nulling
        // it through reflection keeps the next launch from reusing the previous objects.
        for (Class<?> single : new Class<?>[] {GameState.class, GameStats.class, ProgressStore.class}) {
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Reset so the next launch reads the save again, as a fresh process would.
        GameDataIO.saveLoaded = false;
    }

    /** Starts the app from its launcher and returns its main screen. */
    private static ActivityController<TapActivity> launch() throws Exception {
        newProcess();
        // Callers set DONT_LOGIN first, so that runSplash returns the main screen's intent rather
        // than null for a prompt.
        Intent main = runSplash(Robolectric.buildActivity(SplashActivity.class).setup().get());
        ActivityController<TapActivity> tap = Robolectric.buildActivity(TapActivity.class, main).setup();
        // The sampler's first tick claims the upgrades, which sets the gold per tap.
        SaveGameTest.awaitSampler();
        // Two seconds of looper time let the UI updates posted after the first tick run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return tap;
    }

    @Test
    public void aNewPlayersGameGoesOnInTheNextScreenAndComesBackFromItsSaveAfterARestart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Turns off the sign-in prompt, the music, the tap tutorial, the changelog and the
        // feedback prompt, so that no dialog gets in the way of the taps.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("DONT_LOGIN", true).putBoolean("ENABLE_BGM", false)
                .putBoolean("PREF_SHOW_TUTORIAL_TAP", false).putInt("APP_CHANGELOG_VERSION", 1).putInt("feedback_status", -1).commit();
        ActivityController<TapActivity> tap = launch();
        for (int i = 0; i < 12; i++) TapActivityTest.tapChest(tap.get());
        // 12 gold, less 10 for the first level of gold per tap.
        tap.get().mUpgradeList.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(2, GameState.getInstance().getGold(), 0);

        tap.get().findViewById(R.id.main_nav_shop).performClick();
        Intent next = shadowOf(tap.get()).getNextStartedActivity();
        // The main screen is paused and saved before the shop is built, as when the system moves
        // to the next activity.
        SaveGameTest.pauseAndSave(tap);
        ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The shop's toolbar shows the same 2 gold, so the amount carries over from one screen to
        // the next.
        assertEquals("2", ((TextView) shop.get().findViewById(R.id.toolbar_gold)).getText().toString());
        // A new process starts after the old one's saves are written.
        SaveGameTest.pauseAndSave(shop);

        // Second launch: the statics are cleared, so the gold and the upgrade shown below must
        // come back from the save written above.
        tap = launch();
        assertEquals("2", tap.get().mGoldCount.getText().toString());
        // 2.0 is the gold per tap after the one upgrade level that was bought, read back from the
        // save.
        assertEquals("2.0", tap.get().mUpgradesInfoGoldTap.getText().toString());
        // Pausing the screen stops the sampler that this launch started.
        tap.pause();
    }
}
