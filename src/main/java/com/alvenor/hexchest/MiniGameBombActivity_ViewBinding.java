/*
 * Wires a MiniGameBombActivity to its inflated layout. The constructor looks up each required view
 * in the source hierarchy, stores it in the activity's fields, and attaches listeners that forward
 * toolbar, play and result gestures to the activity's handler methods. Four of those views are
 * also kept in this object's own fields so that unbind can later detach their listeners. unbind
 * clears the activity's view fields and those listeners, and calling it a second time throws.
 */
package com.alvenor.hexchest;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MiniGameBombActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses its null state to detect a repeated
     * call.
     */
    private MiniGameBombActivity target;

    /**
     * Kept only so unbind can remove the click listener. The other three view fields below serve
     * the same purpose for their own views.
     */
    private View viewActionLeft;

    private View viewActionRight;

    private View viewPlay;

    private View viewGameOver;

    public MiniGameBombActivity_ViewBinding(final MiniGameBombActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from the source hierarchy. The description
        // string names the field and handler in that error message, so it should stay in step with
        // the target's members.
        view = Utils.findRequiredView(source, R.id.toolbar_action_left, "field 'actionLeft' and method 'leftActionClick'");
        target.actionLeft = Utils.castView(view, R.id.toolbar_action_left, "field 'actionLeft'", ImageView.class);
        viewActionLeft = view;
        // ButterKnife's debouncing listener ignores further clicks until the main thread has
        // handled the first, so a rapid double tap calls leftActionClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.leftActionClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.toolbar_action_right, "field 'actionRight' and method 'rightActionClick'");
        target.actionRight = Utils.castView(view, R.id.toolbar_action_right, "field 'actionRight'", ImageView.class);
        viewActionRight = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.rightActionClick();
            }
        });
        // Views without handlers are found and cast in one step and are not remembered here,
        // because unbind only has to null the activity's field for them.
        target.toolbarGold = Utils.findRequiredViewAsType(source, R.id.toolbar_gold, "field 'toolbarGold'", TextView.class);
        target.mChestOpenOverlay = Utils.findRequiredViewAsType(source, R.id.loot_overlay_layout, "field 'mChestOpenOverlay'", RelativeLayout.class);
        target.mChestOpenOverlayIconBackground = Utils.findRequiredViewAsType(source, R.id.loot_overlay_icon_background, "field 'mChestOpenOverlayIconBackground'", ImageView.class);
        target.mChestOpenOverlayIcon = Utils.findRequiredViewAsType(source, R.id.loot_overlay_icon, "field 'mChestOpenOverlayIcon'", ImageView.class);
        target.mChestOpenOverlayIconBorder = Utils.findRequiredViewAsType(source, R.id.loot_overlay_icon_border, "field 'mChestOpenOverlayIconBorder'", ImageView.class);
        target.mChestOpenOverlayIconBorderRarity = Utils.findRequiredViewAsType(source, R.id.loot_overlay_icon_border_rarity, "field 'mChestOpenOverlayIconBorderRarity'", ImageView.class);
        target.mChestOpenOverlayIconLegacy = Utils.findRequiredViewAsType(source, R.id.loot_overlay_icon_legacy, "field 'mChestOpenOverlayIconLegacy'", ImageView.class);
        target.mChestOpenOverlayAddLoot = Utils.findRequiredViewAsType(source, R.id.loot_overlay_button_addloot, "field 'mChestOpenOverlayAddLoot'", Button.class);
        target.mChestOpenOverlayName = Utils.findRequiredViewAsType(source, R.id.loot_overlay_text_name, "field 'mChestOpenOverlayName'", TextView.class);
        target.mChestOpenOverlayRarity = Utils.findRequiredViewAsType(source, R.id.loot_overlay_text_rarity, "field 'mChestOpenOverlayRarity'", TextView.class);
        // Only the RecyclerView reference is bound here. Its adapter and layout manager are not
        // set by this binding.
        target.mBombPanel = Utils.findRequiredViewAsType(source, R.id.minigame_bomb_panel, "field 'mBombPanel'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.minigame_bomb_play, "field 'mPlayButton' and method 'onPlayClick'");
        target.mPlayButton = Utils.castView(view, R.id.minigame_bomb_play, "field 'mPlayButton'", Button.class);
        viewPlay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onPlayClick();
            }
        });
        target.mDefusedTitle = Utils.findRequiredViewAsType(source, R.id.minigame_bomb_defused_title, "field 'mDefusedTitle'", TextView.class);
        target.mDefusedAmount = Utils.findRequiredViewAsType(source, R.id.minigame_bomb_defused_amount, "field 'mDefusedAmount'", TextView.class);
        target.mGoldTitle = Utils.findRequiredViewAsType(source, R.id.minigame_bomb_gold_title, "field 'mGoldTitle'", TextView.class);
        target.mGoldAmount = Utils.findRequiredViewAsType(source, R.id.minigame_bomb_gold_amount, "field 'mGoldAmount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.minigame_bomb_result, "field 'mGameOver' and method 'onGameOverClick'");
        target.mGameOver = Utils.castView(view, R.id.minigame_bomb_result, "field 'mGameOver'", TextView.class);
        viewGameOver = view;
        // The result view responds to a long press, not a tap. The boolean returned by
        // onGameOverClick tells Android whether the press was consumed, and returning true stops
        // an ordinary click from being delivered after it.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View clicked) {
                return target.onGameOverClick();
            }
        });
    }

    @Override
    public void unbind() {
        // Read into a local before the field is cleared, so the activity's fields can still be
        // reset after this.target becomes null.
        MiniGameBombActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before any other work so that a second unbind call reaches the exception above
        // instead of repeating the teardown.
        this.target = null;
        target.actionLeft = null;
        target.actionRight = null;
        target.toolbarGold = null;
        target.mChestOpenOverlay = null;
        target.mChestOpenOverlayIconBackground = null;
        target.mChestOpenOverlayIcon = null;
        target.mChestOpenOverlayIconBorder = null;
        target.mChestOpenOverlayIconBorderRarity = null;
        target.mChestOpenOverlayIconLegacy = null;
        target.mChestOpenOverlayAddLoot = null;
        target.mChestOpenOverlayName = null;
        target.mChestOpenOverlayRarity = null;
        target.mBombPanel = null;
        target.mPlayButton = null;
        target.mDefusedTitle = null;
        target.mDefusedAmount = null;
        target.mGoldTitle = null;
        target.mGoldAmount = null;
        target.mGameOver = null;

        // Removing the listeners drops the anonymous classes that capture the activity, so these
        // views no longer keep the activity reachable after unbinding. The view references are
        // cleared right after for the same reason.
        viewActionLeft.setOnClickListener(null);
        viewActionLeft = null;
        viewActionRight.setOnClickListener(null);
        viewActionRight = null;
        viewPlay.setOnClickListener(null);
        viewPlay = null;
        viewGameOver.setOnLongClickListener(null);
        viewGameOver = null;
    }
}
