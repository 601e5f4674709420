/*
 * Implements LogSink by passing each call straight to android.util.Log with the same tag. Errors
 * go to Log.e, warnings to Log.w, debug messages to Log.d, and the level check to Log.isLoggable.
 */
package util;

import android.util.Log;

public class AndroidLogSink implements LogSink {

    @Override
    public void warnThrowable(String tag, String msg, Exception exception) {
        Log.w(tag, msg, exception);
    }

    @Override
    public void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        return Log.isLoggable(tag, level);
    }

    @Override
    public void errorThrowable(String tag, String msg, Exception throwable) {
        Log.e(tag, msg, throwable);
    }

    @Override
    public void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void logWarning(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void debugThrowable(String tag, String msg, Exception throwable) {
        Log.d(tag, msg, throwable);
    }
}
