/*
 * Shows the entry screen with two choices: add a vehicle or restore from a backup. Both open
 * another activity with request code 1, and when either returns RESULT_OK this screen passes
 * RESULT_OK on to its own caller and closes.
 */
package com.privenix.myvehicle;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.privenix.myvehicle.common.ThemeUtils;
import com.privenix.myvehicle.settings.BackupSettingsActivity;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the inflated layout uses it.
        setTheme(ThemeUtils.getThemeId(PreferenceManager.getDefaultSharedPreferences(getBaseContext())));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        Button add_button = (Button) findViewById(R.id.veh_add_button);
        add_button.setOnClickListener(this);
        Button restore_button = (Button) findViewById(R.id.restore_button);
        restore_button.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.start, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.veh_add_button) {
            startActivityForResult(new Intent(this, VehicleActivity.class), 1);
        } else if (v.getId() == R.id.restore_button) {
            Intent restore = new Intent(this, BackupSettingsActivity.class);
            // Opens the backup settings screen with restore mode set to 1.
            restore.putExtra(AppKeys.KEY_RESTORE_MODE, 1);
            startActivityForResult(restore, 1);
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        // Any other result, such as leaving the opened screen without finishing, keeps this screen
        // open.
        if (reqCode == 1 && resCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }
}
