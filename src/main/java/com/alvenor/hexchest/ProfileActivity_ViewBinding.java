/*
 * Butter Knife binding for ProfileActivity. The constructor looks each view up by id in the given
 * root, assigns it to the matching activity field and wires the two toolbar click handlers, and
 * unbind() reverses this. ButterKnife.bind(this) in ProfileActivity.onCreate creates it after
 * setContentView. The two clickable views are also held here so that their listeners can be
 * removed later.
 */
package com.alvenor.hexchest;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProfileActivity_ViewBinding implements Unbinder {
    private ProfileActivity target;
    private View actionLeftView;
    private View actionRightView;

    public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
        this.target = target;
        // findRequiredView throws if the id is not in the layout; the description names the field
        // and the method, so the error points at what depends on the view.
        View view = Utils.findRequiredView(source, R.id.toolbar_action_left,
                "field 'actionLeft' and method 'leftActionClick'");
        // castView checks that the view is an ImageView before it is stored in the field.
        target.actionLeft = Utils.castView(view, R.id.toolbar_action_left, "field 'actionLeft'", ImageView.class);
        this.actionLeftView = view;
        // Butter Knife's DebouncingOnClickListener drops a click that arrives before the previous
        // click's main-thread cycle has ended, so a fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.leftActionClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.toolbar_action_right,
                "field 'actionRight' and method 'rightActionClick'");
        target.actionRight = Utils.castView(view, R.id.toolbar_action_right, "field 'actionRight'", ImageView.class);
        this.actionRightView = view;
        // Same debounced wiring for the right action, which finishes the activity, so a double tap
        // does not run it twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.rightActionClick();
            }
        });
        // findRequiredViewAsType checks the widget's class as well as its presence, so changing a
        // widget type in the layout makes binding fail here at runtime.
        target.toolbarGold = Utils.findRequiredViewAsType(source, R.id.toolbar_gold, "field 'toolbarGold'", TextView.class);
        target.textPlayerName = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'textPlayerName'", TextView.class);
        target.imagePlayerIcon = Utils.findRequiredViewAsType(source, R.id.profile_icon, "field 'imagePlayerIcon'", ImageView.class);
        target.textChampionsPercent = Utils.findRequiredViewAsType(source, R.id.profile_champions_percent, "field 'textChampionsPercent'", TextView.class);
        target.textSkinsPercent = Utils.findRequiredViewAsType(source, R.id.profile_skins_percent, "field 'textSkinsPercent'", TextView.class);
        target.textWardsPercent = Utils.findRequiredViewAsType(source, R.id.profile_wards_percent, "field 'textWardsPercent'", TextView.class);
        target.textIconsPercent = Utils.findRequiredViewAsType(source, R.id.profile_icons_percent, "field 'textIconsPercent'", TextView.class);
        target.textCurrentRanking = Utils.findRequiredViewAsType(source, R.id.profile_ranking_rank_name, "field 'textCurrentRanking'", TextView.class);
        target.textCurrentRankingPercent = Utils.findRequiredViewAsType(source, R.id.profile_ranking_rank_percent, "field 'textCurrentRankingPercent'", TextView.class);
        target.imageCurrentRanking = Utils.findRequiredViewAsType(source, R.id.profile_ranking_rank_icon, "field 'imageCurrentRanking'", ImageView.class);
        target.textNextRanking = Utils.findRequiredViewAsType(source, R.id.profile_ranking_rank_next_name, "field 'textNextRanking'", TextView.class);
        target.textNextRankingPercent = Utils.findRequiredViewAsType(source, R.id.profile_ranking_rank_next_percent, "field 'textNextRankingPercent'", TextView.class);
        target.imageNextRanking = Utils.findRequiredViewAsType(source, R.id.profile_ranking_rank_next_icon, "field 'imageNextRanking'", ImageView.class);
        // The divider is only hidden, so it is bound as a plain View without a type check.
        target.viewDividerMid = Utils.findRequiredView(source, R.id.profile_ranking_divider_mid, "field 'viewDividerMid'");
        target.textRankingTitle = Utils.findRequiredViewAsType(source, R.id.profile_ranking_rank_title, "field 'textRankingTitle'", TextView.class);
        target.textNextRankingTitle = Utils.findRequiredViewAsType(source, R.id.profile_ranking_rank_next, "field 'textNextRankingTitle'", TextView.class);
    }

    /**
     * Clears every field this binding set and detaches both click listeners.
     */
    @Override
    public void unbind() {
        ProfileActivity target = this.target;
        // A second unbind is treated as an error, not ignored.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Target is cleared first, so any later unbind hits the check above.
            this.target = null;
            target.actionLeft = null;
            target.actionRight = null;
            target.toolbarGold = null;
            target.textPlayerName = null;
            target.imagePlayerIcon = null;
            target.textChampionsPercent = null;
            target.textSkinsPercent = null;
            target.textWardsPercent = null;
            target.textIconsPercent = null;
            target.textCurrentRanking = null;
            target.textCurrentRankingPercent = null;
            target.imageCurrentRanking = null;
            target.textNextRanking = null;
            target.textNextRankingPercent = null;
            target.imageNextRanking = null;
            target.viewDividerMid = null;
            target.textRankingTitle = null;
            target.textNextRankingTitle = null;
            // Removing the listeners drops the anonymous classes, which capture target, so the
            // views no longer reference the activity.
            this.actionLeftView.setOnClickListener(null);
            this.actionLeftView = null;
            this.actionRightView.setOnClickListener(null);
            this.actionRightView = null;
        }
    }
}
