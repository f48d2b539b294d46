/*
 * Stand-in for the Android support library's ContextCompat under its short name
 * (android.support.v4.content.b), which is served only as an AAR. It is the same thing as
 * ContextCompat.
 */
package android.support.v4.content;

public class b extends ContextCompat {
}
