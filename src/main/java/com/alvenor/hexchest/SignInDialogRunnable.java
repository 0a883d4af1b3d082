package com.alvenor.hexchest;

public final class SignInDialogRunnable implements Runnable
{
    public final SplashActivity splashActivity;

    public SignInDialogRunnable(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public final void run()
    {
        SplashActivity activity = splashActivity;
        // Both choices lead back to the same SplashActivity: one through SignInDialogListener, the
        // other through skipLogin.
        androidx.appcompat.app.g_2.a builder = new androidx.appcompat.app.g_2.a(activity);
        builder.o(R.string.loading_signin_signin);
        builder.h(R.string.loading_signin_req);
        builder.m(R.string.loading_signin_signin, new SignInDialogListener(activity));
        builder.j(android.R.string.no, (dialog, which) -> {activity.skipLogin(dialog, which);});
        builder.d(false); //force decision
        builder.r();
    }
}
