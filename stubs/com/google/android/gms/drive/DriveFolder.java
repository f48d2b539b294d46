/*
 * Stand-in for Google Play services' DriveFolder (com.google.android.gms.drive.DriveFolder), which
 * is not served as a jar. It is a local folder of the app.
 */
package com.google.android.gms.drive;

import java.io.File;

public class DriveFolder {

    final File dir;

    DriveFolder(File dir) {
        this.dir = dir;
    }
}
