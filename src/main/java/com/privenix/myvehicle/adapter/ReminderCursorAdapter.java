/*
 * Binds reminder rows. It strikes through the text of any reminder whose done column is 1, and
 * shows the act_date column as a date that turns dark red once it has passed.
 */
package com.privenix.myvehicle.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Paint;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privenix.myvehicle.R;
import com.privenix.myvehicle.common.ThemeUtils;
import com.privenix.myvehicle.model.DateFormats;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReminderCursorAdapter extends SimpleCursorAdapter implements SimpleCursorAdapter.ViewBinder {
	private Cursor c;
	private Context mCtx;

	public static DateFormat dateFormat = null;

	public ReminderCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);

		this.c = c;
		this.mCtx = context;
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
		LinearLayout top = (LinearLayout) view.findViewById(R.id.lay_rem_list_item);
		top.setBackgroundColor(ContextCompat.getColor(context, ThemeUtils.itemBackgroundColor));

		super.bindView(view, context, cursor);
	}

	/**
	 * Runs for every bound view, so every text in a done row is struck through and each bound view
	 * must be a TextView. The flag is also cleared when a reminder is not done, because a recycled
	 * row may have shown a done one.
	 */
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		// Set corresponding values to respective views
		TextView textView = (TextView) view;

		// Get data from cursor
		int done = cursor.getInt(cursor.getColumnIndex("done"));

		// strike task name if it is already marked as done
		if (done == 1)
			textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		else
			textView.setPaintFlags(textView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

		switch (view.getId()) {
		case R.id.act_date:
			Long date = cursor.getLong(columnIndex);
			Date cDate = Calendar.getInstance().getTime();
			// The row's own colours are kept, since a reused row may still be red.
			if (textView.getTag() == null)
				textView.setTag(textView.getTextColors());
			// Due time minus now: a reminder due one hour ago gives about -3,600,000 ms, which is
			// negative and turns red; one due later gets back the colours saved in the tag.
			long diff = date - cDate.getTime();
			textView.setText(DateFormats.dateFormat.format(date));
			if (diff < 0) {
				textView.setTextColor(ContextCompat.getColor(mCtx, R.color.dark_red));
			} else {
				textView.setTextColor((ColorStateList) textView.getTag());
			}
			return true;
		}
		// Other columns fall back to the base adapter's text binding and keep the strike flag set
		// above.
		return false;
	}
}
