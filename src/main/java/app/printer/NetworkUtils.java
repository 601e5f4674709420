/*
 * Reports whether the active network is connected, with an overload that skips the check when a
 * flag says so.
 */
package app.printer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both read as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Same as isNetworkAvailable.
     */
    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * A Wi-Fi Direct link is not the active network, so the caller may skip the check for it.
     */
    public static boolean isConnected(Context context, boolean bypassForWifiDirect) {
        return bypassForWifiDirect || isNetworkAvailable(context);
    }
}
