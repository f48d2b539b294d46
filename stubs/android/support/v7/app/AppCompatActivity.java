/*
 * Stand-in for the Android support library's AppCompatActivity
 * (android.support.v7.app.AppCompatActivity), which is served only as an AAR. Built on
 * FragmentActivity, so on the framework's android.app.Activity: the layout's Toolbar becomes the
 * framework action bar (the themes have no window action bar), and the support ActionBar wraps
 * that.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar != null ? new ActionBar(actionBar) : null;
    }
}
