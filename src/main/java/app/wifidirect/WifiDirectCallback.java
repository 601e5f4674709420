package app.wifidirect;

/**
 * Neither method is called after WifiDirectAction.stop().
 */
public interface WifiDirectCallback
{
    /**
     * on action complete
     *
     * @param action
     */
    void onActionComplete(WifiDirectAction action);

    /**
     * on error
     *
     * @param error
     */
    void onError(WifiDirectError error);
}
