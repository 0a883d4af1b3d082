/*
 * Robolectric tests for the profile screen. One test checks what the screen shows for a prepared
 * game state. The others drive the name dialog against a local game server and check where each
 * outcome leads. Each test starts the server, resets the shared GameState and marks the save as
 * loaded, and teardown undoes both. Name requests are answered off the main thread, so the tests
 * poll with waitFor, which idles the main looper between checks. SettingsActivityTest reuses
 * waitFor, click and message.
 */
package com.alvenor.hexchest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.item.Badge;
import com.alvenor.hexchest.data.item.Label;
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
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private GameServer server;
    private GameState state;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        // Reset before each test because the last test points it at a throwaway local socket,
        // which must not carry over into later tests.
        GameApplication.profileUrl = null;
        // The game counts as loaded, so starting a screen keeps the state set up here.
        GameDataIO.saveLoaded = true;
        state = GameState.getInstance();
        // GameState is one shared instance, so it is reset here before any screen reads it.
        state.reset();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        GameDataIO.saveLoaded = false;
        SaveGameTest.stopSampler();
    }

    /**
     * Polls up to 400 times, idling the main looper and sleeping 25 ms each round, so it gives up
     * after about 10 seconds. The final assert fails the test if the condition never held. Idling
     * lets results posted from background work reach the UI between checks.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Throws ClassCastException if the most recent dialog is not an androidx AlertDialog.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the dialog's standard message view; a dialog without one makes this throw
     * NullPointerException.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Depth-first search of the view tree that returns the first EditText in child order, or null
     * if there is none.
     */
    private static EditText findInput(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findInput(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks a button of the latest dialog; the dialog hands the click on through the main looper. */
    static void click(int button) {
        latestDialog().getButton(button).performClick();
        // Without this idle, the handler would still be queued when the caller checks the next
        // dialog or the state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a name into the showing name dialog and confirms it. */
    private static void enterName(String name) {
        // Throws NullPointerException if the latest dialog holds no EditText.
        findInput(latestDialog().getWindow().getDecorView()).setText(name);
        click(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void profileShowsRankIconAndCollectionPercents() {
        Application app = RuntimeEnvironment.getApplication();
        state.setPlayerName("Tester");
        state.setLevel(1);
        // All 4 champions and all 3 wards of the 19 collection items: 36 %, rank 3 (from 20 %).
        for (Label champion : GameDataIO.loadChampions(app)) state.addChampion(champion);
        for (Badge ward : GameDataIO.loadWards(app)) state.addWard(ward);

        // 7 of 19 items is 36.8 %, shown as 36, so the percent is cut rather than rounded; the
        // next rank, 4, starts at 40 %.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();

        assertEquals("Tester", profile.textPlayerName.getText().toString());
        assertEquals("100%", profile.textChampionsPercent.getText().toString());
        assertEquals("0%", profile.textSkinsPercent.getText().toString());
        assertEquals("100%", profile.textWardsPercent.getText().toString());
        assertEquals("0%", profile.textIconsPercent.getText().toString());
        assertEquals(profile.getString(R.string.profile_ranking_rank_3), profile.textCurrentRanking.getText().toString());
        assertEquals(profile.getString(R.string.profile_ranking_percent, 36), profile.textCurrentRankingPercent.getText().toString());
        assertEquals(profile.getString(R.string.profile_ranking_rank_4), profile.textNextRanking.getText().toString());
        assertEquals(profile.getString(R.string.profile_ranking_next_percent, 40), profile.textNextRankingPercent.getText().toString());
        assertEquals(View.VISIBLE, profile.viewDividerMid.getVisibility());
        // The player's icon, cut to a circle on a 120 px bitmap.
        assertEquals(120, ((BitmapDrawable) profile.imagePlayerIcon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aNewValidNameIsRegisteredAtTheProfileServer() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // No name yet: the screen asks for one.
        enterName("Hero42");

        // The name is set only after the server answers, so the test waits for the state rather
        // than checking at once.
        waitFor(() -> "Hero42".equals(state.getPlayerName()));
        assertEquals("Hero42", profile.textPlayerName.getText().toString());
        // The server keeps profiles by device id; the stored name shows that the request reached
        // it.
        assertEquals("Hero42", server.profiles.get(state.getDeviceId()).get("name"));
    }

    @Test
    public void takenInvalidAndOfflineNamesLeadWhereTheResultSays() throws Exception {
        // Another device already holds "Hero", and entering "hero" is reported as in use, so the
        // taken-name check ignores case.
        server.profiles.put("another-player", new HashMap<>());
        server.profiles.get("another-player").put("name", "Hero");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Each step keeps the dialog that was showing, because an outcome is known only once a
        // different dialog becomes the latest.
        Dialog nameDialog = latestDialog();

        enterName("hero");
        waitFor(() -> latestDialog() != nameDialog);
        assertEquals(profile.getString(R.string.profile_name_set_inuse), message(latestDialog()));

        // OK asks again; an empty name is refused as invalid.
        click(DialogInterface.BUTTON_POSITIVE);
        Dialog again = latestDialog();
        enterName("");
        waitFor(() -> latestDialog() != again);
        assertEquals(profile.getString(R.string.profile_name_set_invalid), message(latestDialog()));
        assertEquals("", state.getPlayerName());

        // Without the server the name can't be set, and OK leaves the screen.
        click(DialogInterface.BUTTON_POSITIVE);
        Dialog third = latestDialog();
        // With the server stopped before confirming, the request can't connect.
        server.stop();
        enterName("Nobody");
        waitFor(() -> latestDialog() != third);
        assertEquals(profile.getString(R.string.profile_name_set_offline), message(latestDialog()));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(profile.isFinishing());
        assertEquals("", state.getPlayerName());
    }

    @Test
    public void aConnectionLostInTheMiddleOfARefusalCountsAsOffline() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Dialog nameDialog = latestDialog();
        // Port 0 picks a free loopback port, and a backlog of 1 covers the single connection the
        // screen makes.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            GameApplication.profileUrl = "http://127.0.0.1:" + listener.getLocalPort() + "/profile";
            // This starts the request that the accept() call below waits for.
            enterName("Hero");
            // The refusal's body is cut off at its start; reading it fails with no message.
            try (Socket connection = listener.accept()) {
                // Only the status line and headers of a chunked 500 reply are sent. shutdownOutput
                // then ends the stream before the first chunk size, so reading the body hits end
                // of stream.
                connection.getOutputStream().write("HTTP/1.1 500 Error\r\nTransfer-Encoding: chunked\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                connection.shutdownOutput();
                // Waiting inside the block keeps the connection open until the screen has reacted
                // to the cut-off reply.
                waitFor(() -> latestDialog() != nameDialog);
            }
        }
        assertEquals(profile.getString(R.string.profile_name_set_offline), message(latestDialog()));
    }
}
