package com.alvenor.hexchest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.alvenor.hexchest.views.ToastHelper;

import java.util.Locale;

import viewinflate.intercept.ViewPumpContextWrapper;

/**
 * The launcher. It loads the service config off the main thread, then signs in (silently, or by
 * asking unless the player chose not to), then starts the main screen. Each step ends in advance.
 */
public class SplashActivity extends AppCompatActivity {
    /** Loading the service config. */
    public static final int STATE_INITIAL = 0;
    /** Signing in; the step after it starts the main screen. */
    static final int STATE_SIGN_IN = 1;

    int state = STATE_INITIAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language chosen in the settings, applied as SettingsActivity applies it.
        String language = PreferenceManager.getDefaultSharedPreferences(this).getString("LANGUAGE", null);
        if (language != null) {
            Resources res = getApplicationContext().getResources();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale(language);
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }

        new Thread(new Runnable() {
            @Override public void run() {
                GameApplication.loadServiceConfig();
                runOnUiThread(new SplashRunnable(SplashActivity.this));
            }
        }).start();
    }

    /**
     * Moves the splash one step on; calls after the last step do nothing.
     */
    static void advance(SplashActivity activity) {
        switch (activity.state++) {
            case STATE_INITIAL:
                activity.signIn();
                break;
            case STATE_SIGN_IN:
                activity.startActivity(new Intent(activity, TapActivity.class));
                activity.finish();
                break;
        }
    }

    private void signIn() {
        GameApplication.signedInAccount = GoogleSignIn.getLastSignedInAccount(this);

        // An account with the games scopes is used as it is. Otherwise a silent sign-in is tried,
        // and when it fails the player is asked, unless they chose not to sign in.
        if (GoogleSignIn.hasPermissions(GameApplication.signedInAccount, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN.getScopeArray())) {
            Games.getPlayersClient(this, GameApplication.signedInAccount).getCurrentPlayer().addOnCompleteListener(SplashPlayerLoadListener.INSTANCE);
            advance(this);
        }
        else {
            Runnable failure = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("DONT_LOGIN", false) ? new SplashRunnable(this) : new SignInDialogRunnable(this);
            GameApplication.getSignInClient(this).silentSignIn().addOnCompleteListener(this, new SplashSignInListener(this, new SplashRunnable(this), failure));
        }
    }

    /**
     * "No" on the sign-in prompt: goes on without signing in and asks no more at start.
     */
    void skipLogin(DialogInterface dialog, int which) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("DONT_LOGIN", true).apply();
        advance(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result of the sign-in prompt, handled as BaseActivity handles it; either way the
        // splash goes on.
        if (requestCode == 9001) {
            final GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                GameApplication.signedInAccount = result.getSignInAccount();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                prefs.edit().putBoolean("DONT_LOGIN", false).putBoolean("AUTO_LOGIN", true).apply();
                Games.getPlayersClient(this, GameApplication.signedInAccount).getCurrentPlayer().addOnCompleteListener(SplashPlayerLoadListener.INSTANCE);
            }
            else {
                ToastHelper.showToast(this, getString(R.string.loading_signin_error), Toast.LENGTH_LONG);
            }
            advance(this);
        }
    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(new ViewPumpContextWrapper(base, null));
    }
}
