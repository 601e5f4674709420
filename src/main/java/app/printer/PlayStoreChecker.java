/*
 * Resolves one target package, the configured override or a built-in default, and uses it for the
 * installed check, the background store lookup and the store page.
 */
package app.printer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;

import stubs.appstore.AppStore;

/**
 * Whether the newer app ("LMP 3.x") is installed on the device or offered by the app store, and opens its
 * store page. The configuration key banner-packagename-override names another package.
 */
public class PlayStoreChecker {
    private static final String LMP_PACKAGE = "com.dranotia.mobile.lxkprint";
    /**
     * Written by the lookup thread and read by the UI; volatile makes the new value visible across
     * threads. It stays false until a lookup finishes.
     */
    private static volatile boolean available;

    private static String lmpPackage() {
        String name = AppConfig.ConfigFlags.bannerPackageOverride;
        return name != null && !name.isEmpty() ? name : LMP_PACKAGE;
    }

    public static boolean isAvailable() {
        return available;
    }

    /** Asks the app store in the background; isAvailable() gives the answer once it came. */
    public static void checkAvailability() {
        // Each call starts a new thread, and the last one to finish decides the value.
        new Thread(() -> available = AppStore.isListed(lmpPackage())).start();
    }

    public static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(lmpPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openPlayStore(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + lmpPackage())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + lmpPackage())));
        }
    }
}
