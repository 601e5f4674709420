/*
 * Stores and reads release settings in Prefs under keys suffixed with the provider id, so each
 * provider keeps its own values. Every call runs Prefs.init first, which switches Prefs back to
 * its default file before the read or write.
 */
package helpers;

import android.content.Context;

import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

import prefs.Prefs;

/**
 * Print-release state kept per provider in Prefs: whether release was chosen on the print screen
 * and the server's raw capability JSON.
 */
public class ReleaseHelper {

    public static void storeReleaseEnabled(Context context, ServiceProvider provider, boolean enabled) {
        Prefs.init(context);
        // For example, a provider with id 7 uses the key "RELEASE_ENABLED_7".
        Prefs.putBoolean("RELEASE_ENABLED_" + provider.getId(), enabled);
    }

    public static void storeCapabilities(Context context, ServiceProvider provider, String json) {
        Prefs.init(context);
        Prefs.putString("RELEASE_CAPABILITIES_" + provider.getId(), json);
    }

    /** "" when nothing was stored. */
    public static String getCapabilitiesJson(Context context, ServiceProvider provider) {
        Prefs.init(context);
        return Prefs.getString("RELEASE_CAPABILITIES_" + provider.getId(), "");
    }
}
