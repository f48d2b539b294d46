/*
 * Stand-in for Google Play services' Tasks (com.google.android.gms.tasks.Tasks), which is not
 * served as a jar. whenAll(Task...) is done when all the tasks are, and fails if any failed.
 */
package com.google.android.gms.tasks;

public class Tasks {

    public static Task<Void> whenAll(Task<?>... tasks) {
        for (Task<?> task : tasks) {
            if (task.exception != null) {
                return new Task<Void>(null, task.exception);
            }
        }
        return new Task<Void>(null, null);
    }
}
