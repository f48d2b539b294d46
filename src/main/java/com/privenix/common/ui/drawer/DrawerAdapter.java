/*
 * Supplies the rows of a navigation list from a list of DrawerItem objects, in two kinds.
 * Positions listed in headerPositions become header rows showing title and icon with the add
 * button hidden; every other position becomes a subitem row showing subtitle and icon. The
 * constructor reads the theme preference once into themeResId, which styles each newly inflated
 * row. Rows are recycled through a ViewHolder kept in the view's tag, and getViewTypeCount with
 * getItemViewType makes sure a recycled view is only handed back for a row of the same kind.
 */
package com.privenix.common.ui.drawer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privenix.common.ui.model.DrawerItem;
import com.privenix.myvehicle.R;

import java.util.List;
import java.util.TreeSet;

public class DrawerAdapter extends BaseAdapter implements View.OnClickListener {

	private List<DrawerItem> items;
	/**
	 * Positions that render as header rows, tested with contains against the boxed list index, so
	 * entries must be Integer indexes into items.
	 */
	private TreeSet headerPositions;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holder for the row currently being bound, reassigned on every getView call, either freshly
	 * built or read back from the row's tag.
	 */
	private ViewHolder viewHolder;
	
	private SharedPreferences preferences;
	/**
	 * Style chosen in the constructor; applySelectionStyle compares it against the dark theme.
	 */
	int themeResId;
	
	@Override
	public Object getItem(int position) {
		 return getItemAt(position);
	}

	public DrawerAdapter(Context context, int textViewResourceId,
			List<DrawerItem> items, TreeSet headerPositions) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.items = items;
		this.headerPositions = headerPositions;
		
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// "1" is both the default and the dark value, so a missing preference gives AppDarkTheme;
		// any other string gives AppTheme.
		String theme = preferences.getString("display_theme", "1");
		
		if (theme.equals("1")) {
			themeResId = R.style.AppDarkTheme;
		} else {
			themeResId = R.style.AppTheme;
		}
	}

	// 1 = header row, 0 = subitem row
	@Override
	public int getItemViewType(int position) {
		if (headerPositions.contains(position)) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, 0 and 1, so the list only passes back
		// a recycled view of the same kind.
		return 2;
	}
	

	private class ViewHolder {
		public TextView title;
		public ImageView icon;
		public ImageButton addButton;
	}
	
	public DrawerItem getItemAt(int position) {
		return items.get(position);
	}

	public List<DrawerItem> getItems() {
		return items;
	}
	
	private void applySelectionStyle(RelativeLayout layout,TextView title) {
		
		if (themeResId == R.style.AppDarkTheme) {
			layout.setBackgroundResource(R.drawable.drawer_selection_dark);
			title.setTextColor(ContextCompat.getColorStateList(context, R.color.drawer_list_selector_dark));
		} else {
			layout.setBackgroundResource(R.drawable.drawer_selection_dark);
			title.setTextColor(ContextCompat.getColorStateList(context, R.color.drawer_list_selector_dark));
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		View row = convertView;
		DrawerItem item = items.get(position);

		// Only new rows are inflated and styled; a recycled row already carries its holder in its
		// tag and keeps the selection style it got when created.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (type) {
			case 0:
				row = inflater.inflate(R.layout.drawer_layout_subitem, null);
				viewHolder.title = (TextView) row.findViewById(R.id.drawer_item_title);
				viewHolder.icon = (ImageView) row.findViewById(R.id.drawer_item_icon);
				
				RelativeLayout layout = (RelativeLayout)row.findViewById(R.id.layout_drawer_subitem);
				applySelectionStyle(layout,viewHolder.title);
				
				break;

			case 1:
				row = inflater.inflate(R.layout.drawer_layout, null);
				viewHolder.title = (TextView) row.findViewById(R.id.drawer_item_title);
				viewHolder.icon = (ImageView) row.findViewById(R.id.drawer_item_icon);
				// Only header rows look up the add button, so a subitem holder leaves addButton
				// null, and the binding below touches it only when type is 1.
				viewHolder.addButton = (ImageButton) row.findViewById(R.id.but_add);
				RelativeLayout layout1 = (RelativeLayout) row.findViewById(R.id.layout_drawer_item);
				applySelectionStyle(layout1,viewHolder.title);
				
				break;
			}
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}

		// Every bind sets text, 18sp size and icon again, so a recycled row never keeps the
		// previous item's content; header rows show title, subitem rows show subtitle.
		if (type == 1) {
			viewHolder.title.setText(item.title);
			viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, item.iconResId));
			viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			viewHolder.addButton.setVisibility(View.GONE);
			viewHolder.icon.setVisibility(View.VISIBLE);
			
		} else {
			viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			viewHolder.title.setText(item.subtitle);
			viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, item.iconResId));
		}
		return row;
	}

	@Override
	public void onClick(View v) {
	}

	
}
