/*
 * Checks and requests fine location permission and reports whether any location provider is
 * enabled.
 */
package app.printer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.appcompat.app.AppCompatActivity;

public class LocationHelper
{
    public boolean isPermittedAndLocationOn(Context context) {
        boolean permitted = hasFineLocationPermission(context);
        boolean providersOff = areLocationProvidersOff(context);
        // True only with permission granted and at least one of GPS or network enabled.
        return permitted && !providersOff;
    }

    public boolean areLocationProvidersOff(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // A null LocationManager or a failed query leaves both flags false, so the providers are
        // reported as off.
        if (lm != null) {

            try {

                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }
        }

        return !gps_enabled && !network_enabled;
    }

    public boolean hasFineLocationPermission(Context context) {
        boolean result;
        int perm = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        result = (perm == PackageManager.PERMISSION_GRANTED);
        return result;
    }

    public void requestFineLocationPermission(AppCompatActivity activity, int requestCode) {
        {
            // The answer arrives later in the activity's onRequestPermissionsResult with this
            // requestCode; nothing is returned here.
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
        }
    }
}
