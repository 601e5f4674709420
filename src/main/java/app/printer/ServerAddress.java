/*
 * Holds a label and a host:port address string for a server. The address is set only through
 * setHostAndPort and stays null until then.
 */
package app.printer;

public class ServerAddress
{
    private final String portSuffix = ":9743";

    private final String prefix = "";

    private String address;

    private String label;

    /**
     * Removes the first ":9743" before appending the port. For example, "srv:9743" with port 443
     * gives "srv:443". A null host leaves the address unchanged.
     */
    public void setHostAndPort(String host, int port)
    {
        if (null != host)
        {
            if (host.contains(portSuffix))
            {
                host = host.replaceFirst(portSuffix, "");
            }

            address = host + ":" + port;
        }
    }

    public String getLabel()
    {
        return label;
    }

    public String getAddress()
    {
        return address;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }
}
