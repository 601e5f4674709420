/*
 * Process-wide singleton that hands each submitted Runnable to the shared AsyncTask thread pool,
 * so the work runs off the calling thread.
 */
package app.concurrent;

import android.os.AsyncTask;

public class BackgroundExecutor {

    private static volatile BackgroundExecutor instance;

    public static synchronized BackgroundExecutor getInstance() {
        if (null == instance) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    private BackgroundExecutor() {
    }

    public void execute(Runnable r) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
    }
}
