/*
 * Runs a timed bomb-defusing round on a four-column grid backed by BombAdapter. A play tap resets
 * the adapter and score labels, then starts a background loop that spawns numbered bombs into
 * empty slots, counts down their timers and credits gold for each slot the adapter reports as
 * defused. The round ends when a live bomb's timer reaches zero or a slot is marked exploded; that
 * pass then pays gold, tokens, gems and random icons into the global stores, records achievements
 * and may show an interstitial. The loop thread and the UI share the gameRunning, gameOver,
 * goldEarned and defusedCount fields, and every view change is posted with runOnUiThread. Leaving
 * the screen sets gameOver so the loop stops on its next pass.
 */
package com.alvenor.hexchest;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.canhub.cropper.GameHelper;
import com.alvenor.hexchest.adapters.BombAdapter;
import com.alvenor.hexchest.audio.AdBannerHelper;
import com.alvenor.hexchest.audio.SoundPlayer;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.GameStats;
import com.alvenor.hexchest.data.ProgressStore;
import com.alvenor.hexchest.data.item.IconInfo;

import java.util.ArrayList;
import java.util.Random;

/**
 * Bomb-defusing mini game that rewards gold, currencies and items.
 */

public class MiniGameBombActivity extends BaseActivity {

    /**
     * Created in onCreate and only used after that; it holds the slot values and timers that the
     * loop thread reads and changes every pass.
     */
    private BombAdapter bombAdapter;

    @BindView(R.id.toolbar_gold)
    TextView toolbarGold;

    @BindView(R.id.toolbar_action_left)
    ImageView actionLeft;

    @BindView(R.id.toolbar_action_right)
    ImageView actionRight;

    @BindView(R.id.minigame_bomb_play)
    Button mPlayButton;

    @BindView(R.id.minigame_bomb_result)
    TextView mGameOver;

    @BindView(R.id.minigame_bomb_defused_title)
    TextView mDefusedTitle;

    @BindView(R.id.minigame_bomb_defused_amount)
    TextView mDefusedAmount;

    @BindView(R.id.minigame_bomb_gold_title)
    TextView mGoldTitle;

    @BindView(R.id.minigame_bomb_gold_amount)
    TextView mGoldAmount;

    @BindView(R.id.minigame_bomb_panel)
    RecyclerView mBombPanel;

    @BindView(R.id.loot_overlay_layout)
    RelativeLayout mChestOpenOverlay;
    @BindView(R.id.loot_overlay_text_name)
    TextView mChestOpenOverlayName;
    @BindView(R.id.loot_overlay_text_rarity)
    TextView mChestOpenOverlayRarity;
    @BindView(R.id.loot_overlay_icon_background)
    ImageView mChestOpenOverlayIconBackground;
    @BindView(R.id.loot_overlay_icon_border)
    ImageView mChestOpenOverlayIconBorder;
    @BindView(R.id.loot_overlay_icon_border_rarity)
    ImageView mChestOpenOverlayIconBorderRarity;
    @BindView(R.id.loot_overlay_icon)
    ImageView mChestOpenOverlayIcon;
    @BindView(R.id.loot_overlay_icon_legacy)
    ImageView mChestOpenOverlayIconLegacy;
    @BindView(R.id.loot_overlay_button_addloot)
    Button mChestOpenOverlayAddLoot;

    /**
     * Stops a second loop thread from starting. It is set in onPlayClick before the thread starts
     * and cleared only when the thread's loop has exited, so a tap during that short window is
     * ignored.
     */
    private boolean gameRunning = false;
    /**
     * The loop's stop flag, checked at the top of each pass. The game-over branch sets it, and so
     * does leaving the screen, so the thread does not keep running after finish().
     */
    private boolean gameOver = false;
    /**
     * A double running total of this round's pay. It goes up by defuseGold for each defuse and is
     * added to GameState only once, at game over.
     */
    private double goldEarned = 0;
    private int defusedCount = 0;
    /**
     * Static, so the count of finished rounds carries across instances of this screen for as long
     * as the process lives. It is reset to 0 each time an interstitial is shown.
     */
    private static int playedGames = 0;

    /**
     * The play button stays hidden after a round ends, so a long press on the result text is the
     * way to start another round. It returns true to consume the long click.
     */
    @OnLongClick(R.id.minigame_bomb_result)
    boolean onGameOverClick() {
        onPlayClick();
        return true;
    }

