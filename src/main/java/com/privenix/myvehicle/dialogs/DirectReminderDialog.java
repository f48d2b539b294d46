/*
 * Lets the user add or edit a reminder made of a work item, an action date and an odometer
 * reading, then passes a Record back to the host activity. newInstance stores a title and a
 * database id; -1 means a new reminder, and any other id makes each onResume load that reminder
 * into the form. The work item comes from a fixed spinner list or is typed, and the date field can
 * be filled through a separate DatePickerFragment. The static format in DateFormats both shows and
 * parses dates. onAttach must run first so that the listener and the database helper exist.
 */
package com.privenix.myvehicle.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.privenix.myvehicle.R;
import com.privenix.myvehicle.database.VehicleDatabase.VehicleDbHelper;
import com.privenix.myvehicle.model.DateFormats;
import com.privenix.myvehicle.model.Record;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DirectReminderDialog extends DialogFragment implements
		OnClickListener, OnItemSelectedListener {
	String title;
	String[] compNames = null;
	/**
	 * Lets onItemSelected skip the spinner's first selection event when an existing reminder is
	 * being edited.
	 */
	boolean firstSelection = true;
	ArrayAdapter<CharSequence> compAdapter;
	private ReminderSaveListener listener;
	VehicleDbHelper database = null;
	View dialogView;
	/**
	 * -1 for a new reminder; otherwise the row id read by fillFromRecord and passed to
	 * onReminderUpdate.
	 */
	Long dbId;

	public interface ReminderSaveListener {
		void onPartSaved(Record r);

		void onReminderUpdate(Record r, Long dbId);
	}

	public static DirectReminderDialog newInstance(String title,
			Long dbId) {
		DirectReminderDialog f = new DirectReminderDialog();

		/* Arguments for the dialog */
		Bundle args = new Bundle();
		args.putString("title", title);
		// dbId is unboxed here, so it must not be null.
		args.putLong("db_id", dbId);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		title = getArguments().getString("title");
		dbId = getArguments().getLong("db_id");

		// DateFormats.dateFormat is static and set only while it is null, so later dialogs reuse
		// the format the first one chose; fillFromRecord formats with it and the Add button parses
		// with it.
		if (DateFormats.dateFormat == null) {
			String dateFormat = Settings.System.getString(getActivity()
					.getContentResolver(), Settings.System.DATE_FORMAT);
			if (TextUtils.isEmpty(dateFormat)) {
				DateFormats.dateFormat = android.text.format.DateFormat
						.getDateFormat(getActivity());
			} else {
				DateFormats.dateFormat = new SimpleDateFormat(dateFormat);
			}
		}
	}

	private void fillFromRecord() {
		if (dbId == -1)
			return;
		// Assumes the id exists: the cursor is read at its first row without checking the count.
		Cursor reminder = database.getReminderById(dbId.intValue());
		reminder.moveToFirst();

		// action_date holds epoch milliseconds, which are turned into a Date and shown in the same
		// shared format that the Add button parses back.
		long actDate = reminder.getLong(reminder
				.getColumnIndex("action_date"));
		((EditText) dialogView.findViewById(R.id.act_mnth)).setText(
				DateFormats.dateFormat
						.format(new Date(actDate)));

		((EditText) dialogView.findViewById(R.id.act_odo)).setText(reminder
				.getString(reminder.getColumnIndex("action_odo")));

		((EditText) dialogView.findViewById(R.id.act_item)).setText(reminder
				.getString(reminder
						.getColumnIndex("work_item")));

		if (null != reminder) {
			reminder.close();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		dialogView = inflater.inflate(R.layout.frag_reminder_add_direct, null);
		// The spinner's fixed items come from the comp_array resource; picking an item equal to
		// "Others" clears the work item so a name can be typed.
		compNames = getResources().getStringArray(R.array.comp_array);
		setupCompSpinner(dialogView);

		((RadioButton) dialogView.findViewById(R.id.radio_yes))
				.setOnClickListener(this);
		RadioButton no_but = ((RadioButton) dialogView
				.findViewById(R.id.radio_no));
		no_but.setOnClickListener(this);
		// Checking the button from code does not fire onClick, so setFieldsHidden is not called
		// here.
		no_but.setChecked(true);

		((ImageButton) dialogView.findViewById(R.id.calendar_but))
				.setOnClickListener(this);

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(dialogView);
		builder.setMessage(title)
				// Add action buttons
				.setPositiveButton("Add", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Retrieve form values and update model in activity
						Record r = new Record();

						EditText field = ((EditText) dialogView
								.findViewById(R.id.act_mnth));

						if (false == field.getText().toString().isEmpty()) {
							try {
								// An unparsable date is refused like a missing work item; the
								// dialog still closes.
								r.timestamp = DateFormats.dateFormat.parse(
										field.getText().toString()).getTime();
							} catch (ParseException e) {
								e.printStackTrace();
								Toast.makeText((Activity) listener,
										R.string.toast_invalid_date, Toast.LENGTH_SHORT)
										.show();
								return;
							}
						}

						field = ((EditText) dialogView.findViewById(R.id.act_odo));

						if (false == field.getText().toString().isEmpty()) {
							// Non-numeric text makes parseInt throw NumberFormatException out of
							// the click handler; an empty field leaves count unset.
							r.count = Integer.parseInt(field.getText()
									.toString());
						}

						field = ((EditText) dialogView.findViewById(R.id.act_item));

						if (false == field.getText().toString().isEmpty()) {
							r.title = field.getText().toString();
						} else {
							Toast.makeText((Activity) listener,
									"Specify Work Item", Toast.LENGTH_SHORT)
									.show();
							return;
						}

						// -1 goes to onPartSaved as a new reminder; any other id goes to
						// onReminderUpdate along with that id.
						if (dbId == -1)
							listener.onPartSaved(r);
						else
							listener.onReminderUpdate(r, dbId);

					}
				})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Cancel reports a null record together with the id, also when
								// dbId is -1.
								listener.onReminderUpdate(null, dbId);
							}
						});
		return builder.create();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so for an existing reminder the stored values are written back over
		// the form fields every time the fragment resumes.
		fillFromRecord();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (ReminderSaveListener) activity;
			// fillFromRecord reads through this helper, so it must be set here before the first
			// resume.
			database = VehicleDbHelper.getInstance(activity.getBaseContext());

		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement OnCompleteListener");
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// When editing, the first selection must not overwrite the stored item
		if (firstSelection && dbId != -1) {
			firstSelection = false;
			return;
		}

		EditText field = ((EditText) dialogView.findViewById(R.id.act_item));

		// "Others" empties and focuses the field for a typed name; any other item copies its text
		// and places the cursor after the last character.
		if (parent.getSelectedItem().toString().equals("Others")) {
			field.requestFocus();
			field.setText("");
		} else {
			field.setText(parent.getSelectedItem().toString());
			field.setSelection(parent.getSelectedItem().toString().length());
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void setupCompSpinner(View dialogView) {
		compAdapter = new ArrayAdapter<CharSequence>(getActivity(),
				android.R.layout.simple_list_item_1, compNames);

		Spinner compSelect = (Spinner) dialogView.findViewById(R.id.comp_select);

		compSelect.setAdapter(compAdapter);

		compSelect.setOnItemSelectedListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.calendar_but) {
			DatePickerFragment picker = new DatePickerFragment();
			// The picker is shown on the host's support fragment manager, so the host must be an
			// AppCompatActivity; the picked date goes to the host's DateSelectionListener, not to
			// this dialog.
			picker.show(((AppCompatActivity) listener).getSupportFragmentManager(),
					"datePicker");
		} else if (v.getId() == R.id.radio_yes) {
			// The yes radio hides the date and odometer inputs and the calendar button; the no
			// radio, or any other clicked view, shows them again.
			setFieldsHidden(true);
		} else
			setFieldsHidden(false);

	}

	private void setFieldsHidden(boolean yes) {
		if (yes) {
			((TextView) dialogView.findViewById(R.id.lbl_next_change_mnth))
					.setVisibility(View.GONE);
			((TextView) dialogView.findViewById(R.id.lbl_next_change_odo))
					.setVisibility(View.GONE);
			((EditText) dialogView.findViewById(R.id.act_mnth))
					.setVisibility(View.GONE);
			((EditText) dialogView.findViewById(R.id.act_odo))
					.setVisibility(View.GONE);
			((ImageButton) dialogView.findViewById(R.id.calendar_but))
					.setVisibility(View.GONE);

		} else {
			((TextView) dialogView.findViewById(R.id.lbl_next_change_mnth))
					.setVisibility(View.VISIBLE);
			((TextView) dialogView.findViewById(R.id.lbl_next_change_odo))
					.setVisibility(View.VISIBLE);
			((EditText) dialogView.findViewById(R.id.act_mnth))
					.setVisibility(View.VISIBLE);
			((EditText) dialogView.findViewById(R.id.act_odo))
					.setVisibility(View.VISIBLE);
			((ImageButton) dialogView.findViewById(R.id.calendar_but))
					.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Writes an already formatted date into the date field; the Add button shows a toast and
	 * returns unless the text parses with the shared date format.
	 */
	public void setMonth(String chosenDateString) {
		((EditText) dialogView.findViewById(R.id.act_mnth))
				.setText(chosenDateString);
	}
}
