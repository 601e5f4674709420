/* Stand-in for Google Play services (not served by Maven Central): only the members the app calls. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
