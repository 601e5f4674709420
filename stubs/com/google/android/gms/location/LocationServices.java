/* Stand-in for Google Play services (not served by Maven Central): only the members the app calls. */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
