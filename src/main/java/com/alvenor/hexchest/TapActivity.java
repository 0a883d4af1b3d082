/*
 * Drives the main tapping screen. A counted touch on the chest adds gold scaled by the bonus
 * multiplier, rolls four independent random drops, advances stats and achievement counters, and
 * then calls refreshCurrencies. refreshCurrencies measures the streak of closely spaced taps,
 * checks achievements at most every 10 s, animates the gold count, updates the bonus multiplier
 * overlay and may offer a promo. A promo offer is stored in SharedPreferences until a rewarded ad
 * pays it out through the Promo* classes, which also read prefs and mOverlayPromo from here.
 * onCreate prepares views, animations and one-time dialogs; onResume counts toward interstitials
 * and checks for a newer app version.
 */
package com.alvenor.hexchest;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.OnTouch;

import com.canhub.cropper.GameHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.alvenor.hexchest.adapters.UpgradeAdapter;
import com.alvenor.hexchest.audio.AdBannerHelper;
import com.alvenor.hexchest.audio.DrawableImageGetter;
import com.alvenor.hexchest.audio.SoundPlayer;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.GameStats;
import com.alvenor.hexchest.data.ProgressStore;
import com.alvenor.hexchest.views.ChangelogDialog;
import com.alvenor.hexchest.views.ChestOverlayLayout;
import com.alvenor.hexchest.views.FeedbackDialog;

import java.util.Locale;
import java.util.Random;

public class TapActivity extends BaseActivity implements SlidingUpPanelLayout.PanelSlideListener {
    @BindView(R.id.main_sliding_layout)
    SlidingUpPanelLayout mSlidingPanelLayout;
    @BindView(R.id.main_tap_chest_overlay)
    ChestOverlayLayout mChestOverlayLayout;
    @BindView(R.id.main_tap_gold)
    TextView mGoldCount;
    @BindView(R.id.main_tap_gold_icon)
    ImageView mGoldCountIcon;
    @BindView(R.id.main_tap_gold_per_second)
    TextView mGoldPerSecond;
    @BindView(R.id.panel_upgrades_gold)
    TextView mPanelUpgradesGold;
    @BindView(R.id.panel_upgrades_gold_icon)
    ImageView mPanelUpgradesGoldIcon;
    /**
     * Package-visible so PromoRewardRunnable can hide it; while it is GONE, refreshCurrencies may
     * show it again.
     */
    @BindView(R.id.main_tap_overlay_promo)
    ImageView mOverlayPromo;
    @BindView(R.id.panel_upgrades_list)
    RecyclerView mUpgradeList;
    @BindView(R.id.info_keys)
    TextView mInfoKeys;
    @BindView(R.id.info_chests)
    TextView mInfoChests;
    @BindView(R.id.info_essence_blue)
    TextView mInfoEssenceBlue;
    @BindView(R.id.info_essence_orange)
    TextView mInfoEssenceOrange;
    @BindView(R.id.panel_upgrades_info_gold_tap)
    TextView mUpgradesInfoGoldTap;
    @BindView(R.id.panel_upgrades_info_gold_second)
    TextView mUpgradesInfoGoldSecond;
    @BindView(R.id.main_tap_chest)
    ImageView mChestTap;
    @BindView(R.id.main_tap_overlay_bonusgold)
    RelativeLayout mBonusGoldOverlay;
    @BindView(R.id.main_tap_overlay_bonusgold_multiplier)
    TextView mBonusGoldMulti;
    @BindView(R.id.main_tap_overlay_bonusgold_progress)
    ProgressBar mBonusGoldProgress;

    /**
     * Default SharedPreferences, set in onCreate before the first refreshCurrencies call, which
     * reads it; the promo classes also use it.
     */
    SharedPreferences prefs;

    /**
     * The three animations are built once in onCreate and reused on every tap or promo showing.
     */
    private ScaleAnimation goldPulseAnim;
    private ScaleAnimation tapSquishAnim;
    private TranslateAnimation promoSlideAnim;
    /**
     * Set on each counted tap and cleared once the gold pulse has played.
     */
    private boolean tapPending = false;
    /**
     * Time in ms of the previous counted tap; starting at 0 makes the first gap look huge, so the
     * streak starts at 0.
     */
    private long lastTapTime = 0;
    /**
     * Sum in ms of the gaps between taps spaced at most 1 s apart; it sets the bonus multiplier
     * and, from 15000 upward, shows the bonus overlay.
     */
    private long tapAccumulatedTime = 0;

