/*
 * Runs the service screen for one vehicle as three swipeable tabs: a form that adds or edits a
 * service record, a history list of stored services, and a list of service reminders. onCreate
 * fills the static fields (vehicle id, database helper, preferences, shared parts list, pager)
 * that the static nested fragments read later, so it must run before any tab builds its views. To
 * edit, the history tab sets editingServiceId and switches to the form. The form reloads from that
 * id whenever it becomes visible, and saving writes the service, its attachments and its
 * reminders, then clears the edit state and jumps back to history. Callbacks from the date picker,
 * the parts dialog and the reminder dialog arrive at the activity, which routes them by the last
 * clicked button id or by the current tab.
 */
package com.privenix.myvehicle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.util.IOUtils;
import com.privenix.myvehicle.config.AdConfig;
import com.privenix.myvehicle.adapter.BillAdapter;
import com.privenix.myvehicle.adapter.PartsAdapter;
import com.privenix.myvehicle.adapter.ReminderCursorAdapter;
import com.privenix.myvehicle.adapter.ServiceCursorAdapter;
import com.privenix.myvehicle.common.ThemeUtils;
import com.privenix.myvehicle.database.VehicleDatabase;
import com.privenix.myvehicle.dialogs.DatePickerFragment;
import com.privenix.myvehicle.dialogs.DirectReminderDialog;
import com.privenix.myvehicle.dialogs.ReminderDialog;
import com.privenix.myvehicle.model.Attachment;
import com.privenix.myvehicle.model.DateFormats;
import com.privenix.myvehicle.model.Record;
import com.privenix.myvehicle.settings.SettingActivity;
import com.privenix.utils.ui.PagerSlidingTabStrip;
import com.privenix.utils.ui.SViewPager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The three listener interfaces let the dialogs report back to the activity. The activity then
 * reaches the fragments through the static adapters and lists, not through fragment references.
 */
