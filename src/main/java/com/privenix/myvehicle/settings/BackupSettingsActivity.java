/*
 * Settings screen for backup and restore. It holds an auto-backup switch that schedules a daily
 * alarm through OnBootReceiver, a backup type list choosing local storage or Google Drive, a
 * Google sign-in entry, and restore entries for the local file or Drive. Below extra-large screens
 * the activity lays out the preferences itself in onPostCreate; on extra-large screens it loads
 * headers and the nested fragment builds them. One static change listener, attached by
 * initBackupPreference and run once with each stored value, keeps summaries and the backup type's
 * enabled state in step; it relies on the static appContext and backupLocation set in
 * onPostCreate. onResume refreshes the sign-in and restore summaries and asks Drive for the last
 * backup's date asynchronously.
 */
package com.privenix.myvehicle.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.privenix.myvehicle.R;
import com.privenix.myvehicle.common.DriveRequestType;
import com.privenix.myvehicle.config.AdConfig;
import com.privenix.myvehicle.receiver.OnBootReceiver;
import com.privenix.utils.helper.PermissionHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BackupSettingsActivity extends DelegatePreferenceActivity implements Preference.OnPreferenceClickListener {

    /**
     * Read from GoogleSignIn in onResume; null when no account has signed in.
     */
    private GoogleSignInAccount signedInAccount;
    /**
     * Created by initDriveClient only for a signed-in account; fetchLastDriveBackup does nothing
     * while it is null.
     */
    private DriveResourceClient driveResourceClient;

    /**
     * Stores the summary in the shared static and returns it, so the fragment can save and display
     * it in one expression.
     */
    static String setSignInSummary(String signInSummary) {
        BackupSettingsActivity.signInSummary = signInSummary;
        return signInSummary;
    }

    /**
     * Static so the activity and the fragment share one value; onResume replaces it with the
     * account email after sign-in.
     */
    private static String signInSummary = "Click to SignIn, Required for backup in google cloud";

    /**
     * Pattern gives day, short month name, year and 24-hour time for the BACKUP_SCHEDULE value.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");


    /**
     * Static so the static change listener can reach a context; null until onPostCreate runs.
     */
    static Context appContext;
    /**
     * Cached text for the restore_local summary, rewritten on each updateRestoreLocalSummary call.
     */
    private static String restoreSummary = "Storage permission not granted";
    /**
     * Full path of the local backup file, shown in the backup type and restore summaries.
     */
    private static String backupLocation;


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        // Must come before setupSimplePreferencesScreen, whose init calls run the listener, which reads appContext
        // and backupLocation.
        appContext = getBaseContext();

        backupLocation = BackupRestoreFragment.getBackupFilePath(appContext);
        setupSimplePreferencesScreen();

        Preference autoBackup = findPreference("auto_backup");
        // In multi-pane the fragment holds the preferences and the activity none.
        if (autoBackup == null) {
            return;
        }
        // Reads the switch only after setupSimplePreferencesScreen has added the preferences.
        if (! ((SwitchPreference) autoBackup).isChecked()) {
            // Switch off: default summary; switch on: the next scheduled backup time.
            autoBackup.setSummary(R.string.pref_auto_backup_summ_def);
        } else {
            updateBackupSummary(autoBackup, appContext);
        }

    }

    /**
     * Reads the next due time that OnBootReceiver.saveBackupSchedule stores, now plus 86400000 ms,
     * from the app-named preferences. When nothing was saved the read gives 0 and the current
     * summary is left unchanged.
     */
    private static void updateBackupSummary(Preference autoBackup, Context ctx) {
        SharedPreferences sharedPref =
                ctx.getSharedPreferences(ctx.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

        Long nextBackup = sharedPref.getLong("BACKUP_SCHEDULE", 0);
        if (nextBackup > 0)
            autoBackup.setSummary("Backup scheduled @ " + dateFormat.format(new Date(nextBackup)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Preference autoBackup;

        // Only request code 1 is handled; a grant refreshes the restore_local summary so the newly
        // readable folder is checked.
        if (requestCode == 1) {
            autoBackup = findPreference("auto_backup");
            // If request is cancelled, the result arrays are empty.
            if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                //Permission has been granted, proceed to update system content entries
                if( autoBackup != null) {
                    // The null check keeps this out of multi-pane, where the activity has no
                    // restore_local preference to update.
                    updateRestoreLocalSummary();
                }
            }
        }
        // Every request code is still passed on to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only the nested preference fragment may be loaded by name; every other fragment name is
        // refused.
        return BackupRestorePreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the Up button is handled here; it ends the screen with RESULT_OK, and other items
        // go to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        setResult(RESULT_OK, new Intent());
        finish();
        return true;
    }

    /**
     * Single-pane path: loads the container and detail XML into the activity itself, so
     * findPreference works on the activity afterwards.
     */
    private void setupSimplePreferencesScreen() {

        if (!isSmallScreen(this)) {
            return;
        }

        addPreferencesFromResource(R.xml.pref_container);
        addPreferencesFromResource(R.xml.pref_backup_restore_detail);

        // Each call attaches the shared listener and runs it once with the stored value, so
        // summaries match saved state; the preferences must already be loaded, since the listener
        // looks up auto_backup and backup_type.
        initBackupPreference(findPreference("auto_backup"));
        initBackupPreference(findPreference("backup_type"));
        initBackupPreference(findPreference("backup_google"));

        // Restore entries get the click listener instead: Drive restore opens
        // GoogleBackUpActivity, and local restore asks for storage permission.
        findPreference("restore_google").setOnPreferenceClickListener(this);

        findPreference("restore_local").setOnPreferenceClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // In multi-pane the custom layout and toolbar are skipped, leaving the header list that
        // PreferenceActivity provides.
        if (onIsMultiPane()) {
            return;
        }

        setContentView(R.layout.activity_setting);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();


    }

    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onIsMultiPane() {
        // Amounts to isLargeScreen, since isSmallScreen is its negation.
        return isLargeScreen(this) && !isSmallScreen(this);
    }

    /**
     * Helper method to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
    private static boolean isLargeScreen(Context context) {
        // Masks out the size bits of screenLayout; the size constants rise from small to xlarge,
        // so only xlarge passes and plain large counts as small here.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Helper method to determine if the device does not have an extra-large screen.
     */
    private static boolean isSmallScreen(Context context) {
        return !isLargeScreen(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        // Headers are used only on extra-large screens; smaller screens get the flat list from
        // setupSimplePreferencesScreen.
        if (!isSmallScreen(this)) {
            loadHeadersFromResource(R.xml.pref_backup_headers, target);
        }
    }

    /**
     * Maps the visible list entry to a type code; any entry other than "Local Storage" gives 2.
     */
    private static int backupTypeFromEntry(String value) {
        if (value.equals("Local Storage")) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Codes 0 and 1 enable the list with the local path, -1 disables it because auto backup is
     * off, and any other code enables it labelled Google Cloud. backup_type is found through the
     * given preference's manager, so any preference on the same screen works as the argument.
     */
    private static void updateBackupTypeSummary(int type, Preference autoBackup) {

        switch (type) {

            case 0:
            case 1:
                autoBackup.getPreferenceManager().findPreference("backup_type").setEnabled(true);
                autoBackup.getPreferenceManager().findPreference("backup_type").setSummary("Local Storage : " + backupLocation);
                break;
            case -1:
                autoBackup.getPreferenceManager().findPreference("backup_type").setEnabled(false);
                break;
            default:
                autoBackup.getPreferenceManager().findPreference("backup_type").setEnabled(true);
                autoBackup.getPreferenceManager().findPreference("backup_type").setSummary("Google Cloud");
                break;
        }
    }


    /**
     * Shared static listener for the activity and the fragment; it reads the static appContext and
     * backupLocation, so onPostCreate must set them first.
     */
    private static Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            ListPreference listPreference;
            int index;
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                listPreference = (ListPreference) preference;
                index = listPreference.findIndexOfValue(stringValue);

                if (preference.getKey().equals("backup_type")) {

                    // The new list value, for example "1", is parsed to 1 and gives the local
                    // summary; it is forced to -1 while the switch is off so the list greys out.
                    int backupType = Integer.parseInt(stringValue);
                    if (!((SwitchPreference) (preference.getPreferenceManager().findPreference("auto_backup"))).isChecked()) {
                        backupType = -1;
                    }
                    updateBackupTypeSummary(backupType, preference);
                }
            } else {
                SwitchPreference switchPreference;

                if (preference instanceof SwitchPreference) {
                    switchPreference = (SwitchPreference) preference;

                    // Acts only when the new value differs from the switch's current state; the
                    // init call passes the stored value, which normally matches, so the listener
                    // then does nothing.
                    if (switchPreference.isChecked() != (Boolean) value) {
                        if (preference.getKey().equals("auto_backup")) {

                            // The switch still shows its old state here, and updateBackupAlarm
                            // inverts it to set or cancel the alarm and save the schedule.
                            OnBootReceiver.updateBackupAlarm(preference, appContext);
                            int backupType;

                            // Unchecked before means the switch is being turned on: the type comes
                            // from the list's visible entry, and the summary reads the schedule
                            // that updateBackupAlarm has just saved.
                            if (!switchPreference.isChecked()) {

                                backupType = backupTypeFromEntry
                                        (((ListPreference) preference.getPreferenceManager().findPreference("backup_type")).
                                                getEntry().toString());

                                updateBackupSummary(preference, appContext);

                            } else {
                                // Turning off: the list is disabled and the default summary comes
                                // back.
                                backupType = -1;
                                preference.setSummary(R.string.pref_auto_backup_summ_def);
                            }
                            updateBackupTypeSummary(backupType, preference);
                        }
                    }
                }
            }
            // Returning true for every case lets the new value always be stored.
            return true;
        }
    };


    /**
     * Booleans are read for switches with default false, and strings for all others with default
     * "".
     */
    static void initBackupPreference(Preference preference) {
        preference.setOnPreferenceChangeListener(preferenceChangeListener);

        if (preference instanceof SwitchPreference) {
            preferenceChangeListener.onPreferenceChange(preference,
                    PreferenceManager
                            .getDefaultSharedPreferences(preference.getContext())
                            .getBoolean(preference.getKey(), false));
        } else {

            preferenceChangeListener.onPreferenceChange(preference,
                    PreferenceManager
                            .getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        Intent intent;

        // Drive restore is started for a result under code 133, which onActivityResult checks.
        if (preference.getKey().equals("restore_google")) {

            intent = new Intent(this, GoogleBackUpActivity.class);
            intent.setAction(AdConfig.RESTORE_ACTION);
            intent.putExtra("type", DriveRequestType.RESTORE);
            startActivityForResult(intent, 133);

        } else {

            if (preference.getKey().equals("restore_local")) {
                // The permission request runs only on API 23 and later; on older versions a local
                // restore click does nothing more here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionHelper.requestStoragePermission(BackupSettingsActivity.this);
                }
            }
        }
        return true;
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Single-pane only, because in multi-pane these preferences live in the fragment and
        // findPreference on the activity finds none.
        if (!onIsMultiPane()) {
            signedInAccount = GoogleSignIn.getLastSignedInAccount(
                    getApplicationContext());
            // The Drive client is set up only for an account whose getEmail() is non-null.
            if (signedInAccount == null || signedInAccount.getEmail() == null) {

                // Signed out: only the Drive restore summary changes, and the backup_google
                // summary stays as it was.
                findPreference("restore_google").setSummary("SignIn to use google cloud backup");

            } else {
                signInSummary = signedInAccount.getEmail();
                findPreference("backup_google").setSummary(signInSummary);
                // Placeholder until the Drive callbacks in fetchLastDriveBackup replace it.
                findPreference("restore_google").setSummary("Last Backup: Fetching Information...");
                initDriveClient();
            }

            // Checked on every resume, so a backup file copied in meanwhile is shown.
            updateRestoreLocalSummary();

        }

    }

    /**
     * checkBackupFile also rewrites BackupRestoreFragment's shared dialog message as a side
     * effect.
     */
    private void updateRestoreLocalSummary() {
        if (!BackupRestoreFragment.checkBackupFile
                (getApplicationContext())) {
            restoreSummary = "Missing Backup File @ " + backupLocation;
        } else {
            restoreSummary = "Backup File : " + backupLocation;
        }
        findPreference("restore_local").setSummary(restoreSummary);

    }

    private void initDriveClient() {
        if (signedInAccount == null) {
            return;
        }
        // The client is bound to this activity and the signed-in account.
        driveResourceClient = Drive.getDriveResourceClient(this, signedInAccount);
        fetchLastDriveBackup();
    }


    /**
     * Looks up the backup file in the app folder and shows its modification date.
     */
    private void fetchLastDriveBackup() {

        if (driveResourceClient == null) {
            return;
        }

        // The sync request and the app-folder lookup start together, and whenAll waits for both.
        // continueWithTask runs the continuation even if one of them failed, so a failed
        // app-folder lookup or listing reaches the failure listener through getResult, while a
        // failed sync alone does not.
        Task<Void> syncTask = Drive.getDriveClient(this, signedInAccount).requestSync();
        final Task<DriveFolder> appFolderTask = driveResourceClient.getAppFolder();

        OnSuccessListener<MetadataBuffer> onSuccessListener =
                new OnSuccessListener<MetadataBuffer>() {
                    @Override
                    public void onSuccess(MetadataBuffer metadataBuffer) {

                        boolean found = false;

                        metadataBuffer.getCount();

                        // The first child titled vehicle.db supplies the date and ends the scan.
                        for (int index = 0; index < metadataBuffer.getCount(); index++) {
                            Metadata metadata = metadataBuffer.get(index);
                            if (metadata.getTitle().equals("vehicle.db")) {

                                findPreference("restore_google").setSummary("Last Backup: " + metadata.getModifiedDate().toString());
                                found = true;
                                break;
                            }
                        }
                        if (!found)
                            findPreference("restore_google").setSummary("Last Backup: Not available");
                        // The buffer is released on both the found and the not-found paths.
                        metadataBuffer.release();
                    }
                };

        OnFailureListener onFailureListener =
                new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        findPreference("restore_google").setSummary("Last Backup: Not available");
                    }

                };

        Continuation<Void, Task<MetadataBuffer>> continuation =
                new Continuation<Void, Task<MetadataBuffer>>() {
                    @Override
                    public Task<MetadataBuffer> then(Task<Void> task) {
                        // appFolderTask has already finished because whenAll waited on it; if it
                        // failed, getResult throws and fails this continuation.
                        DriveFolder appFolder = appFolderTask.getResult();
                        return driveResourceClient.listChildren(appFolder);
                    }

                };

        Tasks.whenAll(syncTask, appFolderTask)
                .continueWithTask(continuation)
                .addOnSuccessListener(onSuccessListener)
                .addOnFailureListener(onFailureListener);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful Drive restore closes this screen and passes RESULT_OK up; other
        // results leave it open.
        if (requestCode == 133 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Builds the detail preferences for the multi-pane layout. Here restore_local gets the shared
     * change listener instead of the click listener, and restore_google gets neither.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class BackupRestorePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_backup_restore_detail);

            initBackupPreference(findPreference("restore_local"));

            initBackupPreference(findPreference("backup_google"));
            initBackupPreference(findPreference("backup_type"));
            initBackupPreference(findPreference("auto_backup"));
        }

        @Override
        public void onResume() {
            super.onResume();
            GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(
                    getActivity().getApplicationContext());

            // Only an account with a non-null email updates the summary; otherwise the summary
            // stays unchanged.
            if (signedInAccount != null && signedInAccount.getEmail() != null) {
                // Shows the account on backup_google and keeps it as the static summary shared
                // with the activity.
                findPreference("backup_google").setSummary(setSignInSummary(signedInAccount.getEmail()));

            }
            // Runs the listener again for backup_google after each resume.
            initBackupPreference(findPreference("backup_google"));
        }
    }
}
