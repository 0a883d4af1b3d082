// Stand-in for Google Play services' sign-in screen: signs the account of this device in and
// returns it to the caller (read back with Auth.GoogleSignInApi.getSignInResultFromIntent).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GoogleSignInActivity extends Activity {
    static final String EXTRA_ACCOUNT = "googleSignInAccount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = GoogleSignIn.signIn(this);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account.getId()));
        finish();
    }
}
