/*
 * Binds OpenActivity's view fields to views looked up by id in a source view, using ButterKnife's
 * Utils. It also wires three toolbar views to activity methods through debouncing click listeners.
 * The constructor fills every field, and unbind nulls them and detaches the click listeners. A
 * second unbind call throws, so it must be called at most once. The three clickable views are kept
 * here so their listeners can still be removed after the activity's fields are cleared.
 */
package com.alvenor.hexchest;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;

public class OpenActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a non-null value means the bindings are still live.
   */
  private com.alvenor.hexchest.OpenActivity target;

  /**
   * Held only so unbind can remove the click listener after target.actionLeft has been nulled.
   */
  private View leftActionView;
  private View rightActionView;
  private View goldView;

  public OpenActivity_ViewBinding(com.alvenor.hexchest.OpenActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source; the text names the field and method
    // for that error message.
    view = Utils.findRequiredView(source, R.id.toolbar_action_left, "field 'actionLeft' and method 'leftActionClick'");
    // castView checks the found view is an ImageView and names the field in the error if it is
    // not.
    target.actionLeft = Utils.castView(view, R.id.toolbar_action_left, "field 'actionLeft'", ImageView.class);
    leftActionView = view;
    // The debouncing listener drops repeat clicks arriving in quick succession, so a burst of taps
    // calls leftActionClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftActionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_action_right, "field 'actionRight' and method 'rightActionClick'");
    target.actionRight = Utils.castView(view, R.id.toolbar_action_right, "field 'actionRight'", ImageView.class);
    rightActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightActionClick();
      }
    });
    // The gold text view is both a display field and a tap target that calls debugLoot.
    view = Utils.findRequiredView(source, R.id.toolbar_gold, "field 'toolbarGold' and method 'debugLoot'");
    target.toolbarGold = Utils.castView(view, R.id.toolbar_gold, "field 'toolbarGold'", TextView.class);
    goldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.debugLoot();
      }
    });
    // The remaining fields get no click handler; findRequiredViewAsType does the lookup and the
    // cast in one call.
    target.mShardsTabs = Utils.findRequiredViewAsType(source, R.id.shards_tabs, "field 'mShardsTabs'", PagerSlidingTabStrip.class);
    target.mShardsTabPager = Utils.findRequiredViewAsType(source, R.id.shards_tab_pager, "field 'mShardsTabPager'", ViewPager.class);
    target.mOpenAction = Utils.findRequiredViewAsType(source, R.id.open_action, "field 'mOpenAction'", ImageView.class);
    // The overlay layout that the loot listeners fade out and then set to GONE after the last
    // entry.
    target.mChestOpenOverlay = Utils.findRequiredViewAsType(source, R.id.loot_overlay_layout, "field 'mChestOpenOverlay'", RelativeLayout.class);
    target.mChestOpenOverlayIconBackground = Utils.findRequiredViewAsType(source, R.id.loot_overlay_icon_background, "field 'mChestOpenOverlayIconBackground'", ImageView.class);
    target.mChestOpenOverlayIcon = Utils.findRequiredViewAsType(source, R.id.loot_overlay_icon, "field 'mChestOpenOverlayIcon'", ImageView.class);
    target.mChestOpenOverlayIconBorder = Utils.findRequiredViewAsType(source, R.id.loot_overlay_icon_border, "field 'mChestOpenOverlayIconBorder'", ImageView.class);
    target.mChestOpenOverlayIconBorderRarity = Utils.findRequiredViewAsType(source, R.id.loot_overlay_icon_border_rarity, "field 'mChestOpenOverlayIconBorderRarity'", ImageView.class);
    target.mChestOpenOverlayIconLegacy = Utils.findRequiredViewAsType(source, R.id.loot_overlay_icon_legacy, "field 'mChestOpenOverlayIconLegacy'", ImageView.class);
    // No listener is attached here; the add-loot button's handler is set at runtime and removed by
    // LootAddListener when it is tapped.
    target.mChestOpenOverlayAddLoot = Utils.findRequiredViewAsType(source, R.id.loot_overlay_button_addloot, "field 'mChestOpenOverlayAddLoot'", Button.class);
    target.mChestOpenOverlayName = Utils.findRequiredViewAsType(source, R.id.loot_overlay_text_name, "field 'mChestOpenOverlayName'", TextView.class);
    target.mChestOpenOverlayRarity = Utils.findRequiredViewAsType(source, R.id.loot_overlay_text_rarity, "field 'mChestOpenOverlayRarity'", TextView.class);
    target.mInfoChests = Utils.findRequiredViewAsType(source, R.id.info_chests, "field 'mInfoChests'", TextView.class);
    target.mInfoKeys = Utils.findRequiredViewAsType(source, R.id.info_keys, "field 'mInfoKeys'", TextView.class);
    target.mInfoEssenceOrange = Utils.findRequiredViewAsType(source, R.id.info_essence_orange, "field 'mInfoEssenceOrange'", TextView.class);
    target.mInfoEssenceBlue = Utils.findRequiredViewAsType(source, R.id.info_essence_blue, "field 'mInfoEssenceBlue'", TextView.class);
  }

  @Override
  public void unbind() {
    com.alvenor.hexchest.OpenActivity target = this.target;
    // target is read into a local first so the fields can still be cleared after this.target is
    // nulled to mark the binding as spent.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, activity code that reads any of these fields gets null.
    target.actionLeft = null;
    target.actionRight = null;
    target.toolbarGold = null;
    target.mShardsTabs = null;
    target.mShardsTabPager = null;
    target.mOpenAction = null;
    target.mChestOpenOverlay = null;
    target.mChestOpenOverlayIconBackground = null;
    target.mChestOpenOverlayIcon = null;
    target.mChestOpenOverlayIconBorder = null;
    target.mChestOpenOverlayIconBorderRarity = null;
    target.mChestOpenOverlayIconLegacy = null;
    target.mChestOpenOverlayAddLoot = null;
    target.mChestOpenOverlayName = null;
    target.mChestOpenOverlayRarity = null;
    target.mInfoChests = null;
    target.mInfoKeys = null;
    target.mInfoEssenceOrange = null;
    target.mInfoEssenceBlue = null;

    // Listeners are cleared through the saved views because the activity's fields are already
    // null; this also drops the anonymous listeners' reference to target.
    leftActionView.setOnClickListener(null);
    leftActionView = null;
    rightActionView.setOnClickListener(null);
    rightActionView = null;
    goldView.setOnClickListener(null);
    goldView = null;
  }
}
