/*
 * Checks off the main thread whether a server's host answers within one second, and passes the
 * result to an optional callback when the task completes.
 */
package app.printer;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.net.InetAddress;

public class ReachabilityTask2 extends AsyncTask<Void, Void, Void>
{
    private       String                host;
    private final ReachabilityCallback  callback;
    private       boolean               reachable;

    public ReachabilityTask2(String serverURL, ReachabilityCallback callback)
    {
        // Only the host is kept; a URL without a host leaves it null.
        host = Uri.parse(serverURL).getHost();
        this.callback = callback;
    }

    private boolean isHostReachable()
    {
        Log.d("Reachability", String.valueOf(host));
        boolean reachable = false;

        try
        {
            Log.d("Reachability", "Trying to connect to server...");
            // Any exception, such as an unresolved name, leaves the result false.
            reachable = InetAddress.getByName(host).isReachable(1000);
        }
        catch (Exception ex)
        {
            Log.d("Reachability", ex.getMessage());
        }

        return reachable;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        if(callback != null)
        {
            callback.onResult(reachable);
        }
    }

    @Override
    protected Void doInBackground(Void... arg0)
    {
        // The result is kept in a field because the task's result type is Void; onPostExecute
        // reads it after this method returns.
        reachable = isHostReachable();

        return null;
    }

    public interface ReachabilityCallback
    {
        void onResult(boolean reachable);
    }
}
