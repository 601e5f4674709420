package app.printer;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class LocationSettingsHelper {

    /**
     * The request that decides whether the location settings are adequate for the check below.
     */
    private com.google.android.gms.location.d_2 locationRequest;
    private  com.google.android.gms.location.i_2 settingsClient;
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

        // Used only for the quick GPS check before asking the settings client.
        locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
        settingsClient = com.google.android.gms.location.c_2.a(context);

        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // High accuracy with a 10 s interval and 2 s fastest interval sets the level the settings
        // check asks for.
        request.setInterval(10000); // 10 seconds
        request.setFastestInterval(2000); // 2 seconds

        // @formatter:off
        final com.google.android.gms.location.d_2.a_2 builder = new com.google.android.gms.location.d_2.a_2()
                .a(request);
        // @formatter:on

        locationRequest = builder.b();
        // Called after build, so this flag does not reach locationRequest.
        builder.c(true);
    }

    /**
     * Checks the location settings (active) and starts an async task to request the system to turn
     * the location on if the location settings are inadequate.
     */
    public void checkLocationEnabled(final LocationCallback callback) {

        // If GPS is already on, the callback runs at once and no settings request is made.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if( callback != null ) {
                callback.onLocationChecked(true);
            }
        } else {
            // gps is not enabled - need to show settings screen
            settingsClient.j(locationRequest)
                    .e((Activity) context, new a2.g_2<com.google.android.gms.location.e_2>() {
                        @Override
                        @SuppressLint("MissingPermission")
                        public void a(com.google.android.gms.location.e_2 locationSettingsResponse) {
                            if( callback != null ) {
                                callback.onLocationChecked(true);
                            }
                        }
                    })
                    .c((Activity) context, new a2.f_2() {
                        @Override
                        public void d(Exception ex) {
                            int statusCode = ((com.google.android.gms.common.api.b_2) ex).b();
                            switch (statusCode) {
                                // The result of the system dialog arrives in the Activity's
                                // onActivityResult under request code 1025, not through this
                                // callback.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    // Location settings are not satisfied. But could be fixed by showing the
                                    // user a dialog.
                                    try {
                                        // Show the dialog by calling startResolutionForResult(),
                                        // and check the result in onActivityResult().
                                        com.google.android.gms.common.api.i_2 rae = (com.google.android.gms.common.api.i_2) ex;
                                        // The callback is not called on this path; the caller has
                                        // to get the outcome from onActivityResult.
                                        rae.c((Activity) context, 1025);
                                    } catch (IntentSender.SendIntentException sie) {
                                        Log.i(TAG, "PendingIntent unable to execute request.");
                                    }
                                    break;
                                // Other status codes fall through without calling the callback.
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
