/*
 * Binds CollectionActivity's annotated fields and click handlers to the views inside source. The
 * constructor finds each view by id, casts it to the field's type and stores it on the activity.
 * The two toolbar actions also get debouncing click listeners that call leftActionClick and
 * rightActionClick. Those two views are kept so that unbind, after clearing every bound field, can
 * detach their listeners. unbind can run only once per binding.
 */
package com.alvenor.hexchest;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;

public class CollectionActivity_ViewBinding implements Unbinder {
    private CollectionActivity target;

    /**
     * Kept only so unbind can remove this view's click listener.
     */
    private View actionLeftView;

    private View actionRightView;

    public CollectionActivity_ViewBinding(final CollectionActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if source has no view with this id, and the text names the field
        // and method in that error; castView throws if the view is not an ImageView.
        view = Utils.findRequiredView(source, R.id.toolbar_action_left, "field 'actionLeft' and method 'leftActionClick'");
        target.actionLeft = Utils.castView(view, R.id.toolbar_action_left, "field 'actionLeft'", ImageView.class);
        actionLeftView = view;
        // The debouncing listener ignores further clicks until it re-enables itself on the main
        // thread, so a quick double tap runs leftActionClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.leftActionClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.toolbar_action_right, "field 'actionRight' and method 'rightActionClick'");
        target.actionRight = Utils.castView(view, R.id.toolbar_action_right, "field 'actionRight'", ImageView.class);
        actionRightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.rightActionClick();
            }
        });
        target.toolbarGold = Utils.findRequiredViewAsType(source, R.id.toolbar_gold, "field 'toolbarGold'", TextView.class);
        target.mCollectionTabs = Utils.findRequiredViewAsType(source, R.id.collection_tabs, "field 'mCollectionTabs'", PagerSlidingTabStrip.class);
        target.mCollectionTabPager = Utils.findRequiredViewAsType(source, R.id.collection_tab_pager, "field 'mCollectionTabPager'", ViewPager.class);
        target.mInfoChests = Utils.findRequiredViewAsType(source, R.id.info_chests, "field 'mInfoChests'", TextView.class);
        target.mInfoKeys = Utils.findRequiredViewAsType(source, R.id.info_keys, "field 'mInfoKeys'", TextView.class);
        target.mInfoEssenceOrange = Utils.findRequiredViewAsType(source, R.id.info_essence_orange, "field 'mInfoEssenceOrange'", TextView.class);
        target.mInfoEssenceBlue = Utils.findRequiredViewAsType(source, R.id.info_essence_blue, "field 'mInfoEssenceBlue'", TextView.class);
    }

    @Override
    public void unbind() {
        CollectionActivity t = this.target;
        // target is cleared first, so a second unbind throws here instead of clearing the fields
        // twice.
        if (t == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        t.actionLeft = null;
        t.actionRight = null;
        t.toolbarGold = null;
        t.mCollectionTabs = null;
        t.mCollectionTabPager = null;
        t.mInfoChests = null;
        t.mInfoKeys = null;
        t.mInfoEssenceOrange = null;
        t.mInfoEssenceBlue = null;

        actionLeftView.setOnClickListener(null);
        actionLeftView = null;
        actionRightView.setOnClickListener(null);
        actionRightView = null;
    }
}
