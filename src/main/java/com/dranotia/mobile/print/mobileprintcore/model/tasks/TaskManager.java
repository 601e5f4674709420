/*
 * Reads, writes and deletes print tasks through the content resolver, turning cursor rows into
 * TaskInfo objects and back. A task's base row comes from the tasks URI. For the types "IPP",
 * "LSP_PRINT" and "LSP_PRINT_RELEASE", a second query on a details URI fills the matching
 * subclass, which taskFromCursor chooses by the type column. updateTask writes any details values
 * before the base row. Service-level helpers find tasks by service id or status, delete or reset
 * them, and then start PrintService, all through the one instance from getInstance.
 */
package com.dranotia.mobile.print.mobileprintcore.model.tasks;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.dranotia.mobile.print.mobileprintcore.core.print.PrintService;
import com.dranotia.mobile.print.mobileprintcore.model.provider.tasks.TasksContract;

import java.util.ArrayList;

import org.json.JSONException;

public class TaskManager {

    /**
     * Created on the first getInstance call and returned on every later call. The constructor is
     * protected, so callers outside the package and its subclasses go through getInstance.
     */
    private static TaskManager instance = null;

    public static TaskManager getInstance() {
        if (null != instance) {
            return instance;
        } else
            return instance = new TaskManager();
    }

    /**
     * Removes the notification posted with tag "JOB_NOTIFICATION" and the task id as its id. Any
     * exception is caught and dropped, so deleteTasksForService keeps going through its list.
     */
    private void cancelJobNotification(Context context, int taskId) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel("JOB_NOTIFICATION", taskId);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the row the cursor already points at and does not move it, so callers must position
     * the cursor first, as loadTaskById and queryTasks do with moveToFirst. Each column is looked
     * up by name, so the cursor's projection must contain every name read here.
     */
    private TaskInfo populateTask(TaskInfo task, Cursor cursor) {
        if (null == cursor) {
            throw new IllegalArgumentException("null cursor");
        }
        task.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        task.setData(cursor.getString(cursor.getColumnIndex("_data")));
        task.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        task.setErrorCode(cursor.getInt(cursor.getColumnIndex("error_code")));
        task.setErrorMessage(cursor.getString(cursor.getColumnIndex("error_message")));
        task.setFollowupId(cursor.getInt(cursor.getColumnIndex("followup_id")));
        task.setMimetype(cursor.getString(cursor.getColumnIndex("mimetype")));
        task.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
        task.setServiceId(cursor.getInt(cursor.getColumnIndex("service_id")));
        task.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        task.setType(cursor.getString(cursor.getColumnIndex("type")));
        // loading completion date
        task.setCompletionDate(cursor.getLong(cursor.getColumnIndex("complete_date")));
        task.setDestinationName(cursor.getString(cursor.getColumnIndex("destination_name")));
        task.setSource(cursor.getString(cursor.getColumnIndex("source")));
        task.setNumPages(cursor.getInt(cursor.getColumnIndex("num_pages")));
        return task;
    }

    /**
     * Unlike populateTask, this moves the cursor to its first row itself and rejects an empty
     * result with IllegalArgumentException. Only that first row is read. The id from the details
     * row overwrites the id the task already had.
     */
    private IppPrintTask populateIppTask(IppPrintTask task, Cursor cursor) {
        if (null == task) {
            throw new IllegalArgumentException("null task");
        }
        if (null == cursor) {
            throw new IllegalArgumentException("null cursor");
        }
        if (!cursor.moveToFirst()) {
            throw new IllegalArgumentException("invalid cursor");
        }

        task.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        task.setAccountingId(cursor.getString(cursor.getColumnIndex("accounting_id")));
        task.setAccountingOn(cursor.getInt(cursor.getColumnIndex("accouting_on")));
        task.setCollation(cursor.getInt(cursor.getColumnIndex("collation")));
        task.setColor(cursor.getInt(cursor.getColumnIndex("color")));
        task.setCopies(cursor.getInt(cursor.getColumnIndex("copies")));
        task.setDuplex(cursor.getString(cursor.getColumnIndex("duplex")));
        task.setNup(cursor.getInt(cursor.getColumnIndex("nup")));
        task.setPaperSource(cursor.getString(cursor.getColumnIndex("paper_source")));
        task.setWifiDirectOn(cursor.getInt(cursor.getColumnIndex("nfc_wfd_on")));
        //Used for finishing
        task.setPaperSize(cursor.getString(cursor.getColumnIndex("paper_size")));
        task.setStaple(cursor.getString(cursor.getColumnIndex("staple")));
        task.setHolePunch(cursor.getString(cursor.getColumnIndex("hole_punch")));
        task.setOutputBin(cursor.getString(cursor.getColumnIndex("output_bin")));

        task.setOrientation(cursor.getString(cursor.getColumnIndex("orientation")));

        return task;
    }


