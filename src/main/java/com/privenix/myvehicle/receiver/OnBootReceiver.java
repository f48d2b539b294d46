package com.privenix.myvehicle.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.privenix.myvehicle.R;

import java.util.Calendar;

/**
 * BroadcastReceiver to restart alarms on boot
 */
public class OnBootReceiver extends BroadcastReceiver {


    static enum AlarmType {
        BKREFRESH,
        BACKUP          //Perform the local or google backup
    }

    public static final Long ONE_DAY_MILLIS = 86400000L;
    static PendingIntent alarmIntent = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms registered with AlarmManager are lost on reboot, so the backup alarm is
        // registered again here from the saved switch value.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            updateBackupAlarm(null, context);
        }
    }

    /**
     * A null preference means the saved switch value is read. Otherwise the call comes from the
     * change listener before the new value is stored, so the switch's current state is inverted.
     */
    public static void updateBackupAlarm(Preference preference, Context context) {

        AlarmManager alarmAdmin = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // When called from the change listener, the switch still holds its previous state
        boolean isAutoBackupEnabled =
                (preference == null) ? PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_backup", false) : !((SwitchPreference) preference).isChecked();

        if (isAutoBackupEnabled) {

            // The PendingIntent is cached in a static field and built only once per process.
            if (alarmIntent == null) {
                Intent intentAlarm = new Intent(context, OnAlarmReceiver.class);
                intentAlarm.putExtra("alarmtype", AlarmType.BACKUP);

                alarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, 0);
            }

            // The first run is due now and then about every day. RTC does not wake a sleeping
            // device.
            alarmAdmin.setInexactRepeating(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis(), ONE_DAY_MILLIS, alarmIntent);
            saveBackupSchedule(context);

        } else {
            // An alarm is matched by its receiver, not by its extras, so one registered by an
            // earlier process is cancelled even when this process has no cached intent.
            alarmAdmin.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, OnAlarmReceiver.class), 0));
        }
    }

    /**
     * Stores now + 86,400,000 ms (24 h) as the next backup time. It goes in the app-name
     * preference file, not the default one that holds the settings.
     */
    public static void saveBackupSchedule(Context context) {
        SharedPreferences sharedPref =
                context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("BACKUP_SCHEDULE", System.currentTimeMillis() + ONE_DAY_MILLIS);
        editor.apply();
    }

}
