package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dranotia.mobile.print.mobileprintcore.activity.jobs.HeldJobsScreenTest;
import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.PrintReleaseTask;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.printer.StandInPrinter;
import stubs.release.ReleaseServer;

/** Releases a held document to the stand-in printer through PrintJobSubmitter; the quota goes down. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void releaseReachesPrinterAndDecrementsQuota() throws Exception {
        StandInPrinter printer = new StandInPrinter(dir.getRoot());
        printer.start(0, 0);
        ReleaseServer server = new ReleaseServer("alice", "secret", true);
        server.start(0);
        server.setPrinterPort(printer.getRawPort());
        String id = server.addDocument("alice", "report.pdf", "%PDF-1.4 report".getBytes(), 2);
        LspsaasService provider = HeldJobsScreenTest.signedIn(server, ProviderType.TYPE_LSPSAAS);
        Context context = RuntimeEnvironment.getApplication();

        PrintReleaseTask task = new PrintReleaseTask();
        task.setDocumentId(id);
        task.setOwner("alice");
        task.setColor(0);
        task.setCopies(1);
        task.setNup(1);
        task.setDuplex("one-sided");
        IppDirectService target = new IppDirectService();
        ((IppDirectService.IppDirectEditorContract) target.getEditor()).setAddress("127.0.0.1");
        PrintJobSubmitter submitter = new PrintJobSubmitter(context, provider, target);

        assertEquals(1, submitter.checkQuota(task));
        assertTrue(submitter.sendPrintJob(task, target, ProviderType.TYPE_LSPSAAS));
        submitter.sendPageCount(task);

        assertTrue(server.getDocumentIds("alice").isEmpty());
        assertEquals(99, server.getQuota("alice")[0]);
        File[] jobs = dir.getRoot().listFiles((d, n) -> n.endsWith(".prn"));
        assertEquals("%PDF-1.4 report", new String(Files.readAllBytes(jobs[0].toPath())));
        server.stop();
        printer.stop();
    }
}
