/*
 * Runs a memory card mini game in which the player repeats a random sequence of three colored
 * cards to build up gold. playClick starts a round, builds a sequence of round + 2 colors and
 * replays it on a background thread. The three card click handlers pass each press to pickCard,
 * which checks it against the sequence and ends the round as a win or a loss. The state shared
 * across these methods is round, cardIndex, goldWon, cardSequence, playing and showingSequence.
 * playClick must run before any card is accepted, because cardSequence stays null until then and
 * the playing flag blocks earlier presses.
 */
package com.alvenor.hexchest;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.canhub.cropper.GameHelper;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.GameStats;
import com.alvenor.hexchest.data.ProgressStore;
import com.alvenor.hexchest.data.item.IconInfo;
import com.alvenor.hexchest.audio.AdBannerHelper;
import com.alvenor.hexchest.audio.SoundPlayer;

import java.util.Random;

/**
 * Cards mini game.
 */
public class MiniGameCardsActivity extends BaseActivity {

    /**
     * Static, so losses keep counting across instances of this activity until the count reaches
     * AdBannerHelper.adInterval; pickCard then resets it to zero.
     */
    private static int lossCount = 0;
    @BindView(R.id.toolbar_action_left) ImageView actionLeft;
    @BindView(R.id.toolbar_action_right) ImageView actionRight;
    @BindView(R.id.toolbar_gold) TextView toolbarGold;
    @BindView(R.id.minigame_cards_play) Button mPlayButton;
    @BindView(R.id.minigame_cards_hint) TextView mPlayHint;
    @BindView(R.id.minigame_cards_result) TextView mResultText;
    @BindView(R.id.minigame_cards_card_red) ImageView mCardRed;
    @BindView(R.id.minigame_cards_card_yellow) ImageView mCardYellow;
    @BindView(R.id.minigame_cards_card_blue) ImageView mCardBlue;
    @BindView(R.id.minigame_cards_reward) LinearLayout mRewardLinearLayout;
    @BindView(R.id.minigame_cards_round) TextView mCurrentRound;
    @BindView(R.id.minigame_cards_gold) TextView mAccumulatedGold;
    @BindView(R.id.minigame_cards_withdraw) Button mWithdrawButton;
    @BindView(R.id.loot_overlay_icon) ImageView mChestOpenOverlayIcon;
    @BindView(R.id.loot_overlay_icon_background) ImageView mChestOpenOverlayIconBackground;
    @BindView(R.id.loot_overlay_icon_border) ImageView mChestOpenOverlayIconBorder;
    @BindView(R.id.loot_overlay_icon_border_rarity) ImageView mChestOpenOverlayIconBorderRarity;
    @BindView(R.id.loot_overlay_icon_legacy) ImageView mChestOpenOverlayIconLegacy;
    @BindView(R.id.loot_overlay_text_name) TextView mChestOpenOverlayName;
    @BindView(R.id.loot_overlay_text_rarity) TextView mChestOpenOverlayRarity;
    @BindView(R.id.loot_overlay_layout) RelativeLayout mChestOpenOverlay;
    @BindView(R.id.loot_overlay_button_addloot) Button mChestOpenOverlayAddLoot;

    /**
     * Current round.
     */
    private int round = 0;

    /**
     * Index of the next card to press in the current sequence.
     */
    private int cardIndex = 0;

    /**
     * Amount of gold Won
     */
    private long goldWon = 0;

    /**
     * Current sequence of cards.
     */
    private int[] cardSequence;

    /**
     * Set by playClick and cleared by pickCard on a win or a loss; while it is true, playClick
     * returns at once and card presses are accepted.
     */
    private boolean playing = false;
    /**
     * Volatile because the replay thread writes it while the UI thread reads it in the card click
     * handlers.
     */
    private volatile boolean showingSequence = false;

