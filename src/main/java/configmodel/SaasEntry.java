/*
 * Tags a key/value pair as a saas-section entry; adds no state.
 */
package configmodel;

/** Config entry: a <saas-server-config> entry (gateways). */
public class SaasEntry extends ConfigEntry {
    public SaasEntry(String key, String value) {
        super(key, value);
    }
}
