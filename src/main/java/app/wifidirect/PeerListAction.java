/*
 * Fetches the peers the platform currently knows, stores them in the shared PeerList and treats an
 * empty list as not ready. Empty answers are retried every second up to the base class limit, and
 * then error id 5 is reported; a non-empty list completes the action.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import wifi.direct.PeerList;

public class PeerListAction extends WifiDirectAction implements WifiP2pManager.PeerListListener
{
    /**
     * Constructor
     *  @param manager
     * @param channel
     * @param callback
     */
    public PeerListAction(WifiP2pManager manager, WifiP2pManager.Channel channel, WifiDirectCallback callback)
    {
        super();

        actionType = ActionType.REQUEST_PEERS;

        this.manager = manager;
        this.channel = channel;
        this.callback = callback;
    }

    /**
     * on peers available
     *
     * @param peers
     */
    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers)
    {
        // List is stored before the empty check, so PeerList holds the latest answer even when it
        // is empty.
        PeerList.getInstance().setDeviceList(peers);

        if (peers.getDeviceList().isEmpty())
        {
            // Retry Peers request
            if (retryCount < maxRetries)
            {
                // Delay is raised to 1000 ms only for empty-list retries; the first request went
                // out without any delay.
                retryDelay = 1000;
                retry();
            }
            else if (callback != null && !stopped)
            {
                final WifiDirectError wifiDirectError = new WifiDirectError(5,
                        "WifiDirectRequestPeers", this);
                callback.onError(wifiDirectError);
            }
        }
        else
        {
            // return discovered list
            if (callback != null && !stopped)
            {
                callback.onActionComplete(this);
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
        manager.requestPeers(channel, this);
    }
}
