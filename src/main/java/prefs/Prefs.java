/*
 * Wraps SharedPreferences in static methods that all act on one current file held in a static
 * field. init(Context) must run before any file is selected, because selectFile needs the stored
 * context. store() selects the default file lazily, and the many alias methods and getInstance all
 * select it again. Every put, remove and clear uses apply, so a write updates memory at once and
 * reaches disk in the background.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: a static facade over SharedPreferences. Calls read and write the
 * current file, which is the default one unless selectFile picked another. The Application hands
 * over its context with init(Context) when it starts.
 */
public class Prefs {
    private static final Prefs INSTANCE = new Prefs();
    private static Context context;
    private static SharedPreferences current;

    public static void init(Context c) {
        // Keeping the application context avoids holding on to an Activity for the life of the
        // process.
        context = c.getApplicationContext();
        selectDefault();
    }

    public static void selectDefault() {
        // The package name plus "_preferences" is the file that PreferenceManager's default
        // preferences use, so both see the same values.
        selectFile(context.getPackageName() + "_preferences");
    }

    public static void selectFile(String name) {
        current = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // The callers name the step "select the default file" in these forms.
    public static void init() { selectDefault(); }
    /**
     * These aliases, like init() above, discard any selectFile choice, so code that picked another
     * file must select it again after calling any of them.
     */
    public static void initDefault() { selectDefault(); }
    public static void initialize() { selectDefault(); }
    public static void ensureLoaded() { selectDefault(); }
    public static void ensureInitialized() { selectDefault(); }
    public static void open() { selectDefault(); }
    public static void load() { selectDefault(); }
    public static void openReader() { selectDefault(); }
    public static void openEditor() { selectDefault(); }
    public static void reset() { selectDefault(); }
    public static void useCommon() { selectDefault(); }
    public static void useDataCenter() { selectDefault(); }
    public static void settingsStore() { selectDefault(); }
    public static void providerStore() { selectDefault(); }
    public static void clearSession() { selectDefault(); }
    public static void clearCache() { selectDefault(); }
    /**
     * Behaves like init(c): it replaces the context and selects the default file.
     */
    public static void updateKeys(Context c) { init(c); }

    public static Prefs getInstance() {
        // Calling this also resets the current file to the default.
        selectDefault();
        return INSTANCE;
    }

    public static Prefs getGlobalInstance() { return getInstance(); }

    private static SharedPreferences store() {
        // A null current means nothing has been selected yet; selectDefault still needs
        // init(Context) to have stored a context first.
        if (current == null) selectDefault();
        return current;
    }

    public static boolean contains(String key) { return store().contains(key); }
    public static String getString(String key, String def) { return store().getString(key, def); }
    public static boolean getBoolean(String key, boolean def) { return store().getBoolean(key, def); }
    public static int getInt(String key, int def) { return store().getInt(key, def); }
    public static long getLong(String key, long def) { return store().getLong(key, def); }

    public static void putString(String key, String value) { store().edit().putString(key, value).apply(); }
    public static void putBoolean(String key, boolean value) { store().edit().putBoolean(key, value).apply(); }
    public static void putInt(String key, int value) { store().edit().putInt(key, value).apply(); }
    public static void putLong(String key, long value) { store().edit().putLong(key, value).apply(); }
    public static void put(String key, String value) { putString(key, value); }
    public static void saveString(String key, String value) { putString(key, value); }

    public static void remove(String key) { store().edit().remove(key).apply(); }
    public static void removeKey(String key) { remove(key); }
    public static void clear() { store().edit().clear().apply(); }
}
