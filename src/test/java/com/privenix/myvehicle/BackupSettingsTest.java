/*
 * Exercises BackupSettingsActivity under Robolectric with mounted storage and a shadowed
 * AlarmManager. Preference rows are tapped by key, and the scheduled alarm is fired by hand.
 * Before each test, OnBootReceiver's static alarm intent is cleared so each test behaves like a
 * fresh process. The tests cover turning auto backup on and off, also across processes, and the
 * boot receiver. They also cover the pane layout on extra-large screens and local restore with a
 * good, uncopyable or missing backup. The last case is a cloud backup followed by a restore
 * through GoogleBackUpActivity.
 */
package com.privenix.myvehicle;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privenix.myvehicle.common.DriveRequestType;
import com.privenix.myvehicle.config.AdConfig;
import com.privenix.myvehicle.receiver.OnBootReceiver;
import com.privenix.myvehicle.settings.BackupSettingsActivity;
import com.privenix.myvehicle.settings.GoogleBackUpActivity;
import com.privenix.utils.helper.PermissionHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Backup settings (BackupSettingsActivity, its restore_local dialog, the alarm and boot receivers)
 * and the cloud backup and restore they lead to.
 */
public class BackupSettingsTest extends AppTest {

    /**
     * Records the alarms the app schedules, so tests can count, inspect and fire them; it is taken
     * anew in each setup.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void mountStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Runs in setup so that no alarm intent kept from an earlier test carries over into this
        // one.
        newProcess();
    }

    /** The receiver keeps its alarm intent for the process; each test is a new app. */
    private static void newProcess() throws Exception {
        Field alarmIntent = OnBootReceiver.class.getDeclaredField("alarmIntent");
        alarmIntent.setAccessible(true);
        // The field is static, so the instance argument is null.
        alarmIntent.set(null, null);
    }

