/*
 * Stand-in for the Android support library's GestureDetectorCompat
 * (android.support.v4.view.GestureDetectorCompat), which is served only as an AAR. Built on the
 * framework's GestureDetector, whose onTouchEvent it inherits.
 */
package android.support.v4.view;

import android.content.Context;
import android.view.GestureDetector;

public class GestureDetectorCompat extends GestureDetector {

    public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener) {
        super(context, listener);
    }
}
