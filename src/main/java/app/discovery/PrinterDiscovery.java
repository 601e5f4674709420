/*
 * Browses the local network over multicast DNS for IPP printer services on a background thread and
 * reports matching ones to a DiscoveryListener. start takes a multicast lock, creates JmDNS on the
 * Wi-Fi address and registers this object as service listener; serviceAdded asks JmDNS to resolve
 * each new service, and serviceResolved filters it by the metadata flag or OEM name, the scope and
 * the filter mode before calling onDeviceFound. The thread runs about ten seconds or until stop
 * interrupts it, then closes JmDNS through an AsyncTask and releases the lock; onSearchFinished
 * follows only when the loop ends without an exception.
 */
package app.discovery;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import app.printer.AppMetadata;
import app.printer.ProductNameMatcher;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import printer.info.DeviceCapabilities;

public class PrinterDiscovery implements ServiceListener {
    private final Context context;
    private JmDNS jmDns = null;
    /**
     * Time spent in the discovery loop, advanced in 100 ms steps up to 10000 and reset by start
     * and stop.
     */
    private long elapsedMillis = 0;
    private WifiManager.MulticastLock multicastLock = null;
    private Thread discoveryThread;
    private boolean busy = false;
    private boolean paused;

    /**
     * The defaults 4 and 3 match none of the checks in serviceResolved, so every service that
     * passes the vendor check is reported.
     */
    private int filterMode = 4;
    private int scope = 3;

    // Listener to process information about the discovered services
    public interface DiscoveryListener {
        // Called for every service found
        void onDeviceFound(ServiceInfo serviceInfo);

        // Called when discovery ends without an error
        void onSearchFinished();
    }

    private DiscoveryListener listener;

    public PrinterDiscovery(Context context) {
        this.context = context;
    }

    /**
     * The app name is added as a prefix when it can be read; the lock is reference-counted, so
     * each acquire needs its own release.
     */
    private void acquireMulticastLock() {
        String lockName = "Multicast Lock";
        try {
            lockName =  AppMetadata.getAppName(context) + " " + lockName;
        } catch (Exception ignored) {
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifi.createMulticastLock(lockName);
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();
    }

    private InetAddress getLocalAddress() throws UnknownHostException {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // WifiInfo gives the IPv4 address as an int with the first octet in the low byte, so bytes
        // are taken lowest first: 0x0101A8C0 becomes 192.168.1.1.
        int ip = wifiInfo.getIpAddress();
        byte[] ipByteArray = new byte[]{(byte) (ip & 0xFF), (byte) ((ip >> 8) & 0xFF), (byte) ((ip >> 16) & 0xFF), (byte) ((ip >> 24) & 0xFF)};
        return InetAddress.getByAddress(ipByteArray);
    }

    /**
     * Release errors are logged and ignored, and the field is cleared either way so the next start
     * creates a new lock.
     */
    private void releaseMulticastLock() {
        if (null != multicastLock) {
            if (multicastLock.isHeld()) {
                try {
                    multicastLock.release();
                } catch (RuntimeException e) {
                    Log.d("PrinterDiscovery", "Ignoring this exception, probably lock was already released");
                }
            }
            multicastLock = null;
        }
    }

    // Called by Zeroconf to notify us that discovery for
    // a service has been resolved.
    @Override
    public void serviceResolved(ServiceEvent service_event) {
        ServiceInfo service_info = service_event.getInfo();
        String ipp_printer_uri = service_event.getInfo().getPropertyString("product");

        DeviceCapabilities deviceCapabilities = new DeviceCapabilities(service_info);
        boolean isApproved = ProductNameMatcher.matches(ipp_printer_uri);

        if (!isPaused()) {
            // Skip products of other vendors unless the metadata flag is set
            try {
                // A service passes if the metadata flag is true or its product string contains the
                // OEM name; a service without a product property passes only with the flag set.
                if (!(AppMetadata.getMetaBoolean(context, "F27P94J") || (ipp_printer_uri != null && ipp_printer_uri.contains(AppMetadata.getOemName(context))))) {
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // A product accepted by ProductNameMatcher is dropped when the emulateQualifiedProduct
        // flag is on.
        if (isApproved && AppConfig.Flags.emulateQualifiedProduct) {
            return;
        }

        // Scope 1 keeps only services with print management or color; scope 2 drops color services
        // that lack print management.
        if (scope == 1 && !deviceCapabilities.isPrintManagement() && !deviceCapabilities.isColorEnabled()) {
            return;
        }

        if (scope == 2 && !deviceCapabilities.isPrintManagement() && deviceCapabilities.isColorEnabled()) {
            return;
        }

        // Filter mode 5 keeps print-management services, 6 keeps services with neither scan nor
        // print management, and 8 keeps scan-enabled ones.
        if (filterMode == 5 && !deviceCapabilities.isPrintManagement()) {
            return;
        }

        if (filterMode == 6 && (deviceCapabilities.isScanEnabled() || deviceCapabilities.isPrintManagement())) {
            return;
        }

        if (filterMode == 8 && !deviceCapabilities.isScanEnabled()) {
            return;
        }

        if (listener != null) {
            listener.onDeviceFound(service_event.getInfo());
        }
    }

    public void start() {
        acquireMulticastLock();

        busy = false;
        elapsedMillis = 0;

        discoveryThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    jmDns = JmDNS.create(getLocalAddress());
                    jmDns.addServiceListener("_ipp._tcp.local.", PrinterDiscovery.this);

                    // Discover for up to 10 seconds unless interrupted by stop()
                    while (!discoveryThread.isInterrupted() && 10000L > elapsedMillis) {
                        Thread.sleep(100);
                        // Capped so the counter never passes 10000, which allows at most 100
                        // sleeps.
                        elapsedMillis = Math.min(elapsedMillis + 100, 10000L);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    unregisterService();
                    releaseMulticastLock();
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    unregisterService();
                    releaseMulticastLock();
                    return;
                } catch (Throwable e) {
                    unregisterService();
                    releaseMulticastLock();
                    throw e;
                }

                unregisterService();
                releaseMulticastLock();

                if (listener != null) {
                    listener.onSearchFinished();
                }
            }
        });

        discoveryThread.start();
    }

    /**
     * With a thread running, the lock is released by that thread's cleanup; without one it is
     * released directly here.
     */
    public void stop() {
        if (null != discoveryThread) {
            discoveryThread.interrupt();
        } else {
            releaseMulticastLock();
        }

        elapsedMillis = 0;
    }

    private boolean isPaused() {
        return paused;
    }

    // Called by Zeroconf when a new service is found;
    // requests its details.
    @Override
    public void serviceAdded(ServiceEvent event) {
        // The resolved details come back later through serviceResolved.
        jmDns.requestServiceInfo(event.getType(), event.getName());
    }

    // Called by Zeroconf when a service has been
    // removed.
    @Override
    public void serviceRemoved(ServiceEvent se) {
    }

    /**
     * Removes the listener and closes JmDNS off the calling thread, clearing the field so a
     * repeated run does nothing.
     */
    private class StopDiscoveryTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                if (null != jmDns) {
                    jmDns.removeServiceListener("_ipp._tcp.local.", PrinterDiscovery.this);
                    jmDns.close();
                    jmDns = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    public void unregisterService() {
        // Returns at once; closing happens later on the AsyncTask executor, so JmDNS can still be
        // open when the caller releases the lock.
        StopDiscoveryTask dt = new StopDiscoveryTask();
        dt.execute();
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public void setListener(DiscoveryListener listener) {
        this.listener = listener;
    }
}
