package com.dranotia.print.plugin.ctrl;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;
import android.print.PrintJobInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import app.printer.CredentialStore;
import app.printui.PrinterManager;
import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.print.plugin.PluginRunner;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import prefs.Prefs;
import stubs.printer.StandInPrinter;

/** The print service as the framework drives it, with a stored stand-in printer. */
@RunWith(PluginRunner.class)
public class DranotiaPrintServiceTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    final Context app = RuntimeEnvironment.getApplication();
    StandInPrinter printer;
    File pdf;

    @Before
    public void setUp() throws Exception {
        printer = new StandInPrinter(dir.newFolder("jobs"));
        // Port 0 for both lets the system choose free IPP and raw ports, which are read back just
        // below.
        printer.start(0, 0);
        Prefs.init(app);
        Prefs.putString("direct-printing-port", "" + printer.getIppPort());
        Prefs.putString("printer-capabilities-data-port", "" + printer.getRawPort());
        ServiceProvider stored = ServiceProviderRegistry.getInstance().createProvider(ServiceProvider.ProviderType.TYPE_IPP_DIRECT);
        stored.getEditor().setName("Office");
        ((IppDirectService.IppDirectEditorContract) stored.getEditor()).setAddress("http://127.0.0.1/");
        ((IppDirectService.IppDirectEditorContract) stored.getEditor()).setProductName("Dranotia " + printer.name);
        stored.getBinder().insert2(app);
        pdf = dir.newFile("letter.pdf");
        // This is a minimal PDF: header, one empty object, trailer and end marker.
        Files.write(pdf.toPath(), "%PDF-1.4\n1 0 obj<<>>endobj\ntrailer<<>>\n%%EOF\n".getBytes());
    }

    @Test
    public void storedPrinterTakesAJob() throws Exception {
        PrintFramework framework = new PrintFramework();
        PrinterInfo info = framework.discover(1).iterator().next();
        assertEquals(PrinterInfo.STATUS_IDLE, info.getStatus());
        assertNotNull(info.getCapabilities());
        Bundle options = new Bundle();
        options.putInt("EXTRA_NUP", 2);
        // EXTRA_NUP 2 asks for two pages per side, and the job must reach the completed state.
        assertEquals(PrintJobInfo.STATE_COMPLETED, framework.print(info.getId(), pdf, options).getState());
        // One file in the folder given to the printer means exactly one job reached it.
        assertEquals(1, dir.getRoot().toPath().resolve("jobs").toFile().list().length);
    }

    @Test
    public void optionsScreenSetsPagesPerSide() throws Exception {
        PrintFramework framework = new PrintFramework();
        // Choosing "2" on the options screen must return EXTRA_NUP 2 in the options bundle.
        assertEquals(2, framework.advancedOptions(framework.discover(1).iterator().next(), "2").getInt("EXTRA_NUP"));
    }

    /** The framework validates two stored printers at once; each must keep its own printer info. */
    @Test
    public void validatingTwoPrintersKeepsEachItsOwnInfo() throws Exception {
        ServiceProvider lab = ServiceProviderRegistry.getInstance().createProvider(ServiceProvider.ProviderType.TYPE_IPP_DIRECT);
        lab.getEditor().setName("Lab");
        ((IppDirectService.IppDirectEditorContract) lab.getEditor()).setAddress("http://localhost/");
        ((IppDirectService.IppDirectEditorContract) lab.getEditor()).setProductName("Dranotia " + printer.name);
        lab.getBinder().insert2(app);
        PrintFramework framework = new PrintFramework();
        List<PrinterId> ids = new ArrayList<>();
        for (PrinterInfo info : framework.discover(1)) ids.add(info.getId());
        assertEquals(2, ids.size());
        // Both ids are validated in one call. settle waits for the work before each id is checked
        // against the printer info PrinterManager keeps for it.
        framework.service.validatePrinters(ids);
        PrintFramework.settle(2);
        for (PrinterId id : ids) assertEquals(id, PrinterManager.findPrinter(id).getPrinterInfo().getId());
    }

    /** A signed-in release server without a refresh token: the job is still sent on, and the server's refusal ends it. */
    @Test
    public void serverWithoutRefreshTokenEndsTheJob() throws Exception {
        ServiceProvider release = ServiceProviderRegistry.getInstance().createProvider(ServiceProvider.ProviderType.TYPE_LSP_PREMISE);
        release.getEditor().setName("Release");
        int closedPort;
        // Binding port 0 and closing the socket at once leaves a known port with nothing
        // listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ((LspsaasService.LspsaasEditor) release.getEditor()).setHomeServer("https://127.0.0.1:" + closedPort);
        release.getBinder().insert2(app);
        // Credentials are stored under the server's URI, so the printer appears signed in.
        CredentialStore.storeCredentials(app, release.getServiceUri(app), "alice", "token");
        PrintFramework framework = new PrintFramework();
        for (PrinterInfo info : framework.discover(2)) {
            if (info.getName().equals("Release")) {
                // The unreachable server must end the job in the failed state.
                assertEquals(PrintJobInfo.STATE_FAILED, framework.print(info.getId(), pdf, new Bundle()).getState());
                return;
            }
        }
        fail("the release server is not listed");
    }

    @Test
    public void printerGoneFailsTheJob() throws Exception {
        // The printer is stopped before discovery. The stored printer must then show as
        // unavailable, and a job sent to it must fail.
        printer.stop();
        PrintFramework framework = new PrintFramework();
        PrinterInfo info = framework.discover(1).iterator().next();
        assertEquals(PrinterInfo.STATUS_UNAVAILABLE, info.getStatus());
        assertEquals(PrintJobInfo.STATE_FAILED, framework.print(info.getId(), pdf, new Bundle()).getState());
    }
}
