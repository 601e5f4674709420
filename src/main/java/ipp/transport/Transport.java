package ipp.transport;

import app.protocol.InvalidResponseException;

import printer.ipp.Request;
import printer.ipp.Response;

import java.io.IOException;
import java.util.Observer;

public interface Transport
{
    /**
     * HttpTransport rejects a null observer and a tolerance outside 0 to 100 inclusive.
     */
    public void setObserver
        (Observer _observer, int _tolerance)
        throws IllegalArgumentException;
    
    /**
     * Send the Request and return the Response read from the server.
     */
    public Response sendRequest
        (Request _request, boolean _confirm)
        throws IllegalArgumentException, UnsupportedOperationException,
               IOException, InvalidResponseException;
    /**
     * In HttpTransport this is sendRequest with confirmation turned off.
     */
    public Response send
        (Request request)
        throws IllegalArgumentException, UnsupportedOperationException,
               IOException, InvalidResponseException;
    /**
     * Return true if and only if shutdown() was called.
     */
    public boolean isShutdown();
    /**
     * Shutdown the Transport.
     * Implementations should not allow send() once shutdown has been called.
     * Requirement: shutdown() may be called multiple times.
     */
    public void shutdown();
}
