/*
 * Builds the shop in onCreate by binding six balance labels, filling them once through
 * refreshCurrencies, then attaching a pager whose pages, count and titles all come from
 * GameApplication.shopTabs, with the tab strip linked to it. refreshCurrencies posts its work to
 * the UI thread, so it may be called from any thread. Each call starts a new one-second count-up
 * of the gold label from the previous gold to the current gold, and sets the other balances at
 * once. Back and both toolbar buttons play the back sound and finish with a slide transition.
 */
package com.alvenor.hexchest;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.canhub.cropper.GameHelper;
import com.alvenor.hexchest.adapters.ShopTabFragment;
import com.alvenor.hexchest.audio.SoundPlayer;
import com.alvenor.hexchest.data.GameState;

/**
 * Shop screen: one ShopTabFragment per tab of the shop catalog over a pager with a tab strip, plus
 * the gold and the other balances the shop spends and grants.
 */
public class ShopActivity extends BaseActivity {
    /**
     * Gold label, animated rather than set directly; see refreshCurrencies.
     */
    TextView toolbarGold;
    TextView mInfoChests;
    TextView mInfoKeys;
    TextView mInfoEssenceOrange;
    TextView mInfoEssenceBlue;
    TextView mInfoGemstones;

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finish below ends the activity, so the sound plays as
        // the screen leaves.
        new SoundPlayer().play(this, R.raw.sfx_common_back);
        finish();
        // The shop slides in from the right, so it leaves the other way.
        overridePendingTransition(R.anim.slide_left_next, R.anim.slide_left_prev);
    }

    @Override
    protected void onCreate(Bundle data) {
        super.onCreate(data);
        setContentView(R.layout.activity_shop);

        toolbarGold = findViewById(R.id.toolbar_gold);
        mInfoChests = findViewById(R.id.info_chests);
        mInfoKeys = findViewById(R.id.info_keys);
        mInfoEssenceOrange = findViewById(R.id.info_essence_orange);
        mInfoEssenceBlue = findViewById(R.id.info_essence_blue);
        mInfoGemstones = findViewById(R.id.info_gemstones);
        // Runs after all six views are found, since the posted runnable writes to those fields and
        // would hit null ones otherwise.
        refreshCurrencies();

        ViewPager pager = findViewById(R.id.shop_tab_pager);
        // The adapter reads GameApplication.shopTabs on each call, so an empty list gives a pager
        // with no pages.
        pager.setAdapter(new ShopPagerAdapter(getSupportFragmentManager()));
        ((PagerSlidingTabStrip) findViewById(R.id.shop_tabs)).setViewPager(pager);

        // Both toolbar actions leave the screen.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        findViewById(R.id.toolbar_action_left).setOnClickListener(close);
        findViewById(R.id.toolbar_action_right).setOnClickListener(close);
    }

    @Override
    public void refreshCurrencies() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameState state = GameState.getInstance();

                ValueAnimator v = new ValueAnimator();
                v.setObjectValues(state.getPreviousGold(), state.getGold());
                v.setDuration(1000);
                v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Runs on every animation frame, so the label passes through each
                        // formatted value between the two gold amounts.
                        toolbarGold.setText(GameHelper.formatGold((Double) animation.getAnimatedValue()));
                    }
                });
                // Linear interpolation on doubles: from 1500 to 2500 at fraction 0.5 it gives
                // 2000, which formatGold shows as 2.00K.
                v.setEvaluator(new TypeEvaluator() {
                    @Override
                    public Object evaluate(float fraction, Object startValue, Object endValue) {
                        return ((double) startValue + ((double) endValue - (double) startValue) * fraction);
                    }
                });
                v.start();

                // These balances are set at once, with no animation; the chest label shows
                // getGems, the keys label getTokens, orange essence getEnergy and blue essence
                // getCoins.
                mInfoChests.setText(String.valueOf(state.getGems()));
                mInfoKeys.setText(String.valueOf(state.getTokens()));
                mInfoEssenceOrange.setText(String.valueOf(state.getEnergy()));
                mInfoEssenceBlue.setText(String.valueOf(state.getCoins()));
                // Gemstones are held as boost id 0, as the shop's purchase code reads them.
                mInfoGemstones.setText(String.valueOf(state.hasBoostId(0) ? state.findBoost(0).getCount() : 0));
            }
        });
    }

    /**
     * Pages, count and titles all index into GameApplication.shopTabs, so page n is always the
     * n-th tab.
     */
    class ShopPagerAdapter extends FragmentPagerAdapter {

        ShopPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment for that position is
            // already held by the fragment manager, so this does not run on every swipe.
            return ShopTabFragment.newInstance(GameApplication.shopTabs.get(position), ShopActivity.this);
        }

        @Override
        public int getCount() {
            return GameApplication.shopTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return GameApplication.shopTabs.get(position).getTitle(ShopActivity.this);
        }
    }
}
