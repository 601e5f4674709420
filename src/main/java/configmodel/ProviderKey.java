/*
 * A mutable bean that describes one provider; ConfigData keys its provider map by this bean's
 * address.
 */
package configmodel;

/**
 * A provider of the config: name, address, type ("printer", "server", "server-premise" or "") and
 * whether it is to be auto-discovered.
 */
public class ProviderKey {
    private String name;
    private String address;
    private String type;
    /**
     * Stays false until setAutoDiscover runs; name, address and type start as null.
     */
    private boolean autoDiscover;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean autoDiscover() {
        return autoDiscover;
    }

    public void setAutoDiscover(boolean autoDiscover) {
        this.autoDiscover = autoDiscover;
    }

    @Override
    public String toString() {
        // For example, name "Lobby", address "host" and type "printer" give "Lobby@host(printer)";
        // unset fields print "null".
        return name + "@" + address + "(" + type + ")";
    }
}
