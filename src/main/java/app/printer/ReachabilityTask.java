/*
 * Checks off the main thread whether a host accepts a TCP connection within one second, on the
 * port given by AppConfig's capabilities data port. The true or false result goes to a listener on
 * the main thread.
 */
package app.printer;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Tests reachability with a TCP connect to the raw port (9100) and reports the result on the main thread.
 */
public class ReachabilityTask extends AsyncTask<Void, Void, Void>
{

    public interface ResultListener
    {
        public void onResult(boolean reachable);
    }

    public ReachabilityTask(String host, ResultListener callback)
    {
        // Only the host part of the URI is kept; a string without a scheme has no host here, so
        // the connect fails and the result is false.
        Uri u = Uri.parse(host);
        this.host = u.getHost();
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... ignored)
    {
        // The field is written here and read in onPostExecute; AsyncTask makes the background
        // result visible on the main thread.
        reachable = isPrinterReachable();
        return null;
    }

    @Override
    protected void onPostExecute(Void ignored)
    {
        if (callback != null)
        {
            callback.onResult(reachable);
        }
    }

    private boolean isPrinterReachable()
    {
        Log.d("Reachability", host);
        Socket soc = new Socket();

        try
        {
            Log.d("Reachability", "Trying to connect to printer...");
            soc.connect(new InetSocketAddress(this.host, AppConfig.getInstance().getCapabilitiesDataPort()), 1000);
            Log.d("Reachability", "Printer is reachable.");
            return true;
        }
        catch(Exception ex)
        {
            Log.d("Reachability", "Printer has timed-out, unreachable or failed DNS lookup.");
            return false;
        }
        finally
        {
            // The socket is closed after both success and failure; a close error is only logged.
            try
            {
                Log.d("Reachability", "Closing socket...");
                soc.close();
            }
            catch(Exception e)
            {
                Log.d("Reachability", "Could not close socket.");
            }
        }
    }

    private String host;
    private ResultListener callback;
    private boolean reachable;
};
