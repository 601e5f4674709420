/*
 * An unchecked exception that carries only a message, so callers do not have to declare it.
 */
package wifi.direct;

/**
 * Raised when the Wi-Fi Direct controller cannot be set up on this device.
 */
public class WifiException extends RuntimeException {
    public WifiException(String message) {
        super(message);
    }
}
