/*
 * Runs an Executable converter off the main thread through AsyncTask. It logs whether the run
 * succeeded and passes the boolean outcome to an optional ResultCallback once back on the main
 * thread.
 */
package app.imaging2;

import android.os.AsyncTask;

import app.logging2.FileLogger;

import pdfconvert.Executable;

/**
 * This AsyncTask is used to run the given converter on a background thread
 */
public class ConversionTask extends AsyncTask<Void, Void, Boolean> {
    private final ResultCallback callback;
    private Executable converter;

    ConversionTask(Executable converter, ResultCallback callback) {
        this.converter = converter;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return converter.execute();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (aBoolean) {
            FileLogger.logDebug("ImagingTaskExecutor", "task success");

        } else {
            FileLogger.logDebug("ImagingTaskExecutor", "task error");
        }
        // A null callback is allowed, and then the result is only logged.
        if (callback != null) {
            callback.onResult(aBoolean);
        }
    }


    interface ResultCallback {
        void onResult(boolean result);
    }
}
