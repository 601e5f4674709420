/*
 * Writes Android log warnings tagged WarningLogger, prefixed with the caller's simple class name,
 * or with the tag itself when from is null.
 */
package app.logging;

import android.util.Log;

public final class WarningLogger {

    public static final WarningLogger instance = new WarningLogger();
    /**
     * Declared after instance so that the static initializer has already created it before
     * getClass runs.
     */
    private static final String TAG = instance.getClass().getSimpleName();

    private WarningLogger() {
    }

    public final void warn(String message, Class<Object> from) {
        String tag = TAG;
        String className = tag;
        if (from != null) {
            className = from.getSimpleName();
        }
        Log.w(tag, className + ": " + message);
    }
}
