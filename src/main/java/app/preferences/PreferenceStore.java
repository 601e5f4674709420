package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed values under PreferenceKeys, kept in the app's "preference_store" preferences.
 */
public final class PreferenceStore {
    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("preference_store", Context.MODE_PRIVATE);
    }

    /** Stores a Boolean, Integer, Long or String; null removes the key. */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /** The stored value, or null when the key was never set. */
    public Object get(String key) {
        return prefs.getAll().get(key);
    }
}
