/*
 * Stand-in for Google Play services' signed-in account
 * (com.google.android.gms.auth.api.signin.GoogleSignInAccount), which is not served as a jar.
 * getEmail() is the account's email address; the local account gives its name.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String name;

    GoogleSignInAccount(String name) {
        this.name = name;
    }

    /** The account's email address. */
    public String getEmail() {
        return name;
    }
}
