/*
 * Defines the backend FileLogger calls through: a Context slot, a per-tag level check, and one
 * method per level, most with a variant that takes an exception.
 */
package app.logging2;

import android.content.Context;

public interface LogDelegate {
    void setContext(Context context);
    Context getContext();
    boolean isLoggable(String tag, int level);
    void wtf(String tag, String msg, Exception e);
    void warn(String tag, String msg);
    void warnWithException(String tag, String msg, Exception e);
    void error(String tag, String msg);
    void errorWithException(String tag, String msg, Exception e);
    void debug(String tag, String msg);
    void debugWithException(String tag, String msg, Exception e);
}
