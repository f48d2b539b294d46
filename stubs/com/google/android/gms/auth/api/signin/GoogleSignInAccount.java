/*
 * Stand-in for Google Play services' signed-in account
 * (com.google.android.gms.auth.api.signin.GoogleSignInAccount), which is not served as a jar.
 * c() is the account's name.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String name;

    GoogleSignInAccount(String name) {
        this.name = name;
    }

    /** The account's name. */
    public String c() {
        return name;
    }
}
