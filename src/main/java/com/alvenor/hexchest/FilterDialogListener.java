package com.alvenor.hexchest;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.alvenor.hexchest.views.ToastHelper;

class FilterDialogListener implements View.OnClickListener
{
    final CollectionActivity activity;

    FilterDialogListener(CollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        // The layout is inflated anew on each click, so the name and checkbox states never carry
        // over between openings.
        View dialogView = View.inflate(activity, R.layout.dialog_filter, null);
        final EditText nameView = (EditText) dialogView.findViewById(R.id.dialog_filter_name);
        final AppCompatCheckBox b1 = (AppCompatCheckBox) dialogView.findViewById(R.id.dialog_filter_rarity_common);
        final AppCompatCheckBox b2 = (AppCompatCheckBox) dialogView.findViewById(R.id.dialog_filter_rarity_epic);
        final AppCompatCheckBox b3 = (AppCompatCheckBox) dialogView.findViewById(R.id.dialog_filter_rarity_legendary);
        final AppCompatCheckBox b4 = (AppCompatCheckBox) dialogView.findViewById(R.id.dialog_filter_rarity_legacy);
        final AppCompatCheckBox b5 = (AppCompatCheckBox) dialogView.findViewById(R.id.dialog_filter_rarity_ultimate);
        final AppCompatCheckBox b6 = (AppCompatCheckBox) dialogView.findViewById(R.id.dialog_filter_rarity_mythic);
        TextView rarityText = (TextView) dialogView.findViewById(R.id.dialog_filter_rarity_text);
        // Rarity controls are shown only when the current tab is 1 and hidden for 0, 2
        // and 3. Any other value keeps the visibility set in the layout.
        switch(this.activity.mCollectionTabPager.getCurrentItem())
        {
            case 0:
            case 2:
            case 3:
                rarityText.setVisibility(View.GONE);
                b1.setVisibility(View.GONE);
                b2.setVisibility(View.GONE);
                b3.setVisibility(View.GONE);
                b4.setVisibility(View.GONE);
                b5.setVisibility(View.GONE);
                b6.setVisibility(View.GONE);
                break;
            case 1:
                rarityText.setVisibility(View.VISIBLE);
                b1.setVisibility(View.VISIBLE);
                b2.setVisibility(View.VISIBLE);
                b3.setVisibility(View.VISIBLE);
                b4.setVisibility(View.VISIBLE);
                b5.setVisibility(View.VISIBLE);
                b6.setVisibility(View.VISIBLE);
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activity);
        builder.setTitle(R.string.dialog_filter_title);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.dialog_filter_apply, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which)
            {
                // The order differs from b1 to b6 and the consumer depends on it: common, legacy,
                // epic, legendary, mythic, ultimate, then legacy-or-epic and legacy-or-legendary.
                // For example, ticking only legacy gives false, true, false, false, false, false,
                // true, true. Hidden boxes are still read.
                boolean[] flags = new boolean[] {
                    b1.isChecked(), b4.isChecked(), b2.isChecked(), b3.isChecked(), b6.isChecked(), b5.isChecked(), (b4.isChecked() || b2.isChecked()), (b4.isChecked() || b3.isChecked())
                };

                boolean result = false;
                // The value is read again when Apply is pressed, not reused from when the dialog
                // opened. Values outside 0 to 3 leave result false and do nothing.
                switch(FilterDialogListener.this.activity.mCollectionTabPager.getCurrentItem())
                {
                    case 0: result = FilterDialogListener.this.activity.pagerAdapter.getFragment(0).getAdapter().filter(nameView.getText().toString(), flags); break;
                    case 1: result = FilterDialogListener.this.activity.pagerAdapter.getFragment(1).getAdapter().filter(nameView.getText().toString(), flags); break;
                    case 2: result = FilterDialogListener.this.activity.pagerAdapter.getFragment(2).getAdapter().filter(nameView.getText().toString(), flags); break;
                    case 3: result = FilterDialogListener.this.activity.pagerAdapter.getFragment(3).getAdapter().filter(nameView.getText().toString(), flags); break;
                }
                // A true result from filter shows the dialog_filter_empty toast. The dialog closes in
                // either case.
                if(result) {ToastHelper.show(FilterDialogListener.this.activity, R.string.dialog_filter_empty, 1);}
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
