/*
 * Tags a key/value pair as a cloud-section entry; adds no state.
 */
package configmodel;

/** Config entry: a <cloud-config> entry (data-center). */
public class CloudEntry extends ConfigEntry {
    public CloudEntry(String key, String value) {
        super(key, value);
    }
}
