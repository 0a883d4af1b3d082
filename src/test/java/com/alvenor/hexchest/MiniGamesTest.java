/*
 * Exercises the three mini-game screens and their list under Robolectric. `start` builds a screen,
 * records its controller for `tearDown` to pause, and re-reads the `GameState` and `GameStats`
 * singletons, since loading the save may replace them. The game logic runs on threads that sleep
 * in wall-clock time, so `waitFor` alternates real sleeps with idling the Robolectric main looper
 * until a condition holds or 15 seconds pass. The bomb helpers `startRound`, `defuse` and
 * `explode` build rounds by reading tile values from `BombAdapter`, and `watch` records the order
 * in which the cards light up. `setUp` turns off tutorials and sound and raises the ad interval,
 * so each test starts from the same preferences.
 */
package com.alvenor.hexchest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvenor.hexchest.adapters.BombAdapter;
import com.alvenor.hexchest.audio.AdBannerHelper;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.GameStats;
import com.alvenor.hexchest.data.ProgressStore;
import com.alvenor.hexchest.data2.GameDataIO;
import com.alvenor.hexchest.data2.SaveGameTest;
import com.canhub.cropper.GameHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MiniGamesTest {
    /**
     * Every controller built by `start`, so that `tearDown` can pause each screen left open by a
     * test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Refreshed by each `start` call; the tests read their gold and statistics baselines from
     * these two fields.
     */
    private GameState state;
    private GameStats stats;

    @Before
    public void setUp() throws Exception {
        // ButterKnife's debounced clicks share one flag, switched back on by a main-looper post; a
        // test that ended right after such a click leaves it off, as Robolectric drops that post.
        Field debounce = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        // The field is static, so the receiver passed is null.
        debounce.setBoolean(null, true);
        // `commit` writes synchronously, so the screens created afterwards read these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("PREF_SHOW_TUTORIAL_MINIGAME_BOMB", false)
                .putBoolean("PREF_SHOW_TUTORIAL_MINIGAME_CARDS", false).putBoolean("ENABLE_SOUND", false).commit();
        // A high interval keeps interstitials out of every test except the one that lowers it.
        AdBannerHelper.adInterval = 1000;
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : started) controller.pause();
        SaveGameTest.stopSampler();
    }

    private <T extends BaseActivity> ActivityController<T> start(Class<T> screen) {
        // `setup` takes the activity through create, start and resume; the 50 ms idle then runs
        // what those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        started.add(controller);
        idle(50);
        // Loading the save on create may have replaced them.
        state = GameState.getInstance();
        // Both fields are read after the idle, so they point at the instances the screen now uses.
        stats = GameStats.getInstance();
        return controller;
    }

    private static void idle(long millis) {
        // `idleFor` advances only Robolectric's clock and runs the posts due within it; no real
        // time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The game threads sleep in real time; the main looper's clock is Robolectric's own. */
    private static long realTime() {
        return Instant.now().toEpochMilli();
    }

    /** Lets the game threads run, with the main thread handling what they post, until done. */
    private static void waitFor(BooleanSupplier done) {
        // The deadline is in real time; once it passes, `fail` throws and ends the test.
        long end = realTime() + 15000;
        while (!done.getAsBoolean()) {
            if (realTime() > end) fail("timed out");
            try {
                // Each pass gives the game threads 10 ms of real time, then runs 10 ms of looper
                // time so that what they posted is handled.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle(10);
        }
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void screensKeepTheLoadedCatalogsAndLoadAnEmptyOne() {
        GameApplication.icons = new ArrayList<>();
        start(MiniGamesActivity.class);
        assertFalse(GameApplication.icons.isEmpty());
        ArrayList<?> shop = GameApplication.shopTabs, icons = GameApplication.icons;
        start(MiniGamesActivity.class);
        assertSame(shop, GameApplication.shopTabs);
        assertSame(icons, GameApplication.icons);
    }

    @Test
    public void listRowsOpenTheirGames() {
        MiniGamesActivity list = start(MiniGamesActivity.class).get();
        RecyclerView rows = list.mMiniGameList;
        View cards = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(list.getString(R.string.minigames_game_cards), text(cards.findViewById(R.id.element_minigame_title)));
        cards.performClick();
        assertEquals(MiniGameCardsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        View bomb = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(list.getString(R.string.minigames_game_bomb), text(bomb.findViewById(R.id.element_minigame_title)));
        bomb.performClick();
        assertEquals(MiniGameBombActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        View shield = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(list.getString(R.string.minigames_game_shield), text(shield.findViewById(R.id.element_minigame_title)));
        shield.performClick();
        assertEquals(MiniGameShieldActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- bomb game

    private static View tile(MiniGameBombActivity bomb, int index) {
        // `findViewHolderForAdapterPosition` returns null for a tile that is not laid out, and
        // this call would then throw.
        return bomb.mBombPanel.findViewHolderForAdapterPosition(index).itemView;
    }

    private static int find(BombAdapter board, boolean armed) {
        for (int i = 0; i < board.getItemCount(); i++) {
            // With `armed` true this finds the first tile holding a positive value, that is a live
            // bomb; otherwise it finds the first tile at -1, the value the tests tap as empty. It
            // returns -1 when no tile matches.
            if (armed ? board.getValue(i) > 0 : board.getValue(i) == -1) return i;
        }
        return -1;
    }

    /** Starts a round with the play button, or after a round with a long press on the result. */
    private static void startRound(MiniGameBombActivity bomb) {
        waitFor(() -> {
            if (bomb.mPlayButton.getVisibility() == View.VISIBLE) bomb.mPlayButton.performClick();
            else bomb.mGameOver.performLongClick();
            // The click is retried on every poll until the game-over view is gone, because the
            // screen may not accept the first tap.
            return bomb.mGameOver.getVisibility() == View.GONE;
        });
    }

    /** Waits for a bomb and taps it down to zero, then waits until the game counted it. */
    private static void defuse(MiniGameBombActivity bomb, BombAdapter board) {
        waitFor(() -> find(board, true) >= 0);
        int armed = find(board, true);
        String before = text(bomb.mDefusedAmount);
        // Each tap lowers the bomb's value, so a bomb showing 5 takes 5 taps; the cap of 9 keeps
        // the loop finite, and the assertion below fails if it was not enough.
        for (int taps = 9; taps > 0 && board.getValue(armed) > 0; taps--) {
            tile(bomb, armed).performClick();
        }
        assertEquals("defused in time", 0, board.getValue(armed));
        // The count is updated after the tap, away from the test thread, so the test waits for the
        // label to change.
        waitFor(() -> !before.equals(text(bomb.mDefusedAmount)));
    }

    /** Taps an empty tile once the board is live: it explodes and the round ends. */
    private static void explode(MiniGameBombActivity bomb, BombAdapter board) {
        waitFor(() -> find(board, true) >= 0);
        // Tapping a tile at -1 while a bomb is live is what ends the round.
        tile(bomb, find(board, false)).performClick();
        waitFor(() -> bomb.mGameOver.getVisibility() == View.VISIBLE);
    }

    @Test
    public void bombDefusesPayGoldAndAnExplosionTakesBackTheLastOneAndTheResultIsSaved() throws Exception {
        ActivityController<MiniGameBombActivity> controller = start(MiniGameBombActivity.class);
        MiniGameBombActivity bomb = controller.get();
        BombAdapter board = (BombAdapter) bomb.mBombPanel.getAdapter();
        // Baselines are read after `start`, because the save loaded on create sets these values.
        double gold = state.getGold();
        double minigameGold = stats.getGoldByMinigames();

        startRound(bomb);
        defuse(bomb, board);
        defuse(bomb, board);
        assertEquals("2", text(bomb.mDefusedAmount));
        // The gold label sums the payouts of the first and the second defused bomb.
        assertEquals(GameHelper.formatGold(GameHelper.defuseGold(1) + GameHelper.defuseGold(2)), text(bomb.mGoldAmount));

        explode(bomb, board);
        // The explosion takes back the last defuse, so the count drops from 2 to 1 and the label
        // keeps only the first bomb's gold.
        assertEquals("1", text(bomb.mDefusedAmount));
        assertEquals(GameHelper.formatGold(GameHelper.defuseGold(1)), text(bomb.mGoldAmount));
        // The statistic is updated after the round ends, so the test waits for it; the comparison
        // is exact.
        waitFor(() -> stats.getGoldByMinigames() == minigameGold + GameHelper.defuseGold(1));
        assertEquals(gold + GameHelper.defuseGold(1), state.getGold(), 1e-9);

        // Leaving the screen writes the save, which gives the gold and the statistic back.
        File save = new File(bomb.getFilesDir(), "savegame");
        // Deleted first, so that `exists()` below proves this pause wrote the file.
        save.delete();
        SaveGameTest.pauseAndSave(controller);
        // Removed so that `tearDown` does not pause this controller a second time.
        started.remove(controller);
        assertTrue(save.exists());
        // Cleared so that the assertion after `applySave` shows this load set the flag.
        GameDataIO.saveLoaded = false;
        GameDataIO.applySave(bomb);
        assertTrue(GameDataIO.saveLoaded);
        assertEquals(gold + GameHelper.defuseGold(1), GameState.getInstance().getGold(), 1e-9);
        assertEquals(minigameGold + GameHelper.defuseGold(1), GameStats.getInstance().getGoldByMinigames(), 1e-9);
    }

    @Test
    public void twentyDefusedBombsGiveAKeyAnIconAndTheirAchievement() throws Exception {
        MiniGameBombActivity bomb = start(MiniGameBombActivity.class).get();
        BombAdapter board = (BombAdapter) bomb.mBombPanel.getAdapter();
        int keys = state.getTokens();
        double gold = state.getGold();
        String achievement = bomb.getString(R.string.achievement_everything_under_control);
        ProgressStore.getInstance().unlock(achievement, false);

        startRound(bomb);
        // A long round: 19 bombs were defused before the two below.
        Field defused = MiniGameBombActivity.class.getDeclaredField("defusedCount");
        defused.setAccessible(true);
        // Two defuses bring the private count to 21, and the explosion takes one back to 20; the
        // gold gained is then `defuseGold(20)`, the payout of the 21st defuse being taken back.
        defused.setInt(bomb, 19);
        defuse(bomb, board);
        defuse(bomb, board);
        explode(bomb, board);
        waitFor(() -> state.getGold() != gold);
        // The gold changing marks the end of the round; the extra idle lets the reward dialog and
        // the overlay appear.
        idle(100);

        assertEquals(gold + GameHelper.defuseGold(20), state.getGold(), 1e-9);
        assertEquals(keys + 1, state.getTokens());
        assertTrue(ProgressStore.getInstance().isFlagSet(achievement));
        // The count of 20 sets the first achievement but not this one.
        assertFalse(ProgressStore.getInstance().isFlagSet(bomb.getString(R.string.achievement_hexplosive_master)));
        Dialog reward = ShadowDialog.getLatestDialog();
        // The message is formatted with the 20 defused bombs and a reward of one key.
        assertEquals(bomb.getString(R.string.minigame_bomb_reward, 20, "x1 " + bomb.getString(R.string.common_currency_key)),
                text(reward.findViewById(android.R.id.message)));
        // One icon for passing 15: the overlay fades in with it, and it is added when confirmed.
        assertTrue(bomb.mChestOpenOverlay.getAnimation() != null);
        // The overlay has an animation attached and shows a name before its add button is tapped.
        assertFalse(text(bomb.mChestOpenOverlayName).isEmpty());
        int owned = state.getWorkers().size();
        bomb.mChestOpenOverlayAddLoot.performClick();
        idle(500);
        assertEquals(View.GONE, bomb.mChestOpenOverlay.getVisibility());
        // Confirming the overlay adds exactly one entry to the workers list.
        assertEquals(owned + 1, state.getWorkers().size());
    }

    @Test
    public void twoBombsRunningOutTogetherEndTheGameOnce() throws Exception {
        MiniGameBombActivity bomb = start(MiniGameBombActivity.class).get();
        BombAdapter board = (BombAdapter) bomb.mBombPanel.getAdapter();
        int keys = state.getTokens();
        startRound(bomb);
        Field defused = MiniGameBombActivity.class.getDeclaredField("defusedCount");
        defused.setAccessible(true);
        defused.setInt(bomb, 15);
        // Two empty tiles whose timers have run out get their bombs at the same moment.
        int first = find(board, false), second = first + 1;
        while (board.getValue(second) != -1) second++;
        // Five ticks are applied to each tile's timer before both get a bomb in the same step
        // below.
        for (int tick = 0; tick < 5; tick++) {
            board.tickTimer(first);
            board.tickTimer(second);
        }
        // Both bombs are placed one after the other on the test thread, with no idle in between.
        board.setValue(first, 5);
        board.setValue(second, 5);
        // A rise in the key count marks the end; the real sleep and the idle give a second ending
        // time to happen before exactly one key is checked.
        waitFor(() -> state.getTokens() != keys);
        Thread.sleep(300);
        idle(100);
        assertEquals(keys + 1, state.getTokens());
    }

    @Test
    public void everySecondBombGameShowsAnInterstitial() {
        // Lowered before the screen is built, so this screen counts games against an interval of
        // 2.
        AdBannerHelper.adInterval = 2;
        MiniGameBombActivity bomb = start(MiniGameBombActivity.class).get();
        BombAdapter board = (BombAdapter) bomb.mBombPanel.getAdapter();
        // `getShownDialogs` keeps every dialog shown so far, so `ads[game]` is the running total
        // of progress dialogs after that game.
        int[] ads = new int[5];
        startRound(bomb);
        for (int game = 0; game < ads.length; game++) {
            explode(bomb, board);
            // The next round starts only when the last one has ended.
            startRound(bomb);
            idle(100);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog) {
                    ads[game]++;
                    // Each progress dialog must already be dismissed when it is counted.
                    assertFalse(dialog.isShowing());
                }
            }
        }
        // Counts such as 0, 1, 1, 2, 2 pass, since the total after each game is one more than two
        // games earlier.
        for (int game = 2; game < ads.length; game++) assertEquals(ads[game - 2] + 1, ads[game]);
    }

    // ---- cards game

    /** Watches the cards light up, in order, until the player is asked to repeat them. */
    private static List<Integer> watch(MiniGameCardsActivity cards) {
        ImageView[] views = {cards.mCardRed, cards.mCardYellow, cards.mCardBlue};
        // Both arrays are indexed 0 red, 1 yellow, 2 blue, the same order `pick` uses.
        int[] lit = {R.drawable.ic_minigame_cards_red_highlight, R.drawable.ic_minigame_cards_yellow_highlight, R.drawable.ic_minigame_cards_blue_highlight};
        List<Integer> order = new ArrayList<>();
        int[] shown = {-1};
        String repeat = cards.getString(R.string.minigame_cards_repeat);
        waitFor(() -> {
            int now = -1;
            for (int i = 0; i < 3; i++) {
                // The drawable's source resource tells which card is lit; at most one is expected
                // at a time.
                if (shadowOf(views[i].getDrawable()).getCreatedFromResId() == lit[i]) now = i;
            }
            // A colour is recorded only when the lit card changes, and `shown` returns to -1 while
            // no card is lit, so one colour lit twice in a row counts twice only if a poll sees
            // the dark moment between.
            if (now != -1 && now != shown[0]) order.add(now);
            shown[0] = now;
            // Polling stops when the hint asks the player to repeat the sequence.
            return repeat.equals(text(cards.mPlayHint));
        });
        return order;
    }

    private static void pick(MiniGameCardsActivity cards, int color) {
        (color == 0 ? cards.mCardRed : color == 1 ? cards.mCardYellow : cards.mCardBlue).performClick();
        // `idle(0)` runs the posts already due without moving the clock.
        idle(0);
    }

    @Test
    public void cardsRoundWonPaysGoldOnWithdrawAndAWrongCardLosesTheRound() {
        MiniGameCardsActivity cards = start(MiniGameCardsActivity.class).get();
        double gold = state.getGold();
        double minigameGold = stats.getGoldByMinigames();
        // With gold below 80000 the floor of 80 applies, giving a prize of 120; at 200000 gold it
        // is 1.5 × 200 = 300.
        long prize = (long) (1.5 * Math.max(0.001 * gold, 80));

        cards.mPlayButton.performClick();
        idle(0);
        assertEquals(cards.getString(R.string.minigame_cards_round, 1), text(cards.mCurrentRound));
        List<Integer> order = watch(cards);
        // Round 1 shows three cards.
        assertEquals(3, order.size());
        for (int color : order) pick(cards, color);
        assertEquals(cards.getString(R.string.minigame_cards_win), text(cards.mResultText));
        assertEquals(GameHelper.formatGold(prize), text(cards.mAccumulatedGold));
        assertEquals(View.VISIBLE, cards.mWithdrawButton.getVisibility());
        // A won round only accumulates the prize; the player's gold stays unchanged until
        // withdrawal.
        assertEquals(gold, state.getGold(), 1e-9);

        cards.mWithdrawButton.performClick();
        idle(0);
        assertEquals(gold + prize, state.getGold(), 1e-9);
        assertEquals(minigameGold + prize, stats.getGoldByMinigames(), 1e-9);

        // A new game starts at round 1 again; the wrong card ends it with nothing won.
        cards.mPlayButton.performClick();
        // Round 1 again, after the withdrawal.
        idle(0);
        assertEquals(cards.getString(R.string.minigame_cards_round, 1), text(cards.mCurrentRound));
        order = watch(cards);
        // `(first + 1) % 3` always differs from the first card shown, for example 2 becomes 0.
        pick(cards, (order.get(0) + 1) % 3);
        assertEquals(cards.getString(R.string.minigame_cards_lose), text(cards.mResultText));
        assertEquals(cards.getString(R.string.minigame_cards_restart), text(cards.mPlayButton));
        assertEquals(View.GONE, cards.mWithdrawButton.getVisibility());
        // The loss leaves gold at the total that was already withdrawn.
        assertEquals(gold + prize, state.getGold(), 1e-9);
    }

    // ---- shield game
    @Test
    public void shieldIsRaisedForAboutASecondAndRechargesForTwo() {
        MiniGameShieldActivity shield = start(MiniGameShieldActivity.class).get();
        assertEquals(View.VISIBLE, shield.mButtonPlay.getVisibility());
        // Before a round starts, a tap on the shield button leaves the shield hidden.
        shield.mButtonShield.performClick();
        idle(0);
        assertEquals(View.INVISIBLE, shield.mShield.getVisibility());

        shield.mButtonPlay.performClick();
        idle(0);
        // The round starts at once: the play button goes and the blocked count shows.
        assertEquals(View.INVISIBLE, shield.mButtonPlay.getVisibility());
        assertEquals(View.VISIBLE, shield.mBlockedAttacks.getVisibility());
        shield.mButtonShield.performClick();
        // Read on the real clock, because the shield's timing runs in real time.
        long raised = realTime();
        assertEquals(View.VISIBLE, shield.mShield.getVisibility());
        assertEquals(View.INVISIBLE, shield.mButtonPlay.getVisibility());
        assertEquals(shield.getString(R.string.minigame_shield_blocked, 0), text(shield.mBlockedAttacks));
        idle(0);

        waitFor(() -> shield.mShield.getVisibility() == View.INVISIBLE);
        long up = realTime() - raised;
        assertTrue("up for " + up + " ms", up >= 650); // 7 or 8 ticks of 100 ms, by rounding
        // Taps do nothing until the 2 s timer from raising it has about run out.
        waitFor(() -> {
            // The button is tapped again on each poll; the first tap that raises the shield ends
            // the wait.
            shield.mButtonShield.performClick();
            idle(0);
            return shield.mShield.getVisibility() == View.VISIBLE;
        });
        long recharged = realTime() - raised;
        // The 1800 ms bound leaves a margin below the 2 second recharge timer.
        assertTrue("raised again after " + recharged + " ms", recharged >= 1800);
    }
}
