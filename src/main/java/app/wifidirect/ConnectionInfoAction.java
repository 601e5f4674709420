/*
 * Requests the current Wi-Fi P2P connection info once, keeps it, and tells the callback when it
 * arrives; there is no retry.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

public class ConnectionInfoAction extends WifiDirectAction implements WifiP2pManager.ConnectionInfoListener
{
    private WifiP2pInfo info;

    /**
     * Constructor
     *  @param manager
     * @param channel
     * @param callback
     */
    public ConnectionInfoAction(WifiP2pManager manager, WifiP2pManager.Channel channel, WifiDirectCallback callback)
    {
        super();

        actionType = ActionType.REQUEST_CONNECTION_INFO;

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
        // Info is stored before the callback fires, so getInfo returns it inside onActionComplete;
        // it is kept even when actions were stopped.
        this.info = info;

        if (callback != null && !stopped)
        {
            callback.onActionComplete(this);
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
     * get info
     *
     * @return connection info
     */
    public WifiP2pInfo getInfo()
    {
        // Null until the platform has answered.
        return info;
    }
}
