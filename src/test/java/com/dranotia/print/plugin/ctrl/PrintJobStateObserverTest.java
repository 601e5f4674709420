/*
 * Drives PrintJobStateObserver through the tasks content provider. endStateOf registers a new
 * observer, inserts an IPP task, updates its status column and returns the last state the listener
 * reported. The tests map task status 5 to the finished notification and status 3 to the error
 * one.
 */
package com.dranotia.print.plugin.ctrl;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import com.dranotia.mobile.print.mobileprintcore.model.provider.tasks.TasksContract;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.IppPrintTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;
import com.dranotia.print.plugin.PluginRunner;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A task the core print service finishes or fails reaches the plug-in as the job's end state. */
@RunWith(PluginRunner.class)
public class PrintJobStateObserverTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listener in arrival order. JUnit builds a new instance for each test method,
     * so every test starts with an empty list.
     */
    final List<Integer> reported = new ArrayList<>();

    int endStateOf(int taskStatus) throws Exception {
        PrintJobStateObserver observer = new PrintJobStateObserver(new Handler(Looper.getMainLooper()), app);
        observer.setListener((status, uri) -> reported.add(status));
        // notifyForDescendants is true, so changes to URIs below the tasks URI also reach the
        // observer.
        app.getContentResolver().registerContentObserver(TasksContract.getTasksUri(app), true, observer);
        IppPrintTask task = new IppPrintTask();
        task.setServiceId(1);
        task.setTitle("doc.pdf");
        task.setStatus(1);
        Uri uri = TaskManager.getInstance().insertTask(app, task);
        ContentValues status = new ContentValues();
        status.put("status", taskStatus);
        app.getContentResolver().update(uri, status, null, null);
        PrintFramework.settle(1);
        // The last report decides, so any earlier one is ignored. If there was no report at all,
        // get(-1) throws IndexOutOfBoundsException and the test fails.
        return reported.get(reported.size() - 1);
    }

    @Test
    public void finishedTaskCompletesTheJob() throws Exception {
        assertEquals(PrintJobStateObserver.JobStateListener.JOB_NOTIFICATION_FINISHED, endStateOf(5));
    }

    @Test
    public void failedTaskFailsTheJob() throws Exception {
        assertEquals(PrintJobStateObserver.JobStateListener.JOB_NOTIFICATION_ERROR, endStateOf(3));
    }
}
