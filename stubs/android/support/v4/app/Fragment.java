/*
 * Stand-in for the Android support library's Fragment (android.support.v4.app.Fragment), which is
 * served only as an AAR. Built on the framework's android.app.Fragment, whose lifecycle, menu and
 * view members (onCreate, onCreateView, setHasOptionsMenu, getActivity, ...) it inherits; the
 * framework's getActivity() is final and gives the Activity, which callers cast to
 * FragmentActivity where they need its support members.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
