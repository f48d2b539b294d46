package com.privenix.myvehicle;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.privenix.myvehicle.common.BaseActivity;
import com.privenix.myvehicle.common.ThemeUtils;
import com.privenix.myvehicle.database.VehicleDatabase.VehicleDbHelper;
import com.privenix.myvehicle.service.SparesUpdateService;

/**
 * Launcher. With no vehicle it sends the user to StartActivity; otherwise it lists the vehicles
 * and opens the drawer, from which each screen is started.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeUtils.getThemeId(PreferenceManager.getDefaultSharedPreferences(getBaseContext())));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        // The units and theme the screens read start at the settings' defaults
        PreferenceManager.setDefaultValues(this, R.xml.pref_settings, false);

        // One-time import of the spare list
        SparesUpdateService.startSparesUpdate(getBaseContext());

        if (showVehicles() == 0) {
            startActivityForResult(new Intent(this, StartActivity.class), 1);
        }
    }

    /**
     * Fills the drawer and the text with the vehicles; the drawer is shown when there is one.
     * Returns the number of vehicles.
     */
    private int showVehicles() {
        setupDrawer();
        Cursor vehicles = VehicleDbHelper.getInstance(getBaseContext()).getAllVehicles();
        StringBuilder text = new StringBuilder();
        while (vehicles.moveToNext()) {
            text.append(vehicles.getString(vehicles.getColumnIndex("brand"))).append(" ")
                    .append(vehicles.getString(vehicles.getColumnIndex("model"))).append(" ")
                    .append(vehicles.getString(vehicles.getColumnIndex("regno"))).append("\n");
        }
        int count = vehicles.getCount();
        vehicles.close();

        TextView mainText = (TextView) findViewById(R.id.main_text);
        if (count == 0) {
            mainText.setText("No vehicle added yet.");
        } else {
            mainText.setText(text.toString() + "Choose a screen from the menu.");
            drawerList.setVisibility(View.VISIBLE);
        }
        return count;
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // StartActivity passes RESULT_OK after a vehicle is added or a backup restored; left
        // with still no vehicle, the launcher has nothing to show and closes
        if (reqCode == 1) {
            if (showVehicles() == 0) {
                finish();
            }
        } else if (resCode == RESULT_OK) {
            // A drawer screen restored a backup
            showVehicles();
        }
    }
}
