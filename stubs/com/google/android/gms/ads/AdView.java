// Stand-in for Google Mobile Ads' banner AdView: a banner view that loads an ad without content,
// so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The loaded ad has no content, so the banner has nothing to show. */
    public void loadAd(AdRequest request) {
    }
}
