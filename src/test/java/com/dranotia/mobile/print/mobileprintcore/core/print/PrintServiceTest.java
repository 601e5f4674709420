/*
 * Robolectric tests that drive queued print tasks through PrintService, against a StandInPrinter
 * or a ReleaseServer. Each test then checks the task row's status, the files the printer received,
 * the server's documents, or the Job status screen. setUp must run first: it starts the printer
 * and stores its raw port in Prefs. queue writes a task row and then its PDF bytes through the
 * content resolver, and runService starts the service and polls that row. One test instead builds
 * an old job database by hand and reads it back through TaskManager.
 */
package com.dranotia.mobile.print.mobileprintcore.core.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.drawables.StringIds;
import app.drawables.ViewIds;
import com.dranotia.mobile.print.mobileprintcore.activity.dashboard.DashboardActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.jobs.HeldJobsScreenTest;
import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.IppPrintTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.LspPrintTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.PrintReleaseTask;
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
import org.robolectric.shadows.ShadowDialog;

import prefs.Prefs;
import stubs.printer.StandInPrinter;
import stubs.release.ReleaseServer;

@RunWith(RobolectricTestRunner.class)
public class PrintServiceTest {
    /**
     * Each test gets a fresh jobs directory, so one test's file count is not affected by another
     * test's jobs.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Written as ISO-8859-1 so each character becomes exactly one byte.
     */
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
        // Prefs must be initialised before putString; the key holds the raw port the printer
        // actually got, read back after start.
        Prefs.init(context);
        Prefs.putString("printer-capabilities-data-port", String.valueOf(printer.getRawPort()));
    }

    /** Queues a PDF the way the print screen does: task row, then the file copied into it. */
    private int queue(TaskInfo task) throws Exception {
        // Every task queued here starts with status 1 and progress -1 before the service sees it.
        task.setMimetype("application/pdf");
        task.setStatus(1);
        task.setProgress(-1);
        // insertTask returns the row's content Uri, and the PDF is written to that same Uri, so
        // the row must exist before the file.
        Uri uri = TaskManager.getInstance().insertTask(context, task);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write(PDF.getBytes(StandardCharsets.ISO_8859_1));
        }
        // The row id is the Uri's last path segment; the int cast assumes ids stay within int
        // range.
        return (int) ContentUris.parseId(uri);
    }

    private TaskInfo runService(int id) throws Exception {
        // startCommand passes no flags and start id 1; the status can change after it returns, so
        // it is polled below.
        Robolectric.buildService(PrintService.class).create().startCommand(0, 1);
        TaskInfo task = null;
        // Up to 200 rounds of 25 ms, about five seconds, each running pending main-looper work
        // first; stops early at status 5 or 3. If neither is reached, the last loaded task is
        // returned and the caller's assertion fails on it.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            task = TaskManager.getInstance().loadTaskById(context, id);
            if (task.getStatus() == 5 || task.getStatus() == 3) break;
            Thread.sleep(25);
        }
        return task;
    }

    /** Jobs that failed as the printer was gone show in Job status with their message; one is restarted, one removed. */
    @Test
    public void failedJobsShowInJobStatusAndAreRestartedOrRemoved() throws Exception {
        // The printer is stopped before anything is queued, so neither job can be delivered.
        printer.stop();
        IppDirectService device = new IppDirectService();
        ((IppDirectService.IppDirectEditorContract) device.getEditor()).setAddress("127.0.0.1");
        ((IppDirectService.IppDirectEditorContract) device.getEditor()).setProductName("Dranotia Laser 500");
        // insert2 returns the provider row's Uri; its id is what links the queued tasks to this
        // device.
        int deviceId = (int) ContentUris.parseId(device.getBinder().insert2(context));
        int[] ids = new int[2];
        // Two jobs: the first is later restarted and the second deleted.
        for (int i = 0; i < 2; i++) {
            IppPrintTask queued = new IppPrintTask();
            queued.setServiceId(deviceId);
            queued.setTitle("report" + i + ".pdf");
            ids[i] = queue(queued);
        }
        // Only the second job is polled here; the first job's state is checked later through the
        // list and after its restart.
        assertEquals(3, (int) runService(ids[1]).getStatus());

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(ViewIds.job_status).performClick();
        // Two seconds of idling let the Job status screen fill its list before its rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        ListView pending = dashboard.findViewById(ViewIds.lv_pending_jobs);
        // Row 0 is the first queued job, ids[0], which is the job asserted to reach status 5 after
        // its restart button is clicked.
        View row = pending.getChildAt(0);
        assertEquals(context.getString(StringIds.CORE_error_sending_job), ((TextView) row.findViewById(ViewIds.textViewJobMessage)).getText().toString());

        // The new printer writes into the same jobs folder and is bound to the old raw port, so
        // the port stored in Prefs reaches it again.
        StandInPrinter back = new StandInPrinter(jobs);
        back.start(0, printer.getRawPort());
        row.findViewById(ViewIds.img_btn_restart).performClick();
        // Robolectric only records started services, so the Intent the restart button started is
        // run here by hand.
        Robolectric.buildService(PrintService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // Polls without idling the looper, for up to about five seconds, until the restarted job
        // reaches status 5.
        for (int i = 0; i < 200 && TaskManager.getInstance().loadTaskById(context, ids[0]).getStatus() != 5; i++) Thread.sleep(25);
        assertEquals(5, (int) TaskManager.getInstance().loadTaskById(context, ids[0]).getStatus());
        // Exactly one file arrived, from the restarted job; the first printer was stopped before
        // anything was sent.
        assertEquals(1, jobs.listFiles().length);

        // After more idling, the list's first row is the remaining job, ids[1]; clicking it opens
        // a dialog whose positive button deletes it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        pending.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A deleted task loads as null.
        assertEquals(null, TaskManager.getInstance().loadTaskById(context, ids[1]));
        back.stop();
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

        // Status 5 plus exactly one document held for the user shows the upload happened once.
        assertEquals(5, (int) runService(queue(task)).getStatus());
        assertEquals(1, server.getDocumentIds("alice").size());
        server.stop();
    }

    /** A SaaS 2.0 server's held job released to a printer by address: the app checks the quota itself from the user's quotas. */
    @Test
    public void releasesHeldJobOfSaasServer() throws Exception {
        ReleaseServer server = new ReleaseServer("alice", "secret", true);
        server.start(0);
        // The release server gets the raw port of the printer started in setUp, whose address is
        // the destination set below.
        server.setPrinterPort(printer.getRawPort());
        int serverId = (int) HeldJobsScreenTest.signedIn(server, ProviderType.TYPE_LSPSAAS).getId();
        // queued as the held-jobs screen queues a release
        PrintReleaseTask task = new PrintReleaseTask();
        task.setServiceId(serverId);
        // The server is both the task's service and its source.
        task.setSourceId(serverId);
        // The document must exist on the server before the release task that names its id is
        // queued.
        task.setDocumentId(server.addDocument("alice", "report.pdf", "%PDF-1.4 report".getBytes(), 2));
        task.setOwner("alice");
        task.setDestinationName("127.0.0.1");
        task.setColor(0);

        assertEquals(5, (int) runService(queue(task)).getStatus());
        // After the release, the held document is gone, and the test expects 99 as the user's
        // first quota value.
        assertTrue(server.getDocumentIds("alice").isEmpty());
        assertEquals(99, server.getQuota("alice")[0]);
        server.stop();
    }

    /** A server job left by an app whose job database was at version 5 keeps its details after the upgrade. */
    @Test
    public void serverJobFromVersion5DatabaseKeepsItsDescription() {
        // The old database is written straight to the file TaskManager opens, before TaskManager
        // first touches it in this test.
        File path = context.getDatabasePath("print_jobs.db");
        // The databases directory may not exist yet, and openOrCreateDatabase needs it.
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT,type TEXT);");
        old.execSQL("CREATE TABLE tasks_header (_id INTEGER PRIMARY KEY,title TEXT,type TEXT,_data TEXT,service_id INTEGER,followup_id INTEGER,status INTEGER,progress INTEGER,mimetype TEXT,error_message TEXT,error_code INTEGER,complete_date INTEGER);");
        old.execSQL("CREATE TABLE tasks_details_ipp (_id INTEGER PRIMARY KEY AUTOINCREMENT,copies INTEGER,nup INTEGER,duplex TEXT,color INTEGER,collation INTEGER,accounting_id TEXT,accouting_on INTEGER);");
        old.execSQL("CREATE TABLE tasks_details_lsp_print (_id INTEGER PRIMARY KEY AUTOINCREMENT,copies INTEGER,nup INTEGER,duplex TEXT,color INTEGER,collation INTEGER,subtype TEXT,description TEXT);");
        old.execSQL("CREATE TABLE tasks_details_lsp_print_release (_id INTEGER PRIMARY KEY AUTOINCREMENT,json TEXT);");
        // One LSP_PRINT job with id 1 in tasks, tasks_header and tasks_details_lsp_print; the
        // details row carries the subtype and description asserted below.
        old.execSQL("INSERT INTO tasks VALUES (1,'LSP_PRINT');");
        old.execSQL("INSERT INTO tasks_header (_id,title,type,service_id,status,progress,mimetype) VALUES (1,'report.pdf','LSP_PRINT',1,5,100,'application/pdf');");
        old.execSQL("INSERT INTO tasks_details_lsp_print VALUES (1,1,1,'one-sided',0,1,'doc','Quarterly report');");
        // Version 5 makes the next open of this file run the upgrade from that version.
        old.setVersion(5);
        old.close();

        // With null arguments, getTasks returns every task; the single job must come back at index
        // 0 as an LspPrintTask.
        LspPrintTask task = (LspPrintTask) TaskManager.getInstance().getTasks(context, null, null).get(0);
        assertEquals("Quarterly report", task.getDescription());
        assertEquals("doc", task.getSubtype());
    }
}
