/*
 * Drives the home-screen widget from broadcasts. handleWidgetIntent acts only on actions under the
 * shared prefix: it updates or clears the cached pending-job count in Prefs, may start
 * WidgetUpdateService to count again, and then redraws every widget instance. updateWidgets
 * redraws and asks for a fresh count. showWidgets reads the default printer and the cached count
 * on each draw, and wires the header to a CLICK broadcast that handleClickIntent turns into a
 * ManageDeviceActivity launch.
 */
package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.dranotia.mobile.print.mobileprintcore.R;
import com.dranotia.mobile.print.mobileprintcore.activity.device.ManageDeviceActivity;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.widget.AppWidget;
import com.dranotia.mobile.print.mobileprintcore.widget.WidgetUpdateService;

import app.printer.DefaultPrinters;
import prefs.Prefs;

/**
 * Works the home-screen widget: shows the default printer and the pending-job count, fetches the
 * count through WidgetUpdateService and opens the device screen on a click.
 */
public class WidgetIntentHandler {
    /**
     * Prefix shared by every widget action; handleWidgetIntent ignores actions that don't start
     * with it.
     */
    private static final String ACTION = "com.dranotia.mobile.print.mobileprintcore.widget.WidgetMgr.";
    public static final String CLICK = ACTION + "CLICK";
    /**
     * Prefs key for the cached count; while it is absent the widget shows no count text.
     */
    private static final String JOB_COUNT = "WIDGET_JOB_COUNT";

    public boolean isClickAction(Intent intent) {
        return CLICK.equals(intent.getAction());
    }

    /** Opens the details of the default printer, or the device screen to add one. */
    public void handleClickIntent(Context context, Intent intent) {
        Intent target = new Intent(context, ManageDeviceActivity.class);
        ServiceProvider printer = DefaultPrinters.getDefaultPrinter(context);
        if (printer != null) {
            Bundle data = new Bundle();
            // The default printer goes in a nested Bundle under EXTRA_WIDGET; with no default the
            // activity starts with no extra.
            data.putParcelable("EXTRA_DEFAULT", printer);
            target.putExtra("EXTRA_WIDGET", data);
        }
        // Needed because this context need not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(target);
    }

    public void handleWidgetIntent(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null || !action.startsWith(ACTION)) {
            return;
        }
        // Prefs is set up from this context before any read or write below.
        Prefs.init(context);
        if (action.equals(ACTION + "RETRIEVING_JOB")) {
            // Clearing the count while a fetch runs blanks the text instead of showing a stale
            // number.
            Prefs.remove(JOB_COUNT);
        } else if (action.equals(ACTION + "UPDATE_JOB_COUNT")) {
            // A missing extra stores 0, which shows as a count of zero, not a blank.
            Prefs.putInt(JOB_COUNT, intent.getIntExtra("EXTRA_JOB_COUNT", 0));
        } else {
            // default printer, login, logout or jobs changed: count again
            Prefs.remove(JOB_COUNT);
            requestJobCount(context);
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Every placed instance of the widget gets the same views.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, AppWidget.class));
        showWidgets(context, manager, ids);
    }

    public void handleWidgetDisabled(Context context) {
        Prefs.init(context);
        // Dropping the cached count means a widget added later starts blank until its first fetch.
        Prefs.remove(JOB_COUNT);
    }

    public void updateWidgets(Context context, AppWidgetManager manager, int[] ids) {
        // Draws at once with cached data, then asks the service for a fresh count.
        showWidgets(context, manager, ids);
        requestJobCount(context);
    }

    private void requestJobCount(Context context) {
        Intent service = new Intent(context, WidgetUpdateService.class);
        service.putExtra("EXTRA_WIDGET", new Bundle());
        context.startService(service);
    }

    private void showWidgets(Context context, AppWidgetManager manager, int[] ids) {
        // With no placed widgets there is nothing to draw.
        if (ids == null || ids.length == 0) {
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        ServiceProvider printer = DefaultPrinters.getDefaultPrinter(context);
        views.setTextViewText(R.id.widget_printer,
                printer != null ? printer.getName() : context.getString(R.string.widget_no_default));
        Prefs.init(context);
        // -1 stands for no cached count and blanks the text. Counts of 0 and up go through the
        // plural resource, e.g. 1 picks the "one" form with 1 as its argument.
        int count = Prefs.getInt(JOB_COUNT, -1);
        views.setTextViewText(R.id.widget_job_count,
                count < 0 ? "" : context.getResources().getQuantityString(R.plurals.widget_pending_jobs, count, count));
        Intent click = new Intent(context, AppWidget.class).setAction(CLICK);
        views.setOnClickPendingIntent(R.id.widgetHeader,
                PendingIntent.getBroadcast(context, 0, click, PendingIntent.FLAG_IMMUTABLE));
        manager.updateAppWidget(ids, views);
    }
}
