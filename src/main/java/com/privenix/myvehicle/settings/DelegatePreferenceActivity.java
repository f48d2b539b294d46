package com.privenix.myvehicle.settings;

import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

/**
 * A PreferenceActivity whose layout Toolbar is the action bar, reached like an app-compat
 * activity's: setSupportActionBar and getSupportActionBar.
 */
public class DelegatePreferenceActivity extends PreferenceActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Null when the activity has no action bar.
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar != null ? new ActionBar(actionBar) : null;
    }
}
