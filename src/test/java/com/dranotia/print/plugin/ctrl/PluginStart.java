package com.dranotia.print.plugin.ctrl;

import android.os.Bundle;
import android.print.PrintJobInfo;
import android.print.PrinterInfo;
import com.dranotia.print.plugin.PluginRunner;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;

/**
 * The print plug-in as Android's print framework loads it (see README): creates the service, opens a discovery
 * session, prints the printers it reports with their capabilities, and with a document queues it on the chosen
 * printer and prints the job's end state.
 * Usage: start-plugin [PRINTER_NUMBER FILE [PAGES_PER_SIDE]]
 */
@RunWith(PluginRunner.class)
public class PluginStart {
    public static void main(String[] args) throws Exception {
        System.setProperty("plugin.args", String.join("\0", args));
        Result result = new JUnitCore().run(Request.aClass(PluginStart.class));
        result.getFailures().forEach(f -> System.out.println("The plug-in stopped: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String[] a = System.getProperty("plugin.args", "").split("\0");
        PrintFramework framework = new PrintFramework();
        List<PrinterInfo> printers = new ArrayList<>(framework.discover(12));
        for (int i = 0; i < printers.size(); i++) {
            PrinterInfo p = printers.get(i);
            System.out.println("#" + (i + 1) + " " + p.getName() + " [" + (p.getStatus() == PrinterInfo.STATUS_UNAVAILABLE ? "unavailable" : "available")
                    + "] " + (p.getCapabilities() == null ? "" : p.getCapabilities()));
        }
        if (a.length < 2) return;
        Bundle options = new Bundle();
        if (a.length > 2) options.putInt("EXTRA_NUP", Integer.parseInt(a[2]));
        PrintJobInfo job = framework.print(printers.get(Integer.parseInt(a[0]) - 1).getId(), new File(System.getProperty("phone.dir", "."), a[1]).getAbsoluteFile(), options);
        String[] states = {"", "created", "queued", "started", "blocked", "completed", "failed", "cancelled"};
        System.out.println("job " + job.getLabel() + ": " + states[job.getState()] + (job.getStatus(null) != null ? " (" + job.getStatus(null) + ")" : ""));
    }
}
