/*
 * Base for IPP messages: holds version, request id and a content stream, and serializes through
 * toBytes, which returns encodeBody's bytes. The base encodeBody and encodeExtras produce nothing,
 * so subclasses override them to give output. Content and its length are stored apart and are not
 * written by toBytes.
 */
package printer.ipp;

import app.protocol.ShortCodes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class IppBaseMessage {
    /**
     * Defaults to IPP 1.1 with request id 0; Request replaces the id in its constructor and
     * Response overwrites both from the stream.
     */
    protected Short version = ShortCodes.IPP_VERSION_1_1;
    protected Integer requestId = 0;
    protected InputStream content = new ByteArrayInputStream(new byte[0]);
    protected long contentLength = 0;

    protected IppBaseMessage() {
    }

    public void setContent(InputStream content, long contentLength) {
        this.content = content;
        this.contentLength = contentLength;
    }

    @Override
    public String toString() {
        String stringResult = "";
        try {
            byte[] thisBytes = this.toBytes();
            for (byte e : thisBytes) {
                // Each byte becomes two uppercase hex digits: -1 masks to 255 and prints FF, 10
                // prints 0A. If toBytes throws, the result is the empty string.
                String eHex = Integer.toHexString(e & 0xFF).toUpperCase();
                stringResult = stringResult + (eHex.length() == 1 ? "0" + eHex : eHex);
            }
        } catch (IOException iOException) {
        }
        return stringResult;
    }

    public InputStream getContent() {
        return this.content;
    }

    public byte[] toBytes() throws IOException {
        return this.encodeBody().toByteArray();
    }

    protected ByteArrayOutputStream encodeBody() throws IOException {
        return new ByteArrayOutputStream();
    }

    protected ByteArrayOutputStream encodeExtras() throws IOException {
        return new ByteArrayOutputStream();
    }
}
