/*
 * Chooses a response reader for a status code. One shared factory is created on the first
 * getInstance call. It maps four ShortCodes constants to reader classes, and each reader is built
 * on the caller's socket stream.
 */
package app.protocol;

import printer.ipp.BinaryResponse;
import printer.ipp.DataResponse;
import printer.ipp.ErrorResponse;
import printer.ipp.Response;
import printer.ipp.StatusResponse;

import java.io.BufferedInputStream;
import java.io.IOException;

public class ResponseReaderFactory {
	private static ResponseReaderFactory instance = null;

    public static ResponseReaderFactory getInstance() {
        if(null == ResponseReaderFactory.instance) {
            ResponseReaderFactory.instance = new ResponseReaderFactory();
        }

        return ResponseReaderFactory.instance;
    }

	// returns null for codes without a reader
	public Response createReader(Short status, BufferedInputStream socketStream) throws InvalidResponseException, IOException {
		Response reader = null;

		// Matching calls equals on the constant, so a boxed Short is compared by value. A null or
		// unmatched status matches no branch and reaches the return with reader still null, so
		// callers must check for null.
		if(ShortCodes.CANCEL_JOB.equals(status)) {
			reader = new StatusResponse(socketStream);
		} else if(ShortCodes.GET_JOBS.equals(status)) {
			reader = new DataResponse(socketStream);
		} else if(ShortCodes.GET_PRINTER_ATTRIBUTES.equals(status)) {
			reader = new ErrorResponse(socketStream);
		} else if(ShortCodes.PRINT_JOB.equals(status)) {
			reader = new BinaryResponse(socketStream);
		}

		return reader;
	}

	private ResponseReaderFactory() {
	}
}