public class ServiceActivity extends AppCompatActivity implements DirectReminderDialog.ReminderSaveListener,
        ReminderDialog.PartSaveListener, DatePickerFragment.DateSelectionListener {
    SectionsAdapter pagerAdapter;
    /**
     * Holds the parts entered on the form for the service being built or edited. The parts adapter
     * displays this list, onPartSaved appends to it, and saveService turns it into the
     * partsreplaced text and into reminders before clearing it.
     */
    static List<Record> parts;
    /**
     * -1 puts the form in add mode. Any other value is the _id of the service being edited: the
     * history edit action sets it, and saveService resets it to -1 after an update.
     */
    static long editingServiceId = -1;
    /**
     * Static so the static fragments can change tabs, for example history edit to tab 0 and save
     * to tab 1, and so onPartSaved can test which tab is showing.
     */
    private static SViewPager viewPager;
    static PartsAdapter partsAdapter;
    /**
     * Id of the view last clicked on the form. onDateChosen compares it with the service date
     * button to decide where a chosen date belongs.
     */
    static int pendingClickId;
    /**
     * Kept so onDateChosen can remove the picker after filling the service date.
     */
    static DatePickerFragment datePicker;
    /**
     * Read by the history and form tabs for the pref_cunit currency shown in the amount labels.
     */
    static SharedPreferences prefs;
    static VehicleDatabase.VehicleDbHelper dbHelper;
    /**
     * Vehicle whose services and reminders are listed. It filters every query and is written into
     * the vid column of new service and reminder rows.
     */
    private static int vehicleId;
    /**
     * Held statically so deleting, toggling done and updating reminders can swap the cursor
     * without a reference to the reminder fragment.
     */
    private static ReminderCursorAdapter reminderAdapter;
    /**
     * Held statically so saveService on the form tab can refresh the history list after a save.
     */
    private static ServiceCursorAdapter historyAdapter;
    static String sortKey = "service_list_sort";
    private static long lastSavedId;
    private AdView adView;
    /**
     * Starts from AdConfig.showAds, and onCreate replaces it with the EXTRA_ADS_FLAG value from
     * the launching intent.
     */
    static Boolean showAds = AdConfig.showAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // This local preferences object only picks the theme. setTheme has to come before
        // setContentView so the inflated views use the chosen theme.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        setTheme(ThemeUtils.getThemeId(prefs));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Bundle.getInt returns 0 when the key is absent, so a launch without dbIdKey shows
        // vehicle 0.
        vehicleId = extras.getInt(AppKeys.dbIdKey);
        showAds = extras.getBoolean(AppKeys.EXTRA_ADS_FLAG);
        // The helper must be set before the fragments reach onActivityCreated, because their
        // populateList calls query through it.
        dbHelper = VehicleDatabase.VehicleDbHelper.getInstance(getBaseContext());
        pagerAdapter = new SectionsAdapter(getSupportFragmentManager());
        viewPager = (SViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);

        // This is the static field the fragments read, separate from the local prefs used for the
        // theme.
        ServiceActivity.prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // DateFormats.dateFormat is shared process wide and built only once. It uses the system
        // DATE_FORMAT pattern when one is set and otherwise the locale's default date format. The
        // same object formats the date shown on the form and parses it back in saveService, so the
        // two always agree.
        if (DateFormats.dateFormat == null) {
            String datePattern = Settings.System.getString(getContentResolver(), Settings.System.DATE_FORMAT);
            if (TextUtils.isEmpty(datePattern)) {
                DateFormats.dateFormat = DateFormat.getDateFormat(this);
            } else {
                DateFormats.dateFormat = new SimpleDateFormat(datePattern);
            }
        }
        // Each activity instance starts with an empty parts list. The rest of the code clears this
        // list rather than replacing it, so the parts adapter keeps displaying the same list
        // object.
        parts = new ArrayList<>();
        // An edit left unsaved in an earlier screen is dropped.
        editingServiceId = -1;

        // key_screen_pos picks the starting tab (0 form, 1 history, 2 reminders). An absent key
        // gives 0.
        int focusTab = extras.getInt("key_screen_pos");
        viewPager.setCurrentItem(focusTab);

        adView = (AdView) findViewById(R.id.adView);
        // setupAdView returns the view to keep, and the lifecycle methods below check it for null
        // before pausing, resuming or destroying it.
        adView = ThemeUtils.setupAdView(adView, showAds);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only settings and home are handled here. Other items, such as save on the form tab and
        // add on the reminder tab, fall through super to the fragments' own onOptionsItemSelected.
        int idx = item.getItemId();
        switch (idx) {
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingActivity.class);
                startActivityForResult(intent, 1);
                return true;
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDateChosen(String date) {
        // pendingClickId is set in onClick before the picker opens and reset once its date is
        // used. The service date button fills svc_date. Any other source is routed to the
        // reminder dialog shown under the "add_reminder" tag, if one is open.
        if (pendingClickId == R.id.calendar_but) {
            pendingClickId = 0;
            ((EditText) findViewById(R.id.svc_date)).setText(date);
            getSupportFragmentManager().beginTransaction().remove(datePicker).commit();
        } else {
            // The reminder dialog is a framework fragment shown through getFragmentManager() under
            // the tag "add_reminder", so it is looked up there and not in the support manager. If
            // no such dialog is open, the date is discarded.
            android.app.Fragment addReminder = getFragmentManager().findFragmentByTag("add_reminder");
            if (addReminder != null) {
                ((DirectReminderDialog) addReminder).setMonth(date);
            }

        }
    }

    /**
     * Supplies the three tab fragments and their titles to the pager and the tab strip. The titles
     * are upper-cased in the default locale.
     */
    public class SectionsAdapter extends FragmentPagerAdapter {

        public SectionsAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The tab order is fixed: 0 is the add form, 1 the history, and anything else the
         * reminders. The tab switches after save and edit, and onPartSaved, depend on these
         * positions.
         */
        @Override
        public Fragment getItem(int pos) {
            if (pos == 0) {
                return new AddServiceFragment();
            } else if (1 == pos) {
                return new HistoryFragment();
            } else {
                return new ReminderFragment();
            }
        }

        @Override
        public int getCount() {
            // Three pages, matching the three branches of getItem and the three titles.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.svc_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.svc_section2).toUpperCase(l);
                case 2:
                    return getString(R.string.svc_section3).toUpperCase(l);
            }
            // Reached only for positions outside 0 to 2, which getCount keeps the pager from
            // asking for.
            return null;
        }

    }

    /**
     * Shows every stored service of the vehicle in a list with a non-selectable header row.
     * Long-pressing rows starts a selection mode that can delete the selected services or send one
     * of them to the form for editing.
     */
    public static class HistoryFragment extends Fragment {

        View rootView;
        ListView listView;
        /**
         * Holds the _id values of the rows checked in selection mode, in the order they were
         * checked. It is cleared whenever the mode ends.
         */
        ArrayList<Long> selectedIds = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.frag_svc_hist, container, false);
            selectedIds = new ArrayList<>();

            return rootView;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The list is built here rather than in onCreateView because populateList reaches its
            // views through getView().
            populateList();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.service, menu);
            // The history tab shares the service menu with the form but hides its save item.
            setSaveMenuVisible(false, menu);
        }

        @Override
        public void setMenuVisibility(boolean isVisibleToUser) {
            super.setMenuVisibility(isVisibleToUser);
            if (isVisibleToUser && getActivity() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Service " + getString(R.string.svc_section2));
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return super.onOptionsItemSelected(item);
        }

        private void populateList() {
            listView = (ListView) getView().findViewById(R.id.listofsvc);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // The header is inflated without a parent and added as non-selectable, so taps and
            // checks never land on it. Its amount label carries the currency from pref_cunit, for
            // example "Amount ($)", or "Amount ()" when the preference is unset.
            View v = inflater.inflate(R.layout.svc_list_header, null);
            v.setBackgroundColor(getResources().getColor(ThemeUtils.headerColor));
            String currency = ServiceActivity.prefs.getString("pref_cunit", "");
            TextView amountView = (TextView) v.findViewById(R.id.hsamt);
            amountView.setText("Amount (" + currency + ")");
            listView.addHeaderView(v, null, false);
            // Requeries all services after each change; the delete and save paths use the same
            // call to refresh the list.
            Cursor cursor = dbHelper.getServices(ServiceActivity.vehicleId, -1, "", "sdate");
            // The columns map in order to the views in the to array, so sdate goes to hsdate and
            // _id goes to gv_bills.
            String[] from = {"sdate", "partsreplaced", "sodom", "stotal", "_id"};
            int[] to = {R.id.hsdate, R.id.hplist, R.id.hsodom, R.id.hsamt, R.id.gv_bills};

            historyAdapter =
                    new ServiceCursorAdapter(
                            getActivity(), R.layout.svc_list_item,
                            cursor,
                            from,
                            to,
                            0);
            listView.setAdapter(historyAdapter);
            listView.setTextFilterEnabled(true);
            // In modal multiple-choice mode a long press starts an action mode handled by
            // HistoryChoiceListener. A plain tap only shows the toast telling the user to long
            // press.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            listView.setMultiChoiceModeListener(new HistoryChoiceListener());
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Toast.makeText(getActivity(), R.string.toast_long_press, Toast.LENGTH_SHORT).show();
                }
            });
            TextView header = (TextView) v.findViewById(R.id.hsdate);
            // The cast requires ServiceCursorAdapter.dateFormat to be a SimpleDateFormat. The
            // header then shows its pattern, for example "Date\n(dd/MM/yyyy)".
            header.setText("Date\n(" + ((SimpleDateFormat) ServiceCursorAdapter.dateFormat).toPattern() + ")");
        }

        /**
         * Drives the action mode of the history list. It records checked row ids in selectedIds
         * and offers edit only while exactly one row is checked.
         */
        public class HistoryChoiceListener implements ListView.MultiChoiceModeListener {

            MenuItem editMenuItem;
            MenuItem doneMenuItem;
            int checkedPosition;

            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                mode.setTitle("Select Items");
                mode.setSubtitle("One item selected");
                android.view.MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.context_menu, menu);
                editMenuItem = menu.findItem(R.id.action_edit);
                doneMenuItem = menu.findItem(R.id.action_done);
                // The context_menu resource is shared with the reminder list. Done applies only to
                // reminders, so it is hidden here.
                doneMenuItem.setVisible(false);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                int idx = item.getItemId();
                switch (idx) {
                    case R.id.action_remove:
                        deleteSelected();
                        mode.finish();
                        return true;
                    case R.id.action_edit:
                        // The one checked service id becomes the edit target. Switching to tab 0
                        // makes the form's setMenuVisibility(true) call populateFields, which
                        // loads this service into the form.
                        ServiceActivity.editingServiceId = selectedIds.get(0);
                        selectedIds.clear();
                        mode.finish();
                        viewPager.setCurrentItem(0);
                        return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
                selectedIds.clear();
            }

            @Override
            public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {
                checkedPosition = position;
                if (checked) {
                    selectedIds.add(id);
                } else {
                    // id is a long, so it boxes to Long and List.remove(Object) removes that
                    // value, not the element at an index.
                    selectedIds.remove(id);
                }
                // The count comes from the ListView itself. For example, two checked rows give "2
                // items selected" and hide edit.
                int selected = listView.getCheckedItemCount();
                switch (selected) {
                    case 1:
                        mode.setSubtitle("One item selected");
                        editMenuItem.setVisible(true);
                        break;
                    default:
                        mode.setSubtitle("" + selected + " items selected");
                        editMenuItem.setVisible(false);
                        break;
                }

            }

        }

        /**
         * Removes each selected service row together with the bill rows whose sid is that
         * service's id. It then requeries, and changeCursor also closes the previous cursor.
         */
        private void deleteSelected() {
            for (Long sId : selectedIds) {
                dbHelper.deleteService(sId);
                dbHelper.deleteBill("sid", sId);
            }
            Cursor cursor = dbHelper.getServices(ServiceActivity.vehicleId, -1, "", "sdate");
            historyAdapter.changeCursor(cursor);
            selectedIds.clear();
        }
    }

    /**
     * Lists the vehicle's reminders with a header row. It adds reminders through the direct
     * reminder dialog and, in selection mode, deletes them, edits one or flips one between done
     * and not done.
     */
    public static class ReminderFragment extends Fragment {

        View rootView;
        ListView listView;
        ArrayList<Long> selectedIds = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.frag_reminder_list, container, false);
            selectedIds = new ArrayList<>();
            return rootView;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            populateList();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.service_reminder, menu);
        }

        @Override
        public void setMenuVisibility(boolean isVisibleToUser) {
            super.setMenuVisibility(isVisibleToUser);
            if (isVisibleToUser) {
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                if (activity != null) {
                    activity.getSupportActionBar().setTitle("Service " + getString(R.string.svc_section3));
                }
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int idx = item.getItemId();
            switch (idx) {
                case R.id.action_add:
                    // An id of -1 opens the dialog for a new reminder. The "add_reminder" tag is
                    // what onDateChosen looks for when it forwards a chosen date to this dialog.
                    DirectReminderDialog newFragment = DirectReminderDialog.newInstance("Add service reminder",-1L);
                    newFragment.show(getActivity().getFragmentManager(), "add_reminder");
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }

        private void populateList() {
            listView = (ListView) getView().findViewById(R.id.listofrem);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View v = inflater.inflate(R.layout.rem_list_header, null);
            v.setBackgroundColor(getResources().getColor(ThemeUtils.headerColor));
            listView.addHeaderView(v, null, false);
            // Loads the reminders for the current vehicle only. reloadReminders repeats this query
            // after each change.
            Cursor cursor = dbHelper.getRemindersByVehicle(ServiceActivity.vehicleId);
            String[] from = {"action_date", "action_odo", "work_item", "done"};
            int[] to = {R.id.act_date, R.id.act_odo, R.id.work_item};
            reminderAdapter =
                    new ReminderCursorAdapter(
                            getActivity(), R.layout.rem_list_item,
                            cursor,
                            from,
                            to,
                            0);
            listView.setAdapter(reminderAdapter);
            listView.setTextFilterEnabled(true);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            listView.setMultiChoiceModeListener(new ReminderChoiceListener());
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Toast.makeText(getActivity(), R.string.toast_long_press, Toast.LENGTH_SHORT).show();
                }
            });
            TextView header = (TextView) v.findViewById(R.id.act_date);
            // Like the history header, this requires ReminderCursorAdapter.dateFormat to be a
            // SimpleDateFormat in order to show its pattern.
            header.setText("Remind\nDate(" + ((SimpleDateFormat) ReminderCursorAdapter.dateFormat).toPattern() + ")");
        }

        /**
         * Drives the reminder list's action mode. Edit and done stay visible only while exactly
         * one reminder is checked, because both act on selectedIds.get(0).
         */
        public class ReminderChoiceListener implements ListView.MultiChoiceModeListener {

            MenuItem editMenuItem;
            MenuItem doneMenuItem;
            int checkedPosition;

            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                mode.setTitle("Select Items");
                mode.setSubtitle("One item selected");
                android.view.MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.context_menu, menu);
                editMenuItem = menu.findItem(R.id.action_edit);
                doneMenuItem = menu.findItem(R.id.action_done);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                int idx = item.getItemId();
                switch (idx) {
                    case R.id.action_remove:
                        deleteSelectedReminders();
                        mode.finish();
                        return true;
                    case R.id.action_done:
                        Long reminderId = selectedIds.get(0);
                        // The done state is read from the selected reminder's own row.
                        Cursor cursor = dbHelper.getReminderById(reminderId.intValue());
                        cursor.moveToFirst();
                        int iDone = cursor.getInt(cursor.getColumnIndex("done"));
                        cursor.close();
                        // XOR with 1 flips the flag: 0 becomes 1 and 1 becomes 0, so the same
                        // action both marks a reminder done and undoes it.
                        iDone = iDone ^ 1;
                        ContentValues values = new ContentValues();
                        values.put("done", iDone);
                        dbHelper.updateReminder(reminderId, values);
                        refreshList();
                        selectedIds.clear();
                        mode.finish();
                        return true;
                    case R.id.action_edit:
                        // The dialog is opened with the checked reminder's id. Its result returns
                        // through the activity's onReminderUpdate, which writes the row and
                        // refreshes this list.
                        DirectReminderDialog newFragment = DirectReminderDialog.newInstance("Edit service reminder",selectedIds.get(0));
                        newFragment.show(getActivity().getFragmentManager(), "add_reminder");
                        mode.finish();
                        return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
                selectedIds.clear();
            }

            @Override
            public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {
                checkedPosition = position;
                if (checked) {
                    selectedIds.add(id);
                } else {
                    selectedIds.remove(id);
                }
                int selected = listView.getCheckedItemCount();
                switch (selected) {
                    case 1:
                        mode.setSubtitle("One item selected");
                        editMenuItem.setVisible(true);
                        doneMenuItem.setVisible(true);
                        break;
                    default:
                        mode.setSubtitle("" + selected + " items selected");
                        editMenuItem.setVisible(false);
                        doneMenuItem.setVisible(false);
                        break;
                }

            }

        }

        /**
         * Deletes every checked reminder row, then requeries so the list matches the database.
         */
        private void deleteSelectedReminders() {
            for (Long rId : selectedIds) {
                dbHelper.deleteReminder(rId);
            }
            reloadReminders();
            selectedIds.clear();
        }

        /**
         * Static so the activity can refresh the list from its dialog callbacks without a fragment
         * instance. It depends on reminderAdapter, which exists only after this tab's populateList
         * has run.
         */
        static void refreshList() {
            reloadReminders();
        }

        private static void reloadReminders() {
            Cursor cursor = dbHelper.getRemindersByVehicle(ServiceActivity.vehicleId);
            reminderAdapter.changeCursor(cursor);
            // changeCursor already closes the old cursor and shows the new rows. The extra notify
            // repeats that refresh.
            reminderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Form for one service: date, odometer, amount, replaced parts and attached bills. The save
     * menu item writes the form through saveService, and populateFields fills it either for a new
     * entry or from the service named by editingServiceId.
     */
    public static class AddServiceFragment extends Fragment implements View.OnClickListener {

        View rootView;
        ListView partsList;
        /**
         * Holds the values taken from the ids of checked part rows. removeCheckedParts uses them
         * as positions in partsAdapter.
         */
        ArrayList<Integer> checkedPartPositions = null;

        GridView attachmentGrid;
        BillAdapter attachmentAdapter;
        /**
         * Bills shown in the grid. saveService treats rowId -1 as not yet stored, and rows loaded
         * in populateFields carry their database _id.
         */
        List<Attachment> attachments;

        /**
         * Ids of stored bills removed from the grid. They are deleted from the database only when
         * an edit is saved.
         */
        List<Long> removedAttachmentIds = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.frag_svc_add,
                    container, false);
            ImageButton svcDate = (ImageButton) rootView.findViewById(R.id.calendar_but);
            svcDate.setOnClickListener(this);
            Button attachButton = (Button)rootView.findViewById(R.id.bt_attach);
            attachButton.setOnClickListener(this);
            checkedPartPositions = new ArrayList<>();
            attachments = new ArrayList<>();
            attachmentAdapter = new BillAdapter(getContext()
                    , R.id.grid_bill
                    , attachments);
            attachmentGrid = (GridView) rootView.findViewById(R.id.grid_bill);
            attachmentGrid.setAdapter(attachmentAdapter);
            // Tapping a bill opens its uri with ACTION_VIEW and passes read permission to the
            // viewer.
            attachmentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Attachment bill = (Attachment) parent.getItemAtPosition(position);
                    Uri uri = bill.uri;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
            });
            // Registering the grid makes a long press on a bill show the attach_context menu built
            // in onCreateContextMenu.
            registerForContextMenu(attachmentGrid);
            ImageButton compAdd = (ImageButton) rootView.findViewById(R.id.comp_add);
            compAdd.setOnClickListener(this);
            populateFields(rootView);
            return rootView;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
            android.view.MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.attach_context, menu);
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            Attachment bill = attachmentAdapter.getBill(info.position);
            switch (item.getItemId()) {
                case R.id.action_attach_remove:
                    // A bill already in the database is queued for deletion at save time. A bill
                    // picked in this session is simply dropped from the list.
                    if(bill.rowId != -1) {
                        removedAttachmentIds.add(bill.rowId);
                    }
                    attachments.remove(bill);
                    attachmentAdapter.notifyDataSetChanged();
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }

        /**
         * Lets the user choose a file of any type. Starting it from the fragment sends the result
         * to this fragment's onActivityResult, which checks request code 42.
         */
        public void openFilePicker() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            startActivityForResult(intent, 42);
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

            // RESULT_OK here is the constant inherited from the enclosing activity class. A
            // cancelled picker or another request code is ignored.
            if (requestCode == 42 && resultCode == RESULT_OK) {
                Uri uri = null;
                if (resultData != null) {
                    uri = resultData.getData();

                    try {
                        InputStream iStream = getActivity().getContentResolver().openInputStream(uri);

                        Attachment bill = new Attachment();
                        String fileName = uri.getPath();
                        // The name is whatever follows the last slash of the uri path; for example
                        // "/docs/bill.pdf" gives "bill.pdf".
                        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                        bill.fileName = fileName;
                        // For content URIs it is derived from the MIME type the
                        // resolver reports.
                        bill.fileExtension = getFileExtension(getActivity(), uri);
                        bill.uri = uri;
                        // The whole file is read into memory. saveAttachment later stores these
                        // bytes in the bill row's content column.
                        bill.data = IOUtils.readInputStreamFully(iStream);
                        attachments.add(bill);
                        attachmentAdapter.notifyDataSetChanged();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.toast_attach_failed, Toast.LENGTH_SHORT).show();
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        Toast.makeText(getActivity(), R.string.toast_attach_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        /**
         * For content uris the resolver's MIME type is mapped to an extension, for example
         * "image/png" to "png". Other uris take the extension from the end of their path. A
         * content type the map does not know yields null.
         */
        public static String getFileExtension(Context context, Uri uri) {
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                return MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            } else {
                return MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            }
        }

        @Override
        public void setMenuVisibility(boolean isVisibleToUser) {
            super.setMenuVisibility(isVisibleToUser);
            if (isVisibleToUser) {
                if (getActivity() != null) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Service " + getString(R.string.svc_section1));
                }
                // Reloading each time this tab is shown is what brings in a service picked for
                // editing on the history tab. populateFields() returns early while rootView is still null.
                populateFields(rootView);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The parts header is added as non-selectable, so list positions and checks skip it.
            partsList = (ListView) rootView.findViewById(R.id.listofparts);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View header = inflater.inflate(R.layout.parts_header, null);
            partsList.addHeaderView(header, null, false);
            // The adapter is built on the shared static parts list. onPartSaved and saveService
            // change that list and then call notifyDataSetChanged on this adapter.
            partsAdapter = new PartsAdapter(
                    getActivity(),
                    R.id.listofparts,
                    parts);
            partsList.setAdapter(partsAdapter);
            partsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Toast.makeText(getActivity(), R.string.toast_long_press, Toast.LENGTH_SHORT).show();
                }
            });
            partsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            partsList.setMultiChoiceModeListener(new PartsChoiceListener());
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.service, menu);
            // Save is shown only on this tab. The history tab inflates the same menu with save
            // hidden.
            setSaveMenuVisible(true, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int idx = item.getItemId();
            switch (idx) {
                case R.id.action_save:
                    saveService();
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }


        /**
         * Action mode for the parts list, offering only removal of the checked parts.
         */
        public class PartsChoiceListener implements ListView.MultiChoiceModeListener {

            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                mode.setTitle("Select Items");
                mode.setSubtitle("One item selected");
                android.view.MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.context_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                int idx = item.getItemId();
                switch (idx) {
                    case R.id.action_remove:
                        removeCheckedParts();
                        mode.finish();
                        return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
                checkedPartPositions.clear();
            }

            @Override
            public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {
                if (checked) {
                    // The row id, cast to int, is stored as the part's position for getPart in
                    // removeCheckedParts.
                    checkedPartPositions.add((int) id);
                } else {
                    // Integer.valueOf makes this call remove(Object), which drops the stored
                    // value. A plain int would call remove(int) and delete by index instead.
                    checkedPartPositions.remove(Integer.valueOf((int) id));
                }
                int selected = partsList.getCheckedItemCount();
                switch (selected) {
                    case 1:
                        mode.setSubtitle("One item selected");
                        break;
                    default:
                        mode.setSubtitle("" + selected + " items selected");
                        break;
                }

            }
        }

        /**
         * Returns at once when called before onCreateView, since setMenuVisibility can arrive
         * first. In add mode it puts today's date and an odometer value from the first fuel row
         * ordered by fdate. In edit mode it loads the chosen service's date, odometer, amount,
         * parts and stored bills.
         */
        public void populateFields(View v) {
            if (v == null) {
                return;
            }
            String currency = ServiceActivity.prefs.getString("pref_cunit", "");
            TextView samt = (TextView) v.findViewById(R.id.lbl_amt);
            samt.setText("Amount (" + currency + "):");

            long id = -1;
            if (editingServiceId == -1) {
                Calendar cal = Calendar.getInstance();
                EditText etext = (EditText) v.findViewById(R.id.svc_date);
                String dstr = DateFormats.dateFormat.format(cal.getTime());
                etext.setText(dstr);
                Cursor cursor = dbHelper.getFuelForVehicleOrdered(ServiceActivity.vehicleId, "fdate");
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (cursor.getCount() != 0) {
                        EditText odometer = (EditText) v.findViewById(R.id.odo_reading);
                        String ostr = cursor.getString(cursor.getColumnIndex("fodometer"));
                        odometer.setText(ostr);
                        // Places the cursor at the end of the odometer text so typing continues
                        // after the filled value.
                        odometer.setSelection(ostr.length());

                    }
                    cursor.close();
                }
            } else {
                // Passing editingServiceId narrows the query to that service, and the last row of
                // the result is the one read.
                Cursor cursor = dbHelper.getServices(ServiceActivity.vehicleId, editingServiceId, "", "sdate");
                if (cursor != null) {
                    cursor.moveToLast();
                    if (cursor.getCount() != 0) {
                        EditText etext = (EditText) v.findViewById(R.id.svc_date);
                        long sdate = cursor.getLong(cursor.getColumnIndex("sdate"));
                        String dstr = DateFormats.dateFormat.format(sdate);
                        etext.setText(dstr);
                        String ostr = cursor.getString(cursor.getColumnIndex("sodom"));
                        EditText odo = (EditText) getActivity().findViewById(R.id.odo_reading);
                        odo.setText(ostr);

                        String estr = cursor.getString(cursor.getColumnIndex("stotal"));
                        EditText sexpense = (EditText) getActivity().findViewById(R.id.samt);
                        sexpense.setText(estr);

                        String pstr = cursor.getString(cursor.getColumnIndex("partsreplaced"));
                        // The form shows this service's parts only, none when it has none.
                        parts.clear();
                        if (!pstr.isEmpty()) {
                            // saveService joins titles with ", ", so splitting on "," and trimming
                            // restores them; for example "Oil, Filter" gives "Oil" and "Filter".
                            // Only titles come back; no reminder intervals are restored.
                            String[] partArr = pstr.split(",");
                            for (String part : partArr) {
                                Record rec = new Record();
                                rec.title = part.trim();
                                parts.add(rec);
                            }
                        }
                        partsAdapter.notifyDataSetChanged();
                        id = cursor.getLong(cursor.getColumnIndex("_id"));
                    }

                    cursor.close();
                }

                // Bills are reloaded only when the service row was found. Each one gets its rowId
                // and file name, which marks it as already stored.
                if (id != -1) {
                    attachments.clear();
                    Cursor attachCursor = dbHelper.getBillsByColumn("sid", id);

                    if (attachCursor != null) {
                        attachCursor.moveToFirst();
                        while (!attachCursor.isAfterLast()) {
                            Attachment attach = new Attachment();
                            attach.rowId = attachCursor.getLong(attachCursor.getColumnIndex("_id"));
                            attach.fileName = attachCursor.getString(attachCursor.getColumnIndex("filename"));
                            attachments.add(attach);
                            attachCursor.moveToNext();
                        }
                        attachCursor.close();
                    }
                }
            }


        }


        @Override
        public void onClick(View v) {
            // Recorded for every click before dispatch, so onDateChosen can tell which button
            // opened the date picker.
            pendingClickId = v.getId();
            if (v.getId() == R.id.calendar_but) {
                datePicker = new DatePickerFragment();
                datePicker.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "datePicker");
            } else if (v.getId() == R.id.calendar_but2) {
                datePicker = new DatePickerFragment();
                datePicker.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "datePicker");
            } else if (v.getId() == R.id.comp_add) {
                // The parts picker dialog returns through onPartSaved, which adds the part to the
                // list while tab 0 is showing.
                ReminderDialog newFragment = ReminderDialog.newInstance("Parts Replaced or Serviced", true, -1L);
                newFragment.show(getActivity().getFragmentManager(), "PartsPicker");

            } else  if (v.getId() == R.id.bt_attach) {
                openFilePicker();
            }
        }

        /**
         * Order of steps: parse the date, stopping with a toast before anything is written if it
         * fails; gather the fields; join the parts; insert or update the service; store the
         * attachments; create reminders; clear the form state; refresh history; switch to tab 1.
         */
        public void saveService() {
            VehicleDatabase.VehicleDbHelper dbHelper = VehicleDatabase.VehicleDbHelper.getInstance(getActivity());
            final ContentValues values = new ContentValues();
            boolean isValid = validateForm();
            if (!isValid) {
                return;
            }

            EditText etext = (EditText) getActivity().findViewById(R.id.svc_date);
            String svcDate = etext.getText().toString();
            try {
                // Parsing uses the same format that filled the field. Text typed by hand in
                // another pattern throws ParseException and stops the save.
                Date sDate = DateFormats.dateFormat.parse(svcDate);
                long timestamp = sDate.getTime();
                values.put("sdate", timestamp);

            } catch (ParseException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.toast_invalid_date, Toast.LENGTH_SHORT).show();
                return;
            }

            EditText odometer = (EditText) getActivity().findViewById(R.id.odo_reading);
            String odo = odometer.getText().toString();
            values.put("sodom", odo);

            EditText samt = (EditText) getActivity().findViewById(R.id.samt);
            String samount = samt.getText().toString();
            values.put("stotal", samount);

            // Titles are joined with ", "; for example parts Oil and Filter give "Oil, Filter".
            String sparts = "";
            for (int i = 0; i < parts.size(); i++) {
                Record part = parts.get(i);
                if (!sparts.isEmpty()) {
                    sparts += ", ";
                }
                sparts += part.title;
            }
            values.put("partsreplaced", sparts);
            values.put("vid", String.valueOf(vehicleId));
            long id = -1;
            if (editingServiceId == -1) {
                id = dbHelper.insertService(values);
                // Bills are stored only when the insert returned an id above -1, and they use that
                // id as their sid.
                if(id > -1){
                    for(Attachment attachment: attachments){
                        saveAttachment(id, attachment);
                    }
                }
                attachments.clear();
            } else {
                id = dbHelper.updateService(editingServiceId, values);
                // Removals queued from the context menu take effect only now, together with the
                // update.
                for (Long aId: removedAttachmentIds) {
                    dbHelper.deleteBill("_id",aId);
                }
                removedAttachmentIds.clear();
                if(id > -1) {
                    for (Attachment attachment : attachments) {
                        // Only bills picked during this edit (rowId -1) are inserted. Bills
                        // already stored are left as they are.
                        if (attachment.rowId == -1)
                            saveAttachment(id, attachment);
                    }
                }
                attachments.clear();
                // Leaving edit mode here makes the next populateFields() call show a blank form with today's
                // date.
                editingServiceId = -1;
            }
            for (int i = 0; i < parts.size(); i++) {
                Record part = parts.get(i);
                // A part gets a reminder when it has a month interval (timestamp) or an odometer
                // interval (count). One with only an odometer interval is skipped when the
                // odometer field is empty, since there is no reading to add to; for example count
                // 5000, timestamp 0 and odo "" is skipped.
                if (part.timestamp != 0 || part.count != 0) {
                    if (part.timestamp == 0 && part.count != 0 && odo.isEmpty()) {
                        continue;
                    }
                    saveReminder(part, svcDate, odo);
                }
            }
            // The next service starts with no parts.
            parts.clear();
            partsAdapter.notifyDataSetChanged();

            // This needs the history tab to have populated historyAdapter before a save.
            Cursor cursor = dbHelper.getServices(ServiceActivity.vehicleId, -1, "", "sdate");
            historyAdapter.changeCursor(cursor);
            //switch to history tab...
            viewPager.setCurrentItem(1);
            Toast.makeText(getActivity(), "Successfully added to Service record", Toast.LENGTH_SHORT).show();
        }

        /**
         * Inserts one bill row tied to the service by sid, holding the file bytes, name and
         * extension.
         */
        private void saveAttachment(Long sId, Attachment attachment) {
            ContentValues billValues = new ContentValues();
            billValues.put("sid", sId);
            billValues.put("content", attachment.data);
            billValues.put("filename", attachment.fileName);
            billValues.put("file_ext", attachment.fileExtension);

            dbHelper.insertBill(billValues);
        }

        /**
         * The due date is the service date plus part.timestamp months, and the due odometer is the
         * reading plus part.count. For example, a service date of 15 January with timestamp 6
         * gives 15 July; odo "42000" with count 5000 gives 47000. A ParseException on the date
         * stores nothing.
         */
        public static void saveReminder(Record part, String svcDate, String odo) {
            ContentValues rvalues = new ContentValues();

            try {
                Calendar cal = Calendar.getInstance();
                Date sDate = null;
                Long timestamp = 0L;
                if(part.timestamp != 0) {
                    if(!svcDate.isEmpty()) {
                        cal.setTime(DateFormats.dateFormat.parse(svcDate));
                        // Calendar.add clamps the day to the target month, so 31 January plus one
                        // month gives the last day of February.
                        cal.add(Calendar.MONTH,(int)part.timestamp);
                        sDate = cal.getTime();
                    } else {
                        // With no service date, action_date receives the raw month count itself
                        // (for example 6), not a date. onPartSaved on the reminder tab always
                        // passes an empty date, so it takes this path whenever the part has a
                        // month interval.
                        timestamp = part.timestamp;
                    }
                }else {
                    // A part with no month interval is dated now, so its reminder carries the
                    // current time.
                    sDate = cal.getTime();
                }
                // A computed date wins; otherwise the value set in the empty-date branch is kept.
                timestamp = sDate != null ? sDate.getTime() : timestamp;
                int reminderOdo = part.count;
                // With a count of 0 the odometer stays 0 even when a reading is given. With an
                // empty reading the count is stored unchanged.
                if (!odo.isEmpty() && reminderOdo != 0) {
                    reminderOdo = reminderOdo + Integer.parseInt(odo);
                }


                rvalues.put("action_date", timestamp);
                rvalues.put("action_odo", Integer.toString(reminderOdo));
                rvalues.put("work_item", part.title);
                // New reminders start not done. The reminder list's done action flips this flag.
                rvalues.put("done", 0);
                rvalues.put("vid", String.valueOf(vehicleId));
                dbHelper.insertReminder(rvalues);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        /**
         * Collects the checked Record objects first and then removes them all at once. Removing by
         * position one at a time would shift later positions; for example, after position 1 is
         * removed, old position 3 becomes 2.
         */
        private void removeCheckedParts() {
            List<Record> checkedParts = new ArrayList<>();
            for (Integer index : checkedPartPositions) {
                Record rec = partsAdapter.getPart(index);
                checkedParts.add(rec);
            }
            // removeAll drops every element equal to any collected record.
            parts.removeAll(checkedParts);
            partsAdapter.notifyDataSetChanged();
            checkedPartPositions.clear();
        }

        public boolean validateForm() {
            return true;
        }

    }

    /**
     * Routed by the visible tab. On the form (0) the part waits in the parts list until the
     * service is saved. On the reminder tab (2) it is stored at once as a reminder with no date or
     * odometer base. On history (1) it is ignored.
     */
    @Override
    public void onPartSaved(Record part) {
        if (viewPager.getCurrentItem() == 0) {
            ServiceActivity.parts.add(part);
            partsAdapter.notifyDataSetChanged();
        } else if (viewPager.getCurrentItem() == 2) {
            AddServiceFragment.saveReminder(part, "", "");
            ReminderFragment.refreshList();
        }
    }

    @Override
    public void onReminderUpdate(Record part, Long selectedId) {
        if(part == null){
            return;
        }
        ContentValues rvalues = new ContentValues();
        rvalues.put("action_date", part.timestamp);
        rvalues.put("action_odo", part.count);
        rvalues.put("work_item", part.title);
        dbHelper.updateReminder(selectedId, rvalues);
        ReminderFragment.refreshList();

    }

    /**
     * Both the form and the history tab inflate R.menu.service and call this to show or hide its
     * save item.
     */
    private static void setSaveMenuVisible(boolean visible, Menu menu) {
        MenuItem save = menu.findItem(R.id.action_save);
        save.setVisible(visible);
    }



    @Override
    protected void onPause() {
        // The ad is paused before the activity pauses, and resumed below only after
        // super.onResume.
        if(adView != null){
            adView.pause();
        }
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(adView != null){
            adView.resume();
        }

    }

    @Override
    protected void onDestroy() {
        // Clearing the field after destroy makes later lifecycle calls skip the ad.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }
}
