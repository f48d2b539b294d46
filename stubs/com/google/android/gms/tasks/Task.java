/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks.Task), which is not served
 * as a jar. A small synchronous replacement: a task is complete when made, holding either its
 * result or the exception it failed with, and listeners run at once.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;
    final Exception exception;

    /** A finished task; a non-null exception makes it a failed one. */
    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    /** Continues with the task the continuation returns; its exception fails the result. */
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
            Continuation<TResult, Task<TContinuationResult>> continuation) {
        try {
            return continuation.then(this);
        } catch (Exception e) {
            return new Task<TContinuationResult>(null, e);
        }
    }

    /** The result; throws if the task failed. */
    public TResult getResult() {
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }
}
