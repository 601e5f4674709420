/*
 * Forwards each LogDelegate call unchanged to a LogcatLogger created in the constructor. Callers
 * such as FileLogger hold only the interface, while the concrete logger, and the Context it
 * stores, sit behind it.
 */
package app.logging2;

import android.content.Context;

public class DelegatingLogger implements LogDelegate {

    /**
     * Receives all calls. It is assigned once in the constructor and is never replaced.
     */
    private LogDelegate delegate;

    DelegatingLogger() {

        try {
            // Built by reflection. If creation throws, the exception is swallowed and the field
            // stays null.
            delegate = LogcatLogger.class.newInstance();
        }
        catch(Exception e) {

        }
    }

    @Override
    public void warnWithException(String tag, String msg, Exception e) {
        delegate.warnWithException(tag, msg, e);
    }

    @Override
    public void error(String tag, String msg) {
        delegate.error(tag, msg);
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        return delegate.isLoggable(tag, level);
    }

    @Override
    public void errorWithException(String tag, String msg, Exception e) {
        delegate.errorWithException(tag, msg, e);
    }

    @Override
    public void debug(String tag, String msg) {
        delegate.debug(tag, msg);
    }

    @Override
    public Context getContext() {
        return delegate.getContext();
    }

    @Override
    public void warn(String tag, String msg) {
        delegate.warn(tag, msg);
    }

    @Override
    public void debugWithException(String tag, String msg, Exception e) {
        delegate.debugWithException(tag, msg, e);
    }

    @Override
    public void setContext(Context context) {
        delegate.setContext(context);
    }

    @Override
    public void wtf(String tag, String msg, Exception e) {
        delegate.wtf(tag, msg, e);
    }
}