    /**
     * Required columns are read directly. The finishing columns (paper source, paper size, staple,
     * hole punch, output bin) are read only when getColumnIndex finds them and does not return -1,
     * so a details row without them still loads. Any exception in that block is printed, and the
     * task is returned with the values already set.
     */
    private LspPrintTask populateLspTask(LspPrintTask task, Cursor cursor) {
        if (null == task) {
            throw new IllegalArgumentException("null task");
        }
        if (null == cursor) {
            throw new IllegalArgumentException("null cursor");
        }
        if (!cursor.moveToFirst()) {
            throw new IllegalArgumentException("invalid cursor");
        }

        task.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        task.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        task.setSubtype(cursor.getString(cursor.getColumnIndex("subtype")));
        task.setCollation(cursor.getInt(cursor.getColumnIndex("collation")));
        task.setColor(cursor.getInt(cursor.getColumnIndex("color")));
        task.setCopies(cursor.getInt(cursor.getColumnIndex("copies")));
        task.setDuplex(cursor.getString(cursor.getColumnIndex("duplex")));
        task.setNup(cursor.getInt(cursor.getColumnIndex("nup")));
        //Adding paper source/size, staple, hole punch and output bin to the task.
        try{
            int paperSourceIdx = cursor.getColumnIndex("paper_source");
            int paperSizeIdx = cursor.getColumnIndex("paper_size");
            int stapleIdx = cursor.getColumnIndex("staple");
            int holePunchIdx = cursor.getColumnIndex("hole_punch");
            int outputBinIdx = cursor.getColumnIndex("output_bin");

            if(-1 != paperSourceIdx)
                task.setPaperSource(cursor.getString(paperSourceIdx));
            if(-1 != paperSizeIdx)
                task.setPaperSize(cursor.getString(paperSizeIdx));
            if(-1 != stapleIdx)
                task.setStaple(cursor.getString(stapleIdx));
            if(-1 != holePunchIdx)
                task.setHolePunch(cursor.getString(holePunchIdx));
            if(-1 != outputBinIdx)
                task.setOutputBin(cursor.getString(outputBinIdx));
        }catch(Exception e){
            e.printStackTrace();
        }

        return task;
    }
    /**
     * Fills the release-specific columns, then hands the "json" column to parseJson. A
     * JSONException is rethrown as IllegalArgumentException with the original as its cause, so
     * callers such as hasActiveTasks get an unchecked failure.
     */
    private PrintReleaseTask populateLspReleaseTask(PrintReleaseTask task, Cursor cursor) {
        if (null == task) {
            throw new IllegalArgumentException("null task");
        }
        if (null == cursor) {
            throw new IllegalArgumentException("null cursor");
        }
        if (!cursor.moveToFirst()) {
            throw new IllegalArgumentException("invalid cursor");
        }

        task.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        task.setPaperSource(cursor.getString(cursor.getColumnIndex("paper_source")));
        task.setWifiDirectOn(cursor.getInt(cursor.getColumnIndex("nfc_wfd_on")));
        //Used for finishing
        task.setPaperSize(cursor.getString(cursor.getColumnIndex("paper_size")));
        task.setStaple(cursor.getString(cursor.getColumnIndex("staple")));
        task.setHolePunch(cursor.getString(cursor.getColumnIndex("hole_punch")));
        task.setOutputBin(cursor.getString(cursor.getColumnIndex("output_bin")));
        //JSON
        try {
            task.parseJson(cursor.getString(cursor.getColumnIndex("json")));
            return task;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Bad json received", e);
        }
    }



