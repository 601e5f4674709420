/*
 * Pairs raw bytes with a reply flag in final fields; PrinterSession writes the bytes and parses a
 * reply only when the flag is set.
 */
package request;

/**
 * Bytes to send on a printer's raw port, and whether the printer answers them.
 */
public class PjlRequest {
    private final byte[] data;
    private final boolean expectsReply;

    public PjlRequest(byte[] data, boolean expectsReply) {
        this.data = data;
        this.expectsReply = expectsReply;
    }

    public byte[] getData() {
        return data;
    }

    public boolean expectsReply() {
        return expectsReply;
    }
}
