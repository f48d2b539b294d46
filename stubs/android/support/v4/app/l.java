/*
 * Stand-in for the Android support library's FragmentManager under its short name
 * (android.support.v4.app.l), which is served only as an AAR. It is the same thing as
 * FragmentManager.
 */
package android.support.v4.app;

public class l extends FragmentManager {

    l(android.app.FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
