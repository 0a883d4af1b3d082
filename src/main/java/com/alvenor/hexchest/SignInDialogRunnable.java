/*
 * Shows a sign-in prompt over the splash activity that back presses and outside taps cannot
 * dismiss. The user must choose between signing in, handled by SignInDialogListener, and
 * declining, which calls splashActivity.skipLogin.
 */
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
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(splashActivity);
        // The title and the positive button share one string.
        builder.setTitle(R.string.loading_signin_signin);
        builder.setMessage(R.string.loading_signin_req);
        builder.setPositiveButton(R.string.loading_signin_signin, new SignInDialogListener(splashActivity));
        // The lambda forwards the dialog and button index unchanged to skipLogin.
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> {splashActivity.skipLogin(dialog, which);});
        builder.setCancelable(false); //force decision
        builder.show();
    }
}
