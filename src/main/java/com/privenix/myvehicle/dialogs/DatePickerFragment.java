/*
 * Shows a date picker preset to today and, once the user sets a date, formats it and passes the
 * string to the host activity through DateSelectionListener. onAttach must bind the listener
 * before onDateSet runs. The format follows the system date-format setting when one is stored, and
 * otherwise the locale default.
 */
package com.privenix.myvehicle.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {
	public interface DateSelectionListener {
		void onDateChosen(String dateString);
	}

	/**
	 * Set only in onAttach, from the host activity.
	 */
	private DateSelectionListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Use the current date as the default date in the picker
		final Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);

		// Create a new instance of DatePickerDialog and return it

		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

		DateFormat format = null;

		// A stored pattern is used as given; an empty or missing setting falls back to the
		// locale's short date format.
		String dateFormat = Settings.System.getString(getActivity()
				.getContentResolver(), Settings.System.DATE_FORMAT);
		if (TextUtils.isEmpty(dateFormat)) {
			format = android.text.format.DateFormat.getDateFormat(getActivity());
		} else {
			format = new SimpleDateFormat(dateFormat);
		}

		// Starts from the current instant, so the time-of-day fields keep the present time and
		// only year, month and day are replaced.
		Calendar chosenDate = Calendar.getInstance();

		chosenDate.set(Calendar.YEAR, year);
		chosenDate.set(Calendar.MONTH, monthOfYear);
		chosenDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		String chosenDateString = format.format(chosenDate.getTime());
		listener.onDateChosen(chosenDateString);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here at attach time rather than
			// later in onDateSet.
			listener = (DateSelectionListener) activity;

		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement OnCompleteListener");
		}
	}
}
