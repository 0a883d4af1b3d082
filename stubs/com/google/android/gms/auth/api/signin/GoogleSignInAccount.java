// Stand-in for Google Play services' GoogleSignInAccount: the account of this device, known by
// its id (which the games stand-in also uses as the player id).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String id;

    GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
