/*
 * Response subtype with no added behaviour; parsing happens entirely in the Response constructor.
 */
package printer.ipp;

import java.io.BufferedInputStream;
import java.io.IOException;

import app.protocol.InvalidResponseException;

public class BinaryResponse
        extends Response {
    public BinaryResponse(BufferedInputStream input) throws InvalidResponseException, IOException {
        super(input);
    }
}
