/*
 * Checked exception that stores a short reason string beside its message.
 */
package app.protocol;

public class InvalidResponseException extends Exception {
    private final String reason;
    public InvalidResponseException(String message, String reason) {
        super(message);
        this.reason = reason;
    }
}
