/*
 * Base for the Wi-Fi P2P actions. Subclasses set manager, channel, callback and type, call
 * platform methods in execute, and use retry for delayed new attempts. A static stopped flag and
 * stop generation are shared by every action, so stop halts all pending retries at once.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;

public abstract class WifiDirectAction
{
    /**
     * Enumerator class
     *
     */
    public enum ActionType
    {
        DISCOVER_PEERS,
        REQUEST_PEERS,
        REQUEST_HOST_INFO,
        CONNECT,
        DISCONNECT,
        REQUEST_CONNECTION_INFO
    }

    protected WifiP2pManager.Channel channel;
    protected WifiP2pManager manager;
    protected WifiDirectCallback callback;
    protected ActionType actionType;
    /**
     * Milliseconds before a retried execute; subclasses set their own value.
     */
    protected int retryDelay = 10;
    protected final int maxRetries = 10;
    protected int retryCount = 0;
    /**
     * Built on the constructing thread's Looper, so actions must be created on a thread that has
     * one; retries run on that thread.
     */
    private Handler handler = new Handler();
    protected static boolean stopped;
    private static int stopGeneration;
    /**
     * Generation captured at construction. After stop the counter moves on, so this action's
     * retries stay dead even when a later action resets stopped.
     */
    private final int generation = stopGeneration;

    /**
     * Constructor
     *
     */
    public WifiDirectAction()
    {
        // Creating any action clears the shared stopped flag for all actions.
        stopped = false;
    }

    /**
     * Retry last action
     *
     */
    public void retry()
    {
        if (stopped || generation != stopGeneration)
        {
            return;
        }
        retryCount++;

        // Cycle actions handler.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Checked again when the delayed run fires, because stop may be called during the
                // delay.
                if (!stopped && generation == stopGeneration)
                {
                    execute();
                }
            }
        }, retryDelay);
    }

    /**
     * stop retries
     *
     */
    public static void stop()
    {
        stopped = true;
        stopGeneration++;
    }

    /**
     * Method to execute the action
     *
     */
    public abstract void execute();

    /**
     * get action type
     *
     * @return action type
     */
    public ActionType getActionType()
    {
        return actionType;
    }
}
