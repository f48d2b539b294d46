/*
 * Runs a two-tab screen for one vehicle's fuel fills: tab 0 is an entry form and tab 1 a list of
 * past fills. onCreate fills static fields (database helper, preferences, date format, vehicle id,
 * pager), and the nested static fragments read them; the list fragment also publishes the shared
 * cursor adapter. Saving a fill inserts the record with fill-up and average mileage computed from
 * earlier rows, adds its quantity and cost to a per-month metrics row, reloads the list and
 * switches to it. Deleting from the list subtracts each record from its month's metrics before
 * deleting it, then recomputes mileage for every remaining row.
 */
package com.privenix.myvehicle;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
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
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.privenix.myvehicle.adapter.FuelCursorAdapter;
import com.privenix.myvehicle.common.ThemeUtils;
import com.privenix.myvehicle.config.AdConfig;
import com.privenix.myvehicle.database.VehicleDatabase.VehicleDbHelper;
import com.privenix.myvehicle.dialogs.DatePickerFragment;
import com.privenix.myvehicle.dialogs.DialogCallbacks;
import com.privenix.myvehicle.settings.SettingActivity;
import com.privenix.utils.ui.PagerSlidingTabStrip;
import com.privenix.utils.ui.SViewPager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FuelFillActivity extends AppCompatActivity implements DialogCallbacks.RefreshListener, DatePickerFragment.DateSelectionListener {

	/**
	 * Static so the nested static fragment classes can reach these values; each new instance of
	 * this activity overwrites them in onCreate.
	 */
	static VehicleDbHelper dbHelper;
	static SharedPreferences prefs;
	static String sortKey = "fuel_list_sort";
	/**
	 * Used both to print today's date into the form and to parse the typed date in saveFuel, so a
	 * typed date must match this pattern or the save stops.
	 */
	static DateFormat dateFormat;
	FuelPagerAdapter pagerAdapter;
	private static SViewPager viewPager;
	/**
	 * Taken from the launching intent; keys every fuel and metrics query, insert and update on
	 * this screen.
	 */
	private static int vehicleId;
	private AdView adView;
	/**
	 * Created by FuelListFragment.setupList; saveFuel, refreshList and deleteSelected swap its
	 * cursor, so they depend on the list fragment having set it up first.
	 */
	private static FuelCursorAdapter cursorAdapter;
	/**
	 * Id of the fuel record that refreshList deletes.
	 */
	private static long selectedFuelId;
	/**
	 * Starts from AdConfig but is replaced by the intent extra in onCreate.
	 */
	Boolean showAds = AdConfig.showAds;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is applied before super.onCreate and setContentView so the inflated layout and
		// toolbar pick it up.
		int themeResId;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		themeResId = ThemeUtils.getThemeId(sharedPref);
		setTheme(themeResId);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fuel_fill);
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		// getExtras returns null when the intent carries no extras, so the caller must supply
		// them; a missing int key reads as 0 and a missing boolean as false.
		Bundle extras = getIntent().getExtras();
		vehicleId = extras.getInt(AppKeys.dbIdKey);
		showAds = extras.getBoolean(AppKeys.EXTRA_ADS_FLAG);

		dbHelper = VehicleDbHelper.getInstance(getBaseContext());

		pagerAdapter = new FuelPagerAdapter(getSupportFragmentManager());
		viewPager = (SViewPager) findViewById(R.id.container);
		viewPager.setAdapter(pagerAdapter);
		// Page 0 is the add form, so the screen opens on it.
		viewPager.setCurrentItem(0);


		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(viewPager);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// An empty system date setting falls back to the locale's short date format; otherwise the
		// setting's pattern is used as is.
		String dateFormatString = Settings.System.getString(getContentResolver(), Settings.System.DATE_FORMAT);
		if (TextUtils.isEmpty(dateFormatString)) {
			dateFormat = android.text.format.DateFormat.getDateFormat(this);
		} else {
			dateFormat = new SimpleDateFormat(dateFormatString);
		}

		adView = (AdView) findViewById(R.id.adView);
		// setupAdView's return value replaces the field, so the null checks in the lifecycle
		// methods below test what it returned.
		adView = ThemeUtils.setupAdView(adView, showAds);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Settings opens SettingActivity with request code 1; the toolbar's home arrow closes this
		// screen.
		switch (id) {
			case R.id.action_settings:
				Intent intent = new Intent(FuelFillActivity.this, SettingActivity.class);
				startActivityForResult(intent,1);
				return true;
			case android.R.id.home:
				finish();
				return true;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Callback from DatePickerFragment, started by the form's calendar button; the chosen text
	 * goes into the form's date field, which saveFuel later parses with dateFormat.
	 */
	@Override
	public void onDateChosen(String date) {
		EditText txtdate = (EditText) findViewById(R.id.fill_date);
		txtdate.setText(date);
	}

	// Deletes the selected record and reloads the list
	@Override
	public void refreshList() {
		// The list is reloaded only when deleteFuel
		// reports success.
		if (dbHelper.deleteFuel(selectedFuelId))
		{
			// changeCursor closes the adapter's old cursor, so the fresh query fully replaces it.
			Cursor fuelCursor = dbHelper.getFuelForVehicleOrdered(vehicleId, "fdate");
			cursorAdapter.changeCursor(fuelCursor);
		}

	}

	/**
	 * Both fragments inflate the same menu; the form shows Save and the list hides it.
	 */
	private static void setSaveVisible(boolean visible, Menu menu) {
		MenuItem saveItem = menu.findItem(R.id.action_save);
		saveItem.setVisible(visible);
	}

	/**
	 * A fragment listing the fuel records of the vehicle.
	 */
	public static class FuelListFragment extends Fragment {

		ListView listView;
		View rootView;
		/**
		 * Row ids checked in the action mode, filled by ActionModeCallback and consumed by
		 * deleteSelected; created in onCreateView.
		 */
		ArrayList<Long> selectedIds = null;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			// setupList runs here, not in onCreateView, because it needs getView() and the host
			// activity's inflater.
			super.onActivityCreated(savedInstanceState);
			setupList();
		}

		public FuelListFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.fuel_fill, menu);
			setSaveVisible(false, menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// With only a default case, every item falls through to the superclass.
			switch (item.getItemId()) {
				default:
					break;
			}

			return super.onOptionsItemSelected(item);
		}

		/**
		 * Without a container no view is inflated; the view is inflated with attachToRoot false so
		 * its parent can add it.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
					  Bundle savedInstanceState) {

			if (container == null) {
				return null;
			}
			rootView = inflater.inflate(R.layout.frag_fuel_hist, container, false);
			selectedIds = new ArrayList<>();

			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
		}

		/**
		 * Builds the header with units and date pattern, binds the vehicle's fuel rows and wires
		 * the long-press multi-select used for deleting.
		 */
		private void setupList() {

			listView = (ListView) getView().findViewById(
					R.id.listofURLs);

			View headerView = getActivity().getLayoutInflater()
					.inflate(R.layout.fuel_header, null);
			headerView.setBackgroundColor(getResources().getColor(ThemeUtils.headerColor));
			// Missing unit preferences default to an empty string, so the headers read "Qty ()"
			// and "Amount ()".
			String fuel_unit = prefs.getString("pref_funit", "");
			String currency_unit = prefs.getString("pref_cunit", "");
			TextView ftextViewFqty = (TextView) headerView.findViewById(R.id.fqty);
			ftextViewFqty.setText("Qty (" + fuel_unit + ")");
			TextView ftextViewFamt = (TextView) headerView.findViewById(R.id.famt);
			ftextViewFamt.setText("Amount (" + currency_unit + ")");
			// The header is added as non-selectable so it can't be checked; it takes position 0,
			// but the ids passed to the listeners still come from the adapter's rows.
			listView.addHeaderView(headerView, null, false);

			// Elsewhere in this class the first row is treated as the latest fill and the last row
			// as the earliest.
			Cursor cursor = dbHelper.getFuelForVehicleOrdered(vehicleId, "fdate");
			String[] columnNames = {"fdate", "fodometer", "fquantity", "ftotal"};
			int[] viewIds = {R.id.fdate, R.id.fodom, R.id.fqty, R.id.famt};
			cursorAdapter = new FuelCursorAdapter(getActivity(), R.layout.fuel_item, cursor, columnNames,
					viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			listView.setAdapter(cursorAdapter);
			listView.setTextFilterEnabled(true);
			listView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
							// A plain tap only shows a hint; selection starts with a long press
							// through the modal choice mode below.
							Toast.makeText(getActivity(),
									R.string.toast_long_press, Toast.LENGTH_SHORT)
									.show();

						}
					});

			// In this mode a long press starts an action mode whose callbacks are in
			// ActionModeCallback.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			listView.setMultiChoiceModeListener(new ActionModeCallback());
			TextView ftextViewdate = (TextView) headerView.findViewById(R.id.fdate);
			// The cast requires FuelCursorAdapter.dateFormat to be a SimpleDateFormat; another
			// DateFormat type would throw ClassCastException here.
			ftextViewdate.setText("Date\n("
					+ ((SimpleDateFormat) FuelCursorAdapter.dateFormat)
					.toPattern() + ")");
		}

		/**
		 * For each checked id it reads the record's date, quantity and total before deleting it,
		 * because the row is gone afterwards; the month's metrics are reduced first, then the row
		 * is deleted. Mileage is recomputed only once, after all deletions, since each row's
		 * values depend on its neighbours.
		 */
		private void deleteSelected()
		{
			Cursor cursor = null;
			String whereClause = new String("_id=?");
			String[] whereArgs;
			float quantity = 0;
			long fuelDate = 0;
			float amount = 0;

			for (Long id:selectedIds)
			{
				// Reset for each id so a null query result passes zeros instead of the previous
				// record's values.
				fuelDate = 0;
				quantity = 0;
				amount = 0;
				whereArgs = new String[] {id.toString()};
				cursor = dbHelper.queryFuel(id, whereClause, whereArgs, "fdate");
				if (cursor != null)
				{
					cursor.moveToFirst();
					fuelDate = cursor.getLong(cursor.getColumnIndex("fdate"));
					quantity = cursor.getFloat(cursor.getColumnIndex("fquantity"));
					amount = cursor.getFloat(cursor.getColumnIndex("ftotal"));

					cursor.close();
				}
				updateMetricsForMonth(fuelDate, quantity, amount);
				dbHelper.deleteFuel(id);

			}
			// Remaining rows now have different neighbours, so their stored mileages are rebuilt.
			recalcMileage();
			cursor = dbHelper.getFuelForVehicleOrdered(vehicleId, "fdate");
			cursorAdapter.changeCursor(cursor);
			// Cleared so the same ids are not deleted again on the next action.
			selectedIds.clear();
		}

		/**
		 * Finds the metrics row for the month of the given date and subtracts the record's
		 * quantity and total; a month with no metrics row is left unchanged.
		 */
		private void updateMetricsForMonth(long date, float quantity, float total)
		{
			Date dt = new Date(date);
			// setDate(1) keeps the time of day and uses the default time zone, so a fill on the
			// 17th becomes the 1st of that month at the same time, matching the key saveFuel
			// stores.
			dt.setDate(1);
			long mmonth = dt.getTime();
			float fuelCost = 0;
			float fuelQty = 0;
			int _id = 0;
			Cursor fuelMetricsCursor = dbHelper.getFuelMetricsForMonth(vehicleId, mmonth );
			if (fuelMetricsCursor != null)
			{
				// If several rows match, the last one is the one adjusted.
				fuelMetricsCursor.moveToLast();
				if (fuelMetricsCursor.getCount() != 0)
				{
					fuelCost = fuelMetricsCursor.getFloat(fuelMetricsCursor.getColumnIndex("fuelcost"));
					fuelQty = fuelMetricsCursor.getFloat(fuelMetricsCursor.getColumnIndex("fuelconsumption"));
					_id = fuelMetricsCursor.getInt(fuelMetricsCursor.getColumnIndex("_id"));
					ContentValues fuelMetricsValues = new ContentValues();
					// Locale.US keeps a decimal point in every locale; 40.00 minus 12.5 is stored
					// as "27.50".
					fuelMetricsValues.put("fuelconsumption", String.format(Locale.US, "%.2f", fuelQty - quantity));
					fuelMetricsValues.put("fuelcost", String.format(Locale.US, "%.2f", fuelCost - total));
					dbHelper.updateFuelMetrics(_id, fuelMetricsValues);
				}
				fuelMetricsCursor.close();

			}

		}

		/**
		 * Walks the rows from last to first, the earliest fill first by this class's ordering.
		 * Each row's fill-up mileage is (its odometer minus the previous row's) divided by the
		 * previous row's quantity, and the average is the mean of the new fill-up value and the
		 * previous average. Example with odometer/quantity 1000/40, 1400/30, 1640/20: row one gets
		 * 0 and 0, row two 400/40 = 10 with average 10, row three 240/30 = 8 with average (8+10)/2
		 * = 9.
		 */
		private void recalcMileage() {
			int lastOdometer = 0; //Calculate mileage from (ODO - lastODO)/fuel_filled
			float fillUpMileage = 0;
			float averageMileage = 0;
			int odometer = 0;
			float lastQuantity = 0;

			Cursor cursor = dbHelper.getFuelForVehicleOrdered(vehicleId, "fdate");
			ContentValues values = new ContentValues();
			if (cursor != null) {
				// On an empty cursor moveToLast leaves the position at -1, so isBeforeFirst is
				// already true and the loop is skipped.
				cursor.moveToLast();

				while (!cursor.isBeforeFirst()) {
					odometer = cursor.getInt(cursor.getColumnIndex("fodometer"));
					int odoDiff = odometer - lastOdometer;
					// When the previous quantity is 0, including on the first row, fillUpMileage
					// keeps its value from the earlier iteration.
					if (lastQuantity > 0)
					{
						fillUpMileage = (float) odoDiff / lastQuantity;
					}
					// One ContentValues is reused, so it is cleared before each row's update.
					values.clear();
					values.put("fillupmileage",  fillUpMileage);

					if (averageMileage != 0) {
						averageMileage = (fillUpMileage + averageMileage) / 2;
					} else {
						averageMileage = fillUpMileage;
					}
					values.put("averagemileage", averageMileage);
					dbHelper.updateFuel(cursor.getInt(cursor.getColumnIndex("_id")), values);
					lastQuantity = cursor.getFloat(cursor.getColumnIndex("fquantity"));
					lastOdometer = odometer;
					cursor.moveToPrevious();
				}
				cursor.close();
			}
		}

			/**
			 * Handles the list's long-press selection: tracks checked ids, shows the selected
			 * count, and runs the delete action.
			 */
			public class ActionModeCallback implements AbsListView.MultiChoiceModeListener {

				// Called when the user selects a contextual menu item
				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					switch (item.getItemId()) {
						case R.id.action_remove:
							// finish() ends the action mode, which triggers onDestroyActionMode.
							deleteSelected();
							mode.finish();
							return true;
						default:
							return false;
					}
				}

				// Called when the action mode is created; startActionMode() was
				// called
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					// Inflate a menu resource providing context menu items
					MenuInflater inflater = mode.getMenuInflater();
					// The action mode begins from a first long press, so the initial subtitle
					// assumes one item.
					mode.setTitle("Select Items");
					mode.setSubtitle("One item selected");
					inflater.inflate(R.menu.context_menu, menu);
					// The shared context menu also has edit and done items; only remove is offered
					// here.
					menu.findItem(R.id.action_edit).setVisible(false);
					menu.findItem(R.id.action_done).setVisible(false);
					return true;
				}

				// Called when the user exits the action mode
				@Override
				public void onDestroyActionMode(ActionMode mode) {
					// Unchecking on exit and clearing here keep selectedIds in step with the list.
					selectedIds.clear();
					//noinspection UnnecessaryReturnStatement
					return;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return true;
				}

				@Override
				public void onItemCheckedStateChanged(ActionMode mode,
													  int position, long id, boolean checked) {
					// Track the selection and update the subtitle of the CAB
					if (checked) {
						// Ids are added on check and removed on uncheck, so a row's id appears at
						// most once.
						selectedIds.add(id);
					} else {
						// A long cannot narrow to int, so this autoboxes and calls remove(Object),
						// removing by value rather than by index.
						selectedIds.remove(id);
					}
					// The subtitle uses the list's own checked count rather than the size of
					// selectedIds.
					final int checkedCount = listView.getCheckedItemCount();
					switch (checkedCount) {
						case 1:
							mode.setSubtitle("One item selected");
							break;
						default:
							mode.setSubtitle(checkedCount + " items selected");
							break;
					}
				}
			};

	}

	/**
	 * A fragment containing a form to add a new fuel record into the DB.
	 */
	public static class FuelAddFragment extends Fragment implements View.OnClickListener {

        @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
					  Bundle savedInstanceState) {
			// The form is prefilled from the latest record before it is returned; the calendar
			// button is routed to onClick.
			View fuelAddView = inflater.inflate(R.layout.frag_full_add,
					container, false);
			ImageButton mycalbut = (ImageButton) fuelAddView.findViewById(R.id.calendar_but);
			mycalbut.setOnClickListener(this);
			populateFields(fuelAddView);
			return fuelAddView;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.fuel_fill, menu);
			setSaveVisible(true, menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
				case R.id.action_save:
					saveFuel();
					return true;
				default:
					break;
			}

			return super.onOptionsItemSelected(item);
		}

        /**
         * Labels the fields with the preferred units, then prefills quantity, rate and amount from
         * the first row, the latest fill by this class's ordering. The date field gets today's
         * date in dateFormat. The odometer is predicted as the last reading plus quantity times
         * average mileage: 12000 + 30 × 12.34 = 12370.2, truncated by the int cast to 12370.
         */
        public void populateFields(View view) {
            int odometer = 0;
            String rate = "";
			float avg_mileage=0;
            float quantity = 0;
            float amount = 0;
            Cursor cursor;

            String fuel_unit = prefs.getString("pref_funit", "");
            String currency_unit = prefs.getString("pref_cunit", "");
            TextView textViewQty = (TextView) view.findViewById(R.id.lbl_qty);
            textViewQty.setText("Quantity (" + fuel_unit + ")");
            TextView textViewRate = (TextView) view.findViewById(R.id.lbl_rate);
            textViewRate.setText("Rate / "+fuel_unit+" (" + currency_unit + ")");
            TextView textViewAmt = (TextView) view.findViewById(R.id.lbl_amt);
            textViewAmt.setText("Total Amount ("+currency_unit + ")");

            cursor = dbHelper.getFuelForVehicleOrdered(FuelFillActivity.vehicleId, "fdate");
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() != 0) {
                    odometer = cursor.getInt(cursor.getColumnIndex("fodometer"));
                    rate = cursor.getString(cursor.getColumnIndex("frate"));
                    quantity = cursor.getFloat(cursor.getColumnIndex("fquantity"));
					avg_mileage = cursor.getFloat(cursor.getColumnIndex("averagemileage"));
					amount = cursor.getFloat(cursor.getColumnIndex("ftotal"));
                }
                cursor.close();
            }

            Calendar c = Calendar.getInstance();
            String strDate = dateFormat.format(c.getTime());
            EditText txtdate = (EditText) view.findViewById(R.id.fill_date);
            txtdate.setText(strDate);

            EditText txtquantity = (EditText) view.findViewById(R.id.fuel_quantity);
            // A zero value leaves the field empty; setSelection puts the cursor at the end of the
            // prefilled text.
            if (quantity != 0) {
                txtquantity.setText(Float.toString(quantity));
                txtquantity.setSelection(Float.toString(quantity).length());
            }
            EditText txtrate = (EditText) view.findViewById(R.id.fuel_rate);
			if (!rate.isEmpty()) {
                txtrate.setText(rate);
                txtrate.setSelection((rate.length()));
            }
            EditText txtamount = (EditText) view.findViewById(R.id.fuel_amount);
			if (amount != 0)
			{
				txtamount.setText(Float.toString(amount));
				txtamount.setSelection(Float.toString(amount).length());
			}
			// With no earlier records all three inputs are 0, so the field shows 0.
			odometer = (int)(odometer + quantity*avg_mileage);
            //populate odo with odometer reading + quantity*average mileage
            EditText txtodometer = (EditText) view.findViewById(R.id.odo_reading);
            txtodometer.setText(Integer.toString(odometer));
            txtodometer.setSelection(txtodometer.getText().length());
        }

		/**
		 * The picker is shown through the activity's fragment manager; the chosen date comes back
		 * through FuelFillActivity.onDateChosen.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.calendar_but:
					DatePickerFragment newFragment = new DatePickerFragment();
					newFragment.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "datePicker");
					break;
				default:
					break;
			}

		}

        /**
         * Validates the form, fills in the missing one of quantity, rate and amount, inserts the
         * fuel record, then adds it to the month's metrics. The fields are looked up through the
         * activity's view tree, so the form view must be attached. Mileages are computed from the
         * records stored before this insert.
         */
        public void saveFuel() {
            String odometer = "";
            EditText etOdometer;
            Cursor cursor = null;
            String strDate = "";
            String strQuantity = "";
            String strRate = "";
            String strAmount = "";
            float fillUpMileage = 0;
            float averageMileage = 0;

            ContentValues values = new ContentValues();
            etOdometer = (EditText) getActivity().findViewById(R.id.odo_reading);
            odometer = etOdometer.getText().toString();
            // The odometer is mandatory: the empty field gets a bordered background and the save
            // stops; a filled one clears that highlight.
            if (odometer.isEmpty()) {
                etOdometer.setBackgroundResource(com.privenix.myvehicle.R.drawable.backwithborder);
                Toast.makeText(getActivity(), "Mandatory Fields are empty",
                        Toast.LENGTH_SHORT).show();
                return;
            } else {
                etOdometer.setBackgroundColor(Color.TRANSPARENT);
                values.put("fodometer", odometer);
            }

            cursor = dbHelper.getFuelForVehicleOrdered(vehicleId, "fdate");
            if (cursor != null) {
                // The odometer text must parse as an int; both helpers share one cursor, each
                // moving it to the row it needs.
                fillUpMileage = fillUpMileageFrom(Integer.parseInt(odometer), cursor);
                averageMileage = averageMileageFrom(Integer.parseInt(odometer), cursor);

                cursor.close();
            }

            EditText etQuantity = (EditText) getActivity().findViewById(R.id.fuel_quantity);
            strQuantity = etQuantity.getText().toString();
            EditText etRate = (EditText) getActivity().findViewById(R.id.fuel_rate);
            strRate = etRate.getText().toString();
            EditText etAmount = (EditText) getActivity().findViewById(R.id.fuel_amount);
            strAmount = etAmount.getText().toString();
            if (strQuantity.isEmpty() && strRate.isEmpty() && strAmount.isEmpty()) {
                Toast.makeText(getActivity(), "Please input any 2 of Rate, Quantity, Amount",
                        Toast.LENGTH_SHORT).show();
            }
            // Any two of the three values decide the third, and when all three are filled none is
            // recomputed. Example: amount 50 and rate 2.5 give quantity 50/2.5 = "20.00".
            if (strQuantity.isEmpty()) { // Calculate Quantity value
                if (strRate.isEmpty() || strAmount.isEmpty()) {
                    Toast.makeText(getActivity(), "Please input any 2 of Rate, Quantity, Amount",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    float amount = Float.parseFloat(strAmount);
                    float rate = Float.parseFloat(strRate);
                    strQuantity = String.format(Locale.US, "%.2f", amount / rate);
                }
            } else if (strRate.isEmpty()) {
                if (strAmount.isEmpty()) {
                    Toast.makeText(getActivity(), "Please input any 2 of Rate, Quantity, Amount",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    float amount = Float.parseFloat(strAmount);
                    float quantity = Float.parseFloat(strQuantity);
                    strRate = String.format(Locale.US, "%.2f", amount / quantity);
                }
            } else if (strAmount.isEmpty()) {
                // Rate times quantity, for example 2.5 × 20 = "50.00".
                float amount = Float.parseFloat(strRate);
                amount *= Float.parseFloat(strQuantity);
                strAmount = String.format(Locale.US, "%.2f", amount);
            }

            EditText mTextDate = (EditText) getActivity().findViewById(R.id.fill_date);
            strDate = mTextDate.getText().toString();
            try {

                // An unparseable date shows a toast and returns before anything is written.
                long millis = dateFormat.parse(strDate).getTime();
                values.put("fdate", millis);
            } catch (ParseException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.toast_invalid_date, Toast.LENGTH_SHORT).show();
                return;
            }

            values.put("fquantity", strQuantity);
            values.put("frate", strRate);
            values.put("ftotal", strAmount);
			// Both mileages are stored as two-decimal strings formatted with Locale.US.
			values.put("averagemileage", String.format(Locale.US, "%.2f", averageMileage));
			values.put("fillupmileage", String.format(Locale.US, "%.2f",fillUpMileage));
            values.put("vid", String.valueOf(vehicleId));
            // The fuel row is inserted before the metrics step, so it stays even if that step
            // writes nothing.
            dbHelper.insertFuel(values);
			Date monthDate;
			try {
				// The same string was already parsed above with the same format, so this parse
				// succeeds in practice.
				monthDate = dateFormat.parse(strDate);
				// Same month key as updateMetricsForMonth: day set to 1, time of day kept.
				monthDate.setDate(1);
				long mmonth = monthDate.getTime();
				float fuelCost = 0;
				float fuelQty = 0;
				int _id = 0;
				Cursor fuelMetricsCursor = dbHelper.getFuelMetricsForMonth(vehicleId, mmonth);
				if (fuelMetricsCursor != null)
				{
					fuelMetricsCursor.moveToLast();
					// An existing month row gets the new quantity and cost added; otherwise a new
					// row is created with the month key stored as text.
					if (fuelMetricsCursor.getCount() != 0)
						{
							fuelCost = fuelMetricsCursor.getFloat(fuelMetricsCursor.getColumnIndex("fuelcost"));
							fuelQty = fuelMetricsCursor.getFloat(fuelMetricsCursor.getColumnIndex("fuelconsumption"));
							fuelCost += Float.parseFloat(strAmount);
							fuelQty += Float.parseFloat(strQuantity);
							_id = fuelMetricsCursor.getInt(fuelMetricsCursor.getColumnIndex("_id"));
							values.clear();
							values.put("fuelconsumption", String.format(Locale.US, "%.2f", fuelQty));
							values.put("fuelcost", String.format(Locale.US, "%.2f", fuelCost));
							dbHelper.updateFuelMetrics(_id, values);
					} else {
							values.clear();
							values.put("metricsmonth", Long.toString(mmonth));
							values.put("fuelconsumption", strQuantity);
							values.put("fuelcost", strAmount);
							values.put("vid", String.valueOf(vehicleId));
							dbHelper.insertFuelMetrics(values);
						}

					fuelMetricsCursor.close();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

            // The list is reloaded and the pager jumps to the list tab so the new entry is
            // visible.
            cursor = dbHelper.getFuelForVehicleOrdered(vehicleId, "fdate");
            cursorAdapter.changeCursor(cursor);
            viewPager.setCurrentItem(1);
            Toast.makeText(getActivity(), "Successfully added to Fuel record", Toast.LENGTH_SHORT)
                    .show();
        }

		/**
		 * Uses the first row, the latest fill: (new odometer minus its odometer) divided by its
		 * quantity. Example: 12400 after a 32-unit fill at 12000 gives 400/32 = 12.5. Returns 0
		 * when there are no rows or that quantity is not positive.
		 */
		private float fillUpMileageFrom(int odo, Cursor fuelCursor)
		{
			float fuelFilled = 0;
			int lastOdo = 0;

			if ((fuelCursor != null) && (fuelCursor.getCount() > 0))
			{
				fuelCursor.moveToFirst();
				fuelFilled = fuelCursor.getFloat(fuelCursor.getColumnIndex("fquantity"));
				lastOdo = fuelCursor.getInt(fuelCursor.getColumnIndex("fodometer"));
			}

			if (fuelFilled > 0)
			{
				return (float)(odo - lastOdo)/fuelFilled;
			}
			return 0;
		}

		/**
		 * Uses the last row's odometer, the earliest fill, and the first column of
		 * getTotalFuelQuantity's first row: (new odometer minus that odometer) divided by the
		 * total. Example: first reading 10000, total 200, new 12400 gives 2400/200 = 12.0. Returns
		 * 0 when there are no rows or the total is not positive.
		 */
		private float averageMileageFrom(int odo, Cursor fuelCursor)
		{
			float totalFuelFilled = 0;
			int lastOdo = 0;


			if ((fuelCursor != null))
			{
				fuelCursor.moveToLast();
				if (fuelCursor.getCount() != 0) {
					lastOdo = fuelCursor.getInt(fuelCursor.getColumnIndex("fodometer"));
					Cursor qtyCursor = dbHelper.getTotalFuelQuantity(vehicleId);
					if (qtyCursor != null) {
						if (qtyCursor.moveToFirst())
							totalFuelFilled = qtyCursor.getFloat(0);
						qtyCursor.close();
					}
				}

			}
			if (totalFuelFilled > 0)
				return (float) (odo - lastOdo)/totalFuelFilled;
			return 0;
		}

    }

	/**
	 * A pager adapter that returns the fragment for each of the two tabs.
	 */

	public class FuelPagerAdapter extends FragmentPagerAdapter {

		/**
		 * An inner, non-static class so getPageTitle can call the activity's getString.
		 */
		public FuelPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			switch (position) {
				// Position 0 is the add form and 1 the fuel list; a new fragment is created
				// whenever the pager asks.
				case 0:
					return new FuelAddFragment();
				case 1:
					return new FuelListFragment();
				default:
					// Any position past 1 also gets a list fragment. getCount() reports only two pages.
					return new FuelListFragment();
			}
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased with the default locale; any position other than 0 or 1 gets
			// no title.
			Locale l = Locale.getDefault();
			switch (position) {
				case 0:
					return getString(R.string.fuel_section1).toUpperCase(l);
				case 1:
					return getString(R.string.fuel_section2).toUpperCase(l);
			}
			return null;
		}
	}

	@Override
	protected void onPause() {
		// Ad pause, resume and destroy follow the activity's lifecycle, guarded because the ad
		// view may be null.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		// The adapter is static and outlives this activity, so its cursor is released here by
		// swapping in null, which closes the old cursor.
		cursorAdapter.changeCursor(null);
		super.onDestroy();
	}
}
