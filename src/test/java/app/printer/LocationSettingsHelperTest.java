/*
 * Turns off both the GPS and network providers on the shadow LocationManager and calls
 * checkLocationEnabled with null on a plain Activity. It then checks that the next activity
 * started for result is the location settings screen with request code 1025.
 */
package app.printer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** With location off, the location check opens the system's location settings for result 1025. */
@RunWith(RobolectricTestRunner.class)
public class LocationSettingsHelperTest {

    @Test
    public void locationOffAsksForLocationSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        new LocationSettingsHelper(activity).checkLocationEnabled(null);

        // Returns null when nothing was started, so a missing request fails the test with a
        // NullPointerException on the next line.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());
        assertEquals(1025, request.requestCode);
    }
}
