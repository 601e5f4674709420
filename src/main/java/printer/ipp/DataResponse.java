/*
 * Response subtype adding nothing; the Response constructor parses the whole stream.
 */
package printer.ipp;

import java.io.BufferedInputStream;
import java.io.IOException;

import app.protocol.InvalidResponseException;

public class DataResponse
        extends Response {
    public DataResponse(BufferedInputStream content) throws InvalidResponseException, IOException {
        super(content);
    }
}
