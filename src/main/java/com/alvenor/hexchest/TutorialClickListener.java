/*
 * On click, shows the tutorial_open string as formatted HTML in a dialog on the owner listener's
 * activity. The dialog cannot be cancelled, so its single button is the only way to close it.
 */
package com.alvenor.hexchest;

import android.text.Html;
import android.view.View;

import com.alvenor.hexchest.audio.DrawableImageGetter;

public final class TutorialClickListener implements View.OnClickListener
{
    public final com.alvenor.hexchest.OpenActivity.OpenClickListener owner;

    public TutorialClickListener(com.alvenor.hexchest.OpenActivity.OpenClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view)
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(owner.activity);
        // DrawableImageGetter supplies the images for img tags, and the null tag handler means
        // unknown tags are ignored.
        builder.setMessage(Html.fromHtml(owner.activity.getString(R.string.tutorial_open), new DrawableImageGetter(owner.activity), null));
        // A null listener makes the button only dismiss the dialog.
        builder.setPositiveButton(R.string.tutorial_understood, null);
        builder.setCancelable(false); //no cancel
        builder.show();
    }
}
