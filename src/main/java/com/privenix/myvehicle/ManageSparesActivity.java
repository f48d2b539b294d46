/*
 * Lists saved spare parts in a RecyclerView and lets the user add, edit and delete them. Long
 * presses are found by a gesture detector fed from the recycler's touch interception; a long press
 * starts an action mode, and while it runs taps toggle selection through the adapter. Add and edit
 * open a ReminderDialog whose onPartSaved callback inserts or updates the row, and deletion runs
 * on a background task. Each change ends in refreshSpares, which re-queries all spares and swaps
 * the cursor into the static adapter.
 */
package com.privenix.myvehicle;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.privenix.myvehicle.adapter.spares.SparesCursorAdapter;
import com.privenix.myvehicle.common.ThemeUtils;
import com.privenix.myvehicle.database.VehicleDatabase;
import com.privenix.myvehicle.dialogs.ReminderDialog;
import com.privenix.myvehicle.model.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class ManageSparesActivity extends AppCompatActivity implements
        RecyclerView.OnItemTouchListener, ActionMode.Callback, ReminderDialog.PartSaveListener {

    private static SparesCursorAdapter sparesAdapter;
    private static VehicleDatabase.VehicleDbHelper database;
    /**
     * Not null while the contextual action mode is running; taps change the selection only while
     * it is set.
     */
    ActionMode actionMode;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Ids copied from the adapter when delete or edit is chosen; the delete task reads and clears
     * this list on a background thread.
     */
    private static List<Integer> selectedIds = new ArrayList<Integer>();
    private GestureDetectorCompat gestureDetector;
    private MenuItem editItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int currentTheme = ThemeUtils
                .getThemeId(PreferenceManager
                        .getDefaultSharedPreferences(getBaseContext()));
        setTheme(currentTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        database = VehicleDatabase.VehicleDbHelper.getInstance(getBaseContext());
        setupRecycler();
    }

    void setupRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_spares);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        final Cursor c = database.getAllSpares();
        sparesAdapter = new SparesCursorAdapter(getApplicationContext(), c);
        // Outside the action mode a tap does nothing here.
        sparesAdapter.setOnItemClickListener(new SparesCursorAdapter.OnSpareClickListener() {
            @Override
            public void onItemClick(Cursor query, View v, int pos) {
                if (actionMode != null) {
                    updateSelection(v, pos);
                    return;
                }
            }
        });
        recyclerView.setAdapter(sparesAdapter);
        // The activity watches touches only to feed the gesture detector.
        recyclerView.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(this, new SpareLongPressListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.spares, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Going up returns RESULT_OK to the caller.
                setResult(RESULT_OK, new Intent());
                finish();
                return true;
            case R.id.action_add:
                // A row id of -1 marks a new spare, which onPartSaved then inserts.
                ReminderDialog picker = ReminderDialog.newInstance("Add New Spare", false, -1L);
                picker.show(getFragmentManager(), "PartsPicker");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps the dialog's Record onto spare columns: title to pname, count to changeodom and
     * timestamp to changemonths. A rowId of -1 inserts a new row; any other value updates that
     * row. The list is re-queried either way.
     */
    @Override
    public void onPartSaved(Record rec) {
        ContentValues vlList = new ContentValues();
        vlList.put("pname", rec.title);
        vlList.put("changeodom", rec.count);
        vlList.put("changemonths", rec.timestamp);
        if (rec.rowId == -1) {
            database.insertSpare(vlList, database.getWritableDatabase());
        } else {
            database.updateSpare(rec.rowId, vlList);
        }
        refreshSpares();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.spares_context, menu);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.spares_context, menu);
        editItem = menu.findItem(R.id.action_edit);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false means the menu is not changed after creation; the edit item is shown or
        // hidden directly through editItem.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_remove:
                selectedIds = sparesAdapter.getSelectedItems();
                DeleteSparesTask task = new DeleteSparesTask();
                try {
                    // If the pool rejects the task nothing is deleted, but the mode still ends
                    // below.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (RejectedExecutionException ex) {
                }
                mode.finish();
                return true;
            case R.id.action_edit:
                selectedIds = sparesAdapter.getSelectedItems();
                // The edit item is shown only when exactly one item is selected, so this uses the
                // first selected id.
                ReminderDialog picker = ReminderDialog.newInstance("Edit Spare Settings", false, selectedIds.get(0).intValue());
                picker.show(getFragmentManager(), "PartsPicker");
                mode.finish();
                return true;
            default:
                return false;
        }

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Every event goes to the gesture detector, and false is returned so the recycler keeps
        // handling scrolls and taps itself.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Runs on the background thread: issues one delete per id with an "_id =?" selection, then
     * empties the list.
     */
    private void deleteSelectedSpares() {
        for (int id : selectedIds) {
            String[] selectionArgs = {Integer.toString(id)};
            database.deleteSpares("_id =? ", selectionArgs);
        }
        selectedIds.clear();
    }

    private void refreshSpares() {
        final Cursor c = database.getAllSpares();
        sparesAdapter.changeCursor(c);
        // After the cursor swap the adapter is told to redraw all items.
        sparesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing actionMode makes later taps stop toggling selection.
        actionMode = null;
        sparesAdapter.clearSelections();
    }

    @Override
    protected void onDestroy() {
        // The adapter is static, so its cursor is closed with the screen.
        sparesAdapter.changeCursor(null);
        super.onDestroy();
    }

    /**
     * Toggles the item at pos and updates the mode title with the count, for example the
     * selected_count string filled with 2 when two items are selected.
     */
    private void updateSelection(View selView, int pos) {
        sparesAdapter.toggleSelection(selView, pos);
        String title = getString(R.string.selected_count, sparesAdapter.getSelectedItemCount());
        // Edit is offered only when exactly one item is selected.
        if (sparesAdapter.getSelectedItemCount() != 1) {
            editItem.setVisible(false);
        } else {
            editItem.setVisible(true);
        }
        actionMode.setTitle(title);
    }

    private class SpareLongPressListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Finds the item under the touch, ignoring presses between items. If the mode is already
         * running, the item is only marked selected. Otherwise the mode is started;
         * startActionMode calls onCreateActionMode first, so editItem is set before
         * updateSelection uses it.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (view == null) {
                return;
            }
            view.setSelected(true);
            if (actionMode != null) {
                return;
            }
            actionMode = startActionMode(ManageSparesActivity.this);
            int idx = recyclerView.getChildAdapterPosition(view);
            updateSelection(view, idx);
            super.onLongPress(e);
        }
    }

    /**
     * Shows a progress dialog on the UI thread, deletes on a pool thread, then dismisses the
     * dialog and refreshes the list back on the UI thread.
     */
    class DeleteSparesTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ManageSparesActivity.this, "", "Deleting. Please wait...", true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            deleteSelectedSpares();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            refreshSpares();
        }
    }
}
