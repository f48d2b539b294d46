/*
 * Stand-in for Google Play services' OnFailureListener
 * (com.google.android.gms.tasks.OnFailureListener), which is not served as a jar.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
