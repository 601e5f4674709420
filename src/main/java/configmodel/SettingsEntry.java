/*
 * Tags a key/value pair as a settings-section entry; adds no extra state.
 */
package configmodel;

/** Config entry: a <settings> entry (feature flags, eula, terms-of-use). */
public class SettingsEntry extends ConfigEntry {
    public SettingsEntry(String key, String value) {
        super(key, value);
    }
}
