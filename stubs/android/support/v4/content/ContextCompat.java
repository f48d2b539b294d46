/*
 * Stand-in for the Android support library's ContextCompat
 * (android.support.v4.content.ContextCompat), which is served only as an AAR. Also reached under
 * its short name b (an empty subtype), whose b(Context, int) is getColorStateList and
 * a(Context, int) getDrawable.
 */
package android.support.v4.content;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    // getColorStateList
    public static ColorStateList b(Context context, int id) {
        return context.getColorStateList(id);
    }

    // getDrawable
    public static Drawable a(Context context, int id) {
        return context.getDrawable(id);
    }
}
