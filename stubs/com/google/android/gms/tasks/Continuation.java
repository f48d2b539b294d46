/*
 * Stand-in for Google Play services' Continuation (com.google.android.gms.tasks.Continuation),
 * which is not served as a jar.
 */
package com.google.android.gms.tasks;

public interface Continuation<TResult, TContinuationResult> {

    TContinuationResult then(Task<TResult> task) throws Exception;
}
