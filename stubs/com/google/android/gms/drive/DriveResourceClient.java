/*
 * Stand-in for Google Play services' DriveResourceClient
 * (com.google.android.gms.drive.DriveResourceClient), which is not served as a jar. A small working
 * replacement: the app folder is the local folder "drive_appfolder" in the app's files folder, and
 * a file's title is its name there.
 */
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.common.util.IOUtils;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DriveResourceClient {

    private final File appFolder;

    DriveResourceClient(Context context) {
        appFolder = new File(context.getFilesDir(), "drive_appfolder");
    }

    /** The app folder. */
    public Task<DriveFolder> getAppFolder() {
        appFolder.mkdirs();
        return new Task<DriveFolder>(new DriveFolder(appFolder), null);
    }

    /** Lists the folder's files. */
    public Task<MetadataBuffer> listChildren(DriveFolder folder) {
        return new Task<MetadataBuffer>(new MetadataBuffer(folder.dir.listFiles()), null);
    }

    /** Stores the contents as a file of that title in the folder, replacing one of the same title. */
    public Task<Void> createFile(DriveFolder folder, String title, byte[] contents) {
        try {
            FileOutputStream out = new FileOutputStream(new File(folder.dir, title));
            out.write(contents);
            out.close();
            return new Task<Void>(null, null);
        } catch (IOException e) {
            return new Task<Void>(null, e);
        }
    }

    /** Reads the contents of the folder's file of that title. */
    public Task<byte[]> openFile(DriveFolder folder, String title) {
        try {
            return new Task<byte[]>(IOUtils.readInputStreamFully(new FileInputStream(new File(folder.dir, title))), null);
        } catch (IOException e) {
            return new Task<byte[]>(null, e);
        }
    }
}
