/*
 * Runs the shield mini-game screen. A play button starts a round, and a shield button raises a
 * shield for a short window and then stays locked for a cooldown while a background thread counts
 * the time down. The fields gameRunning, shieldActive and shieldTimeLeft are shared between the
 * UI-thread click handlers and that thread. refreshCurrencies() reads them to animate the gold
 * counter and to show or hide the play button, the shield image and the blocked-attacks label.
 */
package com.alvenor.hexchest;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.canhub.cropper.GameHelper;
import com.google.android.gms.ads.AdView;
import com.alvenor.hexchest.audio.AdBannerHelper;
import com.alvenor.hexchest.audio.SoundPlayer;
import com.alvenor.hexchest.data.GameState;

public class MiniGameShieldActivity extends BaseActivity {

    /**
     * True once a round has started. It gates the shield button and decides which controls
     * refreshCurrencies() shows.
     */
    private boolean gameRunning = false;
    /**
     * True only while the shield image should show, which is the first part of each shield cycle.
     */
    private boolean shieldActive = false;
    /**
     * Seconds left in the current shield cycle. While it is above zero, shieldClick() refuses to
     * start another one.
     */
    private double shieldTimeLeft = 0.0;

    @BindView(R.id.toolbar_action_right)
    ImageView actionRight;

    @BindView(R.id.toolbar_action_left)
    ImageView actionLeft;

    @BindView(R.id.toolbar_gold)
    TextView toolbarGold;

    @BindView(R.id.minigame_shield_button_play)
    Button mButtonPlay;

    @BindView(R.id.minigame_shield_button_shield)
    ImageView mButtonShield;

    @BindView(R.id.minigame_shield_sivir)
    ImageView mSivir;

    @BindView(R.id.minigame_shield_shield)
    ImageView mShield;

    @BindView(R.id.minigame_shield_blocked)
    TextView mBlockedAttacks;

    @OnClick(R.id.toolbar_action_right)
    void rightActionClick()
    {
        // A plain dialog with one dismiss button and no listener, opened from the help icon that
        // onCreate() sets.
        AlertDialog.Builder adb=new AlertDialog.Builder(this);
        adb.setTitle(R.string.minigames_game_shield);
        adb.setMessage(R.string.minigame_shield_help);
        adb.setPositiveButton(R.string.tutorial_understood, null);
        adb.show();
    }

    @OnClick(R.id.toolbar_action_left)
    void leftActionClick()
    {
        // The back sound and the slide-left transition are shared by the toolbar back icon and the
        // hardware back key through onBackPressed().
        SoundPlayer sp = new SoundPlayer();
        sp.play(this, R.raw.sfx_common_back);

        finish();
        overridePendingTransition(R.anim.slide_left_next, R.anim.slide_left_prev);
    }

    @OnClick(R.id.minigame_shield_button_play)
    void playClick()
    {
        // A tap during a running round does nothing. A new round starts with the shield down and
        // no cooldown.
        if(gameRunning == false) {
            this.shieldActive = false;
            this.shieldTimeLeft = 0.0;
            this.gameRunning = true;
            this.refreshCurrencies();
        }
    }

    @OnClick(R.id.minigame_shield_button_shield)
    void shieldClick()
    {
        //is the game running and is the shield not charging?
        if(gameRunning == true && shieldTimeLeft <= 0.0){
            // Starts a two-second cycle. Refreshing now shows the shield image and makes the
            // button unclickable.
            this.shieldActive = true;
            this.shieldTimeLeft = 2.0;
            this.refreshCurrencies();

            SoundPlayer sp = new SoundPlayer();
            sp.play(this, R.raw.sfx_minigame_shield_activate);

            //start shield timeout
            Thread t = new Thread(new Runnable(){
                @Override
                public void run() {
                    // Each pass takes 0.1 s off the timer and sleeps 100 ms, so the loop runs
                    // about twenty times, roughly two seconds, before the cooldown ends.
                    while(shieldTimeLeft > 0.0)
                    {
                        shieldTimeLeft -= 0.1;
                        if(shieldActive == true){
                            // timeLeft is the time elapsed since activation. Around the eighth
                            // tick shieldTimeLeft is about 1.2, elapsed is about 0.8 and availLeft
                            // reaches zero. The shield therefore drops after roughly 0.8 s while
                            // the timer keeps running to its end.
                            double timeLeft = 2.0 - shieldTimeLeft;
                            double availLeft = 0.8 - timeLeft;
                            if(availLeft <= 0.0){
                                shieldActive = false;
                                // refreshCurrencies() posts its work to the UI thread, which is
                                // why this background thread can call it.
                                refreshCurrencies();
                            }
                        }

                        //sleep
                        try {
                            Thread.sleep(100);
                        }
                        catch(InterruptedException e) { }
                    }
                    // When the timer runs out, the shield is forced down and the controls are
                    // redrawn, even if the shield had already dropped.
                    shieldActive = false;
                    refreshCurrencies();
                }
            });
            t.start();
        }
    }

    @Override
    public void refreshCurrencies() {
        // All view updates are posted with runOnUiThread, so callers on the timer thread never
        // change views directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //gold
                GameState gs = GameState.getInstance();
                ValueAnimator va = new ValueAnimator();
                // The counter runs from the previous gold total to the current one over one
                // second. Each frame is formatted by GameHelper.formatGold.
                va.setObjectValues(gs.getPreviousGold(), gs.getGold());
                va.setDuration(1000);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        String val = GameHelper.formatGold((double)animator.getAnimatedValue());
                        toolbarGold.setText(val);
                    }
                });
                va.setEvaluator(new TypeEvaluator() {
                    @Override
                    public Object evaluate(float fraction, Object startValue, Object endValue) {
                        // Linear interpolation: from 100 to 200 at fraction = 0.25 gives 125. The casts
                        // only work if the boxed values are Double.
                        double from = (double)startValue;
                        double to = (double)endValue;
                        return (to-from)*fraction + from;
                    }
                });
                va.start();

                //layout
                if(gameRunning == false){
                    // Outside a round, only the play button shows.
                    mButtonPlay.setVisibility(View.VISIBLE);
                    mBlockedAttacks.setVisibility(View.INVISIBLE);
                }
                else{
                    mButtonPlay.setVisibility(View.INVISIBLE);

                    //shield
                    if(shieldActive)
                    {
                        // While the shield is up, its image shows and the button ignores taps.
                        // Otherwise the button is clickable again, though shieldClick() still
                        // refuses until the cooldown ends.
                        mShield.setVisibility(View.VISIBLE);
                        mButtonShield.setClickable(false);
                    }
                    else{
                        mShield.setVisibility(View.INVISIBLE);
                        mButtonShield.setClickable(true);
                    }

                    //blocked attacks
                    mBlockedAttacks.setVisibility(View.VISIBLE);
                    mBlockedAttacks.setText(getString(R.string.minigame_shield_blocked, 0));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Routing back to leftActionClick() gives the back key the same sound and transition as
        // the toolbar icon.
        leftActionClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minigame_shield);
        // Binding must come before refreshCurrencies(), which touches the bound views.
        ButterKnife.bind(this);
        refreshCurrencies();

        // Only the right icon is replaced, with the help icon that rightActionClick() answers.
        actionRight.setImageResource(R.drawable.ic_toolbar_help);

        //ads
        AdView adView = findViewById(R.id.minigames_ad_banner);
        // The banner is looked up directly with findViewById because it is not among the bound
        // fields.
        AdBannerHelper.loadBanner(adView);
    }
}
