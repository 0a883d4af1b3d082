/*
 * Shows the player's collection as four tabbed pages, under a toolbar with a rank icon, an
 * animated gold count and four currency counts. onCreate sets the layout, binds the views, fills
 * in the currencies, attaches the pager adapter to the tab strip and builds a filter button that
 * clicks through to a FilterDialogListener. refreshCurrencies reads the GameState singleton each
 * time it runs, so it shows whatever the state holds at that moment. The left toolbar action opens
 * ProfileActivity; the right action and the back key both finish the activity with a slide-right
 * transition.
 */
package com.alvenor.hexchest;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.astuetz.PagerSlidingTabStrip;
import com.canhub.cropper.GameHelper;
import com.alvenor.hexchest.adapters.CollectionFragment;
import com.alvenor.hexchest.audio.SoundPlayer;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.views.ColorCircleView;

public class CollectionActivity extends BaseActivity {
    CollectionPagerAdapter pagerAdapter;
    @BindView(R.id.toolbar_action_left)
    ImageView actionLeft;
    @BindView(R.id.toolbar_action_right)
    ImageView actionRight;
    @BindView(R.id.collection_tab_pager)
    ViewPager mCollectionTabPager;
    @BindView(R.id.collection_tabs)
    PagerSlidingTabStrip mCollectionTabs;
    @BindView(R.id.toolbar_gold)
    TextView toolbarGold;
    @BindView(R.id.info_chests)
    TextView mInfoChests;
    @BindView(R.id.info_keys)
    TextView mInfoKeys;
    @BindView(R.id.info_essence_orange)
    TextView mInfoEssenceOrange;
    @BindView(R.id.info_essence_blue)
    TextView mInfoEssenceBlue;
    /**
     * ButterKnife does not bind this view; onCreate creates it from a ColorCircleView.Builder and
     * gives it its click listener.
     */
    ColorCircleView filterView;

    @OnClick(R.id.toolbar_action_left)
    void leftActionClick() {
        new SoundPlayer().play(this, R.raw.sfx_common_click);
        startActivity(new Intent(this, ProfileActivity.class));
        // overridePendingTransition applies to the transition that startActivity just began, so it
        // must follow that call to replace the default animation with the slide-left pair.
        overridePendingTransition(R.anim.slide_left_next, R.anim.slide_left_prev);
    }

    @OnClick(R.id.toolbar_action_right)
    void rightActionClick() {
        new SoundPlayer().play(this, R.raw.sfx_common_back);
        finish();
        // Called after finish so the slide-right pair replaces the default exit animation of this
        // finish.
        overridePendingTransition(R.anim.slide_right_next, R.anim.slide_right_prev);
    }

    @Override
    public void onBackPressed() {
        // Back runs the same path as the right toolbar action, so it plays the back sound and
        // slides out; super is not called because finish already closes the activity.
        rightActionClick();
    }

    @Override
    protected void onCreate(Bundle data) {
        super.onCreate(data);


        setContentView(R.layout.activity_collection);

        // Binding needs the content view set first, and refreshCurrencies() writes to bound views, so
        // this order is required.
        ButterKnife.bind(this);

        refreshCurrencies();


        pagerAdapter = new CollectionPagerAdapter(getSupportFragmentManager());

        // The pager gets its adapter before the tab strip is attached, so the strip can read the
        // page count and titles from it.
        mCollectionTabPager.setAdapter(pagerAdapter);

        mCollectionTabs.setViewPager(mCollectionTabPager);

        actionLeft.setImageDrawable(GameHelper.rankIcon(getApplicationContext(), GameHelper.currentRank()));
        actionLeft.setScaleType(ImageView.ScaleType.FIT_START);

        // Render the filter icon into a bitmap for the floating filter button.
        ColorCircleView.Builder filterBuilder = new ColorCircleView.Builder(this);
        Resources res = getResources();
        Drawable d = getResources().getDrawable(R.drawable.ic_filter);
        Canvas canvas = new Canvas();
        // The bitmap takes the drawable's intrinsic size, and createBitmap needs both sizes above
        // zero, so a drawable with no intrinsic size would make this throw.
        Bitmap myBitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(myBitmap);
        // A Drawable paints only inside its bounds, which start empty, so without setBounds
        // nothing would reach the bitmap.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.draw(canvas);
        filterBuilder.setDrawable(new BitmapDrawable(res, myBitmap));
        filterBuilder.setBackgroundColor(ContextCompat.getColor(this, R.color.hextech_dividers));
        filterBuilder.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        filterBuilder.setMargins(0, 0, 0, 0);

        filterView = filterBuilder.build();

        filterView.setOnClickListener(new FilterDialogListener(this));

    }

