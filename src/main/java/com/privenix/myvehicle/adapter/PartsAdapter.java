/*
 * Adapts a list of records to parts_header rows that show each record's title, timestamp and
 * count, and reuses rows through a view holder kept in the row's tag.
 */
package com.privenix.myvehicle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privenix.myvehicle.R;
import com.privenix.myvehicle.model.Record;

import java.util.List;

public class PartsAdapter extends ArrayAdapter {
	private Context context;
	private List<Record> parts;

	public PartsAdapter(Context context, int layoutResourceId, List values) {
		super(context, layoutResourceId, values);

		this.context = context;
		this.parts = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PartViewHolder holder = null;

		// A new row is inflated and its three text views are found once; a recycled row gets them
		// back from its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.parts_header, null);
			holder = new PartViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.pname);
			holder.dateView = (TextView) convertView.findViewById(R.id.pdate);
			holder.odometerView = (TextView) convertView.findViewById(R.id.podom);

			convertView.setTag(holder);
		} else {
			holder = (PartViewHolder) convertView.getTag();
		}

		Record part = this.parts.get(position);
		holder.nameView.setText(part.title);
		// The timestamp and count are shown as plain numbers, with no date or unit formatting.
		holder.dateView.setText(Long.toString(part.timestamp));
		holder.odometerView.setText(Integer.toString(part.count));

		return convertView;
	}

	@Override
	public int getCount() {
		return parts.size();
	}

	/**
	 * Returns the record at a position; getItem delegates here, and an out-of-range position
	 * throws from the list.
	 */
	public Record getPart(int position) {
		return parts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, which the parts list's selection uses as the part's index.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return getPart(position);
	}

	private class PartViewHolder {
		TextView nameView, odometerView, dateView;
	}
}
