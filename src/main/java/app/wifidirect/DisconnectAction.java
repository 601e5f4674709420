/*
 * Tears down any Wi-Fi P2P group and any pending connect in one action by sending both requests to
 * this same listener, then reports a single outcome. Two fields tie the answers together: the
 * first success completes the action, and an error or retry happens only after both requests have
 * failed. execute also clears the shared peer list. Retries wait 500 ms.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import wifi.direct.PeerList;

public class DisconnectAction extends WifiDirectAction implements WifiP2pManager.ActionListener
{
    private static boolean disconnecting = false;

    /**
     * Results still expected from the calls issued by the current execute.
     */
    private int pendingResults = 0;

    /**
     * Set when one of the calls issued by the current execute has succeeded.
     */
    private boolean succeeded = false;

    /**
     * Constructor
     *
     * @param manager
     * @param channel
     * @param callback
     */
    public DisconnectAction(WifiP2pManager manager, WifiP2pManager.Channel channel, WifiDirectCallback callback)
    {
        super();
        actionType = ActionType.DISCONNECT;

        this.manager = manager;
        this.channel = channel;
        this.callback = callback;

        retryDelay = 500;
    }

    /**
     * execute action
     *
     */
    @Override
    public void execute()
    {
        try
        {
            if (manager != null)
            {
                // Two results are expected, one from removeGroup and one from cancelConnect; a
                // retry calls execute again, which resets both fields.
                pendingResults = 2;
                succeeded = false;
                manager.removeGroup(channel, this);
                manager.cancelConnect(channel, this);
                disconnecting = true;
            }
            // Peer list is cleared even when there is no manager.
            PeerList.getInstance().setDeviceList(null);
        }
        catch (Exception e)
        {
            // Exceptions from the calls are only logged, and the callback hears nothing in that
            // case.
            Log.d("WifiDirectDisconnect", "execute method exception");
        }
    }

    /**
     * on faliure
     *
     * @param i
     */
    @Override
    public void onFailure(int i)
    {
        // Trace: removeGroup fails (pending becomes 1, so it returns), then cancelConnect fails
        // (pending becomes 0) and its reason is used. If either request had succeeded, the failure
        // would be ignored.
        pendingResults--;
        if (succeeded || pendingResults > 0)
        {
            return;
        }

        int errorId;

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
                errorId = 7;
                break;
        }

        // Retry Disconnect
        if (retryCount < maxRetries)
        {
            retry();
        }
        else if (callback != null && !stopped)
        {
            final WifiDirectError wifiDirectError = new WifiDirectError(
                    errorId,
                    "WifiDirectDisconnect", this);
            callback.onError(wifiDirectError);
            disconnecting = false;
        }
    }

    /**
     * on success
     *
     */
    @Override
    public void onSuccess()
    {
        pendingResults--;
        // Only the first success reports completion; a second success returns here so the callback
        // is not called twice.
        if (succeeded)
        {
            return;
        }
        succeeded = true;
        disconnecting = false;
        if (callback != null && !stopped)
        {
            callback.onActionComplete(this);
        }
    }
}
