/*
 * Fills the spares table in the app database once, in the background, when the service is started
 * with the refresh action. startSparesUpdate sends that action, and onHandleIntent accepts only
 * it. updateSparesIfNeeded then checks the "spares" flag in the app-named preferences and, if it
 * is unset, runs SparesUpdateTask and waits for it. The task clears the table, imports, counts
 * rows and sets the flag only on the expected count, so a failed import runs again on the next
 * start.
 */
package com.privenix.myvehicle.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import com.privenix.myvehicle.R;
import com.privenix.myvehicle.common.SparesImporter;
import com.privenix.myvehicle.database.VehicleDatabase.VehicleDbHelper;
import com.privenix.utils.helper.BaseIntentService;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;

public class SparesUpdateService extends BaseIntentService {

    /**
     * Taken from VehicleDbHelper.getInstance on first use and shared with the inner task.
     */
    VehicleDbHelper sparesDatabase;

    public static void startSparesUpdate(Context baseContext) {
        Intent intent = new Intent(baseContext, SparesUpdateService.class);
        intent.setAction("com.privenix.myvehicle.service.action.SPARESREFRESH");
        baseContext.startService(intent);
    }

    public SparesUpdateService() {
        super("SparesUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.privenix.myvehicle.service.action.SPARESREFRESH".equals(action)) {
                updateSparesIfNeeded();
            }
        }
    }

    private void updateSparesIfNeeded() {
        if (sparesDatabase == null) {
            sparesDatabase = VehicleDbHelper.getInstance(this.getBaseContext());
        }
        SharedPreferences sharedPref = getBaseContext().getSharedPreferences(this.getString(R.string.app_name), Context.MODE_PRIVATE);

        if (!sharedPref.getBoolean("spares", false)) {

            SparesUpdateTask sparesUpdateTask = new SparesUpdateTask();
            try {
                // The task runs on the shared pool while get() blocks this service's worker thread
                // until it ends, so onHandleIntent returns only after the import; exceptions are
                // printed and the flag stays as the task left it.
                sparesUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                sparesUpdateTask.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    class SparesUpdateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {

            // Stays 0 when the cursor is null, which leaves the flag unset.
            int importCount = 0;

            //Cleanup any previous update, (if any)
            sparesDatabase.deleteAllSpares();

            SharedPreferences sharedPref = getBaseContext().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();

            new SparesImporter().importSpares(getBaseContext(), sparesDatabase);

            //Fetch the spare count
            Cursor spares = sparesDatabase.getAllSpares();
            if (spares != null) {
                importCount = spares.getCount();
                spares.close();
            }
            //Equal count means successful import
            if (importCount == 32) {
                editor.putBoolean("spares", true);
                editor.apply();
            }

            return null;
        }
    }
}
