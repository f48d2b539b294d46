package com.privenix.utils.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Storage permission and the backup folder on external storage.
 */
public class PermissionHelper {

    private static final String BACKUP_FOLDER = "vehicare/backup";

    /**
     * Asks for the storage permission with request code 1 (API 23 and up; callers check).
     */
    public static void requestStoragePermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    /**
     * The backup folder, created if needed. Null when external storage is not mounted.
     */
    public static File getBackupFolder(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File folder = new File(Environment.getExternalStorageDirectory(), BACKUP_FOLDER);
        folder.mkdirs();
        return folder;
    }

    public static String getBackupFolderPath(Context context) {
        return new File(Environment.getExternalStorageDirectory(), BACKUP_FOLDER).getPath();
    }

    /**
     * The database file's path below Environment.getDataDirectory(), e.g.
     * "/user/0/com.privenix.myvehicle/databases/vehicle.db".
     */
    public static String getDatabaseFilePath(Context context, String dbName) {
        String dataDir = Environment.getDataDirectory().getPath();
        return context.getDatabasePath(dbName).getPath().substring(dataDir.length());
    }

    /**
     * Copies the database file into the backup folder, replacing an older copy.
     */
    public static void backupDatabase(Context context, String dbName) {
        File folder = getBackupFolder(context);
        if (folder == null) {
            return;
        }
        try {
            FileChannel src = new FileInputStream(context.getDatabasePath(dbName)).getChannel();
            FileChannel dst = new FileOutputStream(new File(folder, dbName)).getChannel();
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
