/*
 * Collects a new vehicle's details from the form and writes them as one row through the database
 * helper. The save item in the options menu drives it: onOptionsItemSelected reads each field into
 * ContentValues keyed by column name, then inserts the row and closes the screen. Text fields go
 * in as typed, spinners as their selected item's text, and number fields through putNumber.
 */
package com.privenix.myvehicle;

import android.content.ContentValues;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;

import com.privenix.myvehicle.common.ThemeUtils;
import com.privenix.myvehicle.database.VehicleDatabase.VehicleDbHelper;

/**
 * Form for a new vehicle. Save stores the row and returns RESULT_OK.
 */
public class VehicleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme from the "display_theme" preference is applied before the layout is inflated,
        // so the form's views take it.
        setTheme(ThemeUtils.getThemeId(PreferenceManager.getDefaultSharedPreferences(getBaseContext())));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vehicle, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; every other item goes to the superclass's handling.
        if (item.getItemId() == R.id.action_save) {
            ContentValues values = new ContentValues();
            values.put("brand", fieldText(R.id.veh_brand));
            // Stores the selected item's text, not its position in the spinner.
            values.put("vtype", ((Spinner) findViewById(R.id.veh_vtype)).getSelectedItem().toString());
            values.put("model", fieldText(R.id.veh_model));
            putNumber(values, "year", R.id.veh_year);
            values.put("regno", fieldText(R.id.veh_regno));
            putNumber(values, "sodom", R.id.veh_sodom);
            values.put("ftype", ((Spinner) findViewById(R.id.veh_ftype)).getSelectedItem().toString());
            putNumber(values, "fcap", R.id.veh_fcap);
            putNumber(values, "efficeny", R.id.veh_efficeny);

            VehicleDbHelper.getInstance(getBaseContext()).insertVehicle(values);
            // RESULT_OK tells the starting screen that a row was added; leaving with back sets no
            // result, so the caller sees RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private String fieldText(int editTextId) {
        return ((EditText) findViewById(editTextId)).getText().toString();
    }

    // An empty number is left out of the row; the column's type converts the text
    private void putNumber(ContentValues values, String column, int editTextId) {
        String text = fieldText(editTextId);
        if (!TextUtils.isEmpty(text)) {
            values.put(column, text);
        }
    }
}
