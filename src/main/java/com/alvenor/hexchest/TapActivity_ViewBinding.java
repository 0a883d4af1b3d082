/*
 * Binds a TapActivity to its inflated view tree. The constructor looks up each required view by
 * id, casts it to the field's type and stores it in the activity, and on eight views installs
 * listeners that forward to the activity's handler methods. It keeps the target and those eight
 * views so that unbind can later null every bound field and detach each listener; unbind works
 * once, after the constructor. Clicks go through Butterknife's debouncing listener, while the
 * chest gets a raw touch listener and the hacks view a long-click listener, both returning the
 * activity's own boolean result.
 */
package com.alvenor.hexchest;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.alvenor.hexchest.views.ChestOverlayLayout;

/**
 * Wires TapActivity's view fields, click, touch and long-click handlers to the inflated layout,
 * and unbind releases them.
 */
public class TapActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null afterwards marks the binding as spent.
     */
    private TapActivity target;

    /**
     * Views that got listeners are kept here because unbind must still reach them after nulling
     * the activity's fields; only the promo and chest views also have an activity field, while the
     * other six are bound for their listeners alone.
     */
    private View viewOverlayPromo;

    private View viewChestTap;

    private View viewHacks;

    private View viewNavCollection;

    private View viewNavMinigames;

    private View viewNavOpen;

    private View viewOptions;

    private View viewNavShop;

    /**
     * Each findRequiredView throws if the id is absent from source; the quoted text names the
     * field in that error.
     */
    public TapActivity_ViewBinding(final TapActivity target, View source) {
        this.target = target;

        View view;
        // Looks up and casts in one step; a missing id or a view of another class throws, with the
        // quoted field name in the message.
        target.mSlidingPanelLayout = Utils.findRequiredViewAsType(source, R.id.main_sliding_layout, "field 'mSlidingPanelLayout'", SlidingUpPanelLayout.class);
        target.mChestOverlayLayout = Utils.findRequiredViewAsType(source, R.id.main_tap_chest_overlay, "field 'mChestOverlayLayout'", ChestOverlayLayout.class);
        target.mGoldCount = Utils.findRequiredViewAsType(source, R.id.main_tap_gold, "field 'mGoldCount'", TextView.class);
        target.mGoldCountIcon = Utils.findRequiredViewAsType(source, R.id.main_tap_gold_icon, "field 'mGoldCountIcon'", ImageView.class);
        target.mGoldPerSecond = Utils.findRequiredViewAsType(source, R.id.main_tap_gold_per_second, "field 'mGoldPerSecond'", TextView.class);
        target.mPanelUpgradesGold = Utils.findRequiredViewAsType(source, R.id.panel_upgrades_gold, "field 'mPanelUpgradesGold'", TextView.class);
        target.mPanelUpgradesGoldIcon = Utils.findRequiredViewAsType(source, R.id.panel_upgrades_gold_icon, "field 'mPanelUpgradesGoldIcon'", ImageView.class);
        // This view is both a field and a click target, so it is found once with a message naming
        // both, then cast for the field; the uncast View is what gets the listener.
        view = Utils.findRequiredView(source, R.id.main_tap_overlay_promo, "field 'mOverlayPromo' and method 'promoClick'");
        target.mOverlayPromo = Utils.castView(view, R.id.main_tap_overlay_promo, "field 'mOverlayPromo'", ImageView.class);
        viewOverlayPromo = view;
        // The debouncing base class ignores further clicks until the main thread has handled the
        // current one, so a double tap calls promoClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.promoClick();
            }
        });
        target.mUpgradeList = Utils.findRequiredViewAsType(source, R.id.panel_upgrades_list, "field 'mUpgradeList'", RecyclerView.class);
        target.mInfoKeys = Utils.findRequiredViewAsType(source, R.id.info_keys, "field 'mInfoKeys'", TextView.class);
        target.mInfoChests = Utils.findRequiredViewAsType(source, R.id.info_chests, "field 'mInfoChests'", TextView.class);
        target.mInfoEssenceBlue = Utils.findRequiredViewAsType(source, R.id.info_essence_blue, "field 'mInfoEssenceBlue'", TextView.class);
        target.mInfoEssenceOrange = Utils.findRequiredViewAsType(source, R.id.info_essence_orange, "field 'mInfoEssenceOrange'", TextView.class);
        target.mUpgradesInfoGoldTap = Utils.findRequiredViewAsType(source, R.id.panel_upgrades_info_gold_tap, "field 'mUpgradesInfoGoldTap'", TextView.class);
        target.mUpgradesInfoGoldSecond = Utils.findRequiredViewAsType(source, R.id.panel_upgrades_info_gold_second, "field 'mUpgradesInfoGoldSecond'", TextView.class);
        view = Utils.findRequiredView(source, R.id.main_tap_chest, "field 'mChestTap' and method 'onChestTap'");
        target.mChestTap = Utils.castView(view, R.id.main_tap_chest, "field 'mChestTap'", ImageView.class);
        viewChestTap = view;
        // Every touch event goes to onChestTap, whose return value decides whether the gesture is
        // consumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                // When this returns false the view's own touch handling also runs; true consumes
                // the event.
                return target.onChestTap(touched, event);
            }
        });
        target.mBonusGoldOverlay = Utils.findRequiredViewAsType(source, R.id.main_tap_overlay_bonusgold, "field 'mBonusGoldOverlay'", RelativeLayout.class);
        target.mBonusGoldMulti = Utils.findRequiredViewAsType(source, R.id.main_tap_overlay_bonusgold_multiplier, "field 'mBonusGoldMulti'", TextView.class);
        target.mBonusGoldProgress = Utils.findRequiredViewAsType(source, R.id.main_tap_overlay_bonusgold_progress, "field 'mBonusGoldProgress'", ProgressBar.class);
        // Bound only for its long press, so no activity field receives this view.
        view = Utils.findRequiredView(source, R.id.main_hacks, "method 'hacksMode'");
        viewHacks = view;
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View clicked) {
                // If the activity returns false the long press is not consumed, and the view can
                // still go on to treat it as a click.
                return target.hacksMode();
            }
        });
        // The five navigation and settings buttons share one pattern: find the view, keep it for
        // unbind, then forward a debounced click to a no-argument launch method on the activity.
        view = Utils.findRequiredView(source, R.id.main_nav_collection, "method 'launchCollection'");
        viewNavCollection = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.launchCollection();
            }
        });
        view = Utils.findRequiredView(source, R.id.main_nav_minigames, "method 'launchMinigames'");
        viewNavMinigames = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.launchMinigames();
            }
        });
        view = Utils.findRequiredView(source, R.id.main_nav_open, "method 'launchOpen'");
        viewNavOpen = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.launchOpen();
            }
        });
        view = Utils.findRequiredView(source, R.id.main_options, "method 'launchSettings'");
        viewOptions = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.launchSettings();
            }
        });
        view = Utils.findRequiredView(source, R.id.main_nav_shop, "method 'launchShop'");
        viewNavShop = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.launchShop();
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local so this.target can be cleared first while the activity's fields are
        // still reached through the copy.
        TapActivity target = this.target;
        // Each binding may be unbound only once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Nulling the activity's fields drops its references to views of the old layout; code that
        // uses them after unbind gets null.
        target.mSlidingPanelLayout = null;
        target.mChestOverlayLayout = null;
        target.mGoldCount = null;
        target.mGoldCountIcon = null;
        target.mGoldPerSecond = null;
        target.mPanelUpgradesGold = null;
        target.mPanelUpgradesGoldIcon = null;
        target.mOverlayPromo = null;
        target.mUpgradeList = null;
        target.mInfoKeys = null;
        target.mInfoChests = null;
        target.mInfoEssenceBlue = null;
        target.mInfoEssenceOrange = null;
        target.mUpgradesInfoGoldTap = null;
        target.mUpgradesInfoGoldSecond = null;
        target.mChestTap = null;
        target.mBonusGoldOverlay = null;
        target.mBonusGoldMulti = null;
        target.mBonusGoldProgress = null;

        // The anonymous listeners capture target, so clearing them stops the views from keeping
        // the activity reachable after unbind.
        viewOverlayPromo.setOnClickListener(null);
        // A second unbind never reaches these lines because of the target check, so these views
        // are not null-checked.
        viewOverlayPromo = null;
        viewChestTap.setOnTouchListener(null);
        viewChestTap = null;
        viewHacks.setOnLongClickListener(null);
        viewHacks = null;
        viewNavCollection.setOnClickListener(null);
        viewNavCollection = null;
        viewNavMinigames.setOnClickListener(null);
        viewNavMinigames = null;
        viewNavOpen.setOnClickListener(null);
        viewNavOpen = null;
        viewOptions.setOnClickListener(null);
        viewOptions = null;
        viewNavShop.setOnClickListener(null);
        viewNavShop = null;
    }
}
