/*
 * Stand-in for the Android support library's FragmentActivity under its short name
 * (android.support.v4.app.h), which is served only as an AAR. Built on the framework's
 * android.app.Activity and its fragment manager.
 */
package android.support.v4.app;

import android.app.Activity;

public class h extends Activity {

    // getSupportFragmentManager
    public l f() {
        return new l(getFragmentManager());
    }
}
