package com.privenix.myvehicle.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.privenix.myvehicle.R;
import com.privenix.myvehicle.database.VehicleDatabase.VehicleDbHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Loads the spare list shipped in res/raw/spares.csv (a header line, then pname, vtype,
 * changeodom, changemonths per line) into the spares table.
 */
public class SparesImporter {

    public void importSpares(Context context, VehicleDbHelper database) {
        SQLiteDatabase db = database.getWritableDatabase();
        // One transaction for the whole list; insertSpare writes through this handle.
        db.beginTransaction();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.spares), "UTF-8"));
            // The first line is the header.
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(",");
                ContentValues values = new ContentValues();
                values.put("pname", fields[0]);
                values.put("vtype", fields[1]);
                values.put("changeodom", Integer.parseInt(fields[2]));
                values.put("changemonths", Integer.parseInt(fields[3]));
                database.insertSpare(values, db);
            }
            reader.close();
            db.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
