/*
 * Stand-in for Google Play services' Metadata (com.google.android.gms.drive.Metadata), which is
 * not served as a jar. getTitle() is the file's title, getModifiedDate() its modified date.
 */
package com.google.android.gms.drive;

import java.io.File;
import java.util.Date;

public class Metadata {

    private final File file;

    Metadata(File file) {
        this.file = file;
    }

    /** The modified date. */
    public Date getModifiedDate() {
        return new Date(file.lastModified());
    }

    /** The title. */
    public String getTitle() {
        return file.getName();
    }
}
