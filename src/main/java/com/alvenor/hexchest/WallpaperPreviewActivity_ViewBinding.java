/*
 * Connects WallpaperPreviewActivity's layout to its image field and its three click methods. The
 * constructor finds the image view and the set, share and save buttons in the source view and
 * wires each button to its method. unbind later releases them. The button views are kept only so
 * unbind can remove their listeners.
 */
package com.alvenor.hexchest;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WallpaperPreviewActivity_ViewBinding implements Unbinder
{
    private WallpaperPreviewActivity target;

    private View setButton;
    private View shareButton;
    private View saveButton;

    public WallpaperPreviewActivity_ViewBinding(final WallpaperPreviewActivity target, View source)
    {
        this.target = target;

        View view;
        // findRequiredView and findRequiredViewAsType throw if the id is missing or has the wrong
        // type, and the quoted text names the field or method in the error.
        target.mWallpaperImage = Utils.findRequiredViewAsType(source, R.id.wallpaper_preview_image, "field 'mWallpaperImage'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.wallpaper_preview_set, "method 'setWallpaper'");
        setButton = view;
        // DebouncingOnClickListener drops a click that arrives right after another, so a quick
        // double tap runs setWallpaper once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {target.setWallpaper();}
        });
        view = Utils.findRequiredView(source, R.id.wallpaper_preview_share, "method 'shareWallpaper'");
        shareButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {target.shareWallpaper();}
        });
        view = Utils.findRequiredView(source, R.id.wallpaper_preview_save, "method 'saveWallpaper'");
        saveButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {target.saveWallpaper();}
        });
    }

    @Override public void unbind()
    {
        WallpaperPreviewActivity  target = this.target;
        // A second unbind throws, because the first one cleared target.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The activity's field is cleared so the binding no longer points into it.
        target.mWallpaperImage = null;

        setButton.setOnClickListener(null);
        setButton = null;
        shareButton.setOnClickListener(null);
        shareButton = null;
        saveButton.setOnClickListener(null);
        saveButton = null;
    }
}
