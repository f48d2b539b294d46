package com.privenix.myvehicle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.privenix.myvehicle.database.VehicleDatabase.VehicleDbHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test starts on a new database, and a vehicle can be added the way
 * VehicleActivity stores it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Context context;

    @Before
    public void newDatabase() throws Exception {
        // The helper is a process-wide singleton; each Robolectric test has a new data folder.
        Field instance = VehicleDbHelper.class.getDeclaredField("s_instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((VehicleDbHelper) instance.get(null)).close();
        }
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
    }

    protected VehicleDbHelper db() {
        return VehicleDbHelper.getInstance(context);
    }

    protected int addVehicle(String brand, String model) {
        ContentValues values = new ContentValues();
        values.put("brand", brand);
        values.put("model", model);
        values.put("regno", "KA01");
        db().insertVehicle(values);
        Cursor vehicles = db().getAllVehicles();
        vehicles.moveToLast();
        int id = vehicles.getInt(vehicles.getColumnIndex("_id"));
        vehicles.close();
        return id;
    }

    protected int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Checks the list row, which starts the list's action mode, and picks the mode's menu item as
     * a tap on it does. Returns whether the screen handled it.
     */
    protected static boolean action(ListView list, int row, int item) {
        list.setItemChecked(row, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        boolean handled = mode.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** Taps the OK button of the latest alert dialog. */
    protected static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the open date picker to the date and taps its OK button. */
    protected static void pick(int year, int month, int day) {
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateDate(year, month, day);
        confirm();
    }
}
