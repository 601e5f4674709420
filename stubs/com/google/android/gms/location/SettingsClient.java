/* Stand-in for Google Play services (not served by Maven Central): only the members the app calls. */
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

/**
 * Checks the device's location providers: the settings are adequate when GPS or network location
 * is on; otherwise the resolution is the system's location settings screen.
 */
public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /**
     * The request is ignored: GPS or network being on passes whatever priority was asked. Play
     * services judges the settings against the request.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return Task.forFailure(new ResolvableApiException(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, null));
        }
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return Task.forResult(new LocationSettingsResponse());
        }
        return Task.forFailure(new ResolvableApiException(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
    }
}
