/*
 * Marker subtype of PrintFragment whose protected constructor passes null for every argument.
 */
package print.http;

public class LspDefaultException extends PrintFragment {
    protected LspDefaultException() {
        super(null, null, null);
    }
}
