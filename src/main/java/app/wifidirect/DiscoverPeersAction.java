/*
 * Starts Wi-Fi P2P peer discovery and reports to the callback whether the platform accepted the
 * request; discovered peers are not delivered here. Failures retry every 200 ms up to the base
 * class limit, and then an error is raised.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;

public class DiscoverPeersAction extends WifiDirectAction implements WifiP2pManager.ActionListener
{
    /**
     * Constructor
     *
     * @param manager
     * @param channel
     * @param callback
     */
    public DiscoverPeersAction(WifiP2pManager manager, WifiP2pManager.Channel channel, WifiDirectCallback callback)
    {
        super();

        actionType = ActionType.DISCOVER_PEERS;
        this.manager = manager;
        this.channel = channel;
        this.callback = callback;

        retryDelay = 200;
    }

    /**
     * on faliure
     *
     * @param i
     */
    @Override
    public void onFailure(int i)
    {
        int errorId;

        // Same reason-to-id mapping as the connect action: 0 becomes 2, 1 becomes 3, 2 becomes 1,
        // and anything else becomes 0.
        switch(i)
        {
            case 0:
                errorId = 2;
                break;

            case 1:
                errorId = 3;
                break;

            case 2:
                errorId = 1;
                break;

            default:
                errorId = 0;
                break;
        }

        // Retry Discovery
        if (retryCount < maxRetries)
        {
            retry();
        }
        else if (callback != null && !stopped)
        {
            final WifiDirectError wifiDirectError = new WifiDirectError(
                    errorId,
                    "WifiDirectDiscoverPeers", this);
            callback.onError(wifiDirectError);
        }
    }

    /**
     * on success
     *
     */
    @Override
    public void onSuccess()
    {
        // Success means discovery was started, not that any peer was found.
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
        manager.discoverPeers(channel, this);
    }
}
