/*
 * Checks whether a TCP connection to an address and port opens within ten seconds, then closes the
 * socket and reports the result.
 */
package print.settings;

import app.log.AppLog;

import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketChecker {

    /**
     * Connect timeout in milliseconds: 10 * 1000 = 10 seconds.
     */
    public static final int TIMEOUT_MS = 10 * 1000;

    public static boolean isHostReachable(String devIp, int devPort) {
        boolean ok = true;
        Socket soc = new Socket();

        try {
            soc.connect(new InetSocketAddress(devIp, devPort), TIMEOUT_MS);
        } catch (Exception e) {
            ok = false;
        }

        // Close is attempted whether or not the connect worked; a close failure is only logged and
        // does not change the result.
        try {
            soc.close();
        } catch (Exception e) {
            AppLog.logErrorWithThrowable("Could not close socket", e);
        }

        return ok;
    }
}
