/* Stand-in for Google Play services (not served by Maven Central): only the members the app calls. */
package com.google.android.gms.tasks;

import android.app.Activity;

/** A task that is complete when made: its listeners run as they are added. */
public class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forFailure(Exception e) {
        return new Task<>(null, e);
    }

    /**
     * Calls the listener at once and ignores the activity, while Play services calls it later on
     * the main thread.
     */
    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }
}
