/*
 * Stand-in for the Android support library's FragmentActivity
 * (android.support.v4.app.FragmentActivity), served only as an AAR. Built on the framework's
 * android.app.Activity and its fragment manager.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
