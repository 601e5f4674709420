/*
 * Wraps one private SharedPreferences file, storing booleans and reading back any stored value
 * untyped.
 */
package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values under PreferenceKeys, kept in the app's "preference_store" preferences.
 */
public final class PreferenceStore {
    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("preference_store", Context.MODE_PRIVATE);
    }

    public void put(String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a get that
        // follows already sees the value.
        prefs.edit().putBoolean(key, value).apply();
    }

    /** The stored value, or null when the key was never set. */
    public Object get(String key) {
        return prefs.getAll().get(key);
    }
}
