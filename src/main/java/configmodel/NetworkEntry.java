/*
 * Tags a key/value pair as a network-section entry; adds no state.
 */
package configmodel;

/** Config entry: a <network> entry (ports). */
public class NetworkEntry extends ConfigEntry {
    public NetworkEntry(String key, String value) {
        super(key, value);
    }
}
