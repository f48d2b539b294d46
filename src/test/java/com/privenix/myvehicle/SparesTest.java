/*
 * Drives the spares feature under Robolectric. One test runs the spares import service twice and
 * checks that the second run does not restore a deleted spare. The other goes from the service
 * screen's parts dialog to the spares manager, adds a spare from the menu, selects it with a long
 * press to edit and then remove it, and checks the database, the list rows and the parts spinner
 * along the way.
 */
package com.privenix.myvehicle;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.privenix.myvehicle.service.SparesUpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Executor;

import static com.privenix.myvehicle.ServiceTest.add;
import static com.privenix.myvehicle.ServiceTest.dialog;
import static com.privenix.myvehicle.ServiceTest.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SparesTest extends AppTest {

    /** Runs the service for the intent the app sends, until its worker is idle. */
    private void runImport() {
        // The helper only sends the start intent, which Robolectric records instead of running, so
        // the service is built from that intent by hand.
        SparesUpdateService.startSparesUpdate(context);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        SparesUpdateService service = Robolectric.buildService(SparesUpdateService.class, intent)
                .create().startCommand(0, 1).get();
        // Idling the looper held in the private field mServiceLooper runs what the start queued
        // there, so the import is done when this method returns.
        Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
        shadowOf(worker).idle();
    }

    @Test
    public void importRunsOnceWith32Spares() {
        runImport();
        assertEquals(32, count(db().getAllSpares()));
        db().deleteSpares("pname=?", new String[] {"Others"});
        // With the Others spare deleted, the second run must leave 31 and not restore 32.
        runImport();
        assertEquals(31, count(db().getAllSpares()));
    }

    private static void fill(View dialog, String item, String months, String odo) {
        type(dialog, R.id.act_item, item);
        type(dialog, R.id.act_mnth, months);
        type(dialog, R.id.act_odo, odo);
        add(dialog);
    }

    /** Long-presses the first row, as the screen's gesture detector sees it. */
    private static void longPress(RecyclerView spares) {
        // Only ACTION_DOWN is sent. With no ACTION_UP, two seconds of idle clock pass the
        // long-press timeout, so the detector sees a long press, not a tap.
        long now = SystemClock.uptimeMillis();
        spares.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private String coolant(String column) {
        return first(db().querySpares("pname=?", new String[] {"Coolant"}), column);
    }

    @Test
    public void sparesAreAddedEditedAndDeletedFromThePartsDialog() {
        // Runs each AsyncTask at once on the calling thread, so work that a click starts is
        // finished before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                task.run();
            }
        });
        Intent intent = new Intent(context, ServiceActivity.class);
        intent.putExtra(AppKeys.dbIdKey, addVehicle("Honda", "City"));
        ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
        service.findViewById(R.id.comp_add).performClick();
        View parts = dialog(service, "PartsPicker");
        parts.findViewById(R.id.iv_editparts).performClick();
        Intent manage = shadowOf(service).getNextStartedActivity();
        ManageSparesActivity activity = Robolectric.buildActivity(ManageSparesActivity.class, manage).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_spares);
        // The RecyclerView's first child holds one item view per spare, so its child count is the
        // number of rows shown.
        ViewGroup rows = (ViewGroup) list.getChildAt(0);

        shadowOf(activity).clickMenuItem(R.id.action_add);
        fill(dialog(activity, "PartsPicker"), "Coolant", "24", "40000");
        assertEquals("24", coolant("changemonths"));
        assertEquals("40000", coolant("changeodom"));
        assertEquals(1, rows.getChildCount());

        shadowOf(Looper.getMainLooper()).idle();
        // The long press selects the spare and opens the action mode whose menu the next lines
        // use.
        longPress(list);
        // Tapped again, the spare is unselected, and with nothing selected there is nothing to edit.
        rows.getChildAt(0).performClick();
        assertFalse(activity.actionMode.getMenu().findItem(R.id.action_edit).isVisible());
        rows.getChildAt(0).performClick();
        activity.actionMode.getMenu().performIdentifierAction(R.id.action_edit, 0);
        View edit = dialog(activity, "PartsPicker");
        assertEquals("Coolant", ((EditText) edit.findViewById(R.id.act_item)).getText().toString());
        // Saving with 12 months updates the same spare, so the count stays 1 instead of becoming
        // 2.
        fill(edit, "Coolant", "12", "40000");
        assertEquals("12", coolant("changemonths"));
        assertEquals(1, count(db().getAllSpares()));

        // Back on the parts dialog, its list holds the new spare.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The test hands the manager's result to the service screen itself; only then does the
        // parts spinner hold the spare.
        shadowOf(service).receiveResult(manage, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals(1, ((Spinner) parts.findViewById(R.id.comp_select)).getCount());

        longPress(list);
        activity.actionMode.getMenu().performIdentifierAction(R.id.action_remove, 0);
        // Drains the main looper so the removal is done before both counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(db().getAllSpares()));
        assertEquals(0, rows.getChildCount());
    }
}
