/*
 * Drives the game-services sign-in and achievement flow through Robolectric, with each task's
 * completion listeners run by idling the main looper. The first test fails a silent sign-in, signs
 * in through the sign-in activity, and repeats the silent sign-in so that `SignInCompleteListener`
 * fills `GameApplication.player`. It then unlocks an achievement in the local `ProgressStore` and
 * runs `AchievementsLoadRunnable`, after which the loaded achievement buffer must show it
 * unlocked. The second test feeds a failed current-player request to four player listeners and
 * checks that the static player field stays null. Both tests share the static fields of
 * `GameApplication`.
 */
package com.alvenor.hexchest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvenor.hexchest.data.ProgressStore;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/** Sign-in, the player and the achievements sync, through the game's own listeners and the game-services stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    @Test
    public void signInLoadsThePlayerAndTheSyncUnlocksLocalAchievements() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).create().get();
        GoogleSignInClient client = GameApplication.getSignInClient(settings);
        AtomicInteger succeeded = new AtomicInteger();
        AtomicInteger failed = new AtomicInteger();

        // Nobody is signed in yet, so the silent sign-in fails.
        client.silentSignIn().addOnCompleteListener(new SignInCompleteListener(settings, succeeded::incrementAndGet, failed::incrementAndGet));
        // Task listeners are posted to the main looper, so they only run here; the counter is read
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failed.get());

        // The sign-in screen signs this device in; afterwards the silent sign-in gives the account and its player.
        GoogleSignInActivity screen = Robolectric.buildActivity(GoogleSignInActivity.class, client.getSignInIntent()).create().get();
        // Creating the sign-in activity with the client's own intent completes the sign-in, and
        // its result must parse as a success for the next silent sign-in to return an account.
        assertTrue(Auth.GoogleSignInApi.getSignInResultFromIntent(shadowOf(screen).getResultIntent()).isSuccess());
        client.silentSignIn().addOnCompleteListener(new SignInCompleteListener(settings, succeeded::incrementAndGet, failed::incrementAndGet));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, succeeded.get());
        // The success path of the listener set the static player, whose id must match the id of
        // the account now signed in.
        assertEquals(GoogleSignIn.getLastSignedInAccount(settings).getId(), GameApplication.player.getPlayerId());

        // An achievement earned on this device reaches the game services on the first sync.
        String smooth = settings.getString(R.string.achievement_smooth);
        // The unlock is recorded on the device first, so only the sync below can carry it to the
        // game services.
        ProgressStore.getInstance().unlock(smooth, true);
        // `run` is called on the test thread, and the looper is idled right after so that whatever
        // it posted completes before the load.
        new AchievementsLoadRunnable(settings).run();
        shadowOf(Looper.getMainLooper()).idle();
        // `getResult` is read straight away, which needs the load task to be complete already
        // after the idle.
        AnnotatedData<AchievementBuffer> loaded = Games.getAchievementsClient(settings, GameApplication.signedInAccount).load(true).getResult();
        AchievementBuffer buffer = loaded.get();
        boolean unlocked = false;
        for (int i = 0; i < buffer.getCount(); i++) {
            Achievement achievement = buffer.get(i);
            // `|=` collects over every entry, so the check passes when any entry matches both the
            // id and the unlocked state, whatever the buffer's order.
            unlocked |= achievement.getAchievementId().equals(smooth) && achievement.getState() == Achievement.STATE_UNLOCKED;
        }
        assertTrue(unlocked);
    }

    @Test
    public void aFailedPlayerRequestLeavesThePlayerUnset() {
        // Cleared because the first test may leave a player in this static field.
        GameApplication.player = null;
        // Without an account the stand-in's player request fails.
        for (OnCompleteListener listener : new OnCompleteListener[] {PlayerInfoListener.INSTANCE, PlayerLoadListener.INSTANCE,
                SplashPlayerInfoListener.INSTANCE, SplashPlayerLoadListener.INSTANCE}) {
            // Each listener gets a fresh failed request of its own, and the idle runs it before
            // the next one is attached.
            Games.getPlayersClient(RuntimeEnvironment.getApplication(), null).getCurrentPlayer().addOnCompleteListener(listener);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(GameApplication.player);
    }
}
