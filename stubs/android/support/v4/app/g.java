/*
 * Stand-in for the Android support library's Fragment under its short name
 * (android.support.v4.app.g), which is served only as an AAR. It is the same thing as Fragment.
 */
package android.support.v4.app;

public class g extends Fragment {
}
