// Stand-in for Google Play services' sign-in entry point (com.google.android.gms.auth.api.Auth):
// gives the sign-in API that reads the result of the sign-in screen.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
