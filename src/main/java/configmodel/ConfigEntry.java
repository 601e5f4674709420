/*
 * Pairs an immutable key and value, which the section subclasses reuse unchanged.
 */
package configmodel;

/**
 * One key/value entry of a config section, as read from the config file or a restrictions Bundle.
 */
public class ConfigEntry {
    private final String key;
    private final String value;

    public ConfigEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Prints "key=value"; a null part appears as "null".
        return key + "=" + value;
    }
}