    private static BackupSettingsActivity open() {
        BackupSettingsActivity activity = Robolectric.buildActivity(BackupSettingsActivity.class).setup().get();
        // Drains work posted while the screen was set up, before a test inspects or taps it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the preference's row in the settings list. */
    private static void click(BackupSettingsActivity activity, String key) {
        // Relies on the activity's own list holding the preferences; in the extra-large layout
        // they sit in a fragment pane instead.
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row whose key matches is clicked; a key with no row clicks nothing and raises
            // no failure.
            if (((Preference) adapter.getItem(i)).getKey().equals(key)) {
                // Position and id are both the row index, and no row view is passed.
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fireAlarm() {
        // Fires the next scheduled alarm at once, without moving the clock, then drains the looper
        // so the receiver's work completes.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void autoBackupSchedulesTheAlarmWhichCopiesTheDatabase() {
        addVehicle("Honda", "City");
        BackupSettingsActivity activity = open();
        // The switch starts off, so one tap turns it on and schedules the alarm.
        click(activity, "auto_backup");

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // Exactly one alarm, repeating once a day.
        assertEquals(OnBootReceiver.ONE_DAY_MILLIS.longValue(), scheduled.get(0).getIntervalMs());
        assertTrue(activity.findPreference("auto_backup").getSummary().toString().startsWith("Backup scheduled @ "));

        // Backup type "1" (the default): the alarm copies the database into the backup folder
        fireAlarm();
        // The backup copy must match the live database's length.
        File backup = new File(PermissionHelper.getBackupFolder(context), "vehicle.db");
        assertEquals(context.getDatabasePath("vehicle.db").length(), backup.length());

        // Switching off cancels the alarm
        click(activity, "auto_backup");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void autoBackupTurnedOffInALaterProcessCancelsTheAlarm() throws Exception {
        click(open(), "auto_backup");
        assertEquals(1, alarms.getScheduledAlarms().size());

        // After the reset the receiver no longer holds the intent it scheduled with. The next tap
        // must still remove the alarm scheduled earlier.
        newProcess();
        click(open(), "auto_backup");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void extraLargeScreenShowsTheSettingsInAPane() {
        // The xlarge qualifier makes the activity multi-pane.
        BackupSettingsActivity activity = open();

        assertTrue(activity.onIsMultiPane());
        // The switch is not in the activity's own preferences but in the first fragment's pane.
        assertNull(activity.findPreference("auto_backup"));
        PreferenceFragment pane = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
        assertEquals(BackupSettingsActivity.BackupRestorePreferenceFragment.class, pane.getClass());
        assertTrue(pane.findPreference("auto_backup") instanceof SwitchPreference);
    }

    @Test
    public void restoreLocalBringsTheBackedUpRowsBack() {
        addVehicle("Honda", "City");
        // The backup is made straight through PermissionHelper and holds only the first vehicle.
        PermissionHelper.backupDatabase(context, "vehicle.db");
        addVehicle("Maruti", "Swift");

        click(open(), "restore_local");
        // Taps OK in the restore_local dialog.
        confirm();

        assertEquals("Restored successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(db().getAllVehicles()));
    }

    @Test
    public void restoreLocalThatCannotCopyTheBackupSaysItFailed() {
        addVehicle("Honda", "City");
        // A folder in the backup file's place: it exists and reads, but holds no bytes to copy
        new File(PermissionHelper.getBackupFolder(context), "vehicle.db").mkdir();

        click(open(), "restore_local");
        confirm();

        // Copying from a folder fails, so the restore reports failure and the live rows stay.
        assertEquals("Restore failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(db().getAllVehicles()));
    }

    @Test
    public void restoreLocalWithNoBackupFileSaysSoAndKeepsTheData() {
        addVehicle("Honda", "City");

        click(open(), "restore_local");
        // The dialog uses its own layout; restore_msg tells the user the file is missing, and OK
        // then leaves the data as it was.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        TextView message = (TextView) dialog.findViewById(R.id.restore_msg);
        assertTrue(message.getText().toString().startsWith("Restore File missing."));
        confirm();

        assertEquals(1, count(db().getAllVehicles()));
    }

    @Test
    public void bootRegistersTheAlarmOnlyWithAutoBackupOn() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The receiver is called directly; with auto_backup never stored in preferences, nothing
        // is scheduled.
        new OnBootReceiver().onReceive(context, boot);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // commit() writes synchronously, so the next onReceive sees the switch on.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("auto_backup", true).commit();
        new OnBootReceiver().onReceive(context, boot);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void cloudBackupIsShownAndRestored() {
        addVehicle("Honda", "City");
        BackupSettingsActivity activity = open();
        click(activity, "auto_backup");
        click(activity, "backup_type");
        // Item 1 of the backup_type choices is the one whose summary reads Google Cloud.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Google Cloud", activity.findPreference("backup_type").getSummary());
        // With the cloud type chosen, the alarm's backup is what the restore below reads back.
        fireAlarm();

        addVehicle("Maruti", "Swift");
        // A new screen, so the restore_google summary is read afresh after the backup.
        ActivityController<BackupSettingsActivity> settings =
                Robolectric.buildActivity(BackupSettingsActivity.class).setup();
        activity = settings.get();
        assertTrue(activity.findPreference("restore_google").getSummary().toString()
                .matches("Last Backup: \\w{3} \\w{3} \\d+ .*"));

        click(activity, "restore_google");
        // Robolectric only records started activities, so the test builds GoogleBackUpActivity
        // itself from the recorded intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdConfig.RESTORE_ACTION, intent.getAction());
        assertEquals(DriveRequestType.RESTORE, intent.getSerializableExtra("type"));
        GoogleBackUpActivity restore = Robolectric.buildActivity(GoogleBackUpActivity.class, intent).setup().get();
        // The cloud restore finishes with RESULT_OK and the count back to 1, dropping the vehicle
        // added after the backup.
        assertTrue(restore.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(restore).getResultCode());
        assertEquals(1, count(db().getAllVehicles()));

        // Feeding RESULT_OK back for that intent makes the settings screen finish with RESULT_OK
        // as well.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
