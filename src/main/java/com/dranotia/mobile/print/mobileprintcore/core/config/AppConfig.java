/*
 * Process-wide configuration kept in static fields, with nested holder classes grouping related
 * settings. The ConfigFlags, Capabilities and Sso holders receive the managed-configuration
 * values, and the top-level fields are the values the rest of the app reads. Every field except
 * SHOW_UNKNOWN can be written, so each keeps the value it starts with here until something assigns
 * it. No instances are needed, and nothing synchronizes access.
 */
package com.dranotia.mobile.print.mobileprintcore.core.config;

/**
 * The app's configuration flags. ConfigLoader reads the managed-configuration keys from Prefs into
 * ConfigFlags, Capabilities and Sso, then derives the top-level flags. Defaults are those that
 * AndroidForWorkReceiver offers for the keys.
 */
public class AppConfig {
    /**
     * Starts false, unlike most of the feature flags here, which start enabled.
     */
    public static boolean configured;
    public static boolean addProviders = true;
    public static boolean deleteProviders = true;
    /**
     * Starts with the same value as ConfigFlags.termsOfUse, so the two agree before any
     * configuration is loaded.
     */
    public static String termsOfUse = "user_choice";
    public static boolean supportsBle = true;
    public static boolean supportsCamera = true;
    public static boolean supportsPhotos = true;
    public static boolean supportsWeb = true;
    public static boolean supportsClipboard = true;
    public static boolean supportsJobs = true;
    public static boolean supportsScan = true;
    public static boolean supportsNfc = true;
    /**
     * These four start equal to the Capabilities defaults, so the top-level flags and the holder
     * agree until values are loaded.
     */
    public static boolean manualAddEnabled = true;
    public static boolean qrCodeEnabled = true;
    public static boolean networkSearchEnabled = true;
    public static boolean nfcEnabled = true;
    public static boolean anyManualAddEnabled = true;
    public static boolean easySaas;
    public static boolean enableLog;

    // Not set by any configuration key.
    public static final boolean SHOW_UNKNOWN = false;
    /**
     * Starts false, so a fresh process counts setup as incomplete until something sets it.
     */
    public static boolean isSetupComplete;
    public static boolean cloudEnabled = true;
    public static boolean cloudManaged;
    public static boolean documentsEnabled = true;
    public static boolean lmpEnabled;
    public static boolean showJobStatusAfterPrint = true;

    public static class ConfigFlags {
        public static boolean addProviders = true;
        public static boolean deleteProviders = true;
        public static String eula = "user_choice";
        public static String termsOfUse = "user_choice";
        public static boolean supportsWeb = true;
        public static boolean supportsClipboard = true;
        public static boolean supportsCamera = true;
        public static boolean supportsPhotos = true;
        public static boolean supportsJobs = true;
        public static boolean supportsBle = true;
        public static boolean supportsScan = true;
        public static boolean easySaas;
        public static boolean quickPrintRelease;
        /**
         * The type has a value even though quickPrintRelease itself starts false.
         */
        public static String quickPrintReleaseType = "IP";
        public static boolean supportsSecureWindow = true;
        public static boolean pjlDefault = true;
        public static String allowCertIssuers = "";
        public static boolean showNewAppScreenBanner = true;
        public static boolean hideLogout;
        /**
         * bannerPackageOverride and defaultMode have no initial value and stay null until set,
         * while the other strings here start with a value.
         */
        public static String bannerPackageOverride;
        public static boolean enableLog;
        // Not set by any configuration key.
        public static boolean checkReachability = true;
        public static String defaultMode;
        public static String serviceName = "";
    }

    public static class Capabilities {
        public static boolean manualAdd = true;
        public static boolean qrCode = true;
        public static boolean networkSearch = true;
        public static boolean nfc = true;
    }

    public static class Sso {
        public static String ssoUrl = "";
        public static String ssoClientId = "";
        public static String ssoResource = "";
    }

    // The holders below are not set by any configuration key.
    public static class Features {
        public static boolean wifiDirectSupported = true;
    }

    public static class Flags {
        public static boolean enabled = true; // IPP probe on add (FeatureFlags)
        public static boolean emulateQualifiedProduct;
    }

    public static class Defaults {
        /**
         * Both start false.
         */
        public static boolean secure;
        public static boolean mode;
    }

    public static class Endpoints {
        public static String baseUrl = "";
    }

    public static class CloudSettings {
        public static String serverUrl = "";
    }
}
