/*
 * Drives the insurance screen under Robolectric. Each test seeds policies through db() and opens
 * the activity for one vehicle with open. It then works the form, the calendar buttons or the
 * list, and checks the stored rows, the list rows and the toast. The helpers turn zero-based
 * calendar dates into epoch milliseconds, so expected values can be compared directly with the
 * idate and indate columns.
 */
package com.privenix.myvehicle;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Insurance: add a policy from the form, the date picker, the list and deleting from it. */
public class InsuranceTest extends AppTest {

    /**
     * Puts the vehicle id and the ads flag into the intent and runs the activity through setup, so
     * its views are built and resumed before the test touches them.
     */
    private InsuranceActivity open(int vid) {
        Intent intent = new Intent(context, InsuranceActivity.class)
                .putExtra(AppKeys.dbIdKey, vid).putExtra(AppKeys.EXTRA_ADS_FLAG, true);
        return Robolectric.buildActivity(InsuranceActivity.class, intent).setup().get();
    }

    private static String text(InsuranceActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /**
     * The month is zero-based as in GregorianCalendar, so day(2024, 2, 10) is local midnight on 10
     * March 2024.
     */
    private static long day(int year, int month, int dayOfMonth) {
        return new GregorianCalendar(year, month, dayOfMonth).getTimeInMillis();
    }

    @Test
    public void policySavedFromFormIsStoredListedAndPrefillsNextForm() {
        int vid = addVehicle("Honda", "City");
        // Seeds an older policy, so the saved one must come first in the cursor and the list ends
        // up with two policy rows.
        insurance(vid, "P-1", day(2023, 2, 10));
        InsuranceActivity a = open(vid);
        // Dates are typed in the activity's own format, so the text parses back to the exact
        // midnight values the asserts compare against.
        DateFormat format = InsuranceActivity.dateFormat;
        type(a, R.id.renewal_date, format.format(day(2024, 2, 10)));
        type(a, R.id.policy_no, "P-77");
        type(a, R.id.premium, "1250.5");
        type(a, R.id.nxt_ins_date, format.format(day(2025, 2, 10)));
        type(a, R.id.claim_contact, "0800 123");
        shadowOf(a).clickMenuItem(R.id.action_save);

        assertEquals("Successfully added to Insurance record", ShadowToast.getTextOfLatestToast());
        Cursor c = db().getInsuranceByVehicle(vid);
        // Two rows: the seeded P-1 and the policy just saved.
        assertEquals(2, c.getCount());
        c.moveToFirst(); // newest first
        assertEquals(day(2024, 2, 10), c.getLong(c.getColumnIndex("idate")));
        assertEquals(day(2025, 2, 10), c.getLong(c.getColumnIndex("indate")));
        assertEquals(1250.5, c.getDouble(c.getColumnIndex("iprem")), 0.001);
        c.close();
        ListView list = (ListView) a.findViewById(R.id.listofURLs);
        assertEquals(3, list.getCount()); // header and both policies

        // A fresh screen for the same vehicle is expected to prefill the policy number and claim
        // contact from the newest saved policy.
        InsuranceActivity next = open(vid);
        assertEquals("P-77", text(next, R.id.policy_no));
        assertEquals("0800 123", text(next, R.id.claim_contact));
    }

    @Test
    public void policyWithoutNextDateIsSavedWithoutIt() {
        int vid = addVehicle("Honda", "City");
        // Only the policy number is typed; the next insurance date stays blank and must be stored
        // as null, not as zero.
        InsuranceActivity a = open(vid);
        type(a, R.id.policy_no, "P-9");
        shadowOf(a).clickMenuItem(R.id.action_save);

        Cursor c = db().getInsuranceByVehicle(vid);
        assertTrue(c.moveToFirst());
        assertEquals("P-9", c.getString(c.getColumnIndex("policyno")));
        assertFalse(c.isNull(c.getColumnIndex("idate"))); // today's date, filled in by the form
        assertTrue(c.isNull(c.getColumnIndex("indate")));
        c.close();
    }

    @Test
    public void pickedDateLandsInTheFieldOfItsCalendarButton() {
        InsuranceActivity a = open(addVehicle("Honda", "City"));
        DateFormat format = InsuranceActivity.dateFormat;

        // Each calendar button fills its own field: the second pick must leave the first field as
        // it was, as the last assert checks.
        a.findViewById(R.id.calendar_but).performClick();
        pick(2024, 4, 17);
        assertEquals(format.format(day(2024, 4, 17)), text(a, R.id.renewal_date));

        a.findViewById(R.id.calendar_but2).performClick();
        // Month 0 is January, so this is 3 January 2026.
        pick(2026, 0, 3);
        assertEquals(format.format(day(2026, 0, 3)), text(a, R.id.nxt_ins_date));
        assertEquals(format.format(day(2024, 4, 17)), text(a, R.id.renewal_date));
    }

    @Test
    public void deletingSelectedPolicyRemovesItFromTableAndList() {
        int vid = addVehicle("Honda", "City");
        // A second vehicle with its own policy shows that both the list and the delete are limited
        // to one vehicle id.
        int other = addVehicle("Bajaj", "Pulsar");
        insurance(vid, "OLD", day(2023, 0, 1));
        insurance(vid, "NEW", day(2024, 0, 1));
        insurance(other, "OTHER", day(2024, 0, 1));
        InsuranceActivity a = open(vid);
        ListView list = (ListView) a.findViewById(R.id.listofURLs);
        assertEquals(3, list.getCount()); // header and this vehicle's two policies

        // A selection left with Back is gone: only the row picked after it is deleted.
        list.setItemChecked(2, true);
        // Both down and up events are sent, so the Back press is complete.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Row 1 is the newest policy, under the header.
        assertTrue(action(list, 1, R.id.action_remove));

        // Only OLD remains: row 1 held NEW, and the row checked before Back was not removed as
        // well.
        Cursor c = db().getInsuranceByVehicle(vid);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("OLD", c.getString(c.getColumnIndex("policyno")));
        c.close();
        // The list shrinks to the header and the remaining policy.
        assertEquals(2, list.getCount());
        assertEquals(1, count(db().getInsuranceByVehicle(other)));
    }

    /**
     * Inserts a policy with only the vehicle id, number and date set; every other column is left
     * unset.
     */
    private void insurance(int vid, String policyNo, long date) {
        ContentValues values = new ContentValues();
        values.put("vid", vid);
        values.put("policyno", policyNo);
        values.put("idate", date);
        db().insertInsurance(values);
    }
}
