/*
 * Exports the app's vehicle records to a CSV file on external storage and can then hand the file
 * to a mail app. onCreate builds one timestamped file path with createExportFile, shows it in a
 * label and picks a date format. The export menu action starts ExportTask, which writes the
 * vehicle, fuel, service, parts and insurance tables in that order on a background thread.
 * showExportResult then reads the radio group to choose between a toast and a send intent.
 * csvFilePath, exportDir and dateFormat are set in onCreate and read by the task, so repeated
 * exports from one screen rewrite the same file.
 */
package com.privenix.myvehicle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.privenix.myvehicle.common.BaseActivity;
import com.privenix.myvehicle.common.ThemeUtils;
import com.privenix.myvehicle.database.VehicleDatabase;
import com.privenix.utils.helpers.CsvWriter;
import com.privenix.utils.helper.PermissionHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ImportExportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Singleton helper obtained in onCreate; the export task reads every table through it.
     */
    private VehicleDatabase.VehicleDbHelper vehicleDatabase;

    /**
     * Full path of the export file; it stays null when external storage was not mounted during
     * onCreate, and the export then reports failure.
     */
    String csvFilePath;
    /**
     * User-facing form of the path, with the storage root replaced by "Storage"; it is only shown
     * in the label.
     */
    String displayPath = "";
    private AdView adView;

    /**
     * Chosen in onCreate and used by ExportTask to turn stored millisecond timestamps into text.
     */
    DateFormat dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_export);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        setupDrawer();

        Bundle b = getIntent().getExtras();
        // itemId and adsFlag are fields inherited from BaseActivity; the starting intent must
        // carry extras, since b is used directly.
        itemId = b.getInt(AppKeys.dbIdKey);
        adsFlag = b.getBoolean(AppKeys.EXTRA_ADS_FLAG);

        vehicleDatabase = VehicleDatabase.VehicleDbHelper.getInstance(getBaseContext());

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        final RadioButton radioSD = (RadioButton) findViewById(R.id.radio_sd);
        final RadioButton radioEmail = (RadioButton) findViewById(R.id.radio_email);

        radioSD.setOnClickListener(this);
        radioEmail.setOnClickListener(this);


        // Runtime storage permission exists only from API 23. The request is answered
        // asynchronously, so createExportFile below may run before it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Check Run time permission
            PermissionHelper.requestStoragePermission(this);
        }

        // Must run before the label is set, because it fills csvFilePath and displayPath.
        createExportFile();
        TextView saveLbl =  (TextView)findViewById(R.id.lbl_file_save);
        if( TextUtils.isEmpty(this.csvFilePath))
            saveLbl.setText("SD Storage is not available for Backup. Please choose other option or try again later.");
        else
        {
            saveLbl.setText( "File Location: " + this.displayPath );
        }
        // Uses the system date-format setting when it is present; otherwise it uses the locale's
        // default date format.
        String format = Settings.System.getString(getContentResolver(),
                Settings.System.DATE_FORMAT);
        if (TextUtils.isEmpty(format)) {
            dateFormat = android.text.format.DateFormat.getDateFormat(this);
        } else {
            dateFormat = new SimpleDateFormat(format);
        }

        adView = (AdView) findViewById(R.id.adView);
        // The returned view replaces the field; the lifecycle methods below check it for null
        // before use.
        adView = ThemeUtils.setupAdView(adView, adsFlag);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.export, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Runs with an empty array, which doInBackground casts to String[] and exportDatabase
        // ignores. Each press starts a new task that writes to the same csvFilePath.
        if (id == R.id.action_export) {
            ExportTask exportTask = new ExportTask();
            exportTask.execute(new String[0]);
            return true;
        }
        //whatever happens beyond this is not our job!
        return super.onOptionsItemSelected(item);
    }


    /**
     * Only MEDIA_MOUNTED counts, so a read-only mount is treated as unavailable.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Folder for the export file. When storage is not mounted it falls back to the app's internal
     * files folder, but csvFilePath is then left unset.
     */
    private File exportDir;

    /**
     * Builds the path from a fixed folder at the external storage root and the current time. For
     * example, at 14:05:09 the file name ends in _<yyyyMMdd>_140509.csv.
     */
    private void createExportFile()
    {
        if( isExternalStorageMounted() ) {
            exportDir = new File(Environment.getExternalStorageDirectory(), "vehicare");
            // Strips the device's root path, so the label reads Storage/<folder>/... rather than
            // the absolute path.
            this.displayPath = exportDir.toString().replace(Environment.getExternalStorageDirectory().toString(), "Storage" );

            if (!exportDir.exists()) {
                // mkdir creates only the last folder level. On failure, e.g. before the storage
                // permission is granted, only a toast is shown and the path is still set; the
                // export tries to make the folder again and reports failure if it still cannot.
                if (!exportDir.mkdir()) {
                    Toast.makeText(this, "Failed to create dir " + exportDir.toString(), Toast.LENGTH_SHORT).show();
                }

            }
            // Locale.US keeps the timestamp digits ASCII whatever the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
            String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

            String fileName = "_" + currentDateandTime + ".csv";
            this.csvFilePath = exportDir.getPath() + File.separator + "vehicare" + fileName;
            this.displayPath = this.displayPath + File.separator +  "vehicare" + fileName;
        }
        else
        {
            Toast.makeText(this, "SD Storage is not available or in use." , Toast.LENGTH_SHORT ).show();
            exportDir = getFilesDir();
        }
    }

    /**
     * Raw AsyncTask: parameters and result are Object, so doInBackground and onPostExecute cast
     * them. The result is always the Boolean returned by exportDatabase.
     */
    public class ExportTask extends AsyncTask {

        /**
         * Built with the activity as its context. It is shown in onPreExecute and dismissed in
         * showExportResult, both on the UI thread.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(ImportExportActivity.this);

        @Override
        protected Object doInBackground(Object[] objects) {
            return exportDatabase((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showExportResult((Boolean) o);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Exporting database...");
            progressDialog.show();
        }


        /**
         * Writes each table as a block: a dashed line, a TABLE row with its name, another dashed
         * line, the column-name header, then one row per record. It returns false without writing
         * when there are no vehicles, and false on SQL or I/O errors. Empty later tables are
         * skipped.
         */
        protected Boolean exportDatabase(String... strings) {

            try {
                // No export file when external storage is unavailable
                if (TextUtils.isEmpty(csvFilePath)) {
                    return false;
                }

                Cursor curCSV = vehicleDatabase.getAllVehicles();
                // An empty vehicle table counts as failure, so none of the other tables are
                // exported.
                if( curCSV == null || curCSV.getCount() == 0 )
                {
                    if (curCSV != null) curCSV.close();
                    return false;
                }

                File f =  new File(csvFilePath);
                // The folder is made again here, as the screen may have opened before the storage
                // permission was granted.
                exportDir.mkdir();
                // createNewFile returns false when the file already exists; FileWriter still
                // truncates and rewrites it.
                f.createNewFile();
                CsvWriter csvWrite = new CsvWriter(new FileWriter(f));
                csvWrite.writeNext(new String[]{"--------------------------------------------"});
                csvWrite.writeNext(new String[]{"TABLE","vehicle"});
                csvWrite.writeNext(new String[]{"--------------------------------------------"});

                // The header comes from the cursor's column names, but values are read by position
                // (10 for vehicles). The query's column order must match those positions.
                csvWrite.writeNext(curCSV.getColumnNames());

                while (curCSV.moveToNext()) {

                    // Exactly the first ten columns are copied as text in cursor order.
                    csvWrite.writeNext(new String[]{curCSV.getString(0), curCSV.getString(1),
                            curCSV.getString(2), curCSV.getString(3), curCSV.getString(4),
                            curCSV.getString(5), curCSV.getString(6), curCSV.getString(7),
                            curCSV.getString(8), curCSV.getString(9)});
                }
                curCSV.close();

                Cursor fuelCursor = vehicleDatabase.getAllFuel();
                if( fuelCursor != null && fuelCursor.getCount() > 0 )
                {
                    csvWrite.writeNext(new String[]{"--------------------------------------------"});
                    csvWrite.writeNext(new String[]{"TABLE","fuel"});
                    csvWrite.writeNext(new String[]{"--------------------------------------------"});

                    csvWrite.writeNext(fuelCursor.getColumnNames());

                    while (fuelCursor.moveToNext()) {

                        // DateFormat.format accepts a Number as epoch milliseconds, so column 1 is
                        // written as a formatted date instead of the raw number.
                        Long fuel_time = fuelCursor.getLong(1);
                        String strtime = dateFormat.format(fuel_time);

                        csvWrite.writeNext(new String[]{ fuelCursor.getString(0), strtime, fuelCursor.getString(2),
                                fuelCursor.getString(3), fuelCursor.getString(4),
                                fuelCursor.getString(5), fuelCursor.getString(6), fuelCursor.getString(7),
                                fuelCursor.getString(8), fuelCursor.getString(9) });
                    }
                }
                fuelCursor.close();

                Cursor serviceCursor = vehicleDatabase.getAllServices();
                if( serviceCursor != null && serviceCursor.getCount() > 0 )
                {
                    csvWrite.writeNext(new String[]{"--------------------------------------------"});
                    csvWrite.writeNext(new String[]{"TABLE","service"});
                    csvWrite.writeNext(new String[]{"--------------------------------------------"});

                    csvWrite.writeNext(serviceCursor.getColumnNames());

                    while (serviceCursor.moveToNext()) {

                        Long service_time = serviceCursor.getLong(1);
                        String strtime = dateFormat.format(service_time);

                        Long reminder_time = serviceCursor.getLong(5);
                        String strReminderTime = " ";
                        // A zero reminder time is written as a single space instead of being
                        // formatted as the epoch start.
                        if (reminder_time != 0) {
                            strReminderTime = dateFormat.format(reminder_time);
                        }

                        // Service rows carry nine fields; columns 1 and 5 are replaced by their
                        // formatted text.
                        csvWrite.writeNext(new String[]{ serviceCursor.getString(0), strtime, serviceCursor.getString(2),
                                serviceCursor.getString(3), serviceCursor.getString(4), strReminderTime,
                                serviceCursor.getString(6), serviceCursor.getString(7), serviceCursor.getString(8) });
                    }
                }
                serviceCursor.close();

                Cursor partCursor = vehicleDatabase.getAllParts();
                if( partCursor != null && partCursor.getCount() > 0 )
                {
                    csvWrite.writeNext(new String[]{"--------------------------------------------"});
                    csvWrite.writeNext(new String[]{"TABLE","parts"});
                    csvWrite.writeNext(new String[]{"--------------------------------------------"});

                    csvWrite.writeNext(partCursor.getColumnNames());

                    while (partCursor.moveToNext()) {

                        Long part_time = partCursor.getLong(1);
                        String strtime = dateFormat.format(part_time);

                        // Part rows carry six fields, with column 1 formatted as a date.
                        csvWrite.writeNext(new String[]{ partCursor.getString(0), strtime, partCursor.getString(2),
                                partCursor.getString(3), partCursor.getString(4), partCursor.getString(5)});
                    }
                }
                partCursor.close();

                Cursor insuranceCursor = vehicleDatabase.getAllInsurance();
                if( insuranceCursor != null && insuranceCursor.getCount() > 0 )
                {
                    csvWrite.writeNext(new String[]{"--------------------------------------------"});
                    csvWrite.writeNext(new String[]{"TABLE","insurance"});
                    csvWrite.writeNext(new String[]{"--------------------------------------------"});

                    csvWrite.writeNext(insuranceCursor.getColumnNames());

                    while (insuranceCursor.moveToNext()) {

                        Long insurance_time = insuranceCursor.getLong(1);
                        String strtime = dateFormat.format(insurance_time);

                        // Column 3 follows the same zero rule as the service reminder: zero
                        // becomes a single space.
                        Long due_time = insuranceCursor.getLong(3);
                        String strDueTime = " ";
                        if (due_time != 0) {
                            strDueTime = dateFormat.format(due_time);
                        }

                        csvWrite.writeNext(new String[]{ insuranceCursor.getString(0), strtime, insuranceCursor.getString(2),
                                strDueTime, insuranceCursor.getString(4), insuranceCursor.getString(5), insuranceCursor.getString(6)});
                    }
                }
                insuranceCursor.close();
                // Closing the writer flushes the buffered rows to the file.
                csvWrite.close();

            } catch (SQLException sqlEx) {
                return false;
            } catch (IOException e) {
                return false;
            }
            return true;
        }

        /**
         * Runs on the UI thread with the task's result; the dialog is dismissed on both success
         * and failure.
         */
        protected void showExportResult(Boolean result) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result) {
                // The option is read when the export finishes, not when it starts, so changing it
                // during the export changes the outcome.
                RadioGroup radioOptions = (RadioGroup) findViewById(R.id.radioGroup1);
                int selectedOption = radioOptions.getCheckedRadioButtonId();
                if (selectedOption == R.id.radio_email) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("plain/text");
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Vehicare data");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, "Exported Vehicare data");
                    // The attachment is a file Uri built from the same csvFilePath the task wrote.
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(csvFilePath)));
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } else
                    Toast.makeText(ImportExportActivity.this, "Export successful!", Toast.LENGTH_SHORT).show();
            } else Toast.makeText(ImportExportActivity.this, "Export failed", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Both radio buttons share this listener. Only a click that leaves a button checked updates
     * the label, and updateSaveLabel decides by view id.
     */
    @Override
    public void onClick(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        if (view.getId() == R.id.radio_sd) {
            if (checked) {
                updateSaveLabel(view);
            }
        } else   if (view.getId() == R.id.radio_email) {
            if (checked) {
                updateSaveLabel(view);
            }
        }
    }
    /**
     * Shows the path label for the storage option and hides it for the email option.
     */
    private void updateSaveLabel(View view)
    {
        if (view.getId() == R.id.radio_sd) {
            TextView saveLbl = (TextView) findViewById(R.id.lbl_file_save);
            saveLbl.setVisibility(View.VISIBLE);
        }
        else if (view.getId() == R.id.radio_email)
        {
            TextView saveLbl =  (TextView)findViewById(R.id.lbl_file_save);
            saveLbl.setVisibility(View.GONE);
        }
    }



    @Override
    protected void onPause()
    {
        // Ads are paused before super.onPause and resumed after super.onResume.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Marks this screen in the navigation drawer each time it returns to the foreground;
        // navigation and drawerList come from BaseActivity.
        int id = getItemPosition(navigation.getItems(), getClass());
        drawerList.setItemChecked(id, true);
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onDestroy()
    {
        if (adView != null) {
            adView.destroy();
            // Nulling the field makes the pause and resume guards skip the destroyed view.
            adView = null;
        }
        super.onDestroy();
    }
}
