/*
 * Stand-in for the Android support library's AppCompatActivity
 * (android.support.v7.app.AppCompatActivity), which is served only as an AAR. It is the same
 * thing as e.
 */
package android.support.v7.app;

public class AppCompatActivity extends e {
}
