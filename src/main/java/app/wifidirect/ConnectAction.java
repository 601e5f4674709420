/*
 * Asks the platform Wi-Fi P2P manager to connect to one peer and reports the outcome to a
 * WifiDirectCallback. execute sends the connect request with this object as its listener. Failures
 * are retried through the base class's delayed retry, and once the retry budget is used up an
 * error goes to the callback unless actions were stopped. Success only means the platform accepted
 * the request.
 */
package app.wifidirect;

import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

public class ConnectAction extends WifiDirectAction implements WifiP2pManager.ActionListener
{
    private WifiP2pDevice device;

    /**
     * Constructor
     *
     * @param device
     * @param manager
     * @param channel
     * @param callback
     */
    public ConnectAction(WifiP2pDevice device, WifiP2pManager manager, WifiP2pManager.Channel channel, WifiDirectCallback callback)
    {
        super();

        actionType = ActionType.CONNECT;

        this.manager = manager;
        this.channel = channel;
        this.callback = callback;

        this.device = device;
        // 350 ms pass between connect attempts.
        retryDelay = 350;
    }

    /**
     * execute action
     *
     */
    @Override
    public void execute()
    {
        // A missing device fails at once with error id 8 and is never retried.
        if (device == null)
        {
            final WifiDirectError wifiDirectError = new WifiDirectError(
                    8,
                    "WifiDirectConnect", this);
            callback.onError(wifiDirectError);
        }
        else
        {
            WifiP2pConfig config = new WifiP2pConfig();

            config.deviceAddress = device.deviceAddress;
            // Push-button WPS setup is requested for the peer.
            config.wps.setup = WpsInfo.PBC;
            manager.connect(channel, config, this);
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
        int errorId;

        // Maps the platform failure reason (0 ERROR, 1 P2P_UNSUPPORTED, 2 BUSY) to this module's
        // error id; for example, BUSY becomes 1 and any unknown reason becomes 0. The id is used
        // only once retries are used up.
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

        // Retry Connect
        if (retryCount < maxRetries)
        {
            // With maxRetries at 10, the connect is tried up to 11 times in all; retry does
            // nothing once stop has been called.
            retry();
        }
        else if (callback != null && !stopped)
        {
            final WifiDirectError wifiDirectError = new WifiDirectError(
                    errorId,
                    "WifiDirectConnect", this);
            callback.onError(wifiDirectError);
        }
    }

    /**
     * on success
     */
    @Override
    public void onSuccess()
    {
        if (callback != null && !stopped)
        {
            callback.onActionComplete(this);
        }
    }
}
