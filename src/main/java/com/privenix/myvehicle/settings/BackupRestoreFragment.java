/*
 * Settings dialog that restores vehicle.db from the backup folder over the app's database file.
 * checkBackupFile decides whether a backup exists and writes matching text into the static
 * dialogMessage. The constructor prepares that text, onBindDialogView shows it, and the settings
 * activity also refreshes it. On OK the file is checked again and restoreBackup copies it with
 * file channels, reporting the result by toast.
 */
package com.privenix.myvehicle.settings;

import android.content.Context;
import android.os.Environment;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privenix.myvehicle.R;
import com.privenix.utils.helper.PermissionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class BackupRestoreFragment extends DialogPreference {
    Context context;
    /**
     * Static, so the last checkBackupFile call from any instance or caller sets the text that
     * every dialog shows.
     */
    private static String dialogMessage = "This may erase any existing data";

    public BackupRestoreFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.restore);
        this.context = context;
        // Run here so the message is ready before the dialog is first bound.
        checkBackupFile(this.context);
        setDialogTitle("Restore from backup");
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The file is checked again because it may have been removed while the dialog was open;
        // the check also refreshes the message.
        if (positiveResult && checkBackupFile(this.context)) {
            restoreBackup();
        }
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);

        /** Add a dynamic message  depending on the backupFile existence */
        TextView restoreMsg = (TextView) v.findViewById(R.id.restore_msg);
        restoreMsg.setText(dialogMessage);
    }

    public static String getBackupFilePath(Context context) {
        return PermissionHelper.getBackupFolderPath(context) + "/vehicle.db";

    }

    /**
     * Returns true only when the backup folder is available and holds vehicle.db; each of the
     * three outcomes rewrites dialogMessage first.
     */
    public static boolean checkBackupFile(Context context) {

        File storageFolder = PermissionHelper.getBackupFolder(context);

        if (storageFolder == null)
            dialogMessage = "SD Storage is not available. Please try again later";
        else {
            File backupFile = new File(storageFolder, "vehicle.db");
            if (backupFile.exists()) {
                dialogMessage = "Restoring from location: " + getBackupFilePath(context);
                return true;
            } else {
                dialogMessage = "Restore File missing. Copy the restore file (vehicle.db) to : " + getBackupFilePath(context);
            }
        }
        return false;
    }

    /**
     * An unreadable backup, or a copy that fails, shows "Restore failed". A readable backup with
     * no existing database file changes nothing and shows no toast.
     */
    private void restoreBackup() {

        File sd = Environment.getDataDirectory();
        File dataDbFile = new File(sd, PermissionHelper.getDatabaseFilePath(context, "vehicle.db"));
        // If getBackupFolder returns null, this is the same as new File("vehicle.db"), a path
        // relative to the working directory.
        File restoreDBFile = new File(PermissionHelper.getBackupFolder(context), "vehicle.db");
        try {
            if (restoreDBFile.canRead()) {
                if (dataDbFile.exists()) {

                    // Opening the output stream truncates the database file, and
                    // try-with-resources closes both channels even when the copy throws.
                    try (FileChannel src = new FileInputStream(restoreDBFile).getChannel();
                         FileChannel dst = new FileOutputStream(dataDbFile).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }

                    Toast.makeText(context, "Restored successfully", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Restore failed", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Any exception raised while opening the streams or copying gets the same toast as an
            // unreadable backup.
            Toast.makeText(context, "Restore failed", Toast.LENGTH_SHORT).show();
        }
    }
}
