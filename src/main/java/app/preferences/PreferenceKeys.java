/*
 * Exposes key names through a single Companion instance, so callers write
 * PreferenceKeys.Companion.collectionEnabledKey() to get the analytics key.
 */
package app.preferences;

/**
 * Keys of the PreferenceStore.
 */
public final class PreferenceKeys {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /** Whether the user allowed analytics data collection. */
        public String collectionEnabledKey() {
            return "analytics_collection_enabled";
        }
    }
}
