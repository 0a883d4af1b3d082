// Part of the Google Mobile Ads stand-in (no class of the real SDK): what interstitial and rewarded
// ads share. An ad without content is shown and closed at once, and only once.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Runs the show on the main thread: while it shows, during() runs; a second show fails. */
    protected void show(final Runnable during) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = this.callback != null ? this.callback : new FullScreenContentCallback() {};
            if (shown) {
                callback.onAdFailedToShowFullScreenContent(new AdError("The ad has already been shown."));
                return;
            }
            shown = true;
            during.run();
            callback.onAdDismissedFullScreenContent();
        });
    }

    /** Hands a freshly loaded ad to its load callback on the main thread. */
    protected static <AdT> void deliver(AdLoadCallback<AdT> callback, AdT ad) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(ad));
    }
}
