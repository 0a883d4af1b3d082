// Stand-in for Google Play services' GoogleSignInApi: reads the account that the sign-in screen
// (GoogleSignInActivity, the stand-in's own screen) returned.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInApi {
    public GoogleSignInApi() {
    }

    /** A result without the account extra (cancelled, no data) is a failed sign-in. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(GoogleSignInActivity.EXTRA_ACCOUNT);
        return new GoogleSignInResult(id == null ? null : new GoogleSignInAccount(id));
    }
}
