package printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.discovery.PrinterRequestFactory;
import app.pjl.PjlVariablesCommand;
import builder.CommandBuilder;
import ipp.attribute.PrinterUri;
import ipp.transport.Transport;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.jmdns.ServiceInfo;
import net.melroro.ConnectionFactory;
import net.melroro.RequestDispatcher;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import pjl.InfoVariablesCommand;
import printer.info.DeviceCapabilities;
import printer.info.MarkerLevels;
import printer.info.PrinterInfo2;
import printer.ipp.ErrorResponse;
import printer.ipp.Request;
import printer.ipp.Response;
import reply.PrinterEntry;
import request.PjlRequest;
import stubs.printer.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class PrinterProtocolsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StandInPrinter printer;

    @Before public void startPrinter() throws Exception {
        printer = new StandInPrinter(tmp.newFolder("jobs"));
        printer.start(0, 0);
    }

    @After public void stopPrinter() throws Exception {
        printer.stop();
    }

    /** Sends the status query the way PrinterInfoService does and waits for the listener. */
    private CompletableFuture<Object> query(int port) {
        // Completes with either the response or the exception, so callers cast to whichever
        // outcome they expect and bound the wait with a timeout.
        CompletableFuture<Object> result = new CompletableFuture<>();
        RequestDispatcher dispatcher = new RequestDispatcher(true);
        // The request URI and the connection both point at loopback on the same port, with an
        // empty path.
        Request request = PrinterRequestFactory.build(new PrinterUri("127.0.0.1", port, ""));
        dispatcher.enqueue(ConnectionFactory.getInstance().openConnection("127.0.0.1:" + port + "/"), request, new RequestDispatcher.Listener() {
            public void onResponse(RequestDispatcher d, Transport t, Request q, Response r) { result.complete(r); }
            public void onError(RequestDispatcher d, Transport t, Request q, Exception e) { result.complete(e); }
        });
        dispatcher.start();
        return result;
    }

    @Test public void ippStatusProbeReadsPrinterState() throws Exception {
        printer.state = 5;
        // The levels are ordered black, cyan, magenta and yellow, as the assertion below reads
        // them.
        printer.markerLevels = new int[]{90, 10, 20, 30};
        ErrorResponse response = (ErrorResponse) query(printer.getIppPort()).get(10, TimeUnit.SECONDS);
        PrinterInfo2 info = PrinterInfo2.parse(response);
        MarkerLevels m = info.getMarkerLevels();
        assertEquals(5, (int) info.getStateCode());
        assertEquals("none", info.getStatusText());
        assertTrue(info.isColorSupported());
        assertArrayEquals(new int[]{90, 10, 20, 30}, new int[]{m.getBlack(), m.getCyan(), m.getMagenta(), m.getYellow()});
        assertEquals("application/pdf,image/jpeg,image/pwg-raster", response.getDocumentFormats());
    }

    @Test public void monoPrinterSingleMarkerLevelIsItsBlackToner() throws Exception {
        // With colour off, only the first level (70) is read as black toner, and yellow reads 0
        // even though 30 was supplied.
        printer.color = false;
        printer.markerLevels = new int[]{70, 10, 20, 30};
        MarkerLevels m = PrinterInfo2.parse((ErrorResponse) query(printer.getIppPort()).get(10, TimeUnit.SECONDS)).getMarkerLevels();
        assertEquals(70, (int) m.getBlack());
        assertEquals(0, (int) m.getYellow());
    }

    @Test public void ippProbeOfGonePrinterReportsNoResponse() throws Exception {
        // The port is captured before the restart; the probe then goes to this old port and must
        // fail.
        int port = printer.getIppPort();
        printer.stop();
        printer.start(0, 0);
        // Allows twice the usual wait, because a failed connection takes longer to report.
        Object result = query(port).get(20, TimeUnit.SECONDS);
        assertEquals("No response from host.", ((Exception) result).getMessage());
    }

    @Test public void pjlInfoVariablesParsesValuesTypesAndOptions() throws Exception {
        // A mono printer must not report LCOLORMODEL, as the last variable assertion checks.
        printer.color = false;
        CommandBuilder builder = new CommandBuilder();
        builder.addCommand(new InfoVariablesCommand());
        PjlVariablesCommand reply = (PjlVariablesCommand) ConnectionFactory.getInstance()
                .open("127.0.0.1", printer.getRawPort()).send(new PjlRequest(builder.build(), true));
        // A name-only entry works as a lookup key, because indexOf and contains match entries
        // through equals.
        PrinterEntry duplex = reply.getVariables().get(reply.getVariables().indexOf(new PrinterEntry("DUPLEX")));
        assertEquals("OFF", duplex.getValue());
        assertEquals("ENUMERATED", duplex.getValueType());
        assertEquals("[OFF, ON]", duplex.getOptions().toString());
        assertTrue(reply.getVariables().contains(new PrinterEntry("LTRAY1NAME")));
        assertFalse(reply.getVariables().contains(new PrinterEntry("LCOLORMODEL")));
        // A variables query must leave no job file behind in the jobs folder.
        assertEquals(0, new File(tmp.getRoot(), "jobs").list().length);
    }

    @Test public void mdnsTxtRecordsDriveTheDeviceFilters() {
        Map<String, String> txt = new HashMap<>();
        txt.put("product", "(Fabrikam Job Hub 9)");
        txt.put("Color", "t");
        // Arguments are service type, name, port 631, weight 0, priority 0 and the TXT properties.
        DeviceCapabilities caps = new DeviceCapabilities(ServiceInfo.create("_ipp._tcp.local.", "p", 631, 0, 0, txt));
        // The parenthesised product string turns on print management, and Color "t" turns on
        // colour; with no scan key, scanning stays off.
        assertTrue(caps.isPrintManagement());
        assertTrue(caps.isColorEnabled());
        assertFalse(caps.isScanEnabled());
    }
}
