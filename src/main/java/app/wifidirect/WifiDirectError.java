package app.wifidirect;

/**
 * Plain holder linking an error code and source tag to the action that failed, so callers can
 * retry or inspect it.
 */
public class WifiDirectError
{
    private int code;
    private String source;
    private WifiDirectAction action;

    /**
     * Constructor
     *
     * @param code
     * @param source
     * @param action
     */
    public WifiDirectError(int code, String source, WifiDirectAction action)
    {
        this.code = code;
        this.source = source;
        this.action = action;
    }

    /**
     * get source
     *
     * @return source
     */
    public String getSource()
    {
        return source;
    }

    /**
     * get action
     *
     * @return action
     */
    public WifiDirectAction getAction()
    {
        return action;
    }
}
