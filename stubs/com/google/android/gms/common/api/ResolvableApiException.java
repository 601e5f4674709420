/* Stand-in for Google Play services (not served by Maven Central): only the members the app calls. */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/** A failure the user can fix on the screen that the resolution intent opens. */
public class ResolvableApiException extends ApiException {
    private final Intent resolution;

    public ResolvableApiException(int statusCode, Intent resolution) {
        super(statusCode);
        this.resolution = resolution;
    }

    /**
     * Starts a plain Intent here, while the Play services class starts the resolution's
     * IntentSender.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null) {
            throw new IntentSender.SendIntentException("no resolution");
        }
        activity.startActivityForResult(resolution, requestCode);
    }
}