    /**
     * Handles the player picking a card of the given color.
     */
    private void pickCard(int color) {

        // cardIndex is always within bounds here, because each click handler checks cardIndex <
        // cardSequence.length before calling.
        if (cardSequence[cardIndex] == color) {
            // last card of this sequence?
            if (cardIndex >= cardSequence.length-1) {
                // Progress!
                playing = false;
                // The base is 0.001 times the current gold, but never less than 80, and it is
                // multiplied by 1.5^round with the fraction cut off. With 50,000 gold the base is
                // 80, so round 2 adds 80 × 2.25 = 180. With 200,000 gold the base is 200, so round
                // 1 adds 300.
                goldWon += (long) (Math.pow(1.5, round) * (0.001 * GameState.getInstance().getGold() > 80 ? 0.001 * GameState.getInstance().getGold() : 80));

                mResultText.setText(R.string.minigame_cards_win);
                mResultText.setTextColor(ContextCompat.getColor(this, R.color.hextech_completed));
                mResultText.setVisibility(View.VISIBLE);
                mPlayHint.setVisibility(View.GONE);
                mAccumulatedGold.setText(GameHelper.formatGold(goldWon));
                mWithdrawButton.setVisibility(View.VISIBLE);
                mRewardLinearLayout.setVisibility(View.VISIBLE);
                mPlayButton.setText(R.string.minigame_cards_continue);
                mPlayButton.setVisibility(View.VISIBLE);
                // The win sound plays only on rounds divisible by 3.
                if (round % 3 == 0){
                    new SoundPlayer().play(MiniGameCardsActivity.this, R.raw.sfx_minigame_cards_win);
                }
                // In this vibrate overload the pattern alternates off and on times, so the device
                // waits 100 ms and then vibrates for 100 ms; the -1 means the pattern does not
                // repeat. Vibration is on unless the ENABLE_VIBRATE preference is false.
                long pattern[] = new long[]{100, 100};
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ENABLE_VIBRATE", true)) {
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(pattern, -1);
                }

                // Only rounds 5 to 30 have a case. At round 35 and above, reward stays null, so no
                // tokens or gems are added and no dialog is shown.
                if (round % 5 == 0) {
                    String reward = null;
                    switch (round) {
                        case 5:
                            reward = "x" + 1 + " " + getString(R.string.common_currency_key);
                            GameState.getInstance().addTokens(1);
                            break;
                        case 10:
                            reward = "x" + 1 + " " + getString(R.string.common_currency_chest);
                            GameState.getInstance().addGems(1);
                            break;
                        case 15:
                            reward = "x" + 5 + " " + getString(R.string.common_currency_chest) + " & x" + 5 + " " + getString(R.string.common_currency_key);
                            GameState.getInstance().addTokens(5);
                            GameState.getInstance().addGems(5);
                            break;
                        case 20:
                            reward = "x" + 10 + " " + getString(R.string.common_currency_chest) + " & x" + 10 + " " + getString(R.string.common_currency_key);
                            GameState.getInstance().addTokens(10);
                            GameState.getInstance().addGems(10);
                            break;
                        case 25:
                            reward = "x" + 20 + " " + getString(R.string.common_currency_chest) + " & x" + 20 + " " + getString(R.string.common_currency_key);
                            GameState.getInstance().addTokens(20);
                            GameState.getInstance().addGems(20);
                            break;
                        case 30:
                            reward = "x" + 30 + " " + getString(R.string.common_currency_chest) + " & x" + 30 + " " + getString(R.string.common_currency_key);
                            GameState.getInstance().addTokens(30);
                            GameState.getInstance().addGems(30);
                            break;
                    }
                    if (reward != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MiniGameCardsActivity.this);
                        // The message is given the current round, the reward text and round + 5 as
                        // the next reward round; at round 10, for example, it names round 15.
                        builder.setMessage(getString(R.string.minigame_cards_reward, round, reward, round + 5));
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.create().show();
                    }
                }

                // An icon is granted on these fixed rounds and on every round above 30. nextInt
                // throws if GameApplication.icons is empty.
                if (round == 7 || round == 12 || round == 16 ||
                        round == 19 || round == 22 || round == 26 ||
                        round > 30) {
                    Random random = new Random(System.currentTimeMillis() + (int) Math.random());
                    // The index comes from nextInt over the list size, so any icon in
                    // GameApplication.icons can be picked, with equal chance.
                    IconInfo item = GameApplication.icons.get(random.nextInt(GameApplication.icons.size()));
                    // The play button stays hidden while the loot overlay is up; the overlay's
                    // add-loot button gets a LootAddClickListener for the picked item.
                    mPlayButton.setVisibility(View.GONE);
                    mChestOpenOverlayIcon.setImageDrawable(GameHelper.drawableByName(this, "icon_" + item.getIndex()));
                    mChestOpenOverlayName.setText(item.getLabel());
                    mChestOpenOverlayRarity.setText(getString(R.string.open_chest_loot_rarity, getString(R.string.open_chest_loot_icon)));
                    mChestOpenOverlayIconBorder.setImageResource(R.drawable.ic_border_element_shard);
                    mChestOpenOverlayIconBorderRarity.setVisibility(View.GONE);
                    mChestOpenOverlayIconLegacy.setVisibility(View.GONE);
                    mChestOpenOverlayIconBorder.setVisibility(View.VISIBLE);
                    new SoundPlayer().play(this, R.raw.sfx_chest_loot_show_ward_icon);
                    mChestOpenOverlayAddLoot.setText(getString(R.string.open_chest_add_loot));
                    mChestOpenOverlayAddLoot.setOnClickListener(new LootAddClickListener(MiniGameCardsActivity.this, item));

                    // The overlay fades from fully transparent to opaque over 400 ms, and
                    // setFillAfter keeps the final alpha once the animation ends.
                    AlphaAnimation alpha = new AlphaAnimation(0.f, 1.f);
                    alpha.setDuration(400);
                    alpha.setFillAfter(true);
                    mChestOpenOverlay.setVisibility(View.INVISIBLE);
                    mChestOpenOverlay.startAnimation(alpha);
                }
                // The achievement flag is stored even when achievements can't be shown. Only the
                // display depends on isSignedIn.
                if (round == 10) {
                    ProgressStore.getInstance().unlock(getString(R.string.achievement_cardmaster), true);
                    if (isSignedIn()) {
                        GameHelper.unlockAchievement(this, getString(R.string.achievement_cardmaster));
                    }
                }
                if (round == 15) {
                    ProgressStore.getInstance().unlock(getString(R.string.achievement_do_not_distract_me), true);
                    if (isSignedIn()) {
                        GameHelper.unlockAchievement(this, getString(R.string.achievement_do_not_distract_me));
                    }
                }
                if (round == 20) {
                    ProgressStore.getInstance().unlock(getString(R.string.achievement_red_red_blue_yellow_red), true);
                    if (isSignedIn()) {
                        GameHelper.unlockAchievement(this, getString(R.string.achievement_red_red_blue_yellow_red));
                    }
                }
            }
            else {
                // This is a correct card that is not the last one: the index moves on and playing
                // stays true, so the next press is checked against the next card.
                cardIndex++;
                new SoundPlayer().play(this, R.raw.sfx_minigame_cards_card_highlight);
            }
        }
        else {
            // Loss!
            playing = false;
            // The loss throws away the unwithdrawn gold. With round set to 0, the next playClick
            // starts again at round 1 with three cards.
            goldWon = 0;
            round = 0;
            // Two statements share this line: the error color is applied, and then the lose text.
            mResultText.setTextColor(ContextCompat.getColor(this, R.color.hextech_error));            mResultText.setText(getString(R.string.minigame_cards_lose));
            mResultText.setVisibility(View.VISIBLE);
            mPlayHint.setVisibility(View.GONE);
            mPlayButton.setText(R.string.minigame_cards_restart);
            mPlayButton.setVisibility(View.VISIBLE);
            mAccumulatedGold.setText(GameHelper.formatGold(goldWon));
            // The withdraw button is hidden because goldWon is now zero and round is 0, so
            // withdrawClick would return anyway.
            mWithdrawButton.setVisibility(View.GONE);
            mRewardLinearLayout.setVisibility(View.VISIBLE);
            new SoundPlayer().play(this, R.raw.sfx_minigame_cards_lose);
            GameHelper.vibrate(MiniGameCardsActivity.this, 300);
            // The counter is incremented before the check. If adInterval were 3, the third loss
            // would show the interstitial and reset the count, so the sixth loss would show it
            // again.
            if (++lossCount >= AdBannerHelper.adInterval) {
                lossCount = 0;
                AdBannerHelper.showInterstitial(this, 3, true);
            }
        }
    }

    @OnClick(R.id.toolbar_action_left)
    void leftActionClick() {
        // Leaving with unwithdrawn gold first asks for confirmation. Declining keeps the activity
        // open with its gold.
        if (goldWon > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.minigame_cards_exit_warn);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The player confirms leaving and gives up the accumulated gold.
                    goldWon = 0;
                    // The method runs again with goldWon now 0, so it takes the else branch and
                    // finishes the activity.
                    leftActionClick();
                }
            });
            builder.setNegativeButton(android.R.string.no, null);
            builder.create().show();
        }
        else {
            new SoundPlayer().play(this, R.raw.sfx_common_back);
            finish();
            overridePendingTransition(R.anim.slide_left_next, R.anim.slide_left_prev);
        }
    }

    @Override
    public void refreshCurrencies() {
        // Posted to the UI thread so that callers on any thread can refresh the toolbar. The label
        // counts from the previous gold value to the current one over one second.
        this.runOnUiThread(new Runnable() {
            public void run() {
                final GameState game = GameState.getInstance();

                ValueAnimator animator = new ValueAnimator();
                animator.setObjectValues(game.getPreviousGold(), game.getGold());
                animator.setDuration(1000);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        toolbarGold.setText(GameHelper.formatGold((double) animation.getAnimatedValue()));
                    }
                });
                // This is a linear interpolation on Double values. From 100 to 300, a fraction of
                // 0.5 gives 100 + 0.5 × 200 = 200.
                animator.setEvaluator(new TypeEvaluator<Double>() {
                    public Double evaluate(float fraction, Double startValue, Double endValue) {
                        return startValue + fraction * (endValue - startValue);
                    }
                });
                animator.start();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same confirm-before-losing-gold path as the
        // toolbar's left button.
        leftActionClick();
    }

    @OnClick(R.id.minigame_cards_card_blue)
    void onBlueCardClick() {
        //step 2 determine which card they select
        if (playing && !showingSequence && cardIndex < cardSequence.length) {
            // Blue is 2, the value nextInt(3) puts in cardSequence for a blue card; red is 0 and
            // yellow is 1.
            pickCard(2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minigame_cards);
        ButterKnife.bind(this);
        // Called after ButterKnife.bind, because the refresh writes to the bound toolbarGold view.
        refreshCurrencies();

        actionRight.setImageResource(R.drawable.ic_toolbar_help);

        AdBannerHelper.loadBanner(findViewById(R.id.minigames_ad_banner));
        // The help dialog opens by itself only on the first launch; the preference defaults to
        // true and is then stored as false.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PREF_SHOW_TUTORIAL_MINIGAME_CARDS", true)) {
            rightActionClick();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("PREF_SHOW_TUTORIAL_MINIGAME_CARDS", false).apply();
        }
    }

    @OnClick(R.id.minigame_cards_card_red)
    void onRedCardClick() {
        //step 2 determine which card they select
        if (playing && !showingSequence && cardIndex < cardSequence.length) {
            pickCard(0);
        }
    }

    @OnClick(R.id.minigame_cards_card_yellow)
    void onYellowCardClick() {
        //step 2 determine which card they select
        if (playing && !showingSequence && cardIndex < cardSequence.length) {
            pickCard(1);
        }
    }

    @OnClick(R.id.minigame_cards_play)
    void playClick() {
        // Already playing?
        if (playing) {
            // This ignores presses while a round is still waiting for the player, so round and
            // cardSequence are not replaced partway through.
            return;
        }

        // Initialize round
        round++;
        playing = true;
        cardIndex = 0;
        // Play a sound when continuing past a reward round
        if (round > 1 && ((round-1) % 5 == 0)) {
            new SoundPlayer().play(this, R.raw.sfx_minigame_cards_continue);
        }
        mPlayButton.setVisibility(View.GONE);
        mResultText.setVisibility(View.GONE);
        mCurrentRound.setText(getString(R.string.minigame_cards_round, round));
        mCurrentRound.setVisibility(View.VISIBLE);
        mRewardLinearLayout.setVisibility(View.GONE);

        // Create the card sequence the player has to repeat.
        cardSequence = new int[round + 2];
        // Round 1 gives 3 cards and round 10 gives 12. Each slot uses a new Random seeded with the
        // current time plus its index, and nextInt(3) yields 0, 1 or 2.
        for (int i = 0; i < cardSequence.length; i++) {
            cardSequence[i] = new Random(System.currentTimeMillis() + i).nextInt(3);
        }

        // Show sequence to remember sequentially.
        mPlayHint.setText(R.string.minigame_cards_remember);
        mPlayHint.setVisibility(View.VISIBLE);
        showingSequence = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on a background thread. Card clicks check this flag, set before the
                // thread starts, so presses are ignored until it is cleared after the last card.
                showingSequence = true; // Not able to play at the moment
                // Each highlight lasts 750 ms minus 25 ms per round, with the round capped at 15:
                // round 1 holds each card for 725 ms, and round 15 or later for 375 ms.
                long toggleTime = 750-(round <= 15 ? round : 15)*25;
                try {
                    // There is a one-second pause before the first highlight. Interruptions are
                    // caught and ignored, so the replay just goes on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                // For each card, the matching view is highlighted on the UI thread and the
                // highlight sound plays. After toggleTime all three cards go back to normal,
                // followed by a 250 ms gap. Round 1 therefore takes about 1000 + 3 × (725 + 250) =
                // 3925 ms.
                for (int i : cardSequence) {
                    switch (i) {
                        case 0:
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mCardRed.setImageResource(R.drawable.ic_minigame_cards_red_highlight);
                                }
                            });
                            break;
                        case 1:
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mCardYellow.setImageResource(R.drawable.ic_minigame_cards_yellow_highlight);
                                }
                            });
                            break;
                        case 2:
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mCardBlue.setImageResource(R.drawable.ic_minigame_cards_blue_highlight);
                                }
                            });
                            break;
                    }
                    new SoundPlayer().play(MiniGameCardsActivity.this, R.raw.sfx_minigame_cards_card_highlight);
                    try {
                        Thread.sleep(toggleTime);
                    } catch (InterruptedException e) {
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mCardRed.setImageResource(R.drawable.ic_minigame_cards_red);
                            mCardYellow.setImageResource(R.drawable.ic_minigame_cards_yellow);
                            mCardBlue.setImageResource(R.drawable.ic_minigame_cards_blue);
                        }
                    });
                    try {
                        Thread.sleep(250); // pause between cards
                    } catch (InterruptedException e) {
                    }
                }
                // The flag is cleared as soon as the last card has been shown. From then on, card
                // presses pass the click handlers' check.
                showingSequence = false; // Ok to play now
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The cards switch to selector drawables and the hint asks the player to
                        // repeat the sequence.
                        mCardRed.setImageResource(R.drawable.selector_minigame_cards_card_red);
                        mCardYellow.setImageResource(R.drawable.selector_minigame_cards_card_yellow);
                        mCardBlue.setImageResource(R.drawable.selector_minigame_cards_card_blue);
                        mPlayHint.setText(R.string.minigame_cards_repeat);
                    }
                });
            }
        }).start();
    }

    @OnClick(R.id.toolbar_action_right)
    void rightActionClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.minigames_game_cards);
        builder.setMessage(R.string.minigame_cards_help);
        builder.setPositiveButton(R.string.tutorial_understood, null);
        builder.create().show();
    }

    @OnClick(R.id.minigame_cards_withdraw)
    void withdrawClick() {
        // The check returns when round is 0, as it is after a loss, after an earlier withdraw or
        // before any round has been played, so gold is never credited twice.
        if (round <= 0) {
            return;
        }

        // Setting round to 0 makes the next playClick start a fresh run at round 1.
        round = 0;
        new SoundPlayer().play(MiniGameCardsActivity.this, R.raw.sfx_bonus_gold_upgrade);
        // The winnings are credited to the game state and also recorded in GameStats through
        // addGoldByMinigames.
        GameState.getInstance().addGold(goldWon);
        GameStats.getInstance().addGoldByMinigames(goldWon);
        goldWon = 0;
        // The reward panel, round label and result text are hidden, and the play button returns
        // with its initial text.
        mRewardLinearLayout.setVisibility(View.GONE);
        mCurrentRound.setVisibility(View.GONE);
        mResultText.setVisibility(View.GONE);
        mPlayButton.setText(R.string.minigame_cards_play);
        mPlayButton.setVisibility(View.VISIBLE);
    }
}
