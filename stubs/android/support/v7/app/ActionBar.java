/*
 * Stand-in for the Android support library's ActionBar (android.support.v7.app.ActionBar), which
 * is served only as an AAR. It wraps the framework's android.app.ActionBar.
 */
package android.support.v7.app;

public class ActionBar {

    private final android.app.ActionBar actionBar;

    public ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    // setTitle
    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }

    // setHomeButtonEnabled
    public void a(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    // setDisplayHomeAsUpEnabled: shows the Up button
    public void b(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    // setDisplayShowTitleEnabled
    public void c(boolean showTitle) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
    }
}
