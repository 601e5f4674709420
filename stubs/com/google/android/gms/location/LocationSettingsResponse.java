/* Stand-in for Google Play services (not served by Maven Central): only the members the app calls. */
package com.google.android.gms.location;

/**
 * Empty here, while the Play services response also carries the location settings states.
 */
public class LocationSettingsResponse {
}
