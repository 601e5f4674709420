/*
 * Creates network connections to printers through one lazily created shared instance, which also
 * holds the connect and read timeouts, both starting at 10000 milliseconds. openConnection()
 * builds an HTTP transport from a URL, while open() makes a raw socket session. Both apply the
 * timeouts current at the moment of the call.
 */
package net.melroro;

import ipp.transport.HttpTransport;
import ipp.transport.Transport;

import session.PrinterSession;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Pattern;

public class ConnectionFactory {

    private static ConnectionFactory sharedInstance;

    private int readTimeout = 10000;
    private int connectTimeout = 10000;

    protected ConnectionFactory() {
    }

    public static ConnectionFactory getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ConnectionFactory();
        }
        return sharedInstance;
    }

    /**
     * Opens a connection to the given address, prefixing "http://" when no scheme is present,
     * and wraps the connection in a transport.
     * @param urlString address to connect to
     * @return null on error.
     */
    public Transport openConnection(String urlString) {
        if (!Pattern.matches("^.*://.*", urlString)) {
            urlString = "http://" + urlString;
        }

        Transport dispatch = null;

        try {
            URL url;
            URLConnection connection;
            url = new URL(urlString);
            connection = url.openConnection();
            // The timeouts are read from the shared instance rather than from this one.
            connection.setConnectTimeout(ConnectionFactory.getInstance().getConnectTimeout());
            connection.setReadTimeout(ConnectionFactory.getInstance().getReadTimeout());

             dispatch = new HttpTransport(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dispatch;
    }

    /**
     * Opens a raw TCP session to the printer's PJL port.
     */
    public PrinterSession open(String host, int port) throws IOException {
        Socket socket = new Socket();
        // The connect timeout limits the TCP handshake, and a failure here is thrown to the
        // caller. The read timeout set next makes blocking reads throw SocketTimeoutException once
        // it elapses.
        socket.connect(new InetSocketAddress(host, port), getConnectTimeout());
        socket.setSoTimeout(getReadTimeout());
        return new PrinterSession(socket);
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Values are in milliseconds. Zero means no timeout for both URLConnection and Socket.
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }
}
