/*
 * Stand-in for the Android support library's DialogFragment
 * (android.support.v4.app.DialogFragment), served only as an AAR. Built on the framework's
 * android.app.DialogFragment, whose onCreateDialog, onAttach and getActivity it inherits; it adds
 * only show with the support FragmentManager.
 */
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        show(manager.fragmentManager, tag);
    }
}
