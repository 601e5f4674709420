package app.printer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Helper for getting meta data from app's manifest.
 */
public class AppMetadata {

    /**
     * Gets the meta data bundle from the manifest of the app containing context.
     */
    private static Bundle getMetaData(Context context) throws IllegalArgumentException, PackageManager.NameNotFoundException {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        // metaData can be null when the manifest has no meta-data entries, so the getters below
        // can then throw NullPointerException.
        return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData;
    }

    public static String getVersionName(Context context) throws IllegalArgumentException, PackageManager.NameNotFoundException {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        return context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).versionName;
    }


    /**
     * Gets meta data boolean from manifest of app containing context.
     */
    public static boolean getMetaBoolean(Context context, String metaDataValueName) throws IllegalArgumentException, PackageManager.NameNotFoundException {

        // Rejects null and empty keys before the package lookup.
        if (TextUtils.isEmpty(metaDataValueName)) {
            throw new IllegalArgumentException("key is empty");
        }

        // Bundle.getBoolean returns false for a missing key, so absence and an explicit false look
        // the same.
        return getMetaData(context).getBoolean(metaDataValueName);
    }

    /**
     * Determines if the package name marks a plugin package.
     */
    public static boolean isPluginPackage(Context context) {
        // Same "plugin" substring test AuthHelper uses for choosing the auth type.
        return context.getPackageName().contains("plugin");
    }


    /**
     * Gets application name from the MANIFEST if available.
     */
    public static String getAppName(Context context) throws IllegalArgumentException, PackageManager.NameNotFoundException {
        // Returns null when the manifest lacks this key.
        return getMetaData(context).getString("App Name");
    }


    /**
     * Gets OEM name from the MANIFEST if OEM was set there.
     */
    public static String getOemName(Context context) throws IllegalArgumentException, PackageManager.NameNotFoundException {
        return getMetaData(context).getString("OEM Name");
    }
}
