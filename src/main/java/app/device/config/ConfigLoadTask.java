/*
 * Loads a device's info variables off the main thread and reports them to a LoadListener, with an
 * eight-second timer as a guard. onPreExecute starts the timer on the UI thread. doInBackground
 * builds InfoVariables from the URL and port. onPostExecute stops the timer and hands the result
 * to onResult, or null after a failure. If the timer runs out first, the task is cancelled and
 * onTimeout fires; AsyncTask then calls onCancelled instead of onPostExecute, so onResult is not
 * delivered. The listener is read when each callback fires, so it may be set any time before then.
 */
package app.device.config;

import android.os.AsyncTask;
import android.os.CountDownTimer;

import java.net.URL;

import app.logging2.FileLogger;

public class ConfigLoadTask extends AsyncTask<Void, Void, InfoVariables>
{
    private static final String TAG = ConfigLoadTask.class.getName();

    public interface LoadListener
    {
        void onResult(InfoVariables infoVars);
        void onTimeout();
    };

    public ConfigLoadTask(String host, int port)
    {
        this.url = host;
        this.port = port;
    }

    @Override
    protected InfoVariables doInBackground(Void... ignored)
    {
        InfoVariables attributes = null;
        try
        {
            // The host string must be a full URL with a scheme; a bare host makes the URL
            // constructor throw MalformedURLException, which is caught below so the result is
            // null.
            URL u = new URL(url);
            attributes = new InfoVariables(u, port);

        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.logDebug(TAG, "doInBackground Exception: " + e.getMessage());
        }

        return attributes;
    }

    @Override
    protected void onPostExecute(InfoVariables attributes)
    {
        try
        {
            timeoutTimer.cancel();
            timeoutTimer = null;

            if (listener != null) {
                listener.onResult(attributes);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            FileLogger.logDebug(TAG, "onPostExecute Exception: " + e.getMessage());
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // hold the reference to this task so the timeout can cancel it
        taskRef = this;

        // begin timeout if no response;
        timeoutTimer = new CountDownTimer(8000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {

                // cancel the task if it is still pending or running
                if  ((taskRef.getStatus() == AsyncTask.Status.RUNNING) ||
                     (taskRef.getStatus() == AsyncTask.Status.PENDING))
                {
                    // cancel(false) lets doInBackground run to its end but makes AsyncTask skip
                    // onPostExecute.
                    taskRef.cancel(false);
                }

                if (listener != null) {
                    listener.onTimeout();
                }

            }
        }.start();
    }

    public void setListener(LoadListener l)
    {
        listener = l;
    }

    private CountDownTimer timeoutTimer;

    private String url = "";
    private int port = 80;

    private LoadListener listener = null;
    private ConfigLoadTask taskRef; // reference to this task, cancelled on timeout
}
