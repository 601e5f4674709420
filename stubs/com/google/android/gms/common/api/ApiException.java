/* Stand-in for Google Play services (not served by Maven Central): only the members the app calls. */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    /**
     * Play services builds this exception from a Status object, not from a bare code.
     */
    public ApiException(int statusCode) {
        super("status " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
