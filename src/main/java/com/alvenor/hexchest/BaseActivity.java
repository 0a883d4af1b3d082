/*
 * Abstract base activity that loads shared game data, drives a shared background music player,
 * keeps Google Play Games sign-in current and pays offline gold. onCreate loads each catalog into
 * static GameApplication fields only when it is missing, applies the save, then starts, resumes or
 * releases the music according to the ENABLE_BGM preference. onResume starts or retargets the
 * stats sampler, refreshes sign-in when AUTO_LOGIN is on, and offers gold for the time since the
 * last pause, capped at seven days. onPause stores that time and starts a SaveRunnable on a new
 * thread, so the timestamp onResume reads is the one the last onPause wrote.
 */
package com.alvenor.hexchest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.canhub.cropper.GameHelper;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data2.GameDataIO;
import com.alvenor.hexchest.data2.StatsSampler;
import com.alvenor.hexchest.views.ToastHelper;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * True from onCreate or onResume until onPause; isScreenResumed exposes it.
     */
    private boolean resumed;

    /**
     * Static, so one player is shared by every subclass and music carries on across activity
     * switches.
     */
    protected static MediaPlayer bgmPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.resumed = true;

        try {
            // Each catalog loads only when null or empty, so later activities reuse what an
            // earlier one loaded; applySave runs every time, after the catalogs are in place.
            if (GameState.getInstance().getUpgrades() == null || (GameState.getInstance().getUpgrades() != null && GameState.getInstance().getUpgrades().isEmpty()))
                GameDataIO.loadUpgrades(this);
            if (GameApplication.shopTabs == null || GameApplication.shopTabs.isEmpty())
                GameApplication.shopTabs = GameDataIO.loadShop(this);
            if (GameApplication.champions == null || GameApplication.champions.isEmpty())
                GameApplication.champions = GameDataIO.loadChampions(this);
            if (GameApplication.skins == null || GameApplication.skins.isEmpty())
                GameApplication.skins = GameDataIO.loadSkins(this);
            if (GameApplication.wards == null || GameApplication.wards.isEmpty())
                GameApplication.wards = GameDataIO.loadWards(this);
            if (GameApplication.icons == null || GameApplication.icons.isEmpty())
                GameApplication.icons = GameDataIO.loadIcons(this);
            GameDataIO.applySave(this);
        } catch (Exception e) {
            e.printStackTrace();

            // finish does not return from onCreate, so the music setup below still runs after a
            // failed load.
            finish();
        }

        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ENABLE_BGM", true)) {
            if (bgmPlayer == null) {
                // MediaPlayer.create returns null when the player cannot be built, hence the check
                // before configuring it.
                bgmPlayer = MediaPlayer.create(this, R.raw.bgm);

                if (bgmPlayer != null) {
                    bgmPlayer.setVolume(0.2F, 0.2F);
                    bgmPlayer.setLooping(true);
                    bgmPlayer.start();
                }
            }
            else {
                bgmPlayer.start();
            }
        }
        else if (bgmPlayer != null) {
            // Released and nulled, so turning the preference back on builds a fresh player in a
            // later onCreate.
            bgmPlayer.stop();
            bgmPlayer.release();
            bgmPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.resumed = true;

        // A new sampler is built when none exists or the static running flag is false; otherwise
        // the running one is pointed at this activity.
        if (GameApplication.statsSampler == null || !StatsSampler.running) {
            StatsSampler statsSampler = new StatsSampler();

            statsSampler.start(this);

            GameApplication.statsSampler = statsSampler;
        }
        else GameApplication.statsSampler.setTarget(this);

        // handle sign in
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("AUTO_LOGIN", false) && isSignedIn()) {
            GameApplication.signedInAccount = GoogleSignIn.getLastSignedInAccount(BaseActivity.this);

            // Without the games scopes the account gets a silent sign-in; with them, only the
            // current player is fetched.
            if (!GoogleSignIn.hasPermissions(GameApplication.signedInAccount, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN.getScopeArray())) {
                GameApplication.getSignInClient(this).silentSignIn().addOnCompleteListener(this, new SignInCompleteListener(BaseActivity.this, null, null));
            }
            else {
                Games.getPlayersClient(BaseActivity.this, GameApplication.signedInAccount)
                    .getCurrentPlayer()
                    .addOnCompleteListener(PlayerInfoListener.INSTANCE);
            }
        }

        // handle music
        if (bgmPlayer != null && !bgmPlayer.isPlaying()) bgmPlayer.start();


        // With no stored time the default is now, so the delta is 0 and the method returns. abs
        // keeps the value positive if elapsedRealtime restarted below the stored value, as after a
        // reboot.
        long deltaTime = Math.abs(SystemClock.elapsedRealtime() - PreferenceManager.getDefaultSharedPreferences(this).getLong("PREF_OFFLINE_GOLD_TIME", SystemClock.elapsedRealtime()));
        // Example: a delta of 20 000 ms returns here with no dialog; 45 000 ms goes on to the
        // reward check.
        if (deltaTime < 30 * 1000) return;

        // 24*60*60*1000*7 is 604 800 000 ms, one week, which still fits in an int; any longer
        // absence pays exactly that much.
        if (deltaTime >= 24*60*60*1000*7) {
            if (GameHelper.offlineGold(24*60*60*1000*7) > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialog_offline_title);
                builder.setMessage(getString(R.string.dialog_offline_msg, GameHelper.formatGold(GameHelper.offlineGold(24*60*60*1000*7))));
                builder.setPositiveButton(R.string.dialog_offline_ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // The timestamp resets only on accept, and the dialog cannot be cancelled,
                        // so accepting is the only way to dismiss it.
                        PreferenceManager.getDefaultSharedPreferences(BaseActivity.this).edit().putLong("PREF_OFFLINE_GOLD_TIME", SystemClock.elapsedRealtime()).apply();
                        GameState.getInstance().addGold(GameHelper.offlineGold(24*60*60*1000*7));
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        } else {
            if (GameHelper.offlineGold(deltaTime) > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialog_offline_title);
                builder.setMessage(getString(R.string.dialog_offline_msg, GameHelper.formatGold(GameHelper.offlineGold(deltaTime))));
                builder.setPositiveButton(R.string.dialog_offline_ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        PreferenceManager.getDefaultSharedPreferences(BaseActivity.this).edit().putLong("PREF_OFFLINE_GOLD_TIME", SystemClock.elapsedRealtime()).apply();
                        GameState.getInstance().addGold(GameHelper.offlineGold(deltaTime));
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 9001 is the interactive sign-in request; success turns on AUTO_LOGIN so later onResume
        // calls sign in again.
        if (requestCode == 9001) {
            final GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                GameApplication.signedInAccount = result.getSignInAccount();

                PreferenceManager.getDefaultSharedPreferences(BaseActivity.this).edit().putBoolean("DONT_LOGIN", false).putBoolean("AUTO_LOGIN", true).apply();
                refreshCurrencies();
            }
            else {
                ToastHelper.showToast(this, getString(R.string.loading_signin_error), Toast.LENGTH_LONG);
            }
        }

        // Called for every request code so results meant for anything else still reach the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected String getPlayerId() {
        if (GameApplication.player != null) return GameApplication.player.getPlayerId();
        return null;
    }

    public boolean isSignedIn() {
        // Also stores the last signed-in account, or null, into GameApplication as a side effect.
        return (GameApplication.signedInAccount = GoogleSignIn.getLastSignedInAccount(this)) != null;
    }

    @Override
    protected void attachBaseContext(final Context base) {
        // the second argument is the Kotlin constructor marker
        super.attachBaseContext(new viewinflate.intercept.ViewPumpContextWrapper(base, null));
    }

    @Override
    protected void onPause() {
        super.onPause();

        this.resumed = false;

        // Paused rather than stopped so onResume can start it again from the same position.
        if (bgmPlayer != null && bgmPlayer.isPlaying()) bgmPlayer.pause();

        // This is the start time that onResume measures offline gold from.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("PREF_OFFLINE_GOLD_TIME", SystemClock.elapsedRealtime()).apply();

        new Thread(new SaveRunnable(this)).start();
    }

    public boolean isScreenResumed() {
        return resumed;
    }

    /**
     * Called after a successful interactive sign-in, and once per second by the StatsSampler.
     */
    public abstract void refreshCurrencies();
}
