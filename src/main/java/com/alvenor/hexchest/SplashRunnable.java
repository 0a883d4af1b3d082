/*
 * Wraps a call to the static SplashActivity.advance for the stored activity in a Runnable.
 */
package com.alvenor.hexchest;

public final class SplashRunnable implements Runnable
{
    public final SplashActivity activity;

    public SplashRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SplashActivity.advance(activity);
    }
}
