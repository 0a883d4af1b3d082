/*
 * Wires the card mini-game layout to MiniGameCardsActivity. The constructor looks up each view by
 * resource ID, casts it to the declared widget type and stores it in the activity's field. It also
 * attaches click listeners that forward taps to the activity's handler methods. The clickable
 * views are kept in this object's own fields because unbind() needs them to detach those listeners
 * after it has cleared the activity's fields. The constructor must run before the activity touches
 * any bound field, and unbind() may run only once after it.
 */
package com.alvenor.hexchest;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MiniGameCardsActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind(). Null here marks the binding as already
     * released, which is what the check at the start of unbind() tests.
     */
    private MiniGameCardsActivity target;

    /**
     * Each view field like this one keeps one clicked view after its reference in the activity has
     * been nulled, so its listener can still be removed.
     */
    private View viewActionLeft;

    private View viewCardBlue;

    private View viewActionRight;

    private View viewPlay;

    private View viewWithdraw;

    private View viewCardRed;

    private View viewCardYellow;

    public MiniGameCardsActivity_ViewBinding(final MiniGameCardsActivity target, View source) {
        this.target = target;

        View view;
        // Finds the view and fails, citing the quoted description, if the layout has no view with
        // this ID. The description names both the field and the handler because this one lookup
        // serves both.
        view = Utils.findRequiredView(source, R.id.toolbar_action_left, "field 'actionLeft' and method 'leftActionClick'");
        // castView checks the found view against ImageView and fails with the field name if the
        // type differs. A layout change that swaps the widget type therefore breaks here rather
        // than at first use.
        target.actionLeft = Utils.castView(view, R.id.toolbar_action_left, "field 'actionLeft'", ImageView.class);
        viewActionLeft = view;
        // The listener captures the final target parameter, not the field, so it keeps calling the
        // activity until unbind() removes it. The debouncing base class drops a further tap that
        // arrives before the first one is handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.leftActionClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.toolbar_action_right, "field 'actionRight' and method 'rightActionClick'");
        target.actionRight = Utils.castView(view, R.id.toolbar_action_right, "field 'actionRight'", ImageView.class);
        viewActionRight = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.rightActionClick();
            }
        });
        // Views without a click handler are found and cast in one step with
        // findRequiredViewAsType, so no reference to them is kept here for unbind().
        target.toolbarGold = Utils.findRequiredViewAsType(source, R.id.toolbar_gold, "field 'toolbarGold'", TextView.class);
        // The loot overlay views, from the container through the layered icon images to the
        // add-loot button and the name and rarity texts, are each bound from their own ID. All of
        // them must exist in the layout.
        target.mChestOpenOverlay = Utils.findRequiredViewAsType(source, R.id.loot_overlay_layout, "field 'mChestOpenOverlay'", RelativeLayout.class);
        target.mChestOpenOverlayIconBackground = Utils.findRequiredViewAsType(source, R.id.loot_overlay_icon_background, "field 'mChestOpenOverlayIconBackground'", ImageView.class);
        target.mChestOpenOverlayIcon = Utils.findRequiredViewAsType(source, R.id.loot_overlay_icon, "field 'mChestOpenOverlayIcon'", ImageView.class);
        target.mChestOpenOverlayIconBorder = Utils.findRequiredViewAsType(source, R.id.loot_overlay_icon_border, "field 'mChestOpenOverlayIconBorder'", ImageView.class);
        target.mChestOpenOverlayIconBorderRarity = Utils.findRequiredViewAsType(source, R.id.loot_overlay_icon_border_rarity, "field 'mChestOpenOverlayIconBorderRarity'", ImageView.class);
        target.mChestOpenOverlayIconLegacy = Utils.findRequiredViewAsType(source, R.id.loot_overlay_icon_legacy, "field 'mChestOpenOverlayIconLegacy'", ImageView.class);
        target.mChestOpenOverlayAddLoot = Utils.findRequiredViewAsType(source, R.id.loot_overlay_button_addloot, "field 'mChestOpenOverlayAddLoot'", Button.class);
        target.mChestOpenOverlayName = Utils.findRequiredViewAsType(source, R.id.loot_overlay_text_name, "field 'mChestOpenOverlayName'", TextView.class);
        target.mChestOpenOverlayRarity = Utils.findRequiredViewAsType(source, R.id.loot_overlay_text_rarity, "field 'mChestOpenOverlayRarity'", TextView.class);
        target.mCurrentRound = Utils.findRequiredViewAsType(source, R.id.minigame_cards_round, "field 'mCurrentRound'", TextView.class);
        target.mRewardLinearLayout = Utils.findRequiredViewAsType(source, R.id.minigame_cards_reward, "field 'mRewardLinearLayout'", LinearLayout.class);
        // Play and withdraw each get both a typed field and a click handler, so the plain View is
        // also kept in viewPlay and viewWithdraw.
        view = Utils.findRequiredView(source, R.id.minigame_cards_play, "field 'mPlayButton' and method 'playClick'");
        target.mPlayButton = Utils.castView(view, R.id.minigame_cards_play, "field 'mPlayButton'", Button.class);
        viewPlay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.playClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.minigame_cards_withdraw, "field 'mWithdrawButton' and method 'withdrawClick'");
        target.mWithdrawButton = Utils.castView(view, R.id.minigame_cards_withdraw, "field 'mWithdrawButton'", Button.class);
        viewWithdraw = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.withdrawClick();
            }
        });
        target.mAccumulatedGold = Utils.findRequiredViewAsType(source, R.id.minigame_cards_gold, "field 'mAccumulatedGold'", TextView.class);
        target.mPlayHint = Utils.findRequiredViewAsType(source, R.id.minigame_cards_hint, "field 'mPlayHint'", TextView.class);
        target.mResultText = Utils.findRequiredViewAsType(source, R.id.minigame_cards_result, "field 'mResultText'", TextView.class);
        // The three cards are bound the same way, each to its own handler, so a tap on a card
        // calls only that colour's method.
        view = Utils.findRequiredView(source, R.id.minigame_cards_card_red, "field 'mCardRed' and method 'onRedCardClick'");
        target.mCardRed = Utils.castView(view, R.id.minigame_cards_card_red, "field 'mCardRed'", ImageView.class);
        viewCardRed = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRedCardClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.minigame_cards_card_yellow, "field 'mCardYellow' and method 'onYellowCardClick'");
        target.mCardYellow = Utils.castView(view, R.id.minigame_cards_card_yellow, "field 'mCardYellow'", ImageView.class);
        viewCardYellow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onYellowCardClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.minigame_cards_card_blue, "field 'mCardBlue' and method 'onBlueCardClick'");
        target.mCardBlue = Utils.castView(view, R.id.minigame_cards_card_blue, "field 'mCardBlue'", ImageView.class);
        viewCardBlue = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBlueCardClick();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field is nulled before anything is cleared. A
        // second unbind() then throws here instead of failing on the view fields that are already
        // null.
        MiniGameCardsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields stops it from holding the layout's views after unbinding.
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
        target.mCurrentRound = null;
        target.mRewardLinearLayout = null;
        target.mPlayButton = null;
        target.mWithdrawButton = null;
        target.mAccumulatedGold = null;
        target.mPlayHint = null;
        target.mResultText = null;
        target.mCardRed = null;
        target.mCardYellow = null;
        target.mCardBlue = null;

        // Each anonymous listener holds the activity, so clearing the listeners drops the views'
        // references back to it. The listener must be cleared before the field is nulled, because
        // the field is the only handle left to the view.
        viewActionLeft.setOnClickListener(null);
        viewActionLeft = null;
        viewActionRight.setOnClickListener(null);
        viewActionRight = null;
        viewPlay.setOnClickListener(null);
        viewPlay = null;
        viewWithdraw.setOnClickListener(null);
        viewWithdraw = null;
        viewCardRed.setOnClickListener(null);
        viewCardRed = null;
        viewCardYellow.setOnClickListener(null);
        viewCardYellow = null;
        viewCardBlue.setOnClickListener(null);
        viewCardBlue = null;
    }
}
