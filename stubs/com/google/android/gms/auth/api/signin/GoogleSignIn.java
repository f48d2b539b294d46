/*
 * Stand-in for Google Play services' sign-in (com.google.android.gms.auth.api.signin.GoogleSignIn),
 * which is not served as a jar. It always reports one local account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {

    private static final GoogleSignInAccount localAccount = new GoogleSignInAccount("Local account");

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return localAccount;
    }
}
