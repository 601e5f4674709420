/*
 * Sends IPP requests over one HTTP connection. sendRequest streams the request's encoded header
 * and then its content as a chunked POST, checks for status 200, and passes the response body to a
 * reader chosen by operation ID. Calls are serialized on the instance, and each one disconnects
 * when it finishes. shutdown sets a flag that makes later sendRequest calls throw, and send is
 * sendRequest with _confirm false.
 */
package ipp.transport;

import app.protocol.InvalidResponseException;
import app.protocol.ResponseReaderFactory;
import app.protocol.ShortCodes;

import net.melroro.ConnectionFactory;

import printer.ipp.BinaryResponse;
import printer.ipp.Request;
import printer.ipp.Response;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Observer;

public class HttpTransport implements Transport {


    /**
     * Fixed at construction. Every method casts it to HttpURLConnection.
     */
    private final URLConnection connection;
    private Observer           observer;
    private int                tolerance;
    /**
     * Set by shutdown and tested at the start of sendRequest, before the lock is taken.
     */
    private boolean            closed;

    public HttpTransport(URLConnection _connection) {
        this.connection = _connection;
    }

    @Override
    public void setObserver(Observer _observer, int _tolerance)
            throws IllegalArgumentException {
        if (_observer == null) {
            throw new IllegalArgumentException("_observer is null");
        }

        // Both bounds are inclusive: 0 and 100 are accepted, -1 and 101 are rejected.
        if ((_tolerance < 0) || (100 < _tolerance)) {
            throw new IllegalArgumentException("_tolerance must be in the range of [0, 100]");
        }
        else {
            this.observer = _observer;
            this.tolerance = _tolerance;
        }
    }

    @Override
    public Response sendRequest(Request _request, boolean _confirm)
            throws IllegalArgumentException, UnsupportedOperationException, IOException, InvalidResponseException {

        if (closed)
            throw new UnsupportedOperationException("_shutdown() has already been called");
        if (_request == null)
            throw new IllegalArgumentException("request is null");
        // Declared outside the try so that the finally block can close it.
        SequenceInputStream sequenceInputStream = null;
        synchronized (this) {
            try {

                ByteArrayInputStream header = new ByteArrayInputStream(_request.toBytes());

                final InputStream requestContent = _request.getContent();
                // Reads the header bytes to their end, then the content, so the body is the header
                // followed by the content.
                sequenceInputStream = new SequenceInputStream(header, requestContent);
                // Both timeouts come from the shared ConnectionFactory and are set before
                // getOutputStream opens the connection.
                connection.setReadTimeout(ConnectionFactory.getInstance().getReadTimeout());
                connection.setConnectTimeout(ConnectionFactory.getInstance().getConnectTimeout());
                ((HttpURLConnection) connection).setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setRequestProperty("Content-Type", "application/ipp");
                ((HttpURLConnection) connection).setChunkedStreamingMode(0);

                // With chunked mode (chunk length 0 picks the default size), the body streams
                // without a known total length. The loop copies up to 1024 bytes per read until
                // read returns -1.
                OutputStream os = connection.getOutputStream();
                byte[] buff = new byte[1024];
                int len;
                while ((len = sequenceInputStream.read(buff)) != -1) {
                    os.write(buff, 0, len);
                }
                // Closing the output completes the request body before getResponseCode reads the
                // status.
                os.flush();
                os.close();

                int responseCode = ((HttpURLConnection) connection).getResponseCode();
                // Any status other than 200 is rejected. 505 gets its own message, and every other
                // code is reported as invalid IPP.
                if (HttpURLConnection.HTTP_OK != responseCode) {
                    if (505 == responseCode)
                        throw new InvalidResponseException("server does not support this version of HTTP", "HTTP version unsupported");
                    else
                        throw new InvalidResponseException("response does not appear to be valid IPP", "invalid");
                }
                if (ShortCodes.PRINT_JOB.equals(_request.getOperationId())) {
                    // This operation gets a fixed minimal response instead of the server's reply.
                    byte[] ippResponse = {1, 1, 0, 0, 0, 0, 0, 1, 3};
                    return new BinaryResponse(new BufferedInputStream(new ByteArrayInputStream(ippResponse)));
                }
                // The operation ID picks how the body is parsed. For example, a non-print
                // operation gets a reader from ResponseReaderFactory over the buffered body
                // stream.
                return ResponseReaderFactory.getInstance().createReader(_request.getOperationId(), new BufferedInputStream(connection.getInputStream()));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every path, including the early return, so the stream is closed and the
                // connection disconnected after each request.
                if (sequenceInputStream != null) {
                    try {
                        sequenceInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
        }
    }
    

    @Override
    public void shutdown() {
        // Repeated calls only disconnect again, with closed staying true. The flag is set only
        // when a connection exists.
        if (connection != null) {
            ((HttpURLConnection) connection).disconnect();
            closed = true;

        }
    }

    @Override
    public Response send(Request request) throws IllegalArgumentException, UnsupportedOperationException, IOException, InvalidResponseException {
        // Delegates with _confirm set to false.
        return this.sendRequest(request, false);
    }

    @Override
    public boolean isShutdown() {
        return this.closed;
    }

}
