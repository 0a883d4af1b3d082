/*
 * Shows the mini-game menu: a vertical list filled by MiniGameAdapter under a toolbar whose gold
 * counter animates from the previous total to the current one. Both toolbar icons and the back key
 * close the screen with the same sound and slide-up transition. onCreate() binds the views before
 * the first refresh and before the list and icons are set up.
 */
package com.alvenor.hexchest;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.canhub.cropper.GameHelper;
import com.google.android.gms.ads.AdView;
import com.alvenor.hexchest.adapters.MiniGameAdapter;
import com.alvenor.hexchest.audio.AdBannerHelper;
import com.alvenor.hexchest.audio.SoundPlayer;
import com.alvenor.hexchest.data.GameState;

public class MiniGamesActivity extends BaseActivity {

    @BindView(R.id.toolbar_action_right)
    ImageView actionRight;

    @BindView(R.id.toolbar_action_left)
    ImageView actionLeft;

    @BindView(R.id.toolbar_gold)
    TextView toolbarGold;

    @BindView(R.id.minigames_list)
    RecyclerView mMiniGameList;

    @OnClick(R.id.toolbar_action_right)
    void rightActionClick()
    {
        // The right icon is also set to an up arrow in onCreate(), so it does the same as the left
        // one.
        leftActionClick();
    }

    @OnClick(R.id.toolbar_action_left)
    void leftActionClick()
    {
        SoundPlayer sp = new SoundPlayer();
        sp.play(this, R.raw.sfx_common_back);

        finish();
        // Called after finish() so that the closing uses the top-slide animations instead of the
        // default transition.
        overridePendingTransition(R.anim.slide_top_next, R.anim.slide_top_prev);
    }

    @Override
    public void refreshCurrencies() {
        // Posted to the UI thread, so a caller on another thread can still trigger the refresh.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameState gs = GameState.getInstance();
                ValueAnimator va = new ValueAnimator();
                // Animates the toolbar count from the previous gold to the current gold over one
                // second, formatting each frame with GameHelper.formatGold.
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
                        // Linear interpolation: from 0 to 50 at fraction = 0.5 gives 25. The values must
                        // be boxed Double for these casts.
                        double from = (double)startValue;
                        double to = (double)endValue;
                        return (to-from)*fraction + from;
                    }
                });
                va.start();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key reuses leftActionClick() for its sound and transition.
        leftActionClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minigames);
        ButterKnife.bind(this);
        // Binding must precede refreshCurrencies(), which writes toolbarGold.
        refreshCurrencies();

        // A LinearLayoutManager lays the mini-game entries out one per row, vertically by default.
        // The adapter gets this activity as its context.
        mMiniGameList.setLayoutManager(new LinearLayoutManager(this));
        mMiniGameList.setAdapter(new MiniGameAdapter(this));

        actionRight.setImageResource(R.drawable.ic_arrow_up);
        // Both icons show an up arrow, matching the two handlers that both close the screen.
        actionLeft.setImageResource(R.drawable.ic_arrow_up);

        //ads
        AdView adView = findViewById(R.id.minigames_ad_banner);
        AdBannerHelper.loadBanner(adView);
    }
}
