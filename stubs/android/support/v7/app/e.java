/*
 * Stand-in for the Android support library's AppCompatActivity under its short name
 * (android.support.v7.app.e), which is served only as an AAR. Built on the framework's
 * android.app.Activity: the layout's Toolbar becomes the framework action bar (the themes have
 * no window action bar), and the support ActionBar wraps that.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class e extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    // setSupportActionBar
    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar != null ? new ActionBar(actionBar) : null;
    }

    // getSupportActionBar
    public ActionBar h() {
        return getSupportActionBar();
    }
}
