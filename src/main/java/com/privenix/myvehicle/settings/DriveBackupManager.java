package com.privenix.myvehicle.settings;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.util.IOUtils;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.privenix.myvehicle.database.VehicleDatabase.VehicleDbHelper;

import java.io.FileInputStream;

/**
 * Uploads a database file to the signed-in account's app folder in the cloud.
 */
public class DriveBackupManager {

    private final Context context;

    public DriveBackupManager(Context context) {
        this.context = context;
    }

    /**
     * Stores the database file of that name in the app folder under the same title, replacing an
     * older copy.
     */
    public void startBackup(final String fileName) {
        final DriveResourceClient driveResourceClient =
                Drive.getDriveResourceClient(context, GoogleSignIn.getLastSignedInAccount(context));

        // Closing the helper writes all pending changes into the file; it reopens on next use.
        VehicleDbHelper.getInstance(context).close();

        Continuation<DriveFolder, Task<Void>> upload = new Continuation<DriveFolder, Task<Void>>() {
            @Override
            public Task<Void> then(Task<DriveFolder> task) throws Exception {
                byte[] content = IOUtils.readInputStreamFully(new FileInputStream(context.getDatabasePath(fileName)));
                return driveResourceClient.createFile(task.getResult(), fileName, content);
            }
        };

        driveResourceClient.getAppFolder()
                .continueWithTask(upload)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                });
    }
}
