/*
 * Exercises the service screen's three tabs, chosen by key_screen_pos: the new-service form, the
 * history list and the reminders list. Tests seed vehicles, spare parts, services, bills and
 * reminders through db(), then drive the activity, its dialog fragments and list action modes.
 * Outcomes are read back from the database with first and count. The dialog and add helpers settle
 * the main looper before and after each dialog step, so fragment transactions and posted clicks
 * have finished before anything is asserted.
 */
package com.privenix.myvehicle;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.util.IOUtils;
import com.privenix.myvehicle.model.DateFormats;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceTest extends AppTest {

    /**
     * Opens with ads disabled and the given tab selected: 0 is the form, 1 the history and 2 the
     * reminders.
     */
    private ServiceActivity open(int vid, int tab) {
        Intent intent = new Intent(context, ServiceActivity.class);
        intent.putExtra(AppKeys.dbIdKey, vid);
        intent.putExtra(AppKeys.EXTRA_ADS_FLAG, false);
        intent.putExtra("key_screen_pos", tab);
        return Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
    }

    /** The view of the dialog shown under the tag. */
    static View dialog(Activity activity, String tag) {
        // Runs pending fragment transactions so a DialogFragment just shown is attached. It then
        // idles the main looper for a second so delayed work finishes. No fragment under the tag
        // ends in a NullPointerException.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** Taps the dialog's Add button. */
    static void add(View dialog) {
        // button1 is the dialog's positive button. Idling afterwards lets work posted by the click
        // finish before the caller checks the database.
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addServiceSavesPartReminderAndBill() throws Exception {
        int vid = addVehicle("Honda", "City");
        // The spare part has a 10000 km and 6 month change interval, so it drives both the picker
        // prefill and the reminder checked below.
        ContentValues spare = new ContentValues();
        spare.put("pname", "Engine Oil");
        spare.put("changeodom", 10000);
        spare.put("changemonths", 6);
        db().insertSpare(spare, db().getWritableDatabase());
        ServiceActivity activity = open(vid, 0);
        Calendar date = new GregorianCalendar(2024, Calendar.JANUARY, 15);
        View form = activity.getWindow().getDecorView();
        // Odometer 42000 plus the part's 10000 gives the 52000 that the reminder is expected to
        // hold.
        type(form, R.id.odo_reading, "42000");
        type(form, R.id.samt, "1500");

        activity.findViewById(R.id.comp_add).performClick();
        View parts = dialog(activity, "PartsPicker");
        assertEquals("Engine Oil", ((EditText) parts.findViewById(R.id.act_item)).getText().toString());
        add(parts);

        // A three-byte file in the cache directory is returned as the picker's result through a
        // FileProvider uri. Its authority string must match the app's provider.
        File file = new File(activity.getCacheDir(), "bill.pdf");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] {1, 2, 3});
        out.close();
        activity.findViewById(R.id.bt_attach).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri uri = FileProvider.getUriForFile(activity, "com.privenix.myvehicle.fileprovider", file);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        activity.findViewById(R.id.calendar_but).performClick();
        // Service date 15 January 2024; adding 6 months later gives 15 July 2024 as the expected
        // reminder date.
        pick(2024, Calendar.JANUARY, 15);

        shadowOf(activity).clickMenuItem(R.id.action_save);

        // Passing -1 lists all of the vehicle's services, and the first row is taken as the one
        // just saved.
        long sid = Long.parseLong(first(db().getServices(vid, -1, "", "sdate"), "_id"));
        assertEquals("Engine Oil", first(db().getServices(vid, sid, "", "sdate"), "partsreplaced"));
        date.add(Calendar.MONTH, 6);
        assertEquals(1, count(db().getRemindersByVehicle(vid)));
        assertEquals(date.getTimeInMillis(), Long.parseLong(first(db().getRemindersByVehicle(vid), "action_date")));
        assertEquals("52000", first(db().getRemindersByVehicle(vid), "action_odo"));
        assertEquals("bill.pdf", first(db().getBillsByColumn("sid", sid), "filename"));
        // The bill's bytes are read back from column 0 and must equal the three written.
        Cursor content = db().readBillChunk(Long.parseLong(first(db().getBillsByColumn("sid", sid), "_id")), 1L, 100L);
        content.moveToFirst();
        assertArrayEquals(new byte[] {1, 2, 3}, content.getBlob(0));
        content.close();
        // The next service starts without the saved one's parts and makes no reminders.
        ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals("", first(db().getServices(vid, -1, "", "sdate"), "partsreplaced"));
        assertEquals(1, count(db().getRemindersByVehicle(vid)));

        // The Reminders tab lists what the save made; a date picked in its dialog goes there.
        ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(2).performClick();
        assertEquals(2, ((ListView) activity.findViewById(R.id.listofrem)).getAdapter().getCount());
        shadowOf(activity).clickMenuItem(R.id.action_add);
        View reminder = dialog(activity, "add_reminder");
        reminder.findViewById(R.id.calendar_but).performClick();
        pick(2025, Calendar.MARCH, 1);
        type(reminder, R.id.act_item, "Coolant");
        add(reminder);
        // The new reminder is read from the last cursor row and compared with midnight on 1 March
        // 2025.
        long picked = new GregorianCalendar(2025, Calendar.MARCH, 1).getTimeInMillis();
        Cursor reminders = db().getRemindersByVehicle(vid);
        reminders.moveToLast();
        assertEquals(picked, reminders.getLong(reminders.getColumnIndex("action_date")));
        reminders.close();
    }

    /** Presses the Back key. */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Inserts a service with a fixed total of "1500" and one pdf bill holding the given bytes,
     * then returns the service id.
     */
    private long addService(int vid, long date, String parts, byte[] bill) {
        ContentValues values = new ContentValues();
        values.put("vid", vid);
        values.put("sdate", date);
        values.put("stotal", "1500");
        values.put("partsreplaced", parts);
        long sid = db().insertService(values);
        values.clear();
        values.put("sid", sid);
        values.put("content", bill);
        values.put("file_ext", "pdf");
        db().insertBill(values);
        return sid;
    }

    /** The column of the cursor's first row. */
    static String first(Cursor cursor, String column) {
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndex(column));
        cursor.close();
        return value;
    }

    @Test
    public void historyShowsBillsEditsAndDeletesWithBills() throws Exception {
        int vid = addVehicle("Honda", "City");
        long date = new GregorianCalendar(2024, Calendar.JANUARY, 15).getTimeInMillis();
        // The bill is just over a million bytes with a non-zero last byte, so reading it through
        // the file provider must return every byte in order.
        byte[] bill = new byte[1000001];
        bill[1000000] = 7;
        long sid = addService(vid, date, "Oil, Filter", bill);
        // The second service is one second older with no parts, so it lists after the first, at
        // row 2.
        long other = addService(vid, date - 1000, "", new byte[] {1});
        ServiceActivity activity = open(vid, 1);
        ListView list = (ListView) activity.findViewById(R.id.listofsvc);

        // The row lists the parts one per line; its bill opens through the file provider.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Oil\nFilter", ((TextView) row.findViewById(R.id.hplist)).getText().toString());
        GridView bills = (GridView) row.findViewById(R.id.gv_bills);
        bills.performItemClick(bills.getAdapter().getView(0, null, bills), 0, bills.getAdapter().getItemId(0));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        InputStream in = activity.getContentResolver().openInputStream(view.getData());
        assertArrayEquals(bill, IOUtils.readInputStreamFully(in));
        // A reused row lets go of the bills it showed before.
        Cursor shown = ((CursorAdapter) bills.getAdapter()).getCursor();
        // Rebinding the same row view to position 2 must close the bills cursor from its earlier
        // bind.
        list.getAdapter().getView(2, row, list);
        assertTrue(shown.isClosed());

        // Editing fills the form from row 1, with the date in DateFormats.dateFormat.
        action(list, 1, R.id.action_edit);
        assertEquals("1500", ((EditText) activity.findViewById(R.id.samt)).getText().toString());
        assertEquals(DateFormats.dateFormat.format(date), ((EditText) activity.findViewById(R.id.svc_date)).getText().toString());
        type(list.getRootView(), R.id.samt, "1800");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // The save updates the same service id, keeps its parts and leaves its single bill.
        assertEquals("1800", first(db().getServices(vid, sid, "", "sdate"), "stotal"));
        assertEquals("Oil, Filter", first(db().getServices(vid, sid, "", "sdate"), "partsreplaced"));
        assertEquals(1, count(db().getBillsByColumn("sid", sid)));
        // A service without parts is edited without the parts last shown in the form.
        action(list, 2, R.id.action_edit);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals("", first(db().getServices(vid, other, "", "sdate"), "partsreplaced"));
        // Edits add no rows: the vehicle still has two services.
        assertEquals(2, count(db().getServices(vid, -1, "", "sdate")));

        // A selection left with Back is gone: only the row picked after it is deleted.
        list.setItemChecked(2, true);
        back(activity);
        action(list, 1, R.id.action_remove);
        // Removing the service also removes its bills, while the other service's bill stays.
        assertEquals(1, count(db().getServices(vid, -1, "", "sdate")));
        assertEquals(0, count(db().getBillsByColumn("sid", sid)));
        assertEquals(1, count(db().getBillsByColumn("sid", other)));

        // An edit left unsaved does not carry into the next opening of the screen.
        action(list, 1, R.id.action_edit);
        activity.finish();
        activity = open(vid, 0);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(2, count(db().getServices(vid, -1, "", "sdate")));
    }

    @Test
    public void reminderTabAddsRefusesEmptyTogglesDoneEditsDeletes() {
        int vid = addVehicle("Honda", "City");
        ContentValues future = new ContentValues();
        future.put("vid", vid);
        // 86400000 ms is one day, so this reminder lies in the future.
        future.put("action_date", System.currentTimeMillis() + 86400000L);
        future.put("work_item", "Tyres");
        future.put("done", 0);
        db().insertReminder(future);
        ServiceActivity activity = open(vid, 2);
        ListView list = (ListView) activity.findViewById(R.id.listofrem);

        shadowOf(activity).clickMenuItem(R.id.action_add);
        View add = dialog(activity, "add_reminder");
        // An empty work item is refused with a toast and stores nothing.
        type(add, R.id.act_item, "");
        add(add);
        assertEquals("Specify Work Item", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(db().getRemindersByVehicle(vid)));

        shadowOf(activity).clickMenuItem(R.id.action_add);
        add = dialog(activity, "add_reminder");
        // An unparseable date is refused even with a work item given.
        type(add, R.id.act_mnth, "someday");
        type(add, R.id.act_item, "Brake Pads");
        add(add);
        assertEquals("Enter a valid date", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(db().getRemindersByVehicle(vid)));

        shadowOf(activity).clickMenuItem(R.id.action_add);
        add = dialog(activity, "add_reminder");
        long past = new GregorianCalendar(2020, Calendar.JANUARY, 15).getTimeInMillis();
        // A date in 2020 is typed in the app's format, so it is in the past and lists first.
        type(add, R.id.act_mnth, DateFormats.dateFormat.format(past));
        type(add, R.id.act_odo, "50000");
        type(add, R.id.act_item, "Brake Pads");
        add(add);
        assertEquals(3, list.getAdapter().getCount());
        // A past date is red; a row reused for a later date is not.
        int red = activity.getColor(R.color.dark_red);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Brake Pads", ((TextView) row.findViewById(R.id.work_item)).getText().toString());
        assertEquals(red, ((TextView) row.findViewById(R.id.act_date)).getCurrentTextColor());
        // The row view is reused for the future reminder, so its date colour must be reset, not
        // left red.
        row = list.getAdapter().getView(2, row, list);
        assertNotEquals(red, ((TextView) row.findViewById(R.id.act_date)).getCurrentTextColor());

        action(list, 1, R.id.action_done);
        row = list.getAdapter().getView(1, null, list);
        int flags = ((TextView) row.findViewById(R.id.work_item)).getPaintFlags();
        // Marking done strikes through the work item.
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, flags & Paint.STRIKE_THRU_TEXT_FLAG);
        // Done acts on the row left checked, not on the one unchecked last.
        list.setItemChecked(2, true);
        list.setItemChecked(1, true);
        list.setItemChecked(2, false);
        // The list's action mode is read from its private field, so its menu can be run directly
        // with the final selection.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.action_done, 0);
        // Row 1 was marked done above, so acting on it again sets done back to 0. Acting on row 2
        // would have left the first row at 1.
        assertEquals("0", first(db().getRemindersByVehicle(vid), "done"));

        action(list, 1, R.id.action_edit);
        View edit = dialog(activity, "add_reminder");
        assertEquals("Brake Pads", ((EditText) edit.findViewById(R.id.act_item)).getText().toString());
        type(edit, R.id.act_item, "Brake Fluid");
        add(edit);
        assertEquals("Brake Fluid", first(db().getRemindersByVehicle(vid), "work_item"));
        // Editing the work item keeps the reminder's original date.
        assertEquals(String.valueOf(past), first(db().getRemindersByVehicle(vid), "action_date"));

        // The edited row's selection ended with its action mode.
        action(list, 2, R.id.action_remove);
        // Removing row 2, the Tyres reminder, leaves only the edited one.
        assertEquals(1, count(db().getRemindersByVehicle(vid)));
        assertEquals("Brake Fluid", first(db().getRemindersByVehicle(vid), "work_item"));
    }
}
