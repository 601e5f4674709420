/*
 * Talks to PrinterInfoService through Messengers. bind starts a bound connection and onConnected
 * tells the listener it is ready; queryPrinterInfo rewrites a printer address to host:port and
 * sends request 1 with a reply Messenger, and each reply is handed to the listener as a
 * PrinterInfo2. The listener is static, so the latest setListener call on any instance receives
 * connections and replies for all instances. Requests sent before the connection is up are dropped
 * without notice.
 */
package app.discovery;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.dranotia.mobile.print.mobileprintcore.core.discovery.PrinterInfoService;

import java.net.URL;

import app.printer.AppConfig;
import app.printer.UrlHelper;
import printer.info.PrinterInfo2;

/**
 * Client for {@link PrinterInfoService}. Client can send request and be notified
 * when response is available.
 */
public class PrinterInfoClient {

    private final Context context;

    /**
     * Messenger for communicating with the service.
     */
    private Messenger serviceMessenger = null;

    /**
     * Indicates whether we're bound to the service.
     */
    private boolean bound;

    /**
     * Indicates whether bindService has been called and not yet matched by unbindService.
     */
    private boolean bindRequested;

    private static PrinterInfoListener listener;

    /**
     * Built with the no-argument Handler constructor, so the client must be created on a thread
     * with a Looper, and replies are handled on that thread.
     */
    private Messenger replyMessenger = new Messenger(new IncomingHandler());
    private ServiceConnection connection;

    /**
     * Handler of incoming messages from service.
     */
    private static class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != listener) {
                // Each reply must carry a PrinterInfo2 in obj for this cast.
                PrinterInfo2 r = (PrinterInfo2)msg.obj;
                listener.onResult(r);
            }
        }
    }

    public interface PrinterInfoListener {
        void onResult(PrinterInfo2 result);

        // Called on connection with service
        void onConnected();
    }

    public PrinterInfoClient(Context context) {
        this.context = context;

        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                serviceMessenger = new Messenger(service);
                bound = true;
                if (null != listener) {
                    listener.onConnected();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                serviceMessenger = null;
                bound = false;
            }
        };
    }

    private String resolveAddress(String oldAddress) {
        Log.d("PISM", "old Address = " + oldAddress);
        // A null address is passed on unchanged, and if the URL can't be built the original string
        // is returned.
        if (null == oldAddress) {
            return oldAddress;
        }

        String r = oldAddress;
        try {
            AppConfig cfg = AppConfig.getInstance();
            URL u = UrlHelper.getInstance().toUrl(oldAddress, true, cfg.getCapabilitiesDataPort());
            // Only host and port are kept; scheme and path are dropped.
            r = u.getHost() + ":" + u.getPort();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("PISM", "new Address = " + r);
        return r;
    }

    /**
     * Send request to the service.
     *
     * @param what ID of the request
     * @param toPrinterNetworkAddress Address of printer service packed into string
     */
    private void sendMessage(int what, String toPrinterNetworkAddress) {
        // Without a live connection the request is discarded, so callers should wait for
        // onConnected.
        if (!bound) return;
        Message msg = Message.obtain(null, what, toPrinterNetworkAddress);
        msg.replyTo = replyMessenger;
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void bind() {
        if (null != context && null != connection && !bound) {
            // Set before the connection completes so unbind can still undo a pending bind.
            bindRequested = true;
            context.bindService(new Intent(context, PrinterInfoService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbind() {
        if (null != context && null != connection && (bound || bindRequested)) {
            context.unbindService(connection);
            // Cleared here because onServiceDisconnected is not called for an explicit unbind.
            bound = false;
            bindRequested = false;
        }
    }

    public void setListener(PrinterInfoListener priaListener) {
        listener = priaListener;
    }

    public void queryPrinterInfo(String ipAddress) {
        sendMessage(1, resolveAddress(ipAddress));
    }
}
