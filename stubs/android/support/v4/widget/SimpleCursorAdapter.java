/*
 * Stand-in for the Android support library's SimpleCursorAdapter
 * (android.support.v4.widget.SimpleCursorAdapter), which is served only as an AAR. Built on the
 * framework's android.widget.SimpleCursorAdapter, whose ViewBinder it inherits.
 */
package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;

public class SimpleCursorAdapter extends android.widget.SimpleCursorAdapter {

    @SuppressWarnings("deprecation")
    public SimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }

    public SimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}