    /**
     * Shows the help dialog with no button action. onCreate also calls it automatically on the
     * first visit.
     */
    @OnClick(R.id.toolbar_action_right)
    void rightActionClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.minigames_game_bomb);
        builder.setMessage(R.string.minigame_bomb_help);
        builder.setPositiveButton(R.string.tutorial_understood, null);
        builder.show();
    }

    /**
     * Sets gameOver before finish() so a running loop thread breaks out on its next pass instead
     * of going on to pay rewards after the screen is closed.
     */
    @OnClick(R.id.toolbar_action_left)
    void leftActionClick() {
        new SoundPlayer().play(this, R.raw.sfx_common_back);
        gameOver = true;
        this.finish();
        overridePendingTransition(R.anim.slide_left_next, R.anim.slide_left_prev);
    }

    /**
     * Animates the toolbar gold from GameState's previous value to its current one over one
     * second.
     */
    @Override
    public void refreshCurrencies() {
        // Posted to the UI thread, so refreshCurrencies() may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final GameState gameState = GameState.getInstance();

                ValueAnimator valueAnimator = new ValueAnimator();
                // With object values, ValueAnimator needs the custom evaluator set below. The
                // casts in the evaluator and the listener require both values to arrive as Double
                // objects, or they throw ClassCastException.
                valueAnimator.setObjectValues(gameState.getPreviousGold(), gameState.getGold());
                valueAnimator.setDuration(1000);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        toolbarGold.setText(GameHelper.formatGold((Double) animation.getAnimatedValue()));
                    }
                });
                valueAnimator.setEvaluator(new TypeEvaluator() {
                    @Override
                    public Object evaluate(float f, Object startValue, Object endValue) {
                        // Interpolates in a straight line. Example: from 100.0 to 200.0 at f =
                        // 0.25, it returns 100 + 0.25 × 100 = 125.0.
                        return (Double) startValue + f * ((Double) endValue - (Double) startValue);
                    }
                });

                valueAnimator.start();
            }
        });
    }

    /**
     * Goes through the same path as the toolbar back arrow, so gameOver is set there too.
     */
    @Override
    public void onBackPressed() {
        leftActionClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_minigame_bomb);
        // Views must be bound before refreshCurrencies runs, because its animator writes to
        // toolbarGold.
        ButterKnife.bind(this);

        refreshCurrencies();

        bombAdapter = new BombAdapter(this);
        // Four columns; BombAdapter.getItemCount decides how many slots there are, and the loop
        // iterates that many.
        mBombPanel.setLayoutManager(new GridLayoutManager(this, 4));
        mBombPanel.setAdapter(bombAdapter);

        // Set toolbar icon
        actionRight.setImageResource(R.drawable.ic_toolbar_help);

        // AdMob banner
        AdBannerHelper.loadBanner(findViewById(R.id.minigames_ad_banner));

        // Pop up tutorial dialog
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference defaults to true, so the help dialog opens on the first visit. The flag
        // is then stored as false, so later visits skip it.
        boolean showInfo = sharedPreferences.getBoolean("PREF_SHOW_TUTORIAL_MINIGAME_BOMB", true);
        if (showInfo) {
            rightActionClick();

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("PREF_SHOW_TUTORIAL_MINIGAME_BOMB", false);
            editor.apply();
        }
    }

    /**
     * Resets the round state and shows the score labels, then starts the loop thread. Each pass of
     * that thread spawns a bomb when due, scans every slot, then sleeps for `delay` milliseconds.
     */
    @OnClick(R.id.minigame_bomb_play)
    void onPlayClick() {
        if (gameRunning) {
            return;
        }

        // Set on the UI thread before the worker starts, so a quick second tap returns early
        // above.
        gameRunning = true;

        gameOver = false;

        goldEarned = 0;
        defusedCount = 0;

        // Clears the previous round's slots before the new loop reads them.
        bombAdapter.reset();

        mGameOver.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.GONE);

        mDefusedTitle.setVisibility(View.VISIBLE);
        mDefusedAmount.setText(String.valueOf(defusedCount));
        mDefusedAmount.setVisibility(View.VISIBLE);

        mGoldTitle.setVisibility(View.VISIBLE);
        mGoldAmount.setText(GameHelper.formatGold(goldEarned));
        mGoldAmount.setVisibility(View.VISIBLE);

        // The start sound plays on about half the rounds.
        if (new Random().nextBoolean()) new SoundPlayer().play(this, R.raw.sfx_minigame_bomb_start);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // tick cycles 0 to 9, one step per pass, so a cycle is 10 passes. At the starting
                // delay of 100 ms, that is 1000 ms. Bomb timers and the spawn counter move only on
                // the pass where tick is 0.
                int tick = 0;
                // Sleep time per pass in milliseconds. It steps down from 100 to 60 by the
                // every-fifth-defuse rule, then drops to 40 once more than 60 bombs are defused.
                int delay = 100;
                // Counts tick cycles until the next spawn. Starting at 0 spawns on the first pass.
                // After a spawn it is set to 2, and it falls by one per cycle, so the next spawn
                // comes about 20 passes later: 2000 ms at delay 100, or 800 ms at delay 40.
                int treshold = 0;

                // Lets the grid take taps only while a round runs; the game-over branch turns this
                // off again.
                bombAdapter.setClickable(true);

                while (true) {
                    if (gameOver) {
                        break;
                    } else {
                        if (treshold <= 0) {
                            boolean found = false;
                            int loops = 0;

                            while (!found) {
                                // At most getItemCount() random probes are made, each seeded with time
                                // plus attempt number. If none hits an empty slot, nothing spawns
                                // and `treshold` stays at or below 0, so the search repeats on the
                                // next pass.
                                final int slot = new Random(System.currentTimeMillis() + loops).nextInt(bombAdapter.getItemCount());
                                if (bombAdapter.getValue(slot) == -1) {
                                    found = true;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The new bomb gets a random value from 1 to 9.
                                            // Because the write is posted to the UI thread, the
                                            // loop may still read the slot as -1 until this
                                            // runnable has run.
                                            bombAdapter.setValue(slot, new Random(System.currentTimeMillis()).nextInt(9) + 1);
                                        }
                                    });

                                    treshold = 2;
                                    new SoundPlayer().play(MiniGameBombActivity.this,
                                            new Random(System.currentTimeMillis()).nextBoolean() ? R.raw.sfx_minigame_bomb_on_0 : R.raw.sfx_minigame_bomb_on_1);
                                }

                                loops++;
                                if (loops >= bombAdapter.getItemCount()) break;
                            }
                        }

                        // Slot values: -1 empty, 0 defused, -2 exploded
                        for (int i = 0; i < bombAdapter.getItemCount(); i++) {
                            // A slot at 0 counts as one defuse, and the posted runnable then
                            // clears it back to -1 so it can take a new bomb.
                            if (bombAdapter.getValue(i) == 0) {
                                defusedCount++;
                                // Each defuse pays GameHelper.defuseGold of the new running count, so later
                                // defuses can pay differently from early ones.
                                int goldEarnedOnThis = GameHelper.defuseGold(defusedCount);
                                goldEarned += goldEarnedOnThis;

                                final int s = i;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bombAdapter.setValue(s, -1);
                                        mDefusedAmount.setText(String.valueOf(defusedCount));
                                        mGoldAmount.setText(GameHelper.formatGold(goldEarned));
                                    }
                                });

                                // Every fifth defuse cuts delay by 10 ms while it is above 60: 100
                                // → 90 at 5, 80 at 10, 70 at 15 and 60 at 20. After that this
                                // branch no longer fires. It also plays a defuse sound about half
                                // the time.
                                if (defusedCount % 5 == 0 && delay > 60) {
                                    delay -= 10;
                                    if (new Random().nextBoolean()) new SoundPlayer().play(MiniGameBombActivity.this,
                                            new Random(System.currentTimeMillis()).nextBoolean() ? R.raw.sfx_minigame_bomb_defuse_0 : R.raw.sfx_minigame_bomb_defuse_1);
                                }

                                // Beyond 60 defuses the pass time is fixed at 40 ms, whatever the
                                // step-down above reached.
                                if (defusedCount > 60) {
                                    delay = 40;
                                }
                            } else if (bombAdapter.getValue(i) != -1) {
                                // A live bomb with time left is counted down only on tick-0
                                // passes, so once per 10 passes. The countdown runs on the UI
                                // thread, and the beep played depends on the timer value after the
                                // tick: 3, 2 or 1.
                                if (bombAdapter.getTimer(i) > 0 && bombAdapter.getValue(i) != -2) {
                                    if (tick == 0) {
                                        final int s = i;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                bombAdapter.tickTimer(s);
                                                switch (bombAdapter.getTimer(s)) {
                                                    case 3:
                                                        new SoundPlayer().play(MiniGameBombActivity.this, R.raw.sfx_minigame_bomb_beep_2);
                                                        break;
                                                    case 2:
                                                        new SoundPlayer().play(MiniGameBombActivity.this, R.raw.sfx_minigame_bomb_beep_1);
                                                        break;
                                                    case 1:
                                                        new SoundPlayer().play(MiniGameBombActivity.this, R.raw.sfx_minigame_bomb_beep_0);
                                                        break;
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // Reached when a non-empty, non-defused slot either has a
                                    // timer at or below 0 or is already marked exploded. This pass
                                    // turns that slot into the round's end.
                                    gameOver = true;
                                    bombAdapter.setClickable(false);

                                    // For an exploded slot, the last defuse is taken back.
                                    // Example: with 10 defuses, the pay for the 10th is subtracted
                                    // and the count shown drops to 9. The rewards below use this
                                    // reduced count.
                                    if (bombAdapter.getValue(i) == -2) {
                                        if (defusedCount > 0) {
                                            goldEarned -= GameHelper.defuseGold(defusedCount);
                                            defusedCount--;
                                        }
                                    }

                                    new SoundPlayer().play(MiniGameBombActivity.this,
                                            new Random(System.currentTimeMillis()).nextBoolean() ? R.raw.sfx_minigame_bomb_lose_0 : R.raw.sfx_minigame_bomb_lose_1);

                                    new SoundPlayer().play(MiniGameBombActivity.this, R.raw.sfx_minigame_bomb_lose);
                                    // Vibrates for 500 ms through GameHelper.vibrate along with
                                    // the two lose sounds.
                                    GameHelper.vibrate(MiniGameBombActivity.this, 500);

                                    final int s = i;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mGameOver.setVisibility(View.VISIBLE);
                                            // Marks the slot that ended the round as -2 on screen,
                                            // and shows the final count and gold.
                                            bombAdapter.setValue(s, -2);
                                            mDefusedAmount.setText(String.valueOf(defusedCount));
                                            mGoldAmount.setText(GameHelper.formatGold(goldEarned));
                                        }
                                    });

                                    String extraInfo = null;
                                    // Reward tiers by final count: 15–27 gives 1 token; 28–34
                                    // gives 3 tokens and 3 gems; 35–49 gives 5 of each; 50 or more
                                    // gives 20 of each. Below 15 nothing is added and no dialog is
                                    // shown. The dialog text is built in the same branch as the
                                    // grant.
                                    if (defusedCount >= 15 && defusedCount < 28) {
                                        extraInfo = "x1 " + getString(R.string.common_currency_key);

                                        GameState.getInstance().addTokens(1);
                                    } else if (defusedCount >= 28 && defusedCount < 35) {
                                        extraInfo = "x3 " + getString(R.string.common_currency_chest) + " & x3 " + getString(R.string.common_currency_key);

                                        GameState.getInstance().addTokens(3);
                                        GameState.getInstance().addGems(3);
                                    } else if (defusedCount >= 35 && defusedCount < 50) {
                                        extraInfo = "x5 " + getString(R.string.common_currency_chest) + " & x5 " + getString(R.string.common_currency_key);

                                        GameState.getInstance().addTokens(5);
                                        GameState.getInstance().addGems(5);
                                    } else if (defusedCount >= 50) {
                                        extraInfo = "x20 " + getString(R.string.common_currency_chest) + " & x20 " + getString(R.string.common_currency_key);

                                        GameState.getInstance().addTokens(20);
                                        GameState.getInstance().addGems(20);
                                    }

                                    if (extraInfo != null) {
                                        final String rewardText = extraInfo;
                                        // Copied to final locals so the posted runnable shows the
                                        // values as they stood at game over.
                                        final int defused = defusedCount;

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(MiniGameBombActivity.this);
                                                builder.setMessage(getString(R.string.minigame_bomb_reward, defused, rewardText));
                                                builder.setPositiveButton(android.R.string.ok, null);
                                                // Not cancelable, so the player must close the
                                                // reward dialog with OK.
                                                builder.setCancelable(false);
                                                builder.show();
                                            }
                                        });
                                    }

                                    // Loot is cumulative, one random item from icons per
                                    // threshold passed (15, 21, 26, 30, 33, 35, 49). Example: 31
                                    // defuses yields 5 items. Duplicates can occur. icons must be
                                    // non-empty here, since nextInt(0) throws.
                                    ArrayList<IconInfo> unlocked = new ArrayList<>();
                                    if (defusedCount >= 15) {
                                        unlocked.add(GameApplication.icons.get(new Random(System.currentTimeMillis() + 15 + (int) Math.random()).nextInt(GameApplication.icons.size())));
                                    }
                                    if (defusedCount >= 21) {
                                        unlocked.add(GameApplication.icons.get(new Random(System.currentTimeMillis() + 21 + (int) Math.random()).nextInt(GameApplication.icons.size())));
                                    }
                                    if (defusedCount >= 26) {
                                        unlocked.add(GameApplication.icons.get(new Random(System.currentTimeMillis() + 26 + (int) Math.random()).nextInt(GameApplication.icons.size())));
                                    }
                                    if (defusedCount >= 30) {
                                        unlocked.add(GameApplication.icons.get(new Random(System.currentTimeMillis() + 30 + (int) Math.random()).nextInt(GameApplication.icons.size())));
                                    }
                                    if (defusedCount >= 33) {
                                        unlocked.add(GameApplication.icons.get(new Random(System.currentTimeMillis() + 33 + (int) Math.random()).nextInt(GameApplication.icons.size())));
                                    }
                                    if (defusedCount >= 35) {
                                        unlocked.add(GameApplication.icons.get(new Random(System.currentTimeMillis() + 35 + (int) Math.random()).nextInt(GameApplication.icons.size())));
                                    }
                                    if (defusedCount >= 49) {
                                        unlocked.add(GameApplication.icons.get(new Random(System.currentTimeMillis() + 49 + (int) Math.random()).nextInt(GameApplication.icons.size())));
                                    }
                                    if (unlocked.size() > 0) {
                                        // The list is handed to ShowLootRunnable on the UI thread,
                                        // with 0 as the starting index. This runs only when at
                                        // least one loot threshold was passed.
                                        runOnUiThread(new ShowLootRunnable(MiniGameBombActivity.this, unlocked, 0));
                                    }

                                    // The achievement flags are always stored locally, but are
                                    // only reported through GameHelper.unlockAchievement when signed in. The thresholds
                                    // are 20, 30 and 50, and a higher count sets every lower one
                                    // too.
                                    if (defusedCount >= 20) {
                                        ProgressStore.getInstance().unlock(getString(R.string.achievement_everything_under_control), true);
                                        if (isSignedIn()) {
                                            GameHelper.unlockAchievement(MiniGameBombActivity.this, getString(R.string.achievement_everything_under_control));
                                        }
                                    }
                                    if (defusedCount >= 30) {
                                        ProgressStore.getInstance().unlock(getString(R.string.achievement_hexplosive_master), true);
                                        if (isSignedIn()) {
                                            GameHelper.unlockAchievement(MiniGameBombActivity.this, getString(R.string.achievement_hexplosive_master));
                                        }
                                    }
                                    if (defusedCount >= 50) {
                                        ProgressStore.getInstance().unlock(getString(R.string.achievement_kabooom), true);
                                        if (isSignedIn()) {
                                            GameHelper.unlockAchievement(MiniGameBombActivity.this, getString(R.string.achievement_kabooom));
                                        }
                                    }

                                    // Pays the round's gold, after any explosion deduction, both
                                    // to the player's balance and to the minigame gold statistic.
                                    GameState.getInstance().addGold(goldEarned);
                                    GameStats.getInstance().addGoldByMinigames(goldEarned);

                                    // An interstitial is shown once every
                                    // AdBannerHelper.adInterval finished rounds. The counter is
                                    // reset to 0 when it reaches that count.
                                    playedGames++;
                                    if (playedGames >= AdBannerHelper.adInterval) {
                                        playedGames = 0;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AdBannerHelper.showInterstitial(MiniGameBombActivity.this, 3, true);
                                            }
                                        });
                                    }
                                    // One game over per game: the other slots of this pass are left.
                                    break;
                                }
                            }
                        }
                    }

                    // Wraps tick back to 0 after 9, so a cycle always has 10 passes.
                    tick++;
                    if (tick >= 10) tick = 0;

                    // treshold drops only once per cycle. When it reaches 0 or below, the spawn
                    // search runs again on the next pass.
                    if (tick == 0) {
                        treshold--;
                    }

                    try {
                        // An interrupt only cuts this sleep short; the exception is ignored and
                        // the loop goes on until gameOver is set.
                        Thread.sleep(delay);
                    } catch (InterruptedException ignored) {
                    }
                }

                // Cleared only after the loop ends, so a long press on the result text can start a
                // new round from this point on.
                gameRunning = false;
            }
        }).start();
    }
}
