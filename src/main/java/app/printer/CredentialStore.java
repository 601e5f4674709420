/*
 * Keeps every entry in one private "credentials" preferences file, under keys made of the uri, a
 * "#" and a field name or slot number, so all values of one server share a prefix.
 */
package app.printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Credentials saved per server, keyed by the server's service uri: a name and a secret, and the
 * extra values of slots 0 and 1 (tokens, password).
 */
public class CredentialStore {
    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    private static String key(Uri uri, Object name) {
        return uri + "#" + name;
    }

    public static void storeCredentials(Context context, Uri uri, String name, String secret) {
        store(context).edit().putString(key(uri, "name"), name).putString(key(uri, "secret"), secret).apply();
    }

    public static void storeCredentialValue(Context context, Uri uri, String value, int slot) {
        store(context).edit().putString(key(uri, slot), value).apply();
    }

    public static String retrieveToken(Context context, Uri uri, int slot) {
        return store(context).getString(key(uri, slot), null);
    }

    public static Boolean hasCredentials(Context context, Uri uri) {
        // Only the secret decides; a stored name or slot value alone still counts as no
        // credentials.
        return store(context).getString(key(uri, "secret"), null) != null;
    }

    public static void clearCredentials(Context context, Uri uri) {
        SharedPreferences.Editor editor = store(context).edit();
        for (String k : store(context).getAll().keySet()) {
            if (k.startsWith(uri + "#")) editor.remove(k);
        }
        editor.apply();
    }

    public static void clear(Context context) {
        store(context).edit().clear().apply();
    }

    /** Database upgrades ask for this; the store has had one format only, so nothing moves. */
    public static void updateVault(Context context) {
    }
}
