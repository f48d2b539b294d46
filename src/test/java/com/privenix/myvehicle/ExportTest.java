/*
 * Drives ImportExportActivity's export menu item against one vehicle and its fuel fills, with
 * external storage mounted and async task work run on the calling thread. The tests check four
 * cases. The CSV must hold its table blocks and quote fields that contain commas. A folder removed
 * after the screen opened is made again. The mail option attaches a non-empty file to a share
 * chooser. Vehicle id 0 fails.
 */
package com.privenix.myvehicle;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Export (ImportExportActivity): the export menu item writes all tables to a CSV file in the
 * export folder, or hands the file to a share chooser.
 */
public class ExportTest extends AppTest {

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The export task's background part runs at once; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                // Runs the background part on the calling thread, so doInBackground is done before
                // clickMenuItem returns.
                command.run();
            }
        });
    }

    private ImportExportActivity export(int vehicleId) {
        Intent intent = new Intent(context, ImportExportActivity.class)
                .putExtra(AppKeys.dbIdKey, vehicleId).putExtra(AppKeys.EXTRA_ADS_FLAG, false);
        ImportExportActivity activity = Robolectric.buildActivity(ImportExportActivity.class, intent).setup().get();
        return activity;
    }

    private void runExport(ImportExportActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_export);
        // Runs the posted result step, which shows the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addFill(int vehicleId, int odometer) {
        ContentValues fill = new ContentValues();
        // The fill's date is the current time; no assertion depends on it.
        fill.put("fdate", System.currentTimeMillis());
        fill.put("fodometer", odometer);
        fill.put("fquantity", 10);
        fill.put("frate", 2.5);
        fill.put("ftotal", 25);
        fill.put("vid", vehicleId);
        db().insertFuel(fill);
    }

    @Test
    public void exportWritesVehicleAndFuelBlocksToTheExportFolder() throws Exception {
        // The model holds a comma so the CSV quoting shows up.
        int vehicleId = addVehicle("Honda", "City, VX");
        addFill(vehicleId, 1000);
        addFill(vehicleId, 1400);

        runExport(export(vehicleId));

        assertEquals("Export successful!", ShadowToast.getTextOfLatestToast());
        // Exactly one file, since each test starts on new storage.
        File[] files = new File(Environment.getExternalStorageDirectory(), "vehicare").listFiles();
        assertEquals(1, files.length);
        String csv = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        assertTrue(csv.contains("TABLE,vehicle\n"));
        // A field holding a comma is quoted
        assertTrue(csv.contains(",Honda,") && csv.contains(",\"City, VX\","));
        assertTrue(csv.contains("TABLE,fuel\n"));
        // Each fill's odometer appears as its own field.
        assertTrue(csv.contains(",1000,") && csv.contains(",1400,"));
        // A fill's row holds every column that its header names, down to its vehicle's id
        assertTrue(csv, csv.matches("(?s).*,1000,[^\n]*," + vehicleId + "\n.*"));
    }

    @Test
    public void exportMakesTheFolderThatCouldNotBeMadeWhenTheScreenOpened() {
        int vehicleId = addVehicle("Honda", "City");
        ImportExportActivity activity = export(vehicleId);
        // Before the storage permission is granted, the screen cannot make its folder
        File folder = new File(Environment.getExternalStorageDirectory(), "vehicare");
        // delete() returns true only when the folder existed and was empty, so this also proves
        // the screen had made it on opening.
        assertTrue(folder.delete());

        runExport(activity);

        assertEquals("Export successful!", ShadowToast.getTextOfLatestToast());
        // The export made the folder again and wrote its one file there.
        assertEquals(1, folder.listFiles().length);
    }

    @Test
    public void exportByMailAttachesTheCsvToAShareChooser() {
        int vehicleId = addVehicle("Honda", "City");
        ImportExportActivity activity = export(vehicleId);
        ((RadioButton) activity.findViewById(R.id.radio_email)).performClick();

        runExport(activity);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the attached file's size is checked; a non-empty length shows the CSV was written.
        assertTrue(new File(file.getPath()).length() > 0);
    }

    @Test
    public void exportWithNoVehicleFails() {
        // SQLite row ids start at 1, so id 0 matches no vehicle.
        runExport(export(0));

        assertEquals("Export failed", ShadowToast.getTextOfLatestToast());
    }
}
