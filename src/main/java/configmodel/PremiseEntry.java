/*
 * Tags a key/value pair as a premise-server entry; adds no state.
 */
package configmodel;

/** Config entry: a <premise-server-config> entry (sso). */
public class PremiseEntry extends ConfigEntry {
    public PremiseEntry(String key, String value) {
        super(key, value);
    }
}
