package com.privenix.myvehicle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.privenix.myvehicle.database.VehicleDatabase.VehicleDbHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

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
}
