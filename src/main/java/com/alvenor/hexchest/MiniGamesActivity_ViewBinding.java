/*
 * Binds the mini-game menu layout to MiniGamesActivity. Both toolbar icons are cast to ImageView
 * and wired to their click handlers, while the gold text and the list are bound without listeners.
 * The two clickable views are kept here so unbind() can detach their listeners, and unbind()
 * throws if called a second time.
 */
package com.alvenor.hexchest;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MiniGamesActivity_ViewBinding implements Unbinder {
    private MiniGamesActivity target;

    private View viewActionLeft;

    private View viewActionRight;

    public MiniGamesActivity_ViewBinding(final MiniGamesActivity target, View source) {
        this.target = target;

        View view;
        // Throws, citing the field and handler in the description, if the layout has no view with
        // this ID.
        view = Utils.findRequiredView(source, R.id.toolbar_action_left, "field 'actionLeft' and method 'leftActionClick'");
        target.actionLeft = Utils.castView(view, R.id.toolbar_action_left, "field 'actionLeft'", ImageView.class);
        viewActionLeft = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.leftActionClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.toolbar_action_right, "field 'actionRight' and method 'rightActionClick'");
        target.actionRight = Utils.castView(view, R.id.toolbar_action_right, "field 'actionRight'", ImageView.class);
        viewActionRight = view;
        // Taps on the right icon go to rightActionClick(), which in turn calls leftActionClick()
        // to close the screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.rightActionClick();
            }
        });
        target.toolbarGold = Utils.findRequiredViewAsType(source, R.id.toolbar_gold, "field 'toolbarGold'", TextView.class);
        target.mMiniGameList = Utils.findRequiredViewAsType(source, R.id.minigames_list, "field 'mMiniGameList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        MiniGamesActivity target = this.target;
        // Because target is nulled right after this check, only the first unbind() clears the
        // fields and listeners.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.actionLeft = null;
        target.actionRight = null;
        target.toolbarGold = null;
        target.mMiniGameList = null;

        // Removing each listener drops the view's reference to the activity, which the anonymous
        // listener holds.
        viewActionLeft.setOnClickListener(null);
        viewActionLeft = null;
        viewActionRight.setOnClickListener(null);
        viewActionRight = null;
    }
}
