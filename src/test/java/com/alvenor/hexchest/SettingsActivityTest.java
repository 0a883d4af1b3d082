/*
 * Robolectric tests for the settings screen. They cover sign-in and sign-out, achievement sync,
 * cloud save and load against a local game server, language change, restore after a killed
 * process, statistics, clearing the game and the sharing reward. setUp starts the server and
 * resets the GameState, GameStats and ProgressStore singletons before building the activity.
 * Preferences are looked up through the SettingsFragment and tapped through the framework ListView
 * rows. Background results are awaited with ProfileActivityTest's waitFor. Tests that rebuild the
 * activity replace both controller and settings, so later lookups read the new screen.
 */
package com.alvenor.hexchest;

import static com.alvenor.hexchest.ProfileActivityTest.click;
import static com.alvenor.hexchest.ProfileActivityTest.message;
import static com.alvenor.hexchest.ProfileActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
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
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.GameStats;
import com.alvenor.hexchest.data.ProgressStore;
import com.alvenor.hexchest.data2.GameDataIO;
import com.alvenor.hexchest.data2.SaveGameTest;
import com.canhub.cropper.GameHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.google.android.gms.games.AchievementsActivity;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private GameServer server;
    private GameState state;
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity settings;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        GameApplication.saveGameUrl = null;
        GameDataIO.saveLoaded = true;
        state = GameState.getInstance();
        state.reset();
        GameStats.getInstance().resetInstance();
        ProgressStore.getInstance().resetInstance();
        // Built after the resets, so nothing from a previous test is in place when the screen
        // starts.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings = controller.get();
        prefs = PreferenceManager.getDefaultSharedPreferences(settings);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        GameDataIO.saveLoaded = false;
        SaveGameTest.stopSampler();
    }

    /**
     * Finds the SettingsFragment placed in the content view through the framework fragment
     * manager, not the support one; an unknown key gives null.
     */
    private Preference pref(String key) {
        return ((SettingsActivity.SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
    }

    /** Taps the preference's row in the settings list. */
    private void clickPreference(String key) {
        // Rows are matched by identity with the Preference object. If no row matches, nothing is
        // clicked and no error is raised, so a wrong key shows only in later asserts. The idle
        // runs the click handlers before returning.
        ListView list = settings.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref(key)) list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null until a toast has been shown, so waitFor can poll before the first one appears.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
    }

    /** LOGIN while signed out: the sign-in screen runs and its result comes back to the settings. */
    private void signIn() {
        clickPreference("LOGIN");
        // The screen must have started the sign-in screen for a result with request code 9001.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(9001, request.requestCode);
        // The settings are paused while the sign-in screen runs and resumed once its result has
        // been delivered.
        controller.pause();
        // Creating the sign-in screen is enough for it to set its result, which is read right away
        // and handed back to the settings.
        Activity screen = Robolectric.buildActivity(GoogleSignInActivity.class, request.intent).create().get();
        shadowOf(settings).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** LOGIN while signed in, confirmed. */
    private void signOut() {
        clickPreference("LOGIN");
        click(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void signInAndOutSwitchTheCloudEntries() throws Exception {
        // Cloud saving stays disabled until a player is signed in.
        assertFalse(pref("GAME_SAVE").isEnabled());
        signIn();
        assertEquals(settings.getString(R.string.settings_save_logoff), pref("LOGIN").getTitle().toString());
        assertTrue(pref("GAME_SAVE").isEnabled() && pref("GAME_LOAD").isEnabled());
        // The signed-in account's id becomes the player id of GameApplication.player.
        assertEquals(GoogleSignIn.getLastSignedInAccount(settings).getId(), GameApplication.player.getPlayerId());
        assertTrue(prefs.getBoolean("AUTO_LOGIN", false));
        // Signed in, the achievements entry opens the service's achievements screen.
        clickPreference("ACHIEVEMENTS");
        ShadowActivity.IntentForResult achievements = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(AchievementsActivity.class.getName(), achievements.intent.getComponent().getClassName());
        // 9002 is the request code for the achievements screen, as 9001 is for sign-in.
        assertEquals(9002, achievements.requestCode);

        signOut();
        assertNull(GoogleSignIn.getLastSignedInAccount(settings));
        assertTrue(prefs.getBoolean("DONT_LOGIN", false));
        assertFalse(prefs.getBoolean("AUTO_LOGIN", true));
        // The per-second refresh shows the signed-out entries again.
        waitFor(() -> settings.getString(R.string.settings_save_login).equals(pref("LOGIN").getTitle().toString()));
        assertFalse(pref("GAME_SAVE").isEnabled());
    }

    @Test
    public void signingInSyncsTheLocalAchievements() throws Exception {
        String smooth = settings.getString(R.string.achievement_smooth);
        String notEnough = settings.getString(R.string.achievement_not_enough);
        String workInProgress = settings.getString(R.string.achievement_work_in_progress);
        ProgressStore.getInstance().unlock(smooth, true);
        ProgressStore.getInstance().addCount(notEnough, 3);
        ProgressStore.getInstance().addCount(workInProgress, 2);
        // Achievement records are read from the shared preferences named gms_achievements, under
        // "unlocked/" or "steps/" followed by the achievement's string.
        SharedPreferences service = settings.getSharedPreferences("gms_achievements", 0);

        // First sync (the service knows none): every local flag and count is sent as it is.
        signIn();
        // Sync runs in the background, so the unlock and one count are awaited; the notEnough
        // count is then asserted without waiting.
        waitFor(() -> service.getBoolean("unlocked/" + smooth, false));
        waitFor(() -> service.getInt("steps/" + workInProgress, 0) == 2);
        assertEquals(3, service.getInt("steps/" + notEnough, 0));

        // Later syncs send only what the service lacks.
        signOut();
        // The local count rises from 3 to 5 while signed out and the service still holds 3, so
        // this sign-in must bring it to 5.
        ProgressStore.getInstance().addCount(notEnough, 2);
        signIn();
        waitFor(() -> service.getInt("steps/" + notEnough, 0) == 5);
        // The pause and extra idle let any further sync work finish, so the asserts below show the
        // counts settle at 5 and 2 rather than only passing through them.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, service.getInt("steps/" + notEnough, 0));
        assertEquals(2, service.getInt("steps/" + workInProgress, 0));
    }

    /** Saves a game with 1234 gold to the cloud, then asks to load it: the offer is shown. */
    private void saveToCloudAndAskToLoad() throws Exception {
        signIn();
        state.setGold(1234);
        // The local save is written with 1234 gold before GAME_SAVE is tapped.
        GameDataIO.writeSave(settings);
        clickPreference("GAME_SAVE");
        waitFor(() -> settings.getString(R.string.settings_save_cloud_save_progress_ok).equals(toastText()));

        // Keeping the previous dialog lets the wait tell when a new one appears; only an androidx
        // AlertDialog counts as the load offer.
        Dialog before = ShadowDialog.getLatestDialog();
        clickPreference("GAME_LOAD");
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void cloudSaveThenCloudLoadRestoresTheGame() throws Exception {
        saveToCloudAndAskToLoad();
        String offer = message(ShadowDialog.getLatestDialog());
        // The offer names the saved gold and the saved game's rank, rank 0 here. The assert
        // message prints the whole offer if it fails.
        assertTrue(offer, offer.contains(GameHelper.formatGold(1234)) && offer.contains(settings.getString(R.string.profile_ranking_rank_0)));
        // Lowering the local gold to 5 makes a successful load visible as 1234 again.
        state.setGold(5);
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> settings.getString(R.string.settings_save_cloud_load_progress_ok).equals(toastText()));
        // Gold is compared as a floating value with zero tolerance.
        assertEquals(1234, state.getGold(), 0);

        // A second load within ten minutes is refused.
        clickPreference("GAME_LOAD");
        // The refusal is there right after the tap, with no wait needed.
        assertEquals(settings.getString(R.string.settings_save_cloud_timer), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aCloudLoadThatTheServerRefusesKeepsTheLocalGame() throws Exception {
        saveToCloudAndAskToLoad();
        // Bytes of the local save before the load, kept to show that the failed load leaves the
        // file untouched.
        byte[] local = Files.readAllBytes(new File(settings.getFilesDir(), "savegame").toPath());
        // The cloud save is gone by the time the player confirms.
        server.saves.clear();
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> settings.getString(R.string.settings_save_cloud_load_progress_fail).equals(toastText()));
        // The same bytes and the same 1234 gold show that the refused load changed neither the
        // file nor the state.
        assertArrayEquals(local, Files.readAllBytes(new File(settings.getFilesDir(), "savegame").toPath()));
        assertEquals(1234, state.getGold(), 0);
    }

    @Test
    public void cloudLoadWithoutACloudSaveSaysSo() throws Exception {
        // The freshly started server holds no saves, so the load reports an empty cloud.
        signIn();
        clickPreference("GAME_LOAD");
        waitFor(() -> settings.getString(R.string.settings_save_cloud_load_empty).equals(toastText()));
    }

    /** Picks the language at that row of the language list, which restarts the game at the splash. */
    private void chooseLanguage(int row) {
        clickPreference("LANGUAGE");
        // Clicking a row of the language list picks that language; the screen then starts
        // SplashActivity and finishes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // A new activity is built because the old one is finishing; prefs still reads the same
        // default preferences.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings = controller.get();
    }

    @Test
    public void choosingALanguageRestartsTheGameInThatLanguage() {
        // In the language list, row 2 is German and row 0 English; after the rebuild the titles
        // come out in the chosen language.
        chooseLanguage(2);
        assertEquals("de", prefs.getString("LANGUAGE", null));
        assertEquals("Sprache: Deutsch", pref("LANGUAGE").getTitle().toString());
        assertEquals("Statistik", pref("STATISTICS").getTitle().toString());
        chooseLanguage(0);
        assertEquals("Language: English", pref("LANGUAGE").getTitle().toString());
        assertEquals("Statistics", pref("STATISTICS").getTitle().toString());
    }

    @Test
    public void theSettingsComeBackAfterTheProcessWasKilled() throws Exception {
        Bundle saved = new Bundle();
        // Saves the state and tears the activity down fully, as when the system kills the process.
        controller.saveInstanceState(saved).pause().stop().destroy();
        // A new process starts with the static fields empty.
        Field fragment = SettingsActivity.class.getDeclaredField("settingsFragment");
        fragment.setAccessible(true);
        fragment.set(null, null);
        // setup(saved) restores from the bundle, which must bring the fragment and its preferences
        // back.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup(saved);
        settings = controller.get();
        assertEquals("Language: English", pref("LANGUAGE").getTitle().toString());
    }

    @Test
    public void statisticsDialogShowsTheStats() {
        GameStats stats = GameStats.getInstance();
        stats.setGamesPlayed(321);
        // 3,723,000 ms is 3723 s, that is 1 h 2 min 3 s, shown as 1:02:03.
        stats.setPlayTimeMillis(3723000L);
        stats.addOpened(7);
        stats.addForged(4);
        stats.setDisenchantedCount(2);
        stats.setChestsByTap(9);
        clickPreference("STATISTICS");

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The games-played count appears in the total-taps field.
        assertEquals("321", ((TextView) dialog.findViewById(R.id.dialog_statistics_totaltaps)).getText().toString());
        assertEquals("1:02:03", ((TextView) dialog.findViewById(R.id.dialog_statistics_timetapping)).getText().toString());
        assertEquals("7", ((TextView) dialog.findViewById(R.id.dialog_statistics_openedchests)).getText().toString());
        assertEquals("4", ((TextView) dialog.findViewById(R.id.dialog_statistics_forgedshards)).getText().toString());
        assertEquals("2", ((TextView) dialog.findViewById(R.id.dialog_statistics_disenchantedshards)).getText().toString());
        assertEquals("9", ((TextView) dialog.findViewById(R.id.dialog_statistics_totalchestsearnedbytap)).getText().toString());
    }

    @Test
    public void clearDeletesTheSaveAndStartsOver() throws Exception {
        state.setGold(500);
        state.setPlayerName("Hero");
        // An empty savegame file is enough to check that CLEAR deletes it.
        new FileOutputStream(new File(settings.getFilesDir(), "savegame")).close();
        clickPreference("CLEAR");
        click(DialogInterface.BUTTON_POSITIVE);

        assertFalse(new File(settings.getFilesDir(), "savegame").exists());
        assertEquals(0, state.getGold(), 0);
        assertEquals("", state.getPlayerName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void sharingGivesTheRewardOnce() {
        // One app is registered for plain-text ACTION_SEND, so the share chooser lists exactly one
        // row.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "org.chat.app";
        chat.activityInfo.name = "org.chat.app.Share";
        chat.nonLocalizedLabel = "Chat";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);

        clickPreference("SHARE");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping row 0 picks that app; the started intent is aimed at its package and carries the
        // share text.
        Intent sent = shadowOf(settings).getNextStartedActivity();
        assertEquals("org.chat.app", sent.getPackage());
        assertEquals(settings.getString(R.string.settings_other_share_text), sent.getStringExtra(Intent.EXTRA_TEXT));
        // Confirming the reward dialog grants 5 gems and 5 tokens and changes the entry's summary.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(5, state.getGems());
        assertEquals(5, state.getTokens());
        assertEquals(settings.getString(R.string.settings_other_share_desc), pref("SHARE").getSummary().toString());

        // A second share gives nothing more.
        clickPreference("SHARE");
        // The chooser is kept to show that no reward dialog follows it this time.
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((AlertDialog) chooser).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The share still goes out; only the reward is withheld.
        assertNotNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(chooser, ShadowDialog.getLatestDialog());
        assertEquals(5, state.getGems());
    }
}
