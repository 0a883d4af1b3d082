/*
 * Supplies drawables for image tags in Html.fromHtml text by looking up each tag's source as a
 * drawable resource name in the app package, giving every result fixed 32 by 32 pixel bounds.
 */
package com.alvenor.hexchest.audio;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import androidx.core.content.ContextCompat;

public class DrawableImageGetter implements Html.ImageGetter {
    Context context;

    @SuppressWarnings("deprecation")
    @Override
    public Drawable getDrawable(String source) {
        int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());

        Drawable d = ContextCompat.getDrawable(context, id);

        // An image span draws nothing without bounds; these are raw pixels, not density-scaled
        // units.
        d.setBounds(0, 0,32,32);

        return d;
    }

    public DrawableImageGetter(Context target) {
        context = target;
    }
}
