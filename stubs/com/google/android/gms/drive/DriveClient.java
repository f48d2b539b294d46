/*
 * Stand-in for Google Play services' DriveClient (com.google.android.gms.drive.DriveClient), which
 * is not served as a jar. The files are local, so a sync has nothing to do.
 */
package com.google.android.gms.drive;

import com.google.android.gms.tasks.Task;

public class DriveClient {

    DriveClient() {
    }

    /** Sync. */
    public Task<Void> requestSync() {
        return new Task<Void>(null, null);
    }
}
