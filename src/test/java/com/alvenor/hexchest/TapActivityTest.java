/*
 * Exercises the main tap screen under Robolectric with the game's package instrumented, so the
 * game's time is the looper clock that tests move on with idle. setUp writes preferences that keep
 * the tutorial, sound, changelog and feedback prompt away, pauses the choreographer, and resets
 * the GameState singleton and the static ad and version fields; single tests turn one of these
 * back on. start builds a screen, records it for tearDown to pause, and waits for the sampler's
 * first tick. Dialogs are found through ShadowDialog and clicked with press, which idles a frame
 * so the click is handled.
 */
package com.alvenor.hexchest;

import static com.alvenor.hexchest.ProfileActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.alvenor.hexchest.audio.AdBannerHelper;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.ProgressStore;
import com.alvenor.hexchest.data2.SaveGameTest;
import com.alvenor.hexchest.tasks.Upgrade;
import com.canhub.cropper.GameHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

// Instrumented, so that the game's System.currentTimeMillis() reads the looper's clock
// (SystemClock.uptimeMillis()), which the tests move on.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.alvenor.hexchest")
public class TapActivityTest {
    /**
     * Every screen built by start, so that tearDown can pause each one and stop its sampler, even
     * after a failed assertion.
     */
    private final List<ActivityController<TapActivity>> started = new ArrayList<>();
    private SharedPreferences prefs;
    /**
     * Reset in setUp, because the singleton is static and outlives a single test.
     */
    private GameState state;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("PREF_SHOW_TUTORIAL_TAP", false).putBoolean("ENABLE_SOUND", false).putInt("APP_CHANGELOG_VERSION", 1).putInt("feedback_status", -1).commit();
        // Frames run only when the clock is moved on, so they do not move it themselves.
        ShadowChoreographer.setPaused(true);
        state = GameState.getInstance();
        state.reset();
        // Statics keep their values across tests in one JVM, so each is set to a known value:
        // version 0 keeps the update prompt away, and an interval of 100 keeps interstitials away
        // in ordinary tests.
        GameApplication.appVersion = 0;
        AdBannerHelper.promoEnabled = false;
        AdBannerHelper.interstitialInterval = 100;
        AdBannerHelper.interstitialCounter = 0;
    }

    @After
    public void tearDown() throws Exception {
        // Paused screens stop the per-second sampler.
        for (ActivityController<TapActivity> controller : started) controller.pause();
        SaveGameTest.stopSampler();
    }

    private ActivityController<TapActivity> start(Intent intent) throws InterruptedException {
        ActivityController<TapActivity> controller = Robolectric.buildActivity(TapActivity.class, intent).setup();
        started.add(controller);
        // The sampler's first tick claims the upgrades, which sets the drop chances.
        SaveGameTest.awaitSampler();
        // One frame, so that dialogs shown during startup are laid out and can be clicked.
        idle(FRAME);
        return controller;
    }

    /** One frame: the dialogs' windows are laid out in it, after which their clicks are handled. */
    private static final long FRAME = 20;

    private static void idle(long millis) {
        // Moves the looper clock and runs everything that falls due; because the game reads this
        // clock, this is also how game time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void tapChest(TapActivity tap) {
        // A lone ACTION_UP is dispatched as one tap; the event is recycled because obtain takes it
        // from a pool.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0);
        tap.mChestTap.dispatchTouchEvent(up);
        up.recycle();
    }

    private static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once when the latest dialog is not a showing AlertDialog, rather than with a
        // cast error later.
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // One frame after the click lets posted handlers and any following dialog run before the
        // caller looks.
        idle(FRAME);
    }

    /** Moves the clock on to a moment at which the tap's roll seeded with offset hits. */
    private static void moveClockToHit(int offset, double chance) {
        // The game's System.currentTimeMillis() is the looper's clock, SystemClock.uptimeMillis().
        long now = SystemClock.uptimeMillis();
        long t = now;
        while (new Random(t + offset).nextDouble() < 1 - chance) t++;
        idle(t - now);
        // Confirms that idle moved the clock by exactly t - now, so the tap's roll is seeded with
        // t; the paused choreographer keeps frames from moving it further.
        assertEquals(t, SystemClock.uptimeMillis());
    }

    @Test
    public void tapPaysGoldPerTapRollsTheFourDropsAndCountsTheTap() throws Exception {
        TapActivity tap = start(null).get();
        // Blue and orange essence drop on every tap; the chest and the key rolls are seeded with
        // the time, which is moved on to a moment at which they hit.
        state.updatePriceStepA(1);
        state.updatePriceStepB(1);
        String counter = tap.getString(R.string.achievement_rookie_tapper);
        // Counted from the current value, because setUp does not reset the progress store.
        int taps = ProgressStore.getInstance().getCount(counter);

        moveClockToHit(789, state.getPriceStepD());
        tapChest(tap);
        // From the reset state, one tap adds 1 gold; the tolerance covers double arithmetic.
        assertEquals(1, state.getGold(), 1e-9);
        assertEquals(1, state.getCoins());
        assertEquals(1, state.getEnergy());
        assertEquals(1, state.getGems());
        assertEquals(taps + 1, ProgressStore.getInstance().getCount(counter));
        assertEquals("1", tap.mInfoChests.getText().toString());

        moveClockToHit(987, state.getPriceStepC());
        tapChest(tap);
        assertEquals(1, state.getTokens());
        // The second tap pays another 1 gold and hits the second roll, while the first hit's
        // results stay in place.
        assertEquals(2, state.getGold(), 1e-9);
        assertEquals(taps + 2, ProgressStore.getInstance().getCount(counter));
    }

    @Test
    public void continuousTappingRaisesTheMultiplierAndShowsTheBonusOverlay() throws Exception {
        TapActivity tap = start(null).get();
        // 32 taps half a second apart give 16 s of steady tapping in game time, which lifts the
        // multiplier above 1.
        for (int i = 0; i < 32; i++) {
            tapChest(tap);
            idle(500);
        }
        int multiplier = state.getMultiplier();
        assertTrue(multiplier > 1);
        assertEquals(View.VISIBLE, tap.mBonusGoldOverlay.getVisibility());
        assertEquals(tap.getString(R.string.tap_bonus_multiplier, multiplier), tap.mBonusGoldMulti.getText().toString());
        double gold = state.getGold();
        tapChest(tap);
        // The next tap pays gold per tap times the multiplier read just before it; for example, 1
        // x 3 adds 3.
        assertEquals(gold + state.getGoldPerTap() * multiplier, state.getGold(), 1e-9);
    }

    @Test
    public void buyingAnUpgradeSpendsGoldAndThePassiveGoldComesEverySecond() throws Exception {
        TapActivity tap = start(null).get();
        Upgrade passive = state.findUpgrade("upgrade_gold_passive");
        int row = state.getUpgrades().indexOf(passive);
        // 1000 gold to pay for the first level of the passive upgrade.
        state.addGold(1000);
        // Truncated, because the purchase is expected to charge the price with its fraction
        // dropped; a price of 12.7 counts as 12.
        double price = (int) GameHelper.upgradePrice(passive);

        // The row must be scrolled into view and laid out in a frame before the RecyclerView has a
        // view holder for it.
        tap.mUpgradeList.scrollToPosition(row);
        idle(FRAME);
        tap.mUpgradeList.findViewHolderForAdapterPosition(row).itemView.performClick();
        assertEquals(1, passive.getLevel());
        assertEquals(1000 - price, state.getGold(), 1e-9);

        // The sampler pays progress x multiplier every second.
        Thread.sleep(2500);
        assertTrue(state.getGold() >= 1000 - price + passive.getEffectPerLevel());
    }

    @Test
    public void returningAfterAnHourOffersTheOfflineGold() throws Exception {
        ActivityController<TapActivity> controller = start(null);
        // Level 2 of the passive upgrade makes the offline income above zero.
        state.findUpgrade("upgrade_gold_passive").setLevel(2);
        controller.pause();
        // An hour of looper time passes while the screen is paused, which the game reads as an
        // hour away.
        idle(3600_000);
        controller.resume();
        // Computed by the same helper from the same 3,600,000 ms, so the expected amount matches
        // what the dialog pays.
        double offline = GameHelper.offlineGold(3600_000);
        assertTrue(offline > 0);
        AlertDialog dialog = latestAlert();
        // The passive gold of the sampler's ticks would come on top of the offline gold.
        SaveGameTest.stopSampler();
        double gold = state.getGold();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(gold + offline, state.getGold(), 1e-6);
    }

    @Test
    public void promoOverlayOffersARewardedAdAndPaysItsReward() throws Exception {
        AdBannerHelper.promoEnabled = true;
        AdBannerHelper.promoIntervalMinutes = 1;
        // An offer of 2 chests and 2 keys is pending, and the last promo was half a minute ago.
        prefs.edit().putLong("PREF_PROMO_LAST_TIME", SystemClock.uptimeMillis() - 30_000).putInt("PREF_PROMO_REWARD_CURRENCY", 3).putInt("PREF_PROMO_REWARD_AMOUNT", 2).commit();
        TapActivity tap = start(null).get();
        // Half a minute since the last promo is under the one-minute interval, so the overlay
        // starts hidden.
        assertEquals(View.GONE, tap.mOverlayPromo.getVisibility());
        // The next tick after the interval's full minute shows it.
        idle(30_000);
        // waitFor repeats the check until the overlay is visible.
        waitFor(() -> tap.mOverlayPromo.getVisibility() == View.VISIBLE);

        tap.mOverlayPromo.performClick();
        // The first alert offers the ad, and OK starts it.
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        // The spinner's window, the ad's load and its show take some frames, and the sampler's
        // refreshes can add frames.
        idle(50 * FRAME);
        AlertDialog success = latestAlert();
        assertEquals(View.GONE, tap.mOverlayPromo.getVisibility());
        // The pending offer is marked -1 as soon as the ad ends, before OK pays the reward.
        assertEquals(-1, prefs.getInt("PREF_PROMO_REWARD_CURRENCY", 0));
        // Back would close the dialog before its OK pays the reward.
        success.onBackPressed();
        idle(FRAME);
        assertTrue(success.isShowing());
        press(success, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, state.getGems());
        assertEquals(2, state.getTokens());
        // The ad's 35 s timeout ends with the reward.
        idle(36_000);
        // No toast once the timeout passes after a paid reward.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void interstitialShowsAfterTheResumeCountIsPassed() throws Exception {
        AdBannerHelper.interstitialInterval = 2;
        ActivityController<TapActivity> controller = start(null);
        // With an interval of 2, the first pause and resume leave the counter short and no
        // progress dialog shows.
        controller.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        controller.pause().resume();
        // The second resume reaches the count, resets the counter to 0 and shows a progress
        // dialog, which closes within one frame.
        assertEquals(0, AdBannerHelper.interstitialCounter);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        idle(FRAME);
        assertFalse(progress.isShowing());
    }

    @Test
    public void newerAppVersionAsksToUpdateAndLeaves() throws Exception {
        // A version above the reset 0 makes the screen ask for the update; OK opens the download
        // link and finishes the screen.
        GameApplication.appVersion = 2;
        TapActivity tap = start(null).get();
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        Intent download = shadowOf(tap).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://download.example/app.apk", download.getDataString());
        assertTrue(tap.isFinishing());
    }

    @Test
    public void giftFromANotificationIsPaidOnOk() throws Exception {
        // The gift flag plus one extra per currency; the gold extra is a double, the others are
        // ints.
        Intent gift = new Intent(RuntimeEnvironment.getApplication(), TapActivity.class)
                .putExtra("com.alvenor.hexchest.gift", true)
                .putExtra("com.alvenor.hexchest.gift_gold", 500d)
                .putExtra("com.alvenor.hexchest.gift_chests", 2)
                .putExtra("com.alvenor.hexchest.gift_keys", 3)
                .putExtra("com.alvenor.hexchest.gift_essence_blue", 4)
                .putExtra("com.alvenor.hexchest.gift_essence_orange", 5);
        start(gift);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        // Each extra lands in its own currency, and since the state was reset, each total equals
        // the gifted amount.
        assertEquals(500, state.getGold(), 1e-9);
        assertEquals(2, state.getGems());
        assertEquals(3, state.getTokens());
        assertEquals(4, state.getCoins());
        assertEquals(5, state.getEnergy());
    }

    @Test
    public void changelogShowsOncePerVersion() throws Exception {
        // 0 is below the current changelog version, so the changelog shows; OK stores 1.
        prefs.edit().putInt("APP_CHANGELOG_VERSION", 0).commit();
        start(null);
        AlertDialog changelog = latestAlert();
        assertNotNull(changelog.getButton(DialogInterface.BUTTON_NEUTRAL));
        press(changelog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, prefs.getInt("APP_CHANGELOG_VERSION", 0));
        start(null);
        // If the second start makes no dialog, the latest is the closed changelog, so this passes
        // either when no dialog is made or when a new one is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void feedbackPromptLeadsAHappyPlayerToTheRating() throws Exception {
        // Status 2 brings the feedback prompt up at start; two OKs lead to the store page, and -1
        // then marks the prompt as done.
        prefs.edit().putInt("feedback_status", 2).commit();
        TapActivity tap = start(null).get();
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.alvenor.hexchest", shadowOf(tap).getNextStartedActivity().getDataString());
        assertEquals(-1, prefs.getInt("feedback_status", 0));
    }

    @Test
    public void rateOnADeviceWithoutAStoreAppEndsThePrompt() throws Exception {
        prefs.edit().putInt("feedback_status", 2).commit();
        start(null);
        // Starting an intent that no activity handles now fails, as on a device without a store
        // app; the prompt must still end with -1.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(-1, prefs.getInt("feedback_status", 0));
    }
}
