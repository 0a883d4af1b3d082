// Stand-in for Google Play services' GoogleSignIn: keeps the signed-in account of this device in
// the stand-in's own preferences. Nobody is signed in until the sign-in screen succeeded.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;

import java.util.UUID;

public final class GoogleSignIn {
    private static final String PREFS = "gms_signin";
    private static final String KEY_DEVICE_ACCOUNT = "device_account";
    private static final String KEY_SIGNED_IN = "signed_in";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext());
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String id = prefs(context).getString(KEY_SIGNED_IN, null);
        return id == null ? null : new GoogleSignInAccount(id);
    }

    /** A signed-in account holds every scope of the games sign-in; no account holds none. */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null;
    }

    /** Signs the account of this device in; its id is made once and kept. */
    static GoogleSignInAccount signIn(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_DEVICE_ACCOUNT, null);
        if (id == null) id = UUID.randomUUID().toString();
        prefs.edit().putString(KEY_DEVICE_ACCOUNT, id).putString(KEY_SIGNED_IN, id).apply();
        return new GoogleSignInAccount(id);
    }

    static void signOut(Context context) {
        prefs(context).edit().remove(KEY_SIGNED_IN).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
