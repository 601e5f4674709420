package com.dranotia.mobile.print.mobileprintcore.activity.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.discovery.CertificateUtils;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.core.print.PrintService;
import stubs.printer.StandInPrinter;
import app.drawables.ViewIds;
import app.printer.ProviderRequest;
import stubs.release.ReleaseServer;

/** The held-jobs screen of a signed-in user: lists their own held documents and quota, deletes one, releases one. */
@RunWith(RobolectricTestRunner.class)
public class HeldJobsScreenTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * About 3 s in 30 rounds of draining the main looper and sleeping 100 ms; it checks no
     * condition and always takes the full time.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /**
     * The row view comes fresh from the adapter rather than from the laid-out list, and clicking
     * its rlCompContainer selects that job as a tap on screen would.
     */
    private static void tapRow(JobActivity activity, int row) {
        ListView list = activity.findViewById(ViewIds.lvJobList);
        list.getAdapter().getView(row, null, list).findViewById(ViewIds.rlCompContainer).performClick();
    }

    /** The server as the add-server flow saves it, signed in as alice. */
    public static LspsaasService signedIn(ReleaseServer server) throws Exception {
        return signedIn(server, ProviderType.TYPE_LSP_PREMISE);
    }

    /**
     * Order matters: the provider is inserted before the certificate and login steps use it, and
     * update2 after login saves what login changed on it.
     */
    public static LspsaasService signedIn(ReleaseServer server, ProviderType type) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LspsaasService provider = (LspsaasService) ServiceProviderRegistry.getInstance().createProvider(type);
        ((LspsaasService.LspsaasEditor) provider.getEditor()).setHomeServer(server.getUrl());
        ((LspsaasService.LspsaasEditor) provider.getEditor()).setAuthenticationServer(server.getUrl());
        ((LspsaasService.LspsaasEditor) provider.getEditor()).setCurrentVersion("2.0");
        // Quota and server-release support are switched on in the provider's capabilities before
        // it is stored.
        provider.getCapabilities().getEditor().setSupportsQuota(true);
        provider.getCapabilities().getEditor().setSupportsServerRelease(true);
        provider.getBinder().insert2(context);
        // The release server's certificate is stored against the provider before login makes its
        // first request to that server.
        CertificateUtils.storeCertificates(context, provider, new X509Certificate[] { server.getCertificate() });
        new ProviderRequest(context, provider).login("alice", "secret");
        provider.getBinder().update2(context);
        return provider;
    }

    private static JobActivity heldJobs(LspsaasService provider) throws Exception {
        // EXTRA_JOB_OWNER and SERVER_ID pick whose jobs and which stored provider the screen
        // loads.
        JobActivity activity = Robolectric.buildActivity(JobActivity.class, new Intent(RuntimeEnvironment.getApplication(), JobActivity.class)
                .putExtra("EXTRA_JOB_OWNER", "alice").putExtra("SERVER_ID", provider.getId())).setup().get();
        settle();
        return activity;
    }

    @Test
    public void listAndDelete() throws Exception {
        // The credentials alice and secret match the login made in signedIn.
        ReleaseServer server = new ReleaseServer("alice", "secret", false);
        server.start(0);
        server.addDocument("alice", "report.pdf", "%PDF-1.4".getBytes(), 2);
        String slides = server.addDocument("alice", "slides.pdf", "%PDF-1.4".getBytes(), 1);
        server.addDocument("bob", "budget.pdf", "%PDF-1.4".getBytes(), 1);
        // Alice and bob are linked as delegator, yet the count below stays 2, so bob's budget.pdf
        // is not listed on alice's screen.
        server.addDelegator("alice", "bob");
        JobActivity activity = heldJobs(signedIn(server));
        assertEquals(2, (int) activity.jobListView.getJobCount());
        // The total quota shown is the 100 the release server reports for alice.
        assertEquals("100", ((TextView) activity.findViewById(ViewIds.tvTotalQuota)).getText().toString());

        // Row 0 is report.pdf, the first document added, so after deleting it only the slides id
        // remains.
        tapRow(activity, 0);
        activity.findViewById(ViewIds.ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the delete request reach the server before its document list is read.
        settle();
        assertEquals(List.of(slides), server.getDocumentIds("alice"));

        server.stop();
    }

    @Test
    public void releasesToPrinterGivenByAddress() throws Exception {
        StandInPrinter printer = new StandInPrinter(tmp.getRoot());
        printer.start(0, 0);
        ReleaseServer server = new ReleaseServer("alice", "secret", false);
        server.start(0);
        server.setPrinterPort(printer.getRawPort());
        server.addDocument("alice", "report.pdf", "%PDF-1.4 report".getBytes(), 1);
        // quickPrintRelease is a static flag, reset in finally so it does not leak into other
        // tests.
        AppConfig.ConfigFlags.quickPrintRelease = true;
        try {
            JobActivity activity = heldJobs(signedIn(server));
            tapRow(activity, 0);
            activity.findViewById(ViewIds.fab).performClick();
            settle();
            // The manual-IP row reveals the address field, which gets the loopback address before
            // the dialog is confirmed.
            ShadowDialog.getLatestDialog().findViewById(ViewIds.layout_manual_ip).performClick();
            ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.et_manual_ip)).setText("127.0.0.1");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Robolectric only records services the app starts, so the recorded intent is handed
            // to a built PrintService below, with start flags 0 and start id 1.
            settle();
            // the phone runs the print service the screen started
            Robolectric.buildService(PrintService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
            // Polls up to 100 times at 50 ms, about 5 s, until the server has dropped the released
            // document.
            for (int i = 0; i < 100 && !server.getDocumentIds("alice").isEmpty(); i++) Thread.sleep(50);
            settle();
            assertEquals(List.of(), server.getDocumentIds("alice"));
            // Releasing the one-page document takes alice's quota from 100 to 99.
            assertEquals(99, server.getQuota("alice")[0]);
            File[] jobs = tmp.getRoot().listFiles((d, n) -> n.endsWith(".prn"));
            assertEquals(1, jobs.length);
            // The job file must hold the document's bytes unchanged.
            assertEquals("%PDF-1.4 report", Files.readString(jobs[0].toPath()));
        } finally {
            AppConfig.ConfigFlags.quickPrintRelease = false;
            server.stop();
            printer.stop();
        }
    }
}
