/*
 * Reports whether the installed versionCode is higher than the one stored in Prefs under
 * "version_code". When asked, it stores the new code and name, so later calls return false until
 * the next version increase.
 */
package app.printer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import prefs.Prefs;

public class UpgradeChecker {

    /**
     * Check to see if app was upgraded.
     **/
    public static boolean isUpgradeAvailable(final String TAG, final Context context, boolean savePrefs) {

        // These defaults stay in place if the package lookup fails. Both codes are then 1, and the
        // check reports no upgrade.
        int verCode = 1;
        String versionName = "";

        int preferenceVersionCode = 1;
        String preferenceVersionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verCode = pInfo.versionCode;
            versionName = pInfo.versionName;

            Prefs prefs = Prefs.getInstance();
            // When nothing has been stored yet, the default of 1 is used, so on a first run any
            // installed versionCode above 1 counts as an upgrade.
            preferenceVersionCode = prefs.getInt("version_code", 1);
            preferenceVersionName = prefs.getString("version_name", versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            Log.d(TAG, "verCode = " + verCode);
            Log.d(TAG, "prefVersionCode = " + preferenceVersionCode);
            Log.d(TAG, "versionName = " + versionName);
            Log.d(TAG, "preferenceVersionName = " + preferenceVersionName);

            // For example, installed 12 against stored 10 gives true, and with savePrefs it stores
            // 12. The next call compares 12 > 12 and returns false.
            boolean isUpgraded = (verCode > preferenceVersionCode);
            if (isUpgraded) {
                if (savePrefs) {
                    Prefs prefs = Prefs.getInstance();
                    prefs.putInt("version_code", verCode);
                    prefs.putString("version_name", versionName);
                }
            }
        }

        // Computed again from the same values as isUpgraded, so the returned value always matches
        // what decided the save.
        boolean isUpgradeAvailable = (verCode > preferenceVersionCode);

        Log.d(TAG, "isUpgradeAvailable = " + isUpgradeAvailable);

        return isUpgradeAvailable;
    }

    /**
     * Checks to see if app was upgraded. Then it saves to preferences.
     */
    public static boolean checkUpgradeAvailable(String TAG, final Context context) {
        return isUpgradeAvailable( TAG, context, true );
    }

}
