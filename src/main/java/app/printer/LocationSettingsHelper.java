/*
 * Checks whether location is switched on and reports the answer through a LocationCallback. When
 * the GPS provider is enabled it answers true at once. Otherwise it asks the Google Play services
 * SettingsClient to check the settings request built in the constructor. A success answers true. A
 * resolvable failure starts the system dialog on the Activity. A failure that cannot be changed
 * answers false. The context passed to the constructor must be an Activity whenever GPS is off,
 * because both listeners and the resolution call cast it to Activity.
 */
package app.printer;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class LocationSettingsHelper {

    /**
     * Built once in the constructor and reused by every call to checkLocationEnabled, so changing
     * the accuracy or intervals means changing the constructor.
     */
    private LocationSettingsRequest locationRequest;
    private  SettingsClient settingsClient;
    private LocationManager locationManager;
    private Context context;

    public interface LocationCallback
    {
        public void onLocationChecked(boolean enabled);
    }

    /**
     * Object constructor.
     */
    public LocationSettingsHelper(Context context) {
        this.context = context;

        locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
        settingsClient = LocationServices.getSettingsClient(context);

        // This request only describes what the settings check must satisfy. Nothing shown here
        // starts location updates with it. High accuracy makes the check demand that GPS-level
        // location be available.
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(10000); // 10 seconds
        request.setFastestInterval(2000); // 2 seconds

        // @formatter:off
        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(request);
        // @formatter:on

        locationRequest = builder.build();
        builder.setAlwaysShow(true);
    }

    /**
     * Checks the location settings (active) and starts an async task to request the system to turn
     * the location on if the location settings are inadequate.
     */
    public void checkLocationEnabled(final LocationCallback callback) {

        // A quick local check that skips the Play services call. In this branch the callback runs
        // synchronously on the caller's thread, while in the other branch it runs later from a
        // Task listener.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if( callback != null ) {
                callback.onLocationChecked(true);
            }
        } else {
            // gps is not enabled - need to show settings screen
            settingsClient.checkLocationSettings(locationRequest)
                    .addOnSuccessListener((Activity) context, new OnSuccessListener<LocationSettingsResponse>() {
                        // Both listeners are bound to the Activity, so the Task API drops them
                        // when that Activity stops. A check still pending at that point then never
                        // reaches the callback.
                        @Override
                        @SuppressLint("MissingPermission")
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            if( callback != null ) {
                                callback.onLocationChecked(true);
                            }
                        }
                    })
                    .addOnFailureListener((Activity) context, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception ex) {
                            int statusCode = ((ApiException) ex).getStatusCode();
                            // Only two status codes are handled. Any other failure code ends here
                            // without calling the callback.
                            switch (statusCode) {
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    // Location settings are not satisfied. But could be fixed by showing the
                                    // user a dialog.
                                    try {
                                        // Show the dialog by calling startResolutionForResult(),
                                        // and check the result in onActivityResult().
                                        ResolvableApiException rae = (ResolvableApiException) ex;
                                        // The callback is not called on this path. The user's
                                        // answer comes back to the Activity's onActivityResult
                                        // with request code 1025, so that code must match whatever
                                        // the Activity checks for.
                                        rae.startResolutionForResult((Activity) context, 1025);
                                    } catch (IntentSender.SendIntentException sie) {
                                        Log.i(TAG, "PendingIntent unable to execute request.");
                                    }
                                    break;
                                // The device cannot change these settings through a dialog, so the
                                // user must fix them in system settings. This is the only path
                                // that reports false.
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    String errorMessage = "Location settings are inadequate, and cannot be " +
                                            "fixed here. Fix in Settings.";
                                    Log.d(TAG, errorMessage);
                                    if( callback != null ) {
                                        callback.onLocationChecked(false);
                                    }
                            }
                        }
                    });
        }
    }
}