    /**
     * Queries the IPP details row for the task's id and fills the given object in place. If the
     * resolver returns a null cursor, the task comes back with only the fields it already had.
     */
    public IppPrintTask loadIppTask(Context context, IppPrintTask task) {
        Uri uri = TasksContract.getIppTaskDetailsUri(context, task.getId());
        Cursor cursor = context.getContentResolver()
                .query(uri, TasksContract.IppDetailColumns.IppColumns, null, null, null);
        if (null != cursor) {
            task = populateIppTask(task, cursor);
            cursor.close();
        }
        return task;
    }

    /**
     * Follows the same pattern as loadIppTask, but for the print-release details row. A bad json
     * column surfaces as IllegalArgumentException from populateLspReleaseTask.
     */
    public PrintReleaseTask loadLspReleaseTask(Context context, PrintReleaseTask task) {
        Uri uri = TasksContract.getLspReleaseDetailsUri(context, task.getId());
        Cursor cursor = context.getContentResolver()
                .query(uri, TasksContract.LspPrintColumns.LspPrintColumnsVar, null, null, null);
        if (null != cursor) {
            task = populateLspReleaseTask(task, cursor);
            cursor.close();
        }
        return task;
    }

    /**
     * Follows the same pattern as loadIppTask, except that the query passes no projection. The
     * whole details row therefore comes back, and the finishing columns are picked up when the
     * table has them.
     */
    public LspPrintTask loadLspTask(Context context, LspPrintTask task) {
        Uri uri = TasksContract.getLspPrintTaskDetailsUri(context, task.getId());
        Cursor cursor = context.getContentResolver()
                .query(uri, null, null, null, null); // all of the print details populateLspTask reads
        if (null != cursor) {
            task = populateLspTask(task, cursor);
            cursor.close();
        }
        return task;
    }

