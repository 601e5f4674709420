package com.dranotia.mobile.print.mobileprintcore.core.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import app.drawables.StringIds;
import com.dranotia.mobile.print.mobileprintcore.activity.jobs.HeldJobsScreenTest;
import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.IppPrintTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.LspPrintTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskInfo;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.Prefs;
import stubs.printer.StandInPrinter;
import stubs.release.ReleaseServer;

@RunWith(RobolectricTestRunner.class)
public class PrintServiceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private static final String PDF = "%PDF-1.4 test document %%EOF";
    private Context context;
    private StandInPrinter printer;
    private File jobs;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        jobs = tmp.newFolder("jobs");
        printer = new StandInPrinter(jobs);
        printer.start(0, 0);
        Prefs.init(context);
        Prefs.putString("printer-capabilities-data-port", String.valueOf(printer.getRawPort()));
    }

    /** Queues a PDF the way the print screen does: task row, then the file copied into it. */
    private int queue(TaskInfo task) throws Exception {
        task.setMimetype("application/pdf");
        task.setStatus(1);
        task.setProgress(-1);
        Uri uri = TaskManager.getInstance().insertTask(context, task);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write(PDF.getBytes(StandardCharsets.ISO_8859_1));
        }
        return (int) ContentUris.parseId(uri);
    }

    private TaskInfo runService(int id) throws Exception {
        Robolectric.buildService(PrintService.class).create().startCommand(0, 1);
        TaskInfo task = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            task = TaskManager.getInstance().loadTaskById(context, id);
            if (task.getStatus() == 5 || task.getStatus() == 3) break;
            Thread.sleep(25);
        }
        return task;
    }

    @Test
    public void failsJobWhenPrinterIsGone() throws Exception {
        printer.stop();
        IppDirectService device = new IppDirectService();
        ((IppDirectService.IppDirectEditorContract) device.getEditor()).setAddress("127.0.0.1");
        IppPrintTask queued = new IppPrintTask();
        queued.setServiceId((int) ContentUris.parseId(device.getBinder().insert2(context)));
        queued.setTitle("report.pdf");
        TaskInfo task = runService(queue(queued));

        assertEquals(3, (int) task.getStatus());
        assertEquals(context.getString(StringIds.CORE_error_sending_job), task.getErrorMessage());
    }

    @Test
    public void uploadsQueuedServerJobToBeHeld() throws Exception {
        ReleaseServer server = new ReleaseServer("alice", "secret", false);
        server.start(0);
        LspsaasService provider = HeldJobsScreenTest.signedIn(server);
        // queued as the print screen queues a job for a server
        LspPrintTask task = new LspPrintTask();
        task.setServiceId((int) provider.getId());
        task.setTitle("memo.pdf");
        task.setCopies(1);
        task.setNup(1);
        task.setDuplex("one-sided");

        assertEquals(5, (int) runService(queue(task)).getStatus());
        assertEquals(1, server.getDocumentIds("alice").size());
        server.stop();
    }
}
