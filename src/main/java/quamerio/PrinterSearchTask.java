/*
 * Browses the local network with JmDNS for IPP services from a background AsyncTask and resolves
 * each one. It keeps only services whose product property contains the app's OEM name and hands
 * them to a SearchListener on the UI thread. The JmDNS listener queues matches in pendingServices,
 * and the background loop wakes every 100 ms to publish progress, which drains the queue into
 * onServiceFound. The search ends after 10 seconds unless a match was found, in which case it runs
 * until cancelled; a search that finishes without cancellation then calls onSearchFinished.
 */
package quamerio;

import android.os.AsyncTask;

import app.printer.AppMetadata;
import com.dranotia.mobile.print.mobileprintcore.core.AppContext;

import app.log.AppLog;

import java.io.IOException;
import java.net.InetAddress;
import java.util.LinkedList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceInfo;

public class PrinterSearchTask extends AsyncTask<Void, Void, Integer> {

  /**
   * Created when doInBackground starts and set to null in its finally block; the JmDNS callbacks
   * and the UI thread both lock this list.
   */
  protected LinkedList<DiscoveredService> pendingServices = null;

  protected JmDNS discoveryManager = null;

  /**
   * Set by the first matching service; from then on the loop ignores the time limit.
   */
  protected boolean searchComplete = false;

  /**
   * Capped at 10000 by the loop, so it cannot grow further while a search runs on after a match.
   */
  protected long elapsedMillis = 0;

  protected SearchListener listener = null;
  protected InetAddress localAddress;

  public PrinterSearchTask(InetAddress localAddress) {
    this.localAddress = localAddress;
  }

  public interface SearchListener {
    void onServiceFound(DiscoveredService service);

    void onSearchFinished();
  }

  public class DiscoveredService {
    private ServiceInfo serviceInfo;

    public DiscoveredService(ServiceInfo info) {
      this.serviceInfo = info;
    }

    public ServiceInfo getServiceInfo() {
      return serviceInfo;
    }
  }

  @Override
  protected Integer doInBackground(Void... args) {
    AppLog.logEntry();
    final ServiceListener discoveryEventListener = new DiscoveryEventListener();
    try {
      pendingServices = new LinkedList<DiscoveredService>();
      discoveryManager = JmDNS.create(localAddress);
      // The listened type is _ipp._tcp.local., the same string used when the listener is removed.
      discoveryManager.addServiceListener("_ipp._tcp" + ".local" + '.', discoveryEventListener);
      // Poll until cancelled; once a service was found, keep polling past the time limit
      while (!isCancelled() && (searchComplete || 10000 > elapsedMillis)) {
        try {
          Thread.sleep(100);
          publishProgress();
          // Example: after 100 sleeps elapsed reaches 10000 and the loop ends unless
          // searchComplete is set.
          elapsedMillis = Math.min(elapsedMillis + 100, 10000);
        } catch (final InterruptedException ex) {
          break;
        }
      }
    } catch (final IOException ex) {
      ex.printStackTrace();
    } finally {
      try {
        if (discoveryManager != null) {
          discoveryManager.removeServiceListener("_ipp._tcp" + ".local" + '.',
              discoveryEventListener);
          discoveryManager.close();
          discoveryManager = null;
        }
      } catch (final IOException ex) {
        ex.printStackTrace();
      }
      // Services still queued when the search stops are discarded rather than delivered.
      pendingServices = null;
    }

    AppLog.logExitCode(-1);
    return -1;
  }

  @Override
  protected void onPostExecute(final Integer result) {

    if (listener != null) {
      // AsyncTask skips onPostExecute for a cancelled task, so a cancelled search does not call
      // onSearchFinished.
      listener.onSearchFinished();
    }

  }

  @Override
  protected void onProgressUpdate(final Void... values) {
    // A local copy is taken so the null check and the lock apply to the same list; the inner check
    // stops draining once doInBackground has cleared the field.
    final LinkedList<DiscoveredService> services = pendingServices;
    if (listener != null && services != null) {

      synchronized (services) {
        if (pendingServices != null) {
          while (services.size() > 0) {
            listener.onServiceFound(services.remove());
          }
        }
      }
    }

  }

  public synchronized void setListener(final SearchListener event) {
    listener = event;
  }

  private class DiscoveryEventListener implements ServiceListener {
    @Override
    public void serviceRemoved(ServiceEvent mdnsEvent) {
      //remove event when printer removed from device.
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
      try {
        AppLog.logEntry();
        if (isCancelled()) {
          AppLog.logExit();
          return;
        }

        if (discoveryManager != null) {
          // Only asks JmDNS to resolve the service; the resolved details arrive later at
          // serviceResolved.
          discoveryManager.requestServiceInfo(event.getType(), event.getName());
        }

        AppLog.logExit();
      } catch (Exception e) {
        e.printStackTrace();
        AppLog.logErrorWithThrowable("serviceAdded", e);
      }
    }

    @Override
    public void serviceResolved(ServiceEvent event) {
      try {
        AppLog.logEntry();
        if (isCancelled()) {
          AppLog.logExit();
          return;
        }

        boolean matchesOEM = false;

        final ServiceInfo result = event.getInfo();
        final String product = result.getPropertyString("product");
        final String oemName = AppMetadata.getOemName(AppContext.getInstance()
          .getApplicationContext());

        // A missing product property never matches, so such services are ignored.
        if ((product != null) && product.contains(oemName)) {
          matchesOEM = true;
        }
        if (!matchesOEM) {
          return;
        }

        searchComplete = true;
        synchronized (pendingServices) {
          if (pendingServices != null) {
            pendingServices.add(new DiscoveredService(result));
          }
        }
        AppLog.logExit();
      } catch (Exception e) {
        AppLog.logErrorWithThrowable("Could not resolve service.", e);
      }
    }
  }
}
