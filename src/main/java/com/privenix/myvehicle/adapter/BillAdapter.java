/*
 * Adapts a list of attachments to bill_item rows, each showing the attachment's file name, and
 * reuses rows through a view holder stored in the row's tag.
 */
package com.privenix.myvehicle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privenix.myvehicle.R;
import com.privenix.myvehicle.model.Attachment;

import java.util.List;

public class BillAdapter extends ArrayAdapter {
	private Context context;
	private List<Attachment> bills;

	public BillAdapter(Context context, int layoutResourceId, List values) {
		super(context, layoutResourceId, values);

		this.context = context;
		this.bills = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BillViewHolder holder = null;

		// Only a new row is inflated and given a holder; a recycled row brings its holder back
		// from its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.bill_item, null);
			holder = new BillViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.bill_name);

			convertView.setTag(holder);
		} else {
			holder = (BillViewHolder) convertView.getTag();
		}

		Attachment bill = bills.get(position);
		holder.nameView.setText(bill.fileName);

		return convertView;
	}

	@Override
	public int getCount() {
		return bills.size();
	}

	public Attachment getBill(int position) {
		return bills.get(position);
	}

	/**
	 * Every row reports id 0, so callers must find a bill by its position, through getBill or
	 * getItem.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return getBill(position);
	}

	private class BillViewHolder {
		TextView nameView;
	}
}
