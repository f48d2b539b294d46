/*
 * Collects a work item and the months and distance after which it is due, optionally prefilled
 * from a stored spare part, and hands a Record to the host's PartSaveListener. With showEdit set,
 * a spinner backed by a cursor of all spares picks the item, an edit icon opens the spares
 * manager, and a checkbox toggles the extra fields. Without showEdit the spinner is hidden and the
 * fields are always shown. A rowId above -1 preloads that spare's row. The spinner's adapter owns
 * its cursor, which is replaced after the spares manager returns and released when the view is
 * destroyed.
 */
package com.privenix.myvehicle.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.privenix.myvehicle.ManageSparesActivity;
import com.privenix.myvehicle.R;
import com.privenix.myvehicle.database.VehicleDatabase.VehicleDbHelper;
import com.privenix.myvehicle.model.Record;

public class ReminderDialog extends DialogFragment implements
		OnItemSelectedListener, OnCheckedChangeListener {
	String title;
	Boolean showEdit;
	Long rowId;
	SimpleCursorAdapter partsAdapter;

	String[] compNames = null;
	/**
	 * Lets onItemSelected ignore the spinner's first event when a stored row was loaded, so the
	 * loaded values stay in place.
	 */
	boolean firstSelection = true;
	private PartSaveListener listener;
	View dialogView;
	private SharedPreferences prefs;

	public interface PartSaveListener {
		void onPartSaved(Record r);
	}

	public static ReminderDialog newInstance(String title,
			boolean showEdit, long rowId) {
		ReminderDialog f = new ReminderDialog();
		/* Arguments for the dialog */
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putBoolean("showEdit", showEdit);
		args.putLong("rowId", rowId);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getArguments().getString("title");
		showEdit = getArguments().getBoolean("showEdit");
		rowId = getArguments().getLong("rowId");
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		dialogView = inflater.inflate(R.layout.frag_reminder_add, null);

		// With "km" stored the label reads "Change After (in km):"; an empty or missing unit gives
		// "Change After (in ):".
		String dunit = prefs.getString("pref_dunit", "");

		TextView change_odo = (TextView) dialogView
				.findViewById(R.id.lbl_next_change_odo);
		change_odo.setText("Change After (in " + dunit + "):");

		compNames = getResources().getStringArray(R.array.comp_array);
		// dialogView must already be assigned, because setExtraFieldsVisible reads the field
		// rather than this parameter.
		setupPartsSpinner(dialogView);

		ImageView editParts = (ImageView) dialogView
				.findViewById(R.id.iv_editparts);
		if (!showEdit)
			editParts.setVisibility(View.GONE);
		else
			editParts.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A fragment with the PartsPicker tag must exist; the manager is started from
					// it with request code 100, so its result goes to that fragment's
					// onActivityResult.
					Fragment f = getActivity().getFragmentManager()
							.findFragmentByTag("PartsPicker");

					f.startActivityForResult(new Intent(getActivity()
							.getBaseContext(), ManageSparesActivity.class), 100);

				}
			});

		CheckBox setNext = (CheckBox) dialogView.findViewById(R.id.nxt_svc_lbl);
		if (showEdit == false)
			setNext.setVisibility(View.GONE);
		else
			setNext.setOnCheckedChangeListener(this);

		// Runs after the spinner is set up; the spinner's first selection event, which would
		// overwrite these values, is skipped through firstSelection.
		if (rowId > -1)
			loadRow(dialogView);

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
						// rowId is copied as is, including -1 when no row was loaded.
						r.rowId = rowId;

						EditText field = ((EditText) dialogView
								.findViewById(R.id.act_mnth));

						if (false == field.getText().toString().isEmpty()) {
							// The month field is parsed as a whole number into timestamp, so "6"
							// gives 6; non-numeric text throws NumberFormatException out of the
							// click handler.
							r.timestamp = Integer.parseInt(field.getText()
									.toString());
						}

						field = ((EditText) dialogView.findViewById(R.id.act_odo));

						if (false == field.getText().toString().isEmpty()) {
							r.count = Integer.parseInt(field.getText()
									.toString());
						}

						field = ((EditText) dialogView.findViewById(R.id.act_item));

						if (false == field.getText().toString().isEmpty()) {
							r.title = field.getText().toString();
						} else {
							// A missing work item shows a toast and returns without calling the
							// listener.
							Toast.makeText((Activity) listener,
									"Specify Work Item", Toast.LENGTH_SHORT)
									.show();
							return;
						}

						listener.onPartSaved(r);

					}
				})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							// Cancel only lets the dialog close; the listener is not called.
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		return builder.create();
	}

	private void loadRow(View dialogView) {
		String where = "_id =? ";
		String[] args = { Long.toString(rowId) };

		VehicleDbHelper db;
		db = VehicleDbHelper
				.getInstance(ReminderDialog.this.getActivity());

		// rowId is bound as text to the _id placeholder, so rowId 7 queries with the argument "7".
		Cursor c = db.querySpares(where, args);
		if (null != c) {
			c.moveToFirst();
			// An id with no matching row leaves the form empty, and the cursor is closed either
			// way.
			if (c.getCount() > 0) {
				((EditText) dialogView.findViewById(R.id.act_item))
						.setText(c.getString(c
								.getColumnIndex("pname")));
				fillFromCursor(c);
			}
			c.close();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (PartSaveListener) activity;

		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement OnCompleteListener");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			VehicleDbHelper db;
			db = VehicleDbHelper
					.getInstance(ReminderDialog.this.getActivity());

			Cursor c = db.getAllSpares();
			// changeCursor closes the adapter's previous cursor while showing the requeried list
			// of spares.
			partsAdapter.changeCursor(c);
			partsAdapter.notifyDataSetChanged();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The spinner's cursor goes with the dialog; onCreateDialog opens a new one.
		if (partsAdapter != null)
			partsAdapter.changeCursor(null);
	}

	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
		// A checked box shows the month and distance fields; unchecking hides them.
		setExtraFieldsVisible(isChecked);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// When a stored row is loaded, the first selection must not overwrite it
		if (firstSelection && rowId > -1) {
			firstSelection = false;
			return;
		}

		EditText field = ((EditText) dialogView.findViewById(R.id.act_item));
		// A SimpleCursorAdapter item is its cursor moved to the selected row, so the columns read
		// below belong to that spare.
		Cursor c = (Cursor) parent.getSelectedItem();
		String pname = c.getString(c.getColumnIndex("pname"));

		if (pname.equals("Others")) {
			field.requestFocus();
			field.setText("");
		} else {
			field.setText(pname);
			field.setSelection(pname.length());
		}

		// The selected row's change distance and months are copied into the form even when the
		// item is "Others".
		fillFromCursor(c);
		return;
	}

	private void fillFromCursor(Cursor c) {
		((EditText) dialogView.findViewById(R.id.act_odo))
				.setText(c.getString(c
						.getColumnIndex("changeodom")));

		((EditText) dialogView.findViewById(R.id.act_mnth))
				.setText(c.getString(c
						.getColumnIndex("changemonths")));
	}

	public void setupPartsSpinner(View dialogView) {
		Spinner compSelect = (Spinner) dialogView.findViewById(R.id.comp_select);
		if (!showEdit) {
			TextView workItem = (TextView) dialogView
					.findViewById(R.id.lbl_workitem);

			workItem.setText(R.string.field_part_name);
			compSelect.setVisibility(View.GONE);
			// Without the spinner and checkbox these fields have no other way to appear, so they
			// are shown from the start.
			setExtraFieldsVisible(true);
		} else {
			// The adapter owns this cursor, so it is closed with the dialog, not here.
			Cursor c = VehicleDbHelper.getInstance(getActivity())
					.getAllSpares();

			// Only pname is displayed, but CursorAdapter also needs an _id column in the cursor
			// that getAllSpares returns.
			String[] from = { "pname" };
			int[] to = { android.R.id.text1 };

			partsAdapter = new SimpleCursorAdapter(getActivity(),
					android.R.layout.simple_spinner_dropdown_item, c, from, to);

			compSelect.setAdapter(partsAdapter);
			compSelect.setOnItemSelectedListener(this);
		}
	}

	private void setExtraFieldsVisible(boolean chk) {
		if (!chk) {
			((TextView) dialogView.findViewById(R.id.lbl_next_change_mnth))
					.setVisibility(View.GONE);
			((TextView) dialogView.findViewById(R.id.lbl_next_change_odo))
					.setVisibility(View.GONE);
			((EditText) dialogView.findViewById(R.id.act_mnth))
					.setVisibility(View.GONE);
			((EditText) dialogView.findViewById(R.id.act_odo))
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

		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
