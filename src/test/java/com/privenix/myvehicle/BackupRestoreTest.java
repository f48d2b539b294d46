/*
 * Drives BackupRestoreActivity under Robolectric with external storage reported as mounted,
 * opening it on a chosen tab through an intent extra. The tests check three cases. A backup
 * followed by a restore drops a row added in between. A restore with no backup file only shows a
 * toast. The mail option puts a copy the size of the live database into a share chooser.
 */
package com.privenix.myvehicle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Backup and restore (BackupRestoreActivity): tab 0 copies the database to the backup folder,
 * tab 1 copies it back over the live database.
 */
public class BackupRestoreTest extends AppTest {

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private BackupRestoreActivity open(int tab) {
        // The screenPosKey extra picks the tab the screen opens on.
        Intent intent = new Intent(context, BackupRestoreActivity.class).putExtra(AppKeys.screenPosKey, tab);
        return Robolectric.buildActivity(BackupRestoreActivity.class, intent).setup().get();
    }

    @Test
    public void restoreBringsTheBackedUpRowsBack() {
        addVehicle("Honda", "City");
        // The backup item asks for confirmation first; confirm() taps OK and drains the main
        // looper so the toast is posted.
        shadowOf(open(0)).clickMenuItem(R.id.action_backup);
        confirm();
        assertEquals("Backup to SD card is successful", ShadowToast.getTextOfLatestToast());

        // This row exists only in the live database, so a restore that works brings the count back
        // to 1.
        addVehicle("Maruti", "Swift");
        BackupRestoreActivity restore = open(1);
        shadowOf(restore).clickMenuItem(R.id.action_restore);
        confirm();

        assertEquals("Restored successfully", ShadowToast.getTextOfLatestToast());
        // A successful restore ends the screen with RESULT_OK.
        assertTrue(restore.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(restore).getResultCode());
        assertEquals(1, count(db().getAllVehicles()));
    }

    @Test
    public void restoreWithNoBackupFileIsRefused() {
        addVehicle("Honda", "City");
        shadowOf(open(1)).clickMenuItem(R.id.action_restore);

        assertEquals("Restore File missing", ShadowToast.getTextOfLatestToast());
        // No confirmation dialog appears at all: the missing file is reported before asking.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, count(db().getAllVehicles()));
    }

    @Test
    public void backupByMailAttachesTheBackupCopy() {
        addVehicle("Honda", "City");
        BackupRestoreActivity activity = open(0);
        ((RadioButton) activity.findViewById(R.id.radio_email)).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_backup);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent's EXTRA_STREAM URI
        // names the attached file.
        Uri file = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        File backup = new File(file.getPath());
        assertEquals("vehicle.db", backup.getName());
        // An equal byte length is taken as the sign of a full copy of the live database.
        assertEquals(context.getDatabasePath("vehicle.db").length(), backup.length());
    }
}