    /**
     * Returns only the base fields, as a plain TaskInfo, for the task with this id, or null when
     * the query finds no row. The cursor is closed on both paths.
     */
    public TaskInfo loadTaskById(Context context, int taskId) {
        Uri uri = TasksContract.getTaskUri(context, taskId);
        Cursor cursor = context.getContentResolver()
                .query(uri, TasksContract.TaskColumns.TaskColumnsVar, null, null, null);

        if (cursor.moveToFirst()) {
            TaskInfo task = this.readTask(cursor);
            cursor.close();
            return task;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * The cursor must already be on a row that has a "type" column, and a null type throws. The
     * base fields are read first. For the three known types, they are then wrapped in the matching
     * subclass, whose details come from a separate query, so this cursor's position is untouched.
     * Example: type "LSP_PRINT" gives an LspPrintTask filled by loadLspTask, while any other type
     * returns the plain TaskInfo.
     */
    public TaskInfo taskFromCursor(Context context, Cursor cursor) {
        String type = cursor.getString(cursor.getColumnIndex("type"));

        if (null == type) {
            throw new IllegalArgumentException("Type is null");
        }

        TaskInfo task = this.readTask(cursor);

        if (type.equals("IPP")) {
            task = this.loadIppTask(context, new IppPrintTask(task));
        } else if (type.equals("LSP_PRINT")) {
            task = this.loadLspTask(context, new LspPrintTask(task));
        } else if (type.equals("LSP_PRINT_RELEASE")) {
            task = this.loadLspReleaseTask(context, new PrintReleaseTask(task));
        }
        return task;
    }

    /**
     * Returns plain TaskInfo objects only, one per matching row in cursor order. selection and
     * args go straight to the resolver query, and an empty result gives an empty list.
     */
    public ArrayList<TaskInfo> queryTasks(Context context, String selection, String[] args) {
        ArrayList<TaskInfo> tasks = new ArrayList<TaskInfo>();
        Uri uri = TasksContract.getTasksUri(context);
        Cursor cr = context.getContentResolver()
                .query(uri, TasksContract.TaskColumns.TaskColumnsVar, selection, args, null);
        if (cr.moveToFirst()) {
            do {
                TaskInfo t = this.readTask(cr);
                tasks.add(t);
            } while (cr.moveToNext());
        }
        cr.close();
        return tasks;
    }

    /**
     * Works like queryTasks but builds each row through taskFromCursor, so typed tasks come back
     * with their details, at the cost of one extra query per typed row. A null cursor or no rows
     * yields an empty list and a debug log line.
     */
    public ArrayList<TaskInfo> getTasks(Context context, String selection, String[] args) {
        ArrayList<TaskInfo> tasks = new ArrayList<TaskInfo>();
        Uri uri = TasksContract.getTasksUri(context);
        Cursor cr = context.getContentResolver().query(uri, TasksContract.TaskColumns.TaskColumnsVar, selection, args, null);
        if (cr != null && cr.moveToFirst()) {
            do {
                TaskInfo t = this.taskFromCursor(context, cr);
                tasks.add(t);
            } while (cr.moveToNext());
        } else {
            Log.d("getTasks", "Cursor is null.");
        }
        if (cr != null) {
            cr.close();
        }

        return tasks;
    }

    /**
     * Merges the base and details values into one map and inserts it at the task's URI, which is
     * the collection URI when the task has no id. Returns the URI the resolver reports for the new
     * row.
     */
    public Uri insertTask(Context context, TaskInfo task) {
        ContentValues content = task.getContentValues();
        content.putAll(task.getDetailsContentValues());
        return context.getContentResolver().insert(task.getUri(context), content);
    }

    /**
     * When details values exist, they are written first to the details URI chosen by type. The
     * return value counts only the rows changed by the base update. That update targets getUri, so
     * it needs an id to address a single task.
     */
    public int updateTask(Context context, TaskInfo task) {
        if (null != task.getDetailsContentValues()) {
            if (task.type.equals("IPP")) {
                Uri detailsUri = TasksContract.getIppTaskDetailsUri(context, task.getId());
                context.getContentResolver().update(detailsUri, task.getDetailsContentValues(), null, null);
            } else if (task.type.equals("LSP_PRINT")) {
                Uri detailsUri = TasksContract.getLspPrintTaskDetailsUri(context, task.getId());
                context.getContentResolver().update(detailsUri, task.getDetailsContentValues(), null, null);
            } else if (task.type.equals("LSP_PRINT_RELEASE")) {
                Uri detailsUri = TasksContract.getLspReleaseDetailsUri(context, task.getId());
                context.getContentResolver().update(detailsUri, task.getDetailsContentValues(), null, null);
            }
        }

        return context.getContentResolver().update(task.getUri(context), task.getContentValues(), null, null);
    }

    protected TaskManager() {
    }

    /**
     * Starts from an empty TaskInfo, so the result is always the base class, whatever its type
     * column says.
     */
    private TaskInfo readTask(Cursor cr) {
        TaskInfo task = new TaskInfo();
        return this.populateTask(task, cr);
    }

    /**
     * Deletes through the URI from TasksContract.getIppTaskUri for this id and returns the
     * resolver's count of deleted rows.
     */
    public int deleteTaskById(Context context, int taskId) {

        int ret = context.getContentResolver()
                .delete(TasksContract.getIppTaskUri(context, taskId), null, null);
        return ret;
    }

    /**
     * Uses the same URI as deleteTaskById, keyed by the task's id, so the id must be set.
     */
    public int deleteTask(Context context, TaskInfo task) {
        return context.getContentResolver()
                .delete(TasksContract.getIppTaskUri(context, task.getId()), null, null);
    }

    /**
     * Returns the open cursor, which the caller must close. Ordering follows orderBy as passed to
     * the resolver.
     */
    public Cursor queryTasksCursor(Context context, String selection, String[] args, String orderBy) {
            Uri uri = TasksContract.getTasksUri(context);
            Cursor cr = context.getContentResolver().query(uri, TasksContract.TaskColumns.TaskColumnsVar, selection, args,
                    orderBy);
            return cr;
    }

    /**
     * Applies one task's non-null fields to every row matching the selection. Its id is included
     * too when set, so callers normally pass a task without one.
     */
    public int updateTasks(Context context, TaskInfo task, String selection, String[] selectionArgs) {
        return context.getContentResolver().update(TasksContract.getTasksUri(context), task.getContentValues(), selection,
                selectionArgs);
    }

    /**
     * Counts tasks with status 1, 6, 4 or 0 that involve the given id. A task counts when its
     * service id equals it, and an "LSP_PRINT_RELEASE" task also counts when its loaded
     * destination or source id equals it. portId is narrowed to int before each comparison.
     * Example: with portId 3, a status-4 task on service 3 counts once, and its details are not
     * loaded.
     */
    public boolean hasActiveTasks(Context context, long portId) {
        int activeTasks = 0;

        // The four status codes fill the four placeholders of the selection below, in order.
        String[] args = new String[] { Integer.toString(1),
                Integer.toString(6), Integer.toString(4),
                Integer.toString(0) };

        ArrayList<TaskInfo> searchTasks = TaskManager.getInstance().queryTasks(context,
                "status = ? OR status = ? OR status = ? OR status = ? ",
                args);
        for (TaskInfo task : searchTasks) {
            if ((int) portId == task.getServiceId()) {
                Log.d("###", "task status:"+task.getStatus());
                activeTasks++;
                // Skipping to the next task stops a release task that matched on service id from
                // being counted again through its destination or source.
                continue;
            }
            // Check if this is LSP print release and check the destination too
            if (task.getType().equals("LSP_PRINT_RELEASE")) {
                PrintReleaseTask ttk = TaskManager.getInstance().loadLspReleaseTask(context, new PrintReleaseTask(task));
                if (((int) portId == ttk.getDestinationId()) || ((int) portId == ttk.getSourceId())) {
                    Log.d("###", "task status:"+ttk.getStatus());
                    activeTasks++;
                }
            }
        }

        Log.d("###", "Activetasks are: " + activeTasks);

        return activeTasks > 0;
    }

    /**
     * Returns without doing anything for a null context or a negative id. Every task of the
     * service is deleted and its job notification cancelled, except tasks with status 5.
     * PrintService is started afterwards even when nothing was deleted.
     */
    public void deleteTasksForService(Context context, long serviceId) {
        if (null == context) {
            return;
        }

        if (0 > serviceId) {
            return;
        }

        String[] args = new String[] { String.valueOf(serviceId) };

        ArrayList<TaskInfo> tasks = TaskManager.getInstance().getTasks(context,
                "service_id = ?", args);

        for (TaskInfo task : tasks) {
            if (task.getStatus() == 5) {
                continue;
            }

            TaskManager.getInstance().deleteTask(context, task);
            cancelJobNotification(context, task.getId());
        }
        context.startService(new Intent(context, PrintService.class));
    }
    /**
     * Puts every task of the service whose status is not 5 back to status 1, with an empty error
     * message, error code 0 and progress -1. Each task is written through updateTask, which also
     * writes details values for typed tasks that provide them, and PrintService is then started.
     * Unlike deleteTasksForService, it does not check the context or a negative id first.
     */
    public void resetTasksForService(Context context, long serviceId) {

        String[] args = new String[] { String.valueOf(serviceId) };

        ArrayList<TaskInfo> tasks = TaskManager.getInstance().getTasks(context,
                "service_id = ?", args);

        for (TaskInfo task : tasks) {
            if (task.getStatus() == 5) {
                continue;
            }

            task.setStatus(1);
            task.setErrorMessage("");
            task.setErrorCode(0);
            task.setProgress(-1);

            TaskManager.getInstance().updateTask(context, task);
        }
        context.startService(new Intent(context, PrintService.class));
    }
}
