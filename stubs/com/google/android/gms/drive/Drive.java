/*
 * Stand-in for Google Play services' Drive entry point (com.google.android.gms.drive.Drive), which
 * is not served as a jar. Part of a small working replacement that keeps the app folder's files in
 * a local folder of the app.
 */
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Drive {

    /** The client that syncs. */
    public static DriveClient getDriveClient(Context context, GoogleSignInAccount account) {
        return new DriveClient();
    }

    /** The client for the app folder and its files. */
    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient(context);
    }
}
