/*
 * Opens a filter dialog for the collection tab that is showing and applies the chosen name and
 * rarity filter to that tab's list adapter. onClick inflates the dialog layout and shows the
 * rarity checkboxes only on tab 1. It then wraps the layout in an AlertDialog. The apply button
 * packs the boxes into an eight-flag array and passes it, with the raw name text, to the adapter
 * of the fragment at the current pager index. The value that filter returns decides whether an
 * empty-result toast appears.
 */
package com.alvenor.hexchest;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.alvenor.hexchest.views.ToastHelper;

/**
 * Keeps the activity so it can reach the pager and pager adapter, and so it can be the dialog's
 * context.
 */
class FilterDialogListener implements View.OnClickListener
{
    final CollectionActivity activity;

    FilterDialogListener(CollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        // A new view is inflated on each click, so no earlier name or ticks carry over beyond what
        // the layout itself presets.
        View dialogView = View.inflate(activity, R.layout.dialog_filter, null);
        final EditText nameView = (EditText) dialogView.findViewById(R.id.dialog_filter_name);
        final AppCompatCheckBox commonBox = (AppCompatCheckBox) dialogView.findViewById(R.id.dialog_filter_rarity_common);
        final AppCompatCheckBox epicBox = (AppCompatCheckBox) dialogView.findViewById(R.id.dialog_filter_rarity_epic);
        final AppCompatCheckBox legendaryBox = (AppCompatCheckBox) dialogView.findViewById(R.id.dialog_filter_rarity_legendary);
        final AppCompatCheckBox legacyBox = (AppCompatCheckBox) dialogView.findViewById(R.id.dialog_filter_rarity_legacy);
        final AppCompatCheckBox ultimateBox = (AppCompatCheckBox) dialogView.findViewById(R.id.dialog_filter_rarity_ultimate);
        final AppCompatCheckBox mythicBox = (AppCompatCheckBox) dialogView.findViewById(R.id.dialog_filter_rarity_mythic);
        TextView rarityText = (TextView) dialogView.findViewById(R.id.dialog_filter_rarity_text);
        // Rarity controls are shown only when the current tab is 1 and hidden for 0, 2
        // and 3. Any other value keeps the visibility set in the layout.
        switch(this.activity.mCollectionTabPager.getCurrentItem())
        {
            case 0:
            case 2:
            case 3:
                rarityText.setVisibility(View.GONE);
                commonBox.setVisibility(View.GONE);
                epicBox.setVisibility(View.GONE);
                legendaryBox.setVisibility(View.GONE);
                legacyBox.setVisibility(View.GONE);
                ultimateBox.setVisibility(View.GONE);
                mythicBox.setVisibility(View.GONE);
                break;
            case 1:
                rarityText.setVisibility(View.VISIBLE);
                commonBox.setVisibility(View.VISIBLE);
                epicBox.setVisibility(View.VISIBLE);
                legendaryBox.setVisibility(View.VISIBLE);
                legacyBox.setVisibility(View.VISIBLE);
                ultimateBox.setVisibility(View.VISIBLE);
                mythicBox.setVisibility(View.VISIBLE);
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activity);
        builder.setTitle(R.string.dialog_filter_title);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.dialog_filter_apply, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which)
            {
                // The boxes are read out of order and the consumer depends on it: common, legacy,
                // epic, legendary, mythic, ultimate, then legacy-or-epic and legacy-or-legendary.
                // For example, ticking only legacy gives false, true, false, false, false, false,
                // true, true. Hidden boxes are still read.
                boolean[] flags = new boolean[] {
                    commonBox.isChecked(), legacyBox.isChecked(), epicBox.isChecked(), legendaryBox.isChecked(), mythicBox.isChecked(), ultimateBox.isChecked(), (legacyBox.isChecked() || epicBox.isChecked()), (legacyBox.isChecked() || legendaryBox.isChecked())
                };

                boolean result = false;
                // The tab is read again when Apply is pressed, and fragment index equals pager
                // index. Any index outside 0 to 3 leaves result false, so nothing is filtered and
                // no toast is shown.
                switch(FilterDialogListener.this.activity.mCollectionTabPager.getCurrentItem())
                {
                    // The name text goes to filter as typed, without trimming, and an empty field
                    // passes an empty string.
                    case 0: result = FilterDialogListener.this.activity.pagerAdapter.getFragment(0).getAdapter().filter(nameView.getText().toString(), flags); break;
                    case 1: result = FilterDialogListener.this.activity.pagerAdapter.getFragment(1).getAdapter().filter(nameView.getText().toString(), flags); break;
                    case 2: result = FilterDialogListener.this.activity.pagerAdapter.getFragment(2).getAdapter().filter(nameView.getText().toString(), flags); break;
                    case 3: result = FilterDialogListener.this.activity.pagerAdapter.getFragment(3).getAdapter().filter(nameView.getText().toString(), flags); break;
                }
                // A true result from filter shows the dialog_filter_empty toast. The dialog closes in
                // either case.
                if(result) {ToastHelper.show(FilterDialogListener.this.activity, R.string.dialog_filter_empty, Toast.LENGTH_LONG);}
            }
        });
        // A null listener makes Cancel only dismiss the dialog, leaving every adapter untouched.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
