/*
 * Scans the apps that open a web link and keeps those that also offer a Custom Tabs service,
 * preferring the system default among them.
 */
package app.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsService;

/**
 * Finds a browser that can show Custom Tabs.
 */
public class CustomTabsHelper {

    /** The default browser when it supports Custom Tabs, else the first that does, else null. */
    public static String getPackageNameToUse(Context context) {
        PackageManager pm = context.getPackageManager();
        // Any http link serves as the probe; only which apps can view it matters, and the link
        // itself is never opened here.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        // defaultName may be null or a chooser's package; it is returned only if that package also
        // passes the service check below.
        ResolveInfo def = pm.resolveActivity(view, 0);
        String defaultName = def != null && def.activityInfo != null ? def.activityInfo.packageName : null;
        String first = null;
        for (ResolveInfo info : pm.queryIntentActivities(view, 0)) {
            Intent service = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            service.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(service, 0) != null) {
                if (info.activityInfo.packageName.equals(defaultName)) {
                    return defaultName;
                }
                // The first qualifying browser in query order is kept as the fallback, and later
                // matches never replace it.
                if (first == null) {
                    first = info.activityInfo.packageName;
                }
            }
        }
        return first;
    }
}
