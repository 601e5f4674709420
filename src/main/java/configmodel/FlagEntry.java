/*
 * Tags a key/value pair as a debug-flag entry; adds no state.
 */
package configmodel;

/** Config entry: an <_internalUseOnlyDebug> entry, stored as a boolean flag. */
public class FlagEntry extends ConfigEntry {
    public FlagEntry(String key, String value) {
        super(key, value);
    }
}
