/*
 * Tags a key/value pair as a behavior-section entry; adds no state.
 */
package configmodel;

/** Config entry: a <behavior> entry. */
public class BehaviorEntry extends ConfigEntry {
    public BehaviorEntry(String key, String value) {
        super(key, value);
    }
}
