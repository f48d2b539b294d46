/*
 * Fetches the database backup from the signed-in account's app folder in the cloud and writes it
 * over the local database file. onCreate starts the request only when the "type" extra is
 * DriveRequestType.RESTORE, then finishes at once. The download runs as a task chain of
 * getAppFolder and then openFile. Its success or failure listener then writes the file, shows a
 * toast and sets the result.
 */
package com.privenix.myvehicle.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.privenix.myvehicle.common.DriveRequestType;
import com.privenix.myvehicle.database.VehicleDatabase.VehicleDbHelper;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs a cloud request without a screen of its own. For DriveRequestType.RESTORE it writes the
 * app folder's "vehicle.db" over the live database and finishes with RESULT_OK; on failure it
 * finishes with RESULT_CANCELED.
 */
public class GoogleBackUpActivity extends Activity {

    private static final String DB_NAME = "vehicle.db";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is compared by reference, which holds for enum constants since each has a
        // single instance; a missing or other type skips the request.
        if (getIntent().getSerializableExtra("type") == DriveRequestType.RESTORE) {
            restoreDatabase();
        }
        finish();
    }

    private void restoreDatabase() {
        final DriveResourceClient driveResourceClient =
                Drive.getDriveResourceClient(this, GoogleSignIn.getLastSignedInAccount(getApplicationContext()));

        // Runs once the folder lookup ends and turns the folder in task.getResult() into the
        // download of the file named DB_NAME.
        Continuation<DriveFolder, Task<byte[]>> download = new Continuation<DriveFolder, Task<byte[]>>() {
            @Override
            public Task<byte[]> then(Task<DriveFolder> task) {
                return driveResourceClient.openFile(task.getResult(), DB_NAME);
            }
        };

        driveResourceClient.getAppFolder()
                .continueWithTask(download)
                .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] content) {
                        try {
                            // The helper must let go of the file before it is replaced; it
                            // reopens the restored file on next use.
                            VehicleDbHelper.getInstance(getApplicationContext()).close();
                            // FileOutputStream truncates the file, so the downloaded bytes replace
                            // the old content entirely rather than merging with it.
                            FileOutputStream out = new FileOutputStream(getDatabasePath(DB_NAME));
                            out.write(content);
                            out.close();
                            Toast.makeText(getApplicationContext(), "Restored successfully", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                        } catch (IOException e) {
                            // An IOException while writing sets no result; this toast is the only
                            // report.
                            Toast.makeText(getApplicationContext(), "Restore failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failure in the folder lookup or in the download ends here; a failed
                        // folder task makes task.getResult() in the continuation throw, which
                        // fails the whole chain.
                        Toast.makeText(getApplicationContext(), "Restore failed", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
