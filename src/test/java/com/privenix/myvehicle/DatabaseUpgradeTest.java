/*
 * Writes a vehicle.db by hand in the version-2 table layout with one vehicle, then launches
 * MainActivity. Opening the database through the app's helper upgrades it, and the screen must
 * show the vehicle's brand, model and registration.
 */
package com.privenix.myvehicle;

import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertTrue;

/**
 * An install's database of an older schema version is upgraded when the app next opens it.
 */
public class DatabaseUpgradeTest extends AppTest {

    @Test
    public void launcherOpensAVersion2DatabaseAndShowsItsVehicle() {
        File file = context.getDatabasePath("vehicle.db");
        // A new Robolectric data folder may lack the databases directory, and openOrCreateDatabase
        // needs it.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The model column is declared INTEGER, but SQLite's column affinity still keeps a text
        // value such as 'City' as text.
        old.execSQL("CREATE TABLE vehicle (_id INTEGER PRIMARY KEY,brand TEXT,model INTEGER,year INTEGER,"
                + "regno TEXT,sodom INTEGER,ftype TEXT,fcap INTEGER,efficeny FLOAT);");
        old.execSQL("CREATE TABLE fuel (_id INTEGER PRIMARY KEY,fdate INTEGER,fodometer INTEGER,"
                + "fquantity FLOAT,frate FLOAT,ftotal FLOAT,vid INTEGER);");
        old.execSQL("CREATE TABLE service (_id INTEGER PRIMARY KEY,sdate INTEGER,stype TEXT,sodom INTEGER,"
                + "stotal FLOAT,vid INTEGER);");
        old.execSQL("CREATE TABLE parts (_id INTEGER PRIMARY KEY,sdate INTEGER,pname TEXT,pwarr TEXT,"
                + "sodom INTEGER,vid INTEGER);");
        old.execSQL("CREATE TABLE insurance (_id INTEGER PRIMARY KEY,idate INTEGER,iprem FLOAT,vid INTEGER);");
        old.execSQL("INSERT INTO vehicle (brand, model, regno) VALUES ('Honda', 'City', 'KA01');");
        // The app's helper compares this user_version with its own when it opens the file.
        old.setVersion(2);
        // Closed so that the app opens the file on its own.
        old.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        String shown = ((TextView) main.findViewById(R.id.main_text)).getText().toString();
        // The shown text is the failure message, so a mismatch prints what was displayed.
        assertTrue(shown, shown.startsWith("Honda City KA01"));
    }
}
