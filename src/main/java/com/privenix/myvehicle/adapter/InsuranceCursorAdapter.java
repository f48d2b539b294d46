/*
 * Binds insurance cursor rows to views, tinting each row with the theme's item background and
 * formatting the idate column with the system date format.
 */
package com.privenix.myvehicle.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privenix.myvehicle.R;
import com.privenix.myvehicle.common.ThemeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class InsuranceCursorAdapter extends SimpleCursorAdapter implements SimpleCursorAdapter.ViewBinder {
	private Cursor c;
	private Context mCtx;

	DateFormat dateFormat = null;

	public InsuranceCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);

		this.c = c;
		this.mCtx = context;
		// An empty or missing system date_format setting falls back to the locale's default date
		// format.
		String formatPattern = Settings.System.getString(mCtx.getContentResolver(), "date_format");
		if (TextUtils.isEmpty(formatPattern)) {
			dateFormat = android.text.format.DateFormat.getDateFormat(context);
		} else {
			dateFormat = new SimpleDateFormat(formatPattern);
		}

		setViewBinder(this);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The background is set on every bind, before the base class binds, so recycled rows also
		// pick up the current theme colour.
		LinearLayout top = (LinearLayout) view.findViewById(R.id.lay_ins_item);
		top.setBackgroundColor(ContextCompat.getColor(context, ThemeUtils.itemBackgroundColor));

		super.bindView(view, context, cursor);
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		// Only idate is formatted here; returning false hands every other column to the base
		// adapter's default text binding.
		switch (view.getId()) {
		case R.id.idate:
			TextView tv = (TextView) view;
			Long date = cursor.getLong(columnIndex);
			tv.setText(dateFormat.format(date));
			return true;
		}
		return false;
	}
}
