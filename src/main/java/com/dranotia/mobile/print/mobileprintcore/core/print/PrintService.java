/*
 * A started service that works through the task queue on a single worker thread. Each start
 * records the latest start id and starts a worker unless one is already running. The worker
 * repeatedly takes the first waiting task of the selected types, marks it, sends it and records
 * the outcome. When the query comes back empty, it clears the worker and posts a stop for the last
 * start id to the main thread. The empty check and the worker start share the service's lock, so a
 * start that arrives just as the queue empties either starts a new worker or is seen by the
 * running loop. A content observer on the tasks URI stays registered for the whole life of the
 * service.
 */
package com.dranotia.mobile.print.mobileprintcore.core.print;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.brirotia.BriroTiaSettings;
import app.drawables.StringIds;
import app.imaging3.JobsObserver;
import app.printer.AppConfig;
import app.printer.ServerTaskSender;
import app.printer.PrintOptionMapper;

import builder.CommandBuilder;
import net.melroro.ConnectionFactory;
import pjl.HoldCommand;
import pjl.HoldKeyCommand;
import pjl.HoldTypeCommand;
import pjl.JobNameCommand;
import pjl.PjlCommand;
import pjl.UelCommand;
import pjl.UsernameCommand;
import request.PjlRequest;

import com.dranotia.mobile.print.mobileprintcore.model.provider.tasks.TasksContract;
import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.IppPrintTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskInfo;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Works through the waiting tasks (status 1) one at a time and stops itself when none is left.
 * An IPP task goes to its printer's raw port: a PJL header with the job name, held-job settings and
 * the task's options, then the document and a closing UEL. The task reads 4 while it is sent, 5 once
 * sent and 3 with an error message when sending fails.
 */
public class PrintService extends Service {

    // Print-release server tasks (LSP_PRINT, LSP_PRINT_RELEASE) are sent by ServerTaskSender.
    private static final String SELECTION = "status = ? AND type IN (?, ?, ?)";
    /**
     * Bound to the placeholders in order: the status first, then the three task types.
     */
    private static final String[] SELECTION_ARGS = {"1", "IPP", "LSP_PRINT", "LSP_PRINT_RELEASE"};

    /**
     * A main-looper handler, so the observer's callbacks and the stop request both run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private JobsObserver jobsObserver;
    private Thread worker;
    /**
     * Read and written only under the service's lock; the worker copies it at the moment it
     * decides to stop.
     */
    private int lastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        jobsObserver = new JobsObserver(handler, this);
        getContentResolver().registerContentObserver(TasksContract.getTasksUri(this), true, jobsObserver);
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        if (worker == null) {
            // Sending involves file and network I/O, so the queue is worked on this thread instead
            // of the main thread.
            worker = new Thread(this::processQueue, "PrintService");
            worker.start();
        }
        // Not sticky: a killed process is not restarted, and tasks that were never taken keep
        // status 1 until the next start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(jobsObserver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void processQueue() {
        while (true) {
            List<TaskInfo> tasks;
            synchronized (this) {
                // The list is read again on every pass and only its first task is sent, so tasks
                // added while sending are picked up.
                tasks = TaskManager.getInstance().getTasks(this, SELECTION, SELECTION_ARGS);
                if (tasks.isEmpty()) {
                    worker = null;
                    final int startId = lastStartId;
                    // Posted behind the observer's notifications of the last update.
                    handler.post(() -> stopSelfResult(startId));
                    return;
                }
            }
            TaskInfo task = tasks.get(0);
            Uri uri = TasksContract.getTaskUri(this, task.getId());
            // Moving the task to 4 before sending means the next query no longer matches it,
            // whether sending succeeds or fails.
            update(uri, 4, 0, null);
            try {
                send(task);
                update(uri, 5, 100, null);
            } catch (Exception e) {
                e.printStackTrace();
                update(uri, 3, -1, getString(StringIds.CORE_error_sending_job));
            }
        }
    }

    private void update(Uri uri, int status, int progress, String errorMessage) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("progress", progress);
        // The error message is written only on failure; on success the column keeps whatever it
        // held.
        if (errorMessage != null) {
            values.put("error_message", errorMessage);
        }
        getContentResolver().update(uri, values, null, null);
    }

    private void send(TaskInfo task) throws Exception {
        // Non-IPP tasks are handed off whole; everything below is the raw-port path.
        if (!(task instanceof IppPrintTask)) {
            ServerTaskSender.send(this, task);
            return;
        }
        IppPrintTask ippTask = (IppPrintTask) task;
        // A provider that is not an IppDirectService throws here, and processQueue then marks the
        // task failed.
        IppDirectService printer = (IppDirectService) ServiceProviderRegistry.getInstance().getProvider(this, task.getServiceId());
        String address = printer.getAddress();
        String host = new URL(address.contains("://") ? address : "http://" + address).getHost();

        CommandBuilder builder = new CommandBuilder();
        builder.addCommand(new JobNameCommand(task.getTitle()));
        // Header order: the job name, then the held-job settings, then the task's print options.
        addHeldJob(builder, String.valueOf(task.getId()));
        for (PjlCommand command : PrintOptionMapper.buildOptionList(this, ippTask)) {
            builder.addCommand(command);
        }

        // The whole job, header and document, is assembled in memory before any connection opens,
        // so a document that cannot be read fails before anything reaches the printer.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(builder.build());
        try (InputStream in = getContentResolver().openInputStream(ippTask.getUri(this))) {
            // Copied in 64 KiB chunks until read returns -1.
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) != -1) {
                data.write(buf, 0, n);
            }
        }
        new UelCommand().writeTo(data);

        // The port comes from the app-wide capabilities, not from the printer's address.
        ConnectionFactory.getInstance().open(host, AppConfig.getInstance().getCapabilitiesDataPort())
                .send(new PjlRequest(data.toByteArray(), false));
    }

    /**
     * The held-job choice made in more options is kept under the task's id (PrintJobSubmitter).
     */
    private void addHeldJob(CommandBuilder builder, String key) {
        String option = BriroTiaSettings.getSelectedOption(key);
        // OFF adds nothing, not even the user name.
        if ("OFF".equals(option)) {
            return;
        }
        // Every option other than OFF starts with the user name, so an option that none of the
        // cases match adds only the user name.
        builder.addCommand(new UsernameCommand(BriroTiaSettings.getUsername(key)));
        // CONFIDENTIAL holds the job privately with the stored PIN as its key, REPEAT holds it
        // publicly, and RESERVE and VERIFY send the STORE and PROOF hold values with no hold type.
        switch (option) {
            case "CONFIDENTIAL":
                builder.addCommand(new HoldCommand("ON"));
                builder.addCommand(new HoldTypeCommand("PRIVATE"));
                builder.addCommand(new HoldKeyCommand(BriroTiaSettings.getPin(key)));
                break;
            case "RESERVE":
                builder.addCommand(new HoldCommand("STORE"));
                break;
            case "VERIFY":
                builder.addCommand(new HoldCommand("PROOF"));
                break;
            case "REPEAT":
                builder.addCommand(new HoldCommand("ON"));
                builder.addCommand(new HoldTypeCommand("PUBLIC"));
                break;
        }
    }
}
