/*
 * Stand-in for the Android support library's DialogFragment
 * (android.support.v4.app.DialogFragment), served only as an AAR. Built on the framework's
 * android.app.DialogFragment; it holds only the members this app calls.
 */
package android.support.v4.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends android.app.DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return c(savedInstanceState);
    }

    // onCreateDialog
    public Dialog c(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    // onAttach
    public void a(Activity activity) {
    }

    // getActivity
    public FragmentActivity l() {
        return (FragmentActivity) getActivity();
    }

    public void show(FragmentManager manager, String tag) {
        show(manager.fragmentManager, tag);
    }

    // show
    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
