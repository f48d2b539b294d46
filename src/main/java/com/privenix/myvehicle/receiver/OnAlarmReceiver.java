/*
 * Runs the scheduled backup when the repeating alarm fires, picking local storage or Google Drive
 * from the stored backup_type preference.
 */
package com.privenix.myvehicle.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.privenix.myvehicle.settings.DriveBackupManager;
import com.privenix.utils.helper.PermissionHelper;

/**
 * BroadcastReceiver to perform background alarm tasks
 */
public class OnAlarmReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        String backupType = sharedPref.getString("backup_type", "");

        // "1" copies the database locally; "2" starts a Drive backup and saves the next due time,
        // now plus one day; any other value, including the empty default, does nothing.
        switch (backupType) {
            case "1":
                PermissionHelper.backupDatabase(context, "vehicle.db");
                break;
            case "2":
                new DriveBackupManager(context).startBackup("vehicle.db");
                OnBootReceiver.saveBackupSchedule(context);
                break;
            default:
                break;
        }
    }
}
