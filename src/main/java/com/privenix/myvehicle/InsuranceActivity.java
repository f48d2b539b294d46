/*
 * Shows insurance records for one vehicle on a two-page swipeable screen: page 0 is an entry form
 * and page 1 is a list of saved policies. onCreate reads the vehicle id and ad flag from the
 * launching intent, builds the pager, and picks a date format from system settings. The nested
 * fragments reach the database, preferences, date format, vehicle id, list adapter and pager
 * through static fields of the activity, so onCreate must run before either fragment builds its
 * views. The date picker reports back through onDateChosen, which uses the static clickedViewId
 * set by the form's onClick to choose the field to fill. Saves and deletes re-query the vehicle's
 * rows and swap the new cursor into the shared list adapter.
 */
package com.privenix.myvehicle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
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
import com.privenix.myvehicle.adapter.InsuranceCursorAdapter;
import com.privenix.myvehicle.common.BaseActivity;
import com.privenix.myvehicle.common.ThemeUtils;
import com.privenix.myvehicle.database.VehicleDatabase.VehicleDbHelper;
import com.privenix.myvehicle.dialogs.ConfirmDialog;
import com.privenix.myvehicle.dialogs.DatePickerFragment;
import com.privenix.utils.ui.PagerSlidingTabStrip;
import com.privenix.utils.ui.SViewPager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class InsuranceActivity extends BaseActivity implements ConfirmDialog.DateSelectionListener,
		DatePickerFragment.DateSelectionListener {

	/**
	 * Static so the nested static fragments, which hold no reference to the activity instance, can
	 * use it; assigned in onCreate.
	 */
	static VehicleDbHelper database;
	private static SViewPager viewPager;
	/**
	 * Created by InsuranceListFragment.setupList and then reused by saveInsurance, deleteSelected,
	 * refreshList and onDestroy to swap cursors; it stays null until the list page has been set
	 * up.
	 */
	private static InsuranceCursorAdapter insuranceAdapter;
	/**
	 * Picker last shown by InsuranceAddFragment.onClick; onDateChosen removes it after filling a
	 * field.
	 */
	static DatePickerFragment datePicker;
	/**
	 * Id of the calendar button last pressed, either calendar_but or calendar_but2; onDateChosen
	 * uses it to pick the target field.
	 */
	static int clickedViewId;
	static SharedPreferences prefs;
	/**
	 * Used both to show dates in the form and to parse them back in saveInsurance, so text shown
	 * in one format must parse with the same one.
	 */
	static DateFormat dateFormat;
	private static int vehicleId;
	InsurancePagerAdapter pagerAdapter;
	/**
	 * Row that refreshList deletes before it re-queries the list.
	 */
	private static long rowId;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the inflated views use
		// it.
		int currentTheme = ThemeUtils
				.getThemeId(PreferenceManager
						.getDefaultSharedPreferences(getBaseContext()));
		setTheme(currentTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance);
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		setupDrawer();
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras with the vehicle id; every query made by the
		// fragments filters on this value.
		vehicleId = extras.getInt(AppKeys.dbIdKey);
		adsFlag = extras.getBoolean(AppKeys.EXTRA_ADS_FLAG);
		database = VehicleDbHelper.getInstance(getBaseContext());
		pagerAdapter = new InsurancePagerAdapter(getSupportFragmentManager());

		viewPager = (SViewPager) findViewById(R.id.container);
		viewPager.setAdapter(pagerAdapter);
		// Page 0 is the entry form, so the screen opens on it.
		viewPager.setCurrentItem(0);

		PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabStrip.setViewPager(viewPager);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final ContentResolver cv = getContentResolver();
		String dateString = android.provider.Settings.System.getString(cv,
				android.provider.Settings.System.DATE_FORMAT);
		// When the system date format setting is empty, the locale's default date format is used;
		// otherwise the setting's pattern is used as given.
		if (TextUtils.isEmpty(dateString)) {
			InsuranceActivity.dateFormat = android.text.format.DateFormat
					.getDateFormat(this);
		} else {
			InsuranceActivity.dateFormat = new SimpleDateFormat(dateString);
		}
		adView=(AdView) findViewById(R.id.adView);
		// The returned view replaces the field, and onPause, onResume and onDestroy act on it only
		// when it is not null.
		adView=ThemeUtils.setupAdView(adView,adsFlag);
	}



	/**
	 * Fills the renewal date or the next insurance date, depending on which calendar button opened
	 * the picker, then removes the picker fragment; any other clickedViewId leaves both fields and
	 * the picker unchanged.
	 */
	@Override
	public void onDateChosen(String dateStr) {
		if (clickedViewId == R.id.calendar_but) {
			EditText rd = (EditText) findViewById(R.id.renewal_date);
			rd.setText(dateStr);
			getSupportFragmentManager().beginTransaction().remove(datePicker).commit();
		} else if (clickedViewId == R.id.calendar_but2) {
			EditText nid = (EditText) findViewById(R.id.nxt_ins_date);
			nid.setText(dateStr);
			getSupportFragmentManager().beginTransaction().remove(datePicker).commit();
		}

	}

	/**
	 * Deletes the row held in rowId and, only when the delete succeeds, swaps a fresh cursor of
	 * this vehicle's rows into the list adapter; a failed delete leaves the list as it was.
	 */
	@Override
	public void refreshList() {
		if (database.deleteInsurance(rowId)) {
			final Cursor insuranceCursor = database
					.getInsuranceByVehicle(vehicleId);
			insuranceAdapter.changeCursor(insuranceCursor);
		}
	}

	// Fragment class
	public static class InsuranceListFragment extends Fragment {
		/**
		 * Adapter ids of the rows checked during multi-select; created in onCreateView, filled by
		 * onItemCheckedStateChanged and cleared after deletion or when the action mode ends.
		 */
		ArrayList<Long> selectedIds = null;
		ListView listView;
		View rootView;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Runs here rather than in onCreateView because setupList calls getView(), which is
			// only set after onCreateView has returned.
			setupList();
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
									  ViewGroup container, Bundle savedInstanceState) {
			// With no parent container the fragment shows no view, and selectedIds is not created.
			if (container == null) {

				return null;
			}
			rootView = inflater.inflate(R.layout.frag_ins_hist,
					container, false);
			selectedIds = new ArrayList<Long>();
			return rootView;
		}

		/**
		 * Builds the history list: a header whose premium label carries the currency unit from
		 * preferences, then a cursor adapter mapping the idate and iprem columns of this vehicle's
		 * rows into each item. With pref_cunit set to "USD" the header reads "Premium Amount
		 * (USD)"; when the preference is unset it reads "Premium Amount ()".
		 */
		private void setupList() {
			String currencyUnit = prefs.getString("pref_cunit", "");
			listView = (ListView) getView().findViewById(
					R.id.listofURLs);

			LayoutInflater inflater = getActivity().getLayoutInflater();
			View header = inflater.inflate(R.layout.ins_header, null);
			header.setBackgroundColor(getResources().getColor(
					ThemeUtils.headerColor));

			TextView iprem = (TextView) header.findViewById(R.id.iprem);
			iprem.setText("Premium Amount (" + currencyUnit + ")");

			// The header is added before setAdapter, which older Android versions require; it
			// takes list position 0.
			listView.addHeaderView(header);
			final Cursor insuranceCursor = database
					.getInsuranceByVehicle(vehicleId);
			String[] from = {
					"idate",
					"iprem" };
			int[] to = {
					R.id.idate,
					R.id.iprem };
			insuranceAdapter = new InsuranceCursorAdapter(getActivity(),
					R.layout.ins_list_item, insuranceCursor, from, to,
					CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

			listView.setAdapter(insuranceAdapter);

			// Modal multi-choice starts an action mode on long press and sends check changes to
			// MultiChoiceListener; a plain tap only shows a hint toast.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			listView.setMultiChoiceModeListener(new MultiChoiceListener());
			listView.setTextFilterEnabled(true);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Toast.makeText(getActivity(), R.string.toast_long_press,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		public class MultiChoiceListener implements
				AbsListView.MultiChoiceModeListener {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				mode.setTitle("Select Items");
				mode.setSubtitle("One item selected");
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.context_menu, menu);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Clearing here drops the selection however the mode ends, whether by back or
				// after a delete.
				selectedIds.clear();
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode,
											   MenuItem item) {
				switch (item.getItemId()) {
					case R.id.action_remove:
						// The delete runs before finish(), because finishing the mode calls
						// onDestroyActionMode, which empties selectedIds.
						deleteSelected();
						mode.finish();
						return true;
					default:
						return false;
				}
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode,
												  int position, long id, boolean checked) {
				if (checked) {
					selectedIds.add(id);
				} else {
					// Unchecking removes the matching boxed id value from the list.
					selectedIds.remove(Long.valueOf(id));
				}
				// The subtitle follows the list's own checked count: 3 checked gives "3 items
				// selected", 0 gives "0 items selected", and 1 gives "One item selected".
				int nr = listView.getCheckedItemCount();
				if (nr != 1) {
					mode.setSubtitle(nr + " items selected");
				} else
					mode.setSubtitle("One item selected");
			}
		}

		/**
		 * Deletes each checked id in turn, ignoring the result of each delete, then re-queries the
		 * vehicle's rows and swaps the cursor so the list shows what remains.
		 */
		private void deleteSelected() {
			for (Long id : selectedIds) {
				database.deleteInsurance(id);
			}
			final Cursor insuranceCursor = database
					.getInsuranceByVehicle(vehicleId);
			insuranceAdapter.changeCursor(insuranceCursor);
			selectedIds.clear();
		}
	}

	// Fragment class
	public static class InsuranceAddFragment extends Fragment implements
			View.OnClickListener {

		@Override
		public View onCreateView(LayoutInflater inflater,
									  ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.frag_ins_add,
					container, false);
			// Both calendar buttons send their clicks to this fragment's onClick.
			ImageButton cb1 = (ImageButton) rootView.findViewById(R.id.calendar_but);

			cb1.setOnClickListener(this);
			ImageButton cb2 = (ImageButton) rootView.findViewById(R.id.calendar_but2);

			cb2.setOnClickListener(this);
			populateFields(rootView);
			return rootView;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Needed so this fragment's save item is added to the activity's options menu.
			setHasOptionsMenu(true);
		}
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.insurance, menu);
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {


				case R.id.action_save:
					saveInsurance();
					return true;
				default:
					break;
			}
			return super.onOptionsItemSelected(item);
		}

		/**
		 * Sets the amount label with the currency unit, sets the renewal date to today in
		 * dateFormat, and copies the policy number and claim contact from the vehicle's first
		 * insurance row; the cursor is closed once read.
		 */
		public void populateFields(View view) {

			EditText renewalDate;
			EditText policyNo;
			String policy_no = "";
			String claimNo = "";
			String currency = prefs.getString("pref_cunit", "");
			String mDate;
			TextView lbl_amt = (TextView) view.findViewById(R.id.lbl_amt);
			lbl_amt.setText("Amount (" + currency + "):");
			Cursor insuranceCursor = database
					.getInsuranceByVehicle(vehicleId);
			if (insuranceCursor != null) {
				// On an empty cursor, moveToFirst fails and the count is 0, so both fields stay
				// empty. Otherwise they are prefilled from the first row, the newest policy.
				insuranceCursor.moveToFirst();
				if (insuranceCursor.getCount() != 0) {
					policy_no = insuranceCursor.getString(insuranceCursor
							.getColumnIndex("policyno"));
					claimNo = insuranceCursor.getString(insuranceCursor
							.getColumnIndex("claim"));
				}
				insuranceCursor.close();
			}

			renewalDate = (EditText) view
					.findViewById(R.id.renewal_date);
			Calendar mcurrentDate = Calendar.getInstance();
			mDate = dateFormat.format(mcurrentDate.getTime());
			renewalDate.setText(mDate);
			policyNo = (EditText) view.findViewById(R.id.policy_no);
			policyNo.setText(policy_no);
			EditText claim_text = (EditText) view
					.findViewById(R.id.claim_contact);
			claim_text.setText(claimNo);
		}

		@Override
		public void onClick(View v) {
			// The clicked id is stored before the picker is shown because the activity's
			// onDateChosen reads it to decide which field receives the chosen date.
			InsuranceActivity.clickedViewId = v.getId();
			if (v.getId() == R.id.calendar_but) {
				datePicker = new DatePickerFragment();
				datePicker.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "datePicker");
			} else if (v.getId() == R.id.calendar_but2) {
				datePicker = new DatePickerFragment();
				datePicker.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "datePicker");
			}
		}

		/**
		 * Reads the form through the activity's views and inserts a row with idate, policyno,
		 * iprem, indate, claim and vid, then refreshes the list and switches to it. Dates are
		 * parsed with dateFormat and stored as epoch milliseconds; a date that fails to parse is
		 * left out of the values instead of stopping the save. The premium is stored as the typed
		 * text and the vehicle id as a string.
		 */
		public void saveInsurance() {

			ContentValues vlList = new ContentValues();
			Date cdate = null;
			EditText rd = (EditText) getActivity().findViewById(R.id.renewal_date);
			String rdDateStr = rd.getText().toString();
			try {
				cdate = dateFormat.parse(rdDateStr);
				vlList.put("idate", cdate.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			EditText policyNoText = (EditText) getActivity().findViewById(
					R.id.policy_no);
			String policyNo = policyNoText.getText().toString();
			vlList.put("policyno", policyNo);

			EditText premiumText = (EditText) getActivity().findViewById(
					R.id.premium);
			String preVal = premiumText.getText().toString();
			vlList.put("iprem", preVal);

			EditText nid = (EditText) getActivity().findViewById(R.id.nxt_ins_date);
			String nidDateStr = nid.getText().toString();
			try {
				cdate = dateFormat.parse(nidDateStr);
				vlList.put("indate", cdate.getTime());

			} catch (ParseException e) {
				e.printStackTrace();
			}

			EditText claimEdit = (EditText) getActivity().findViewById(
					R.id.claim_contact);
			String contact = claimEdit.getText().toString();
			vlList.put("claim", contact);
			vlList.put("vid", String.valueOf(vehicleId));
			database.insertInsurance(vlList);
			final Cursor insuranceCursor = database
					.getInsuranceByVehicle(vehicleId);
			// Refreshes the shared list adapter so the new row is shown when the pager moves to
			// the list.
			insuranceAdapter.changeCursor(insuranceCursor);
			// Page 1 is the history list.
			viewPager.setCurrentItem(1);
			Toast.makeText(getActivity(),
					"Successfully added to Insurance record",
					Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Serves a fixed two pages: getItem creates the form for position 0 and the list for any other
	 * position. Titles come from string resources upper-cased in the default locale; positions
	 * other than 0 and 1 get a null title.
	 */
	public class InsurancePagerAdapter extends FragmentPagerAdapter {
		public InsurancePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return new InsuranceAddFragment();
			} else {
				return new InsuranceListFragment();
			}
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
				case 0:
					return getString(R.string.ins_section1)
							.toUpperCase(l);
				case 1:
					return getString(R.string.ins_section2)
							.toUpperCase(l);
			}
			return null;
		}
	}
	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}

		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Marks this screen's entry as checked in the navigation drawer each time the screen comes
		// back to the front.
		drawerList.setItemChecked(getItemPosition(navigation.getItems(),getClass()), true);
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
		// Passing null to changeCursor drops the adapter's current cursor before the screen goes
		// away.
		insuranceAdapter.changeCursor(null);

		super.onDestroy();
	}
}
