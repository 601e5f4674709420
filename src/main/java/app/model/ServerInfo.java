/*
 * Plain mutable holder for a server's title, subtitle, address and port, all strings and null
 * until set.
 */
package app.model;

public class ServerInfo {
    private String title;
    private String subtitle;
    private String address;
    /**
     * Kept as text, so no numeric range check is made here.
     */
    private String port;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPort() {
        return port;
    }

    public String getAddress() {
        return address;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
