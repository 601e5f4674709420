package app.imaging2;

/**
 * Callback invoked when an operation is complete
 */
public interface CompletionCallback {
    /**
     * Takes no arguments, so success or failure must be reported some other way.
     */
    public void onComplete();
}
