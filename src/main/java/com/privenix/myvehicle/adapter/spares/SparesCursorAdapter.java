package com.privenix.myvehicle.adapter.spares;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privenix.myvehicle.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the spares cursor, one row per spare with its name and change intervals. Selected rows
 * are kept by their _id and shown in the selected state.
 */
public class SparesCursorAdapter extends RecyclerView.Adapter<SparesCursorAdapter.SpareViewHolder> {

    private Cursor cursor;
    private String distanceUnit;
    private OnSpareClickListener listener;
    private List<Integer> selectedIds = new ArrayList<Integer>();

    public interface OnSpareClickListener {
        void onItemClick(Cursor query, View v, int pos);
    }

    public SparesCursorAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
        distanceUnit = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_dunit", "");
    }

    /**
     * Replaces the cursor and closes the old one. The caller then reports the change with notifyDataSetChanged().
     */
    public void changeCursor(Cursor newCursor) {
        cursor.close();
        cursor = newCursor;
    }

    public void setOnItemClickListener(OnSpareClickListener listener) {
        this.listener = listener;
    }

    @Override
    public SpareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spare_item, parent, false);
        // The activity's gesture detector handles the long press; taking it here stops the
        // release from also counting as a tap.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        return new SpareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SpareViewHolder holder, final int position) {
        cursor.moveToPosition(position);
        holder.name.setText(cursor.getString(cursor.getColumnIndex("pname")));
        // e.g. "10000 Km / 12 months"; without a unit set, "10000 / 12 months".
        holder.interval.setText((cursor.getString(cursor.getColumnIndex("changeodom")) + " " + distanceUnit).trim()
                + " / " + cursor.getString(cursor.getColumnIndex("changemonths")) + " months");
        holder.itemView.setSelected(selectedIds.contains(idAt(position)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cursor.moveToPosition(position);
                listener.onItemClick(cursor, v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    /**
     * Selects the spare at the position, or unselects it if it was selected.
     */
    public void toggleSelection(View view, int pos) {
        Integer id = idAt(pos);
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
            view.setSelected(false);
        } else {
            selectedIds.add(id);
            view.setSelected(true);
        }
    }

    /**
     * A copy of the selected spares' _id values, so clearing the selection leaves it intact.
     */
    public List<Integer> getSelectedItems() {
        return new ArrayList<Integer>(selectedIds);
    }

    public int getSelectedItemCount() {
        return selectedIds.size();
    }

    public void clearSelections() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    private Integer idAt(int position) {
        cursor.moveToPosition(position);
        return cursor.getInt(cursor.getColumnIndex("_id"));
    }

    public static class SpareViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView interval;

        public SpareViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.spare_name);
            interval = (TextView) itemView.findViewById(R.id.spare_interval);
        }
    }
}