    @Override
    public void refreshCurrencies() {
        // Posting to the UI thread lets refreshCurrencies() be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameState state = GameState.getInstance();

                ValueAnimator v = new ValueAnimator();
                // Animates gold from its previous value to its current one over one second; from
                // 100.0 to 300.0, for example, the listener gets 150.0 at fraction 0.25.
                v.setObjectValues(state.getPreviousGold(), state.getGold());
                v.setDuration(1000);
                v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The cast to Double holds because the evaluator below boxes its double
                        // result.
                        toolbarGold.setText(GameHelper.formatGold((Double) animation.getAnimatedValue()));
                    }
                });
                // Object values have no default interpolation, so this evaluator must be set
                // before start; it unboxes both ends as doubles and blends them linearly by
                // fraction.
                v.setEvaluator(new TypeEvaluator() {
                    @Override
                    public Object evaluate(float fraction, Object startValue, Object endValue) {
                        return ((double) startValue + ((double) endValue - (double) startValue) * fraction);
                    }
                });
                v.start();

                mInfoChests.setText(String.valueOf(state.getGems()));
                mInfoKeys.setText(String.valueOf(state.getTokens()));
                mInfoEssenceOrange.setText(String.valueOf(state.getEnergy()));
                mInfoEssenceBlue.setText(String.valueOf(state.getCoins()));

            }
        });
    }


    class CollectionPagerAdapter extends FragmentPagerAdapter {
        /**
         * Filled only when getItem creates a fragment; getFragment returns null for a position not yet
         * created.
         */
        private CollectionFragment[] fragments = new CollectionFragment[4];

        /**
         * FragmentPagerAdapter calls this only when it has no fragment yet for that position. Each
         * new fragment gets its position under "position" and is stored for getFragment. A
         * position outside 0 to 3 would overflow the four-slot array, and getCount keeps it inside
         * that range.
         */
        @Override
        public Fragment getItem(int position) {
            CollectionFragment fragment = new CollectionFragment();
            Bundle b = new Bundle();
            b.putInt("position", position);
            fragment.setArguments(b);
            fragments[position] = fragment;
            return fragments[position];
        }

        CollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the fragments array length and the title cases in getPageTitle.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Each title is formatted from two numbers, the count owned in GameState and the total
            // in the matching GameApplication list. The default branch is not reached while
            // getCount returns 4.
            switch (position) {
                case 0:
                    return getString(R.string.collection_tab_champions,
                            GameState.getInstance().getChampions().size(),
                            GameApplication.champions.size());
                case 1:
                    return getString(R.string.collection_tab_skins,
                            GameState.getInstance().getSkins().size(),
                            GameApplication.skins.size());
                case 2:
                    return getString(R.string.collection_tab_wards,
                            GameState.getInstance().getWards().size(),
                            GameApplication.wards.size());
                case 3:
                    return getString(R.string.collection_tab_icons,
                            GameState.getInstance().getIcons().size(),
                            GameApplication.icons.size());
                default:
                    return getString(R.string.common_unk);
            }

        }

        public CollectionFragment getFragment(int position) {
            return fragments[position];
        }
    }
}
