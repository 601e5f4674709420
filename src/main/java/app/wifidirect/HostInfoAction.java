/*
 * Asks for the Wi-Fi P2P connection info again and again until the group owner's address is known,
 * then offers it as a string through getHostAddress. Each answer without an address schedules
 * another request after the inherited 10 ms delay. After 10 retries, error id 6 goes to the
 * callback.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

public class HostInfoAction extends WifiDirectAction implements WifiP2pManager.ConnectionInfoListener
{
    private String hostAddress;

    /**
     * Constructor
     *  @param manager
     * @param channel
     * @param callback
     */
    public HostInfoAction(WifiP2pManager manager, WifiP2pManager.Channel channel, WifiDirectCallback callback)
    {
        super();

        actionType = ActionType.REQUEST_HOST_INFO;

        this.manager = manager;
        this.channel = channel;
        this.callback = callback;
    }

    /**
     * on connection info available
     *
     * @param info
     */
    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info)
    {

        if (info.groupOwnerAddress == null) Log.d("###", "Request info is NULL");

        // An answer without an owner address counts as not ready, so the request is repeated.
        if (info.groupOwnerAddress != null)
        {
            Log.d("###", "Request info is NOT NULL");
            // Address is saved before the callback, so getHostAddress works inside
            // onActionComplete.
            hostAddress = info.groupOwnerAddress.getHostAddress();

            if (callback != null && !stopped)
            {
                callback.onActionComplete(this);
            }
        }
        else
        {
            // Retry host info request
            if (retryCount < maxRetries)
            {
                Log.d("###", retryCount + ". to request info");
                retry();
            }
            else if (callback != null && !stopped)
            {
                final WifiDirectError wifiDirectError = new WifiDirectError(
                        6,
                        "WifiDirectRequestHostInfo", this);
                callback.onError(wifiDirectError);
            }
        }
    }

    /**
     * execute action
     *
     */
    @Override
    public void execute()
    {
        manager.requestConnectionInfo(channel, this);
    }

    /**
     * get host address
     *
     * @return host address
     */
    public String getHostAddress()
    {
        // Null until an answer has carried an owner address.
        return hostAddress;
    }
}
