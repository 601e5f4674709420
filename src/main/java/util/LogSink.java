/*
 * Destination for everything Logger writes: one method per level, with and without an exception,
 * plus a level check.
 */
package util;

public interface LogSink {
    void warnThrowable(String tag, String msg, Exception throwable);
    void logError(String tag, String msg);
    boolean isLoggable(String tag, int level);
    void errorThrowable(String tag, String msg, Exception throwable);
    void logDebug(String tag, String msg);
    void logWarning(String tag, String msg);
    void debugThrowable(String tag, String msg, Exception throwable);
}
