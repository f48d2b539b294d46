/*
 * Stand-in for Google Play services' MetadataBuffer (com.google.android.gms.drive.MetadataBuffer),
 * which is not served as a jar. It holds the metadata of a folder listing.
 */
package com.google.android.gms.drive;

import java.io.File;

public class MetadataBuffer {

    private final File[] files;

    MetadataBuffer(File[] files) {
        this.files = files;
    }

    /** The count. */
    public int getCount() {
        return files.length;
    }

    public Metadata get(int index) {
        return new Metadata(files[index]);
    }

    /** Frees the buffer's data; a listing of local files holds nothing to free. */
    public void release() {
    }
}
