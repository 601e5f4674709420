/*
 * A second marker PrintFragment subtype, also constructed with all three arguments null.
 */
package print.http;

public class LspFallbackException extends PrintFragment {
    protected LspFallbackException() {
        super(null, null, null);
    }
}
