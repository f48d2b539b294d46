package com.privenix.myvehicle.common;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privenix.common.ui.drawer.DrawerAdapter;
import com.privenix.common.ui.model.DrawerItem;
import com.privenix.myvehicle.AppKeys;
import com.privenix.myvehicle.BackupRestoreActivity;
import com.privenix.myvehicle.FuelChartActivity;
import com.privenix.myvehicle.FuelFillActivity;
import com.privenix.myvehicle.ImportExportActivity;
import com.privenix.myvehicle.InAppPurchaseActivity;
import com.privenix.myvehicle.InsuranceActivity;
import com.privenix.myvehicle.R;
import com.privenix.myvehicle.ServiceActivity;
import com.privenix.myvehicle.config.AdConfig;
import com.privenix.myvehicle.database.VehicleDatabase.VehicleDbHelper;
import com.privenix.myvehicle.settings.BackupSettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Activity with the navigation drawer: each vehicle is a header row and the screens are its
 * subitem rows. A tap on a subitem opens that screen for the vehicle.
 */
public class BaseActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    protected ListView drawerList;
    protected DrawerAdapter navigation;
    // Vehicle id of each drawer row
    private List<Integer> rowVehicleIds;

    // Set by the screens from their extras; the launcher keeps AdConfig's ads flag
    protected int itemId;
    protected boolean adsFlag = AdConfig.showAds;

    /**
     * Fills the drawer list (R.id.left_drawer) with the vehicles in the database.
     */
    protected void setupDrawer() {
        List<DrawerItem> items = new ArrayList<DrawerItem>();
        TreeSet<Integer> headers = new TreeSet<Integer>();
        rowVehicleIds = new ArrayList<Integer>();

        Cursor vehicles = VehicleDbHelper.getInstance(getBaseContext()).getAllVehicles();
        while (vehicles.moveToNext()) {
            int vehicleId = vehicles.getInt(vehicles.getColumnIndex("_id"));
            DrawerItem header = new DrawerItem();
            header.title = vehicles.getString(vehicles.getColumnIndex("brand")) + " "
                    + vehicles.getString(vehicles.getColumnIndex("model"));
            header.iconResId = android.R.drawable.ic_menu_myplaces;
            headers.add(items.size());
            items.add(header);
            rowVehicleIds.add(vehicleId);

            addScreen(items, vehicleId, "Fuel", android.R.drawable.ic_menu_edit, FuelFillActivity.class);
            addScreen(items, vehicleId, "Fuel Charts", android.R.drawable.ic_menu_sort_by_size, FuelChartActivity.class);
            addScreen(items, vehicleId, "Service", android.R.drawable.ic_menu_manage, ServiceActivity.class);
            addScreen(items, vehicleId, "Insurance", android.R.drawable.ic_menu_agenda, InsuranceActivity.class);
            addScreen(items, vehicleId, "Export", android.R.drawable.ic_menu_share, ImportExportActivity.class);
            addScreen(items, vehicleId, "Backup & Restore", android.R.drawable.ic_menu_save, BackupRestoreActivity.class);
            addScreen(items, vehicleId, "Backup Settings", android.R.drawable.ic_menu_preferences, BackupSettingsActivity.class);
            addScreen(items, vehicleId, "Unlock", android.R.drawable.ic_lock_lock, InAppPurchaseActivity.class);
        }
        vehicles.close();

        navigation = new DrawerAdapter(this, 0, items, headers);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(navigation);
        drawerList.setOnItemClickListener(this);
        // The home button, which opens and closes the drawer, is shown
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void addScreen(List<DrawerItem> items, int vehicleId, String name, int iconResId, Class<?> targetClass) {
        DrawerItem item = new DrawerItem();
        item.subtitle = name;
        item.iconResId = iconResId;
        item.targetClass = targetClass;
        items.add(item);
        rowVehicleIds.add(vehicleId);
    }

    /**
     * Position of the drawer item that opens the given screen for this screen's vehicle, or -1.
     */
    protected int getItemPosition(List<DrawerItem> items, Class<?> targetClass) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).targetClass == targetClass
                    && rowVehicleIds.get(i) == getIntent().getIntExtra(AppKeys.dbIdKey, 0)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DrawerItem item = navigation.getItemAt(position);
        // Header rows have no screen
        if (item.targetClass == null) {
            return;
        }
        Intent intent = new Intent(this, item.targetClass);
        intent.putExtra(AppKeys.dbIdKey, rowVehicleIds.get(position).intValue());
        intent.putExtra(AppKeys.EXTRA_ADS_FLAG, adsFlag);
        // Request code 2: a screen that restored a backup answers RESULT_OK
        startActivityForResult(intent, 2);
        drawerList.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens and closes the drawer
        if (item.getItemId() == android.R.id.home) {
            if (drawerList.getVisibility() == View.VISIBLE) {
                drawerList.setVisibility(View.GONE);
            } else {
                drawerList.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
