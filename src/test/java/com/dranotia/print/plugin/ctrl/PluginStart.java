/*
 * A command-line entry point that runs the plug-in under Robolectric through JUnit. main packs its
 * arguments into a system property and runs the single test, which reads them back. The test gives
 * the app a Wi-Fi connection on loopback, applies port and printer settings from the environment,
 * and lists the printers discovery reports. Given a printer number and a file, it also prints that
 * file and reports the job's final state. The process exits with 0 only if the test passed.
 */
package com.dranotia.print.plugin.ctrl;

import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import app.printer.AppMetadata;
import android.print.PrintJobInfo;
import android.print.PrinterInfo;
import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.print.plugin.PluginRunner;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import prefs.Prefs;

/**
 * The print plug-in as Android's print framework loads it (see README): creates the service, opens a discovery
 * session, prints the printers it reports with their capabilities, and with a document queues it on the chosen
 * printer and prints the job's end state.
 * Usage: [PRINTER=HOST] [IPP_PORT=N] [RAW_PORT=N] start-plugin [PRINTER_NUMBER FILE [PAGES_PER_SIDE]]
 */
@RunWith(PluginRunner.class)
public class PluginStart {
    public static void main(String[] args) throws Exception {
        // Arguments are joined with NUL, which cannot occur inside a command-line argument, so run
        // splits them back unchanged.
        System.setProperty("plugin.args", String.join("\0", args));
        Result result = new JUnitCore().run(Request.aClass(PluginStart.class));
        // JUnitCore.run prints nothing by itself, so each failure's trace is printed here.
        result.getFailures().forEach(f -> System.out.println("The plug-in stopped: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // With no arguments the property is empty, and split returns one empty element, so the
        // length check below ends the run after listing.
        String[] a = System.getProperty("plugin.args", "").split("\0");
        // The phone is on a Wi-Fi network with this machine; the plug-in's network settings (its config file's ports).
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The app sees a connected Wi-Fi whose address is this machine's loopback.
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        Prefs.init(RuntimeEnvironment.getApplication());
        // Each port is overridden only when its variable is set; otherwise Prefs keeps what it
        // already holds.
        if (System.getenv("IPP_PORT") != null) Prefs.putString("direct-printing-port", System.getenv("IPP_PORT"));
        if (System.getenv("RAW_PORT") != null) Prefs.putString("printer-capabilities-data-port", System.getenv("RAW_PORT"));
        if (System.getenv("PRINTER") != null) { // a printer of the plug-in's maker, added earlier in its device management
            ServiceProvider stored = ServiceProviderRegistry.getInstance().createProvider(ServiceProvider.ProviderType.TYPE_IPP_DIRECT);
            stored.getEditor().setName(System.getenv("PRINTER"));
            ((IppDirectService.IppDirectEditorContract) stored.getEditor()).setAddress("http://" + System.getenv("PRINTER") + "/");
            ((IppDirectService.IppDirectEditorContract) stored.getEditor()).setProductName(AppMetadata.getOemName(RuntimeEnvironment.getApplication()));
            stored.getBinder().insert2(RuntimeEnvironment.getApplication());
        }
        PrintFramework framework = new PrintFramework();
        // Discovery runs for 12 seconds; copying into a list lets a printer be picked by index.
        List<PrinterInfo> printers = new ArrayList<>(framework.discover(12));
        for (int i = 0; i < printers.size(); i++) {
            PrinterInfo p = printers.get(i);
            // Numbering starts at 1, and PRINTER_NUMBER is turned back into an index by
            // subtracting 1. A number out of range throws, and main reports it as a failure.
            System.out.println("#" + (i + 1) + " " + p.getName() + " [" + (p.getStatus() == PrinterInfo.STATUS_UNAVAILABLE ? "unavailable" : "available")
                    + "] " + (p.getCapabilities() == null ? "" : p.getCapabilities()));
        }
        if (a.length < 2) return;
        PrinterInfo printer = printers.get(Integer.parseInt(a[0]) - 1);
        // The optional third argument is picked on the options screen; without it the job carries
        // an empty options Bundle.
        Bundle options = a.length > 2 ? framework.advancedOptions(printer, a[2]) : new Bundle();
        System.out.println("advanced options: " + options);
        PrintJobInfo job = framework.print(printer.getId(), app.start.Phone.file(a[1]).toFile(), options);
        // Indexed by the PrintJobInfo state constants, which run from 1 (created) to 7
        // (cancelled); index 0 is unused.
        String[] states = {"", "created", "queued", "started", "blocked", "completed", "failed", "cancelled"};
        // The status text is appended only when the job has one.
        System.out.println("job " + job.getLabel() + ": " + states[job.getState()] + (job.getStatus(null) != null ? " (" + job.getStatus(null) + ")" : ""));
    }
}