    /**
     * Starting at 0 makes the first refreshCurrencies call check achievements at once.
     */
    private long lastAchievementCheck = 0;

    /**
     * Returning true consumes the long click; nothing else happens.
     */
    @OnLongClick(R.id.main_hacks)
    boolean hacksMode() {
        return true;
    }

    /**
     * DOWN and MOVE fall through to return true, which keeps the rest of the gesture coming to
     * this listener; a tap is counted on a later event such as ACTION_UP.
     */
    @OnTouch(R.id.main_tap_chest)
    boolean onChestTap(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
            // 262, 518 and 774 are the releases of the second, third and fourth pointer
            if (event.getPointerCount() >= 5 || event.getAction() == 518 || event.getAction() == 262 || event.getAction() == 774) {
                // These events are ignored and returned unconsumed, so nothing is gained.
                return false;
            }
            // With two to four pointers, only a POINTER_UP counts. For example, with two fingers
            // down, lifting the first gives action 6 and counts, and the final ACTION_UP then
            // counts again.
            if ((event.getPointerCount() > 1) && (event.getActionMasked() != MotionEvent.ACTION_POINTER_UP)) {
                return false;
            }

            GameStats stats = GameStats.getInstance();

            // For example, 2.5 gold per tap with multiplier 3 gives 7.5 gold; showReward is passed
            // the floor, 7.
            double gain = GameState.getInstance().getGoldPerTap() * GameState.getInstance().getMultiplier();
            GameState.getInstance().addGold(gain);
            stats.addGoldByTap(gain);
            stats.addGamesPlayed(1);
            // Reward popups appear only while the ENABLE_ANIMATION preference is on, which is the
            // default.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ENABLE_ANIMATION", true)) {
                mChestOverlayLayout.showReward((int)Math.floor(gain), 0);
            }
            // Stays true only if none of the four rolls hit, and in that case the plain gold sound
            // plays instead.
            boolean noDrop = true;
            // nextDouble is in [0,1), so a value at or above 1 - p hits with chance p; with
            // priceStepB 0.05 a roll of 0.95 or more wins. Adding the resource count and a
            // different constant to each seed keeps the four rolls in the same millisecond from
            // sharing a seed.
            if (new Random(System.currentTimeMillis() + GameState.getInstance().getEnergy() + 123).nextDouble() >= 1 - GameState.getInstance().getPriceStepB()) {
                noDrop = false;
                GameState.getInstance().addEnergy(GameState.getInstance().getBonusMultiplier());
                stats.addOrangeEssenceByTap(GameState.getInstance().getBonusMultiplier());
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ENABLE_ANIMATION", true)) {
                    mChestOverlayLayout.showReward(GameState.getInstance().getBonusMultiplier(), 2);
                }
                new SoundPlayer().play(this, R.raw.sfx_chest_tap_essence_orange);
            }
            // Second roll: it adds getTapMultiplier coins and counts them as blue essence.
            if (new Random(System.currentTimeMillis() + GameState.getInstance().getCoins() + 456).nextDouble() >= 1 - GameState.getInstance().getPriceStepA()) {
                noDrop = false;
                GameState.getInstance().addCoins(GameState.getInstance().getTapMultiplier());
                stats.addBlueEssenceByTap(GameState.getInstance().getTapMultiplier());
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ENABLE_ANIMATION", true)) {
                    mChestOverlayLayout.showReward(GameState.getInstance().getTapMultiplier(), 1);
                }
                new SoundPlayer().play(this, R.raw.sfx_chest_tap_essence_blue);
            }
            // Third roll: one gem, recorded as a chest in stats.
            if (new Random(System.currentTimeMillis() + GameState.getInstance().getGems() + 789).nextDouble() >= 1 - GameState.getInstance().getPriceStepD()) {
                noDrop = false;
                GameState.getInstance().addGems(1);
                stats.addChestsByTap(1);
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ENABLE_ANIMATION", true)) {
                    mChestOverlayLayout.showReward(1, 3);
                }
                new SoundPlayer().play(this, R.raw.sfx_chest_tap_chest);
            }
            // Fourth roll: one token, recorded as a key in stats.
            if (new Random(System.currentTimeMillis() + GameState.getInstance().getTokens() + 987).nextDouble() >= 1 - GameState.getInstance().getPriceStepC()) {
                noDrop = false;
                GameState.getInstance().addTokens(1);
                stats.addKeysByTap(1);
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ENABLE_ANIMATION", true)) {
                    mChestOverlayLayout.showReward(1, 4);
                }
                new SoundPlayer().play(this, R.raw.sfx_chest_tap_key);
            }
            if (noDrop) {
                new SoundPlayer().play(this, R.raw.sfx_chest_tap_gold);
            }

            // refreshCurrencies reads lastTapTime as the previous tap's time. lastTapTime must be set
            // after the call, or the measured gap between taps would be about zero.
            refreshCurrencies();
            // Squishes the chest view on every counted tap.
            v.startAnimation(tapSquishAnim);
            // Touch events arrive on the UI thread, so the runOnUiThread block in
            // refreshCurrencies has already run; the pulse therefore waits for the next refresh in
            // which gold has changed.
            tapPending = true;
            lastTapTime = System.currentTimeMillis();

            // Every counted tap advances all six tap counters. Their thresholds are checked in
            // refreshCurrencies.
            ProgressStore.getInstance().addCount(getString(R.string.achievement_rookie_tapper), 1);
            // These counters are read against their thresholds in refreshCurrencies.
            ProgressStore.getInstance().addCount(getString(R.string.achievement_getting_somewhere), 1);
            ProgressStore.getInstance().addCount(getString(R.string.achievement_i_can_do_this), 1);
            ProgressStore.getInstance().addCount(getString(R.string.achievement_behold_my_finger), 1);
            ProgressStore.getInstance().addCount(getString(R.string.achievement_ithurts), 1);
            ProgressStore.getInstance().addCount(getString(R.string.achievement_is_not_over_yet), 1);
        }
        return true;
    }


    @OnClick(R.id.main_nav_collection)
    void launchCollection() {
        new SoundPlayer().play(this, R.raw.sfx_common_click);
        startActivity(new Intent(this, CollectionActivity.class));
        overridePendingTransition(R.anim.slide_left_next, R.anim.slide_left_prev);
    }

    @OnClick(R.id.main_nav_minigames)
    void launchMinigames() {
        new SoundPlayer().play(this, R.raw.sfx_common_click);
        startActivity(new Intent(this, MiniGamesActivity.class));
        overridePendingTransition(R.anim.slide_bottom_next, R.anim.slide_bottom_prev);
    }

    @OnClick(R.id.main_nav_open)
    void launchOpen() {
        new SoundPlayer().play(this, R.raw.sfx_common_click);
        startActivity(new Intent(this, OpenActivity.class));
        overridePendingTransition(R.anim.slide_top_next, R.anim.slide_top_prev);
    }

    @OnClick(R.id.main_options)
    void launchSettings() {
        new SoundPlayer().play(this, R.raw.sfx_common_click);
        startActivity(new Intent(this, SettingsActivity.class));
        overridePendingTransition(R.anim.slide_bottom_next, R.anim.slide_bottom_prev);
    }

    @OnClick(R.id.main_nav_shop)
    void launchShop() {
        new SoundPlayer().play(this, R.raw.sfx_common_click);
        startActivity(new Intent(this, ShopActivity.class));
        overridePendingTransition(R.anim.slide_right_next, R.anim.slide_right_prev);
    }

    /**
     * Called once from onCreate and after each counted tap. It updates streak time and
     * achievements on the calling thread, then updates every display on the UI thread.
     */
    @Override
    public void refreshCurrencies() {
        /**
         * If last tap time is over 1 second, reset the count else count
         * as part of the bonus gold timing thing
         */
        if (System.currentTimeMillis() - lastTapTime > 1000) {
            // A gap over 1000 ms breaks the streak; the first call after launch always lands here
            // because lastTapTime is 0.
            tapAccumulatedTime = 0;
        } else {
            // For example, taps 400 ms apart add 400 each, so 38 such taps reach 15200 ms and show
            // the bonus overlay.
            GameStats.getInstance().addPlayTime(System.currentTimeMillis() - lastTapTime);
            tapAccumulatedTime += System.currentTimeMillis() - lastTapTime;
            // The session record keeps the longest streak reached, in ms.
            if (tapAccumulatedTime > GameStats.getInstance().getLastSessionMillis()) {
                GameStats.getInstance().setLastSessionMillis(tapAccumulatedTime);
            }
        }
        // Achievement checks are throttled to one every 10000 ms; the timestamp advances even when
        // the player is not signed in.
        if (System.currentTimeMillis() - lastAchievementCheck >= 10000) {
            if (isSignedIn()) {
                try {
                    // Thresholds are strict, so a count of 100 does not unlock and 101 does.
                    if (ProgressStore.getInstance().getCount(getString(R.string.achievement_rookie_tapper)) > 100) {
                        GameHelper.unlockAchievement(this, getString(R.string.achievement_rookie_tapper));
                    }
                    if (ProgressStore.getInstance().getCount(getString(R.string.achievement_getting_somewhere)) > 1000) {
                        GameHelper.unlockAchievement(this, getString(R.string.achievement_getting_somewhere));
                    }
                    if (ProgressStore.getInstance().getCount(getString(R.string.achievement_i_can_do_this)) > 5000) {
                        GameHelper.unlockAchievement(this, getString(R.string.achievement_i_can_do_this));
                    }
                    if (ProgressStore.getInstance().getCount(getString(R.string.achievement_behold_my_finger)) > 10000) {
                        GameHelper.unlockAchievement(this, getString(R.string.achievement_behold_my_finger));
                    }
                    if (ProgressStore.getInstance().getCount(getString(R.string.achievement_ithurts)) > 50000) {
                        GameHelper.unlockAchievement(this, getString(R.string.achievement_ithurts));
                    }
                    if (ProgressStore.getInstance().getCount(getString(R.string.achievement_is_not_over_yet)) > 100000) {
                        GameHelper.unlockAchievement(this, getString(R.string.achievement_is_not_over_yet));
                    }

                    // These four achievements depend only on stored flags, which this class reads
                    // but never sets.
                    if (ProgressStore.getInstance().isFlagSet(getString(R.string.achievement_thats_pretty_good))) {
                        GameHelper.unlockAchievement(this, getString(R.string.achievement_thats_pretty_good));
                    }
                    if (ProgressStore.getInstance().isFlagSet(getString(R.string.achievement_smooth))) {
                        GameHelper.unlockAchievement(this, getString(R.string.achievement_smooth));
                    }
                    if (ProgressStore.getInstance().isFlagSet(getString(R.string.achievement_perfection_i_got_that))) {
                        GameHelper.unlockAchievement(this, getString(R.string.achievement_perfection_i_got_that));
                    }
                    if (ProgressStore.getInstance().isFlagSet(getString(R.string.achievement_shurimas_light))) {
                        GameHelper.unlockAchievement(this, getString(R.string.achievement_shurimas_light));
                    }

                } catch (Exception ignored) {

                }
            }
            lastAchievementCheck = System.currentTimeMillis();
        }

        // Labels and animations must change on the UI thread; when called from there, the block
        // runs immediately.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                        // Animates the shown gold from the previous to the current value over 1 s;
                        // both values are boxed as Double, as the casts below require.
                        ValueAnimator animator = new ValueAnimator();
                        animator.setObjectValues(GameState.getInstance().getPreviousGold(), GameState.getInstance().getGold());
                        animator.setDuration(1000);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                // The main counter and the panel counter always show the same
                                // animated value.
                                mGoldCount.setText(GameHelper.formatGold((double) valueAnimator.getAnimatedValue()));
                                mPanelUpgradesGold.setText(GameHelper.formatGold((double) valueAnimator.getAnimatedValue()));
                            }
                        });
                        // Linear interpolation between two Doubles; from 100 to 300 at fraction
                        // 0.25 it gives 150.
                        animator.setEvaluator(new TypeEvaluator() {
                            @Override public Object evaluate(float fraction, Object startValue, Object endValue) {
                                double startDouble = (double) startValue;
                                double endDouble = (double) endValue;
                                return startDouble + (fraction * (endDouble - startDouble));
                            }
                        });
                        animator.start();

                        // Pulses only for a pending tap that actually changed the gold value.
                        if (tapPending && GameState.getInstance().getPreviousGold() != GameState.getInstance().getGold()) {
                            mGoldCountIcon.startAnimation(goldPulseAnim);
                            mGoldCount.startAnimation(goldPulseAnim);
                            tapPending = false;
                        }
                        // Locale.ENGLISH keeps a dot as the decimal mark on every device; 12.345
                        // shows as 12.3.
                        mGoldPerSecond.setText(getString(R.string.tap_currency_per_second, String.format(Locale.ENGLISH, "%.1f", GameStats.getInstance().getLastAverageScore())));
                        mInfoChests.setText(String.valueOf(GameState.getInstance().getGems()));
                        mInfoKeys.setText(String.valueOf(GameState.getInstance().getTokens()));
                        mInfoEssenceOrange.setText(String.valueOf(GameState.getInstance().getEnergy()));
                        mInfoEssenceBlue.setText(String.valueOf(GameState.getInstance().getCoins()));
                        mUpgradesInfoGoldSecond.setText(String.format(Locale.ENGLISH, "%.1f", GameState.getInstance().calculatePassiveGold()));
                        mUpgradesInfoGoldTap.setText(String.format(Locale.ENGLISH, "%.1f", GameState.getInstance().getGoldPerTap()));

                        // Must come after the streak update above, because it reads
                        // tapAccumulatedTime.
                        updateBonusGold(TapActivity.this);

                        /**
                         * Show the promo overlay once the promo interval has passed since the last promo
                         */
                        if ((System.currentTimeMillis() - prefs.getLong("PREF_PROMO_LAST_TIME", System.currentTimeMillis())) <= 0) {
                            // With no stored time, the default is read after the first
                            // currentTimeMillis call, so the difference is at most 0 and the
                            // countdown starts now. A stored time in the future is reset the same
                            // way.
                            prefs.edit().putLong("PREF_PROMO_LAST_TIME", System.currentTimeMillis()).apply();
                        }
                        if (AdBannerHelper.promoEnabled) {
                            if (mOverlayPromo.getVisibility() == View.GONE) {
                                // The wait is promoIntervalMinutes × 60000 ms; a value of 10 gives
                                // 600000 ms. The overlay is only offered while it is hidden.
                                if ((System.currentTimeMillis() - prefs.getLong("PREF_PROMO_LAST_TIME", System.currentTimeMillis())) >= (AdBannerHelper.promoIntervalMinutes * 60 * 1000)) {
                                    // An offer that is already stored is kept and shown again; a
                                    // new one is drawn only after PromoRewardRunnable resets the
                                    // currency to -1.
                                    if (prefs.getInt("PREF_PROMO_REWARD_CURRENCY", -1) == -1) {
                                        // Type 0 to 3; the OK listener treats 3 as gems plus
                                        // tokens.
                                        int type = new Random(System.currentTimeMillis() + 1).nextInt(4);
                                        int amount;
                                        if (type == 3) {
                                            // Type 3 gives between 1 and 3.
                                            amount = new Random(System.currentTimeMillis() + 2).nextInt(3) + 1;
                                        } else if (type == 0) {
                                            // Passive gold per second × 1000, clamped to the range
                                            // 5000 to 500000. For example, 12.3 gives 12300, 2.0
                                            // is raised to 5000 and 800 is capped at 500000.
                                            amount = (int) (GameState.getInstance().calculatePassiveGold() * 1000);
                                            if (amount > 500000) amount = 500000;
                                            if (amount < 5000) amount = 5000;
                                        } else {
                                            // Types 1 and 2 give between 100 and 299.
                                            amount = new Random(System.currentTimeMillis() + 3).nextInt(200) + 100;
                                        }
                                        prefs.edit()
                                                .putInt("PREF_PROMO_REWARD_CURRENCY", type)
                                                .putInt("PREF_PROMO_REWARD_AMOUNT", amount)
                                                .apply();
                                    }
                                    // The overlay slides in from 200 px to the left over 200 ms,
                                    // then starts the endless bob.
                                    TranslateAnimation am = new TranslateAnimation(-200, 0, 0, 0);
                                    am.setDuration(200);
                                    am.setInterpolator(new AccelerateDecelerateInterpolator());
                                    am.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            mOverlayPromo.startAnimation(promoSlideAnim);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });

                                    // Becoming VISIBLE makes later refreshes skip this block until
                                    // the overlay is hidden again.
                                    mOverlayPromo.setVisibility(View.VISIBLE);
                                    mOverlayPromo.startAnimation(am);
                                }
                            }
                        }

                        // An anchored upgrades panel is collapsed on every refresh.
                        if (mSlidingPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                            mSlidingPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }
                    }
        });
    }

    /**
     * Order matters here: the views are bound, prefs is set and the animations are built before
     * refreshCurrencies, which uses all three.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tap);
        ButterKnife.bind(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        mUpgradeList.setLayoutManager(new LinearLayoutManager(this));
        mUpgradeList.setAdapter(new UpgradeAdapter(this));

        // Grows the chest from 95% to full size in 30 ms; this constructor takes its pivot values
        // in pixels.
        tapSquishAnim = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f, 0.5f, 0.5f);
        tapSquishAnim.setDuration(30);
        // Enlarges the gold count by 10% over 50 ms, with the pivot at the view's top-left pixel.
        goldPulseAnim = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, 0.0f, 0.0f);
        goldPulseAnim.setDuration(50);
        // Moves the overlay 30 px up and back, 2 s each way, repeating until cleared.
        promoSlideAnim = new TranslateAnimation(0, 0, 0, -30);
        promoSlideAnim.setDuration(2000);
        promoSlideAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        promoSlideAnim.setRepeatCount(Animation.INFINITE);
        promoSlideAnim.setRepeatMode(Animation.REVERSE);

        refreshCurrencies();

        mSlidingPanelLayout.addPanelSlideListener(this);

        // The tutorial flag is cleared as soon as the dialog is shown, so it does not appear again
        // even if OK is never pressed.
        if (prefs.getBoolean("PREF_SHOW_TUTORIAL_TAP", true)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // The image getter lets the HTML tutorial text show inline drawables.
            alertDialogBuilder.setMessage(Html.fromHtml(getString(R.string.tutorial_tap), new DrawableImageGetter(this), null));
            alertDialogBuilder.setPositiveButton(R.string.tutorial_understood, null);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
            prefs.edit().putBoolean("PREF_SHOW_TUTORIAL_TAP", false).apply();
        }

        FeedbackDialog.showFeedbackPromptIfNeeded(this);

            ChangelogDialog changelog = new ChangelogDialog(this);
            changelog.showChangelogIfNew();


        /**
         * If the user is clicking a notification intent that gives free gold and items.
         */
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                // Any gift extra that is missing is read as 0.
                if (getIntent().getExtras().getBoolean("com.alvenor.hexchest.gift", false)) {
                    final double gold = getIntent().getExtras().getDouble("com.alvenor.hexchest.gift_gold");
                    final int chests = getIntent().getExtras().getInt("com.alvenor.hexchest.gift_chests");
                    final int keys = getIntent().getExtras().getInt("com.alvenor.hexchest.gift_keys");
                    final int essenceBlue = getIntent().getExtras().getInt("com.alvenor.hexchest.gift_essence_blue");
                    final int essenceOrange = getIntent().getExtras().getInt("com.alvenor.hexchest.gift_essence_orange");
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(R.string.notification_gift_title);
                    alertDialogBuilder.setMessage(getString(R.string.notification_gift_content, GameHelper.formatGold(gold), chests, keys, essenceBlue, essenceOrange));
                    // Nothing is granted until OK is pressed; because the dialog cannot be
                    // cancelled, OK is its only way out.
                    alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            GameState.getInstance().addGold(gold);
                            GameState.getInstance().addGems(chests);
                            GameState.getInstance().addTokens(keys);
                            GameState.getInstance().addCoins(essenceBlue);
                            GameState.getInstance().addEnergy(essenceOrange);
                        }
                    });
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back only collapses an open panel and otherwise does nothing.
        if (mSlidingPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mSlidingPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // The panel's gold count fades in as the panel opens; offsets outside 0 to 1 are ignored.
        if (slideOffset >= 0 && slideOffset <= 1) {
            mPanelUpgradesGold.setAlpha(slideOffset);
            mPanelUpgradesGoldIcon.setAlpha(slideOffset);
        }
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Upgrade rows are refreshed, since their state may have changed while another screen was
        // open.
        mUpgradeList.getAdapter().notifyDataSetChanged();

        // The counter is static and shared. With an interval of 3, the fourth resume shows an
        // interstitial and resets the count to 0.
        AdBannerHelper.interstitialCounter++;
        if (AdBannerHelper.interstitialCounter > AdBannerHelper.interstitialInterval) {
            AdBannerHelper.interstitialCounter = 0;
            AdBannerHelper.showInterstitial(this, 2, true);
        }

        // A value of 0 skips the check; any newer version opens a blocking dialog whose two
        // buttons both close the activity.
        if (GameApplication.appVersion != 0 && GameApplication.appVersion > GameApplication.getVersionCode(this)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.update_dialog_title);
            alertDialogBuilder.setMessage(R.string.update_dialog_message);
            alertDialogBuilder.setPositiveButton(R.string.update_dialog_update, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int id) {
                    try {
                        // Missing Play services throws on purpose, and that exception, like any
                        // failure to open the store, falls through to the direct download link.
                        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(TapActivity.this) != ConnectionResult.SUCCESS) {
                            throw new Exception();
                        }
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://download.example/app.apk")));
                    }
                    finish();
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.update_dialog_exit, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.show();
        }
    }

    @OnClick(R.id.main_tap_overlay_promo)
    void promoClick() {
        // Defaults apply when nothing is stored; -1 means the offer has already been claimed.
        final int currencyType = prefs.getInt("PREF_PROMO_REWARD_CURRENCY", 0);
        final int rewardAmount = prefs.getInt("PREF_PROMO_REWARD_AMOUNT", 1);
        if (AdBannerHelper.promoEnabled && currencyType != -1) {
            String rewardText;
            if (currencyType == 3) {
                rewardText = getString(R.string.tap_promo_reward_1, rewardAmount);
            } else {
                rewardText = getString(R.string.tap_promo_reward_2, rewardAmount, GameHelper.currencyName(this, currencyType));
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getString(R.string.tap_promo_watch, rewardText));
            // OK starts the loading spinner and the rewarded ad through PromoClickListener; No
            // does nothing.
            alertDialogBuilder.setPositiveButton(android.R.string.ok, new PromoClickListener(this, currencyType, rewardAmount));
            alertDialogBuilder.setNegativeButton(android.R.string.no, null);
            alertDialogBuilder.show();
        }
    }

    /**
     * The multiplier is set from the streak time on every call, so when a streak breaks it falls
     * back to tapBonusMultiplier(0). Sound and vibration play only when the new multiplier is
     * above 2 and above the current one.
     */
    static void updateBonusGold(TapActivity activity) {
        if (GameHelper.tapBonusMultiplier(activity.tapAccumulatedTime) > 2 && GameHelper.tapBonusMultiplier(activity.tapAccumulatedTime) > GameState.getInstance().getMultiplier()) {
            new SoundPlayer().play(activity, R.raw.sfx_bonus_gold_upgrade);
            GameHelper.vibrate(activity, 300);
        }
        GameState.getInstance().setMultiplier(GameHelper.tapBonusMultiplier(activity.tapAccumulatedTime));
        // At 15000 ms or more, the overlay slides in from 500 px to the right over 500 ms if it is
        // not already visible.
        if (activity.tapAccumulatedTime >= 15000) {
            int visibility = activity.mBonusGoldOverlay.getVisibility();
            if (visibility != View.VISIBLE) {
                TranslateAnimation am = new TranslateAnimation(500, 0, 0, 0);
                am.setDuration(500);
                am.setAnimationListener(new BonusGoldShowListener(activity));
                activity.mBonusGoldOverlay.startAnimation(am);
            }
            // setProgress with an animate flag exists only from API 24 (Android N), so older
            // devices jump straight to the value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                activity.mBonusGoldProgress.setProgress(GameHelper.tapBonusProgress(activity.tapAccumulatedTime), true);
            } else {
                activity.mBonusGoldProgress.setProgress(GameHelper.tapBonusProgress(activity.tapAccumulatedTime));
            }
            activity.mBonusGoldMulti.setText(activity.getString(R.string.tap_bonus_multiplier, GameState.getInstance().getMultiplier()));
        } else {
            int visibility = activity.mBonusGoldOverlay.getVisibility();
            if (visibility == View.VISIBLE) {
                // Below 15000 ms, a visible overlay slides 500 px out to the right over 100 ms.
                TranslateAnimation am = new TranslateAnimation(0, 500, 0, 0);
                am.setDuration(100);
                am.setAnimationListener(new BonusGoldHideListener(activity));
                activity.mBonusGoldOverlay.startAnimation(am);
            }
        }
    }
}
