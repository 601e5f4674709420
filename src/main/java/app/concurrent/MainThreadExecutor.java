/*
 * Lazily created singleton that queues Runnables onto the main (UI) thread through a Handler bound
 * to the main Looper; post returns at once and the task runs later.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor {

    private static MainThreadExecutor instance = null;
    private Handler mainHandler;

    public static synchronized MainThreadExecutor getInstance() {
        if (null == instance) {
            instance = new MainThreadExecutor();
        }
        return instance;
    }

    private MainThreadExecutor() {
        mainHandler =
            new Handler(Looper.getMainLooper());
    }

    public void post(Runnable r) {
        mainHandler.post(r);
    }
}
