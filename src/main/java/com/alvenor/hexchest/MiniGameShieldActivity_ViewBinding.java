/*
 * Binds the shield mini-game layout to MiniGameShieldActivity. Each view is found by ID and cast
 * into the activity's field. The four tappable views get listeners that call the toolbar, play and
 * shield handlers. Those four views are also kept here so unbind() can detach their listeners
 * after clearing the activity's fields, and unbind() may run only once.
 */
package com.alvenor.hexchest;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MiniGameShieldActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind(). Its null state is what makes a repeated unbind()
     * throw.
     */
    private MiniGameShieldActivity target;

    private View viewActionLeft;

    private View viewActionRight;

    private View viewButtonPlay;

    private View viewButtonShield;

    public MiniGameShieldActivity_ViewBinding(final MiniGameShieldActivity target, View source) {
        this.target = target;

        View view;
        // Fails, naming the field and handler from the description, if the layout has no view with
        // this ID. castView then rejects a view that is not an ImageView.
        view = Utils.findRequiredView(source, R.id.toolbar_action_left, "field 'actionLeft' and method 'leftActionClick'");
        target.actionLeft = Utils.castView(view, R.id.toolbar_action_left, "field 'actionLeft'", ImageView.class);
        viewActionLeft = view;
        // The listener holds the activity through the final parameter and forwards each accepted
        // tap to leftActionClick() until unbind() clears it.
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
        target.toolbarGold = Utils.findRequiredViewAsType(source, R.id.toolbar_gold, "field 'toolbarGold'", TextView.class);
        view = Utils.findRequiredView(source, R.id.minigame_shield_button_play, "field 'mButtonPlay' and method 'playClick'");
        target.mButtonPlay = Utils.castView(view, R.id.minigame_shield_button_play, "field 'mButtonPlay'", Button.class);
        viewButtonPlay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.playClick();
            }
        });
        // The activity switches this view's clickability in refreshCurrencies(), which decides
        // whether taps reach shieldClick().
        view = Utils.findRequiredView(source, R.id.minigame_shield_button_shield, "field 'mButtonShield' and method 'shieldClick'");
        target.mButtonShield = Utils.castView(view, R.id.minigame_shield_button_shield, "field 'mButtonShield'", ImageView.class);
        viewButtonShield = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.shieldClick();
            }
        });
        // Display-only views are found and cast in one step and need no entry for unbind().
        target.mSivir = Utils.findRequiredViewAsType(source, R.id.minigame_shield_sivir, "field 'mSivir'", ImageView.class);
        target.mShield = Utils.findRequiredViewAsType(source, R.id.minigame_shield_shield, "field 'mShield'", ImageView.class);
        target.mBlockedAttacks = Utils.findRequiredViewAsType(source, R.id.minigame_shield_blocked, "field 'mBlockedAttacks'", TextView.class);
    }

    @Override
    public void unbind() {
        MiniGameShieldActivity target = this.target;
        // The target is read into a local and the field is nulled first. A second call therefore
        // throws here rather than failing on the cleared view fields below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.actionLeft = null;
        target.actionRight = null;
        target.toolbarGold = null;
        target.mButtonPlay = null;
        target.mButtonShield = null;
        target.mSivir = null;
        target.mShield = null;
        target.mBlockedAttacks = null;

        // Detaching the listeners drops each view's hold on the activity through its listener.
        viewActionLeft.setOnClickListener(null);
        viewActionLeft = null;
        viewActionRight.setOnClickListener(null);
        viewActionRight = null;
        viewButtonPlay.setOnClickListener(null);
        viewButtonPlay = null;
        viewButtonShield.setOnClickListener(null);
        viewButtonShield = null;
    }
}
