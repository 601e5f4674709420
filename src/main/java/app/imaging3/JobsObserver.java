/*
 * Keeps the status bar in step with the stored print tasks. Each content change triggers a full
 * pass over TaskManager's tasks, which posts, updates or cancels one notification per task, tagged
 * "JOB_NOTIFICATION" with the task id, plus a single error summary. Some statuses also write back
 * to the task, either stamping a completion date or moving the status, so a later pass sees the
 * change and takes a different branch. lastErrorCount carries the error total between passes. The
 * enabled flag suppresses only posting and cancelling, never the task updates.
 */
package app.imaging3;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Handler;
import android.widget.RemoteViews;

import app.drawables.DrawableIds;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import app.printer.AppMetadata;

import com.dranotia.mobile.print.mobileprintcore.activity.dashboard.DashboardActivity;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.core.config.ConfigLoader;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskInfo;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;

import java.io.OutputStream;
import java.util.Date;

public class JobsObserver extends ContentObserver
{

	private NotificationManager notificationManager = null;
	private final Context context;
	/**
	 * Error total from the previous pass; the summary notification is touched only when the new
	 * total differs from it.
	 */
	private int lastErrorCount = 0;
	private Handler handler = null;
	/**
	 * When false, notify and cancel calls are skipped, but the task writes in updateNotifications
	 * still go ahead.
	 */
	private boolean enabled = true;

	public JobsObserver(Handler h, Context ctx) {
		super(h);
		context = ctx;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		lastErrorCount = 0;

		handler = new Handler();

	}

	/**
	 * Runs one pass over all tasks. Any exception is logged and ends the pass early, leaving
	 * lastErrorCount at its old value so the next pass compares against it again.
	 */
	private void updateNotifications(boolean selfChange) {

        try {

            // Loaded first so that AppConfig.supportsJobs is current before the intent is
            // built.
            ConfigLoader.getInstance(context);

            // Every notification from this pass opens the dashboard through the same immutable
            // PendingIntent; when jobs are supported it carries extras asking for the job status
            // fragment.
            Intent intent = new Intent(context, DashboardActivity.class);
            if( AppConfig.supportsJobs) {
                intent.putExtra("EXTRA_FRAGMENT", "FRAGMENT_JOB_STATUS");
                intent.setAction("EXTRA_FRAGMENT");
            }

            PendingIntent mainIntent = PendingIntent.getActivity(context,
                    0,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE);

            int errorCount = 0;

            for (TaskInfo task : TaskManager.getInstance().queryTasks(context, null, null)) {

                // the job notification is cancelled unless the status keeps it shown
                boolean isDone = true;

                // Statuses 0, 1, 2, 7, 9, 3, 8, 5 and 10 leave isDone true, so the task's
                // notification is cancelled after the switch. Statuses 4 and 6 and any unlisted
                // status set it false and keep the notification.
                switch(task.getStatus()) {

                    case 0:
                    case 1:
                    case 2:
                    case 7:
                    case 9:
                        break;

                    case 3:
                        // Counted for the summary only; the task's own notification is still
                        // cancelled below.
                        errorCount++;
                        break;

                    case 4:
                    case 6:
                        {

                            int color = DrawableIds.ic_print_black_48dp;
                            RemoteViews layout = new RemoteViews(context.getPackageName(), LayoutRes.notification_layout_sending_android_4x);
                            layout.setImageViewResource(ViewIds.icon, color);
                            layout.setTextViewText(ViewIds.title, task.getTitle());
                            // The bar is set as indeterminate, so the task's progress value is not
                            // shown as a fill level.
                            layout.setProgressBar(ViewIds.progressBar, 100, task.getProgress(), true);

                            Notification.Builder builder = new Notification.Builder(context)
                                    .setContentTitle(task.getTitle())
                                    .setSmallIcon(color)
                                    .setWhen(System.currentTimeMillis());

                            Notification notification = builder.build();

                            notification.contentView = layout;
                            notification.contentIntent = mainIntent;
                            // Ongoing and no-clear, so the user cannot dismiss it; it goes away
                            // only through a cancel on a later pass that finds another status.
                            notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

                            if (enabled) {
                                notificationManager.notify("JOB_NOTIFICATION", task.getId().intValue(), notification);
                            }
                        }
                        isDone = false;
                        break;

                    case 5:
                    case 10:

                        // A stored completion date means an earlier pass already handled this
                        // task, so it only falls through to the cancel.
                        if (task.getCompletionDate() > 0) {
                            break;
                        }

                        if ( task.getStatus() == 5) {

                        	int color = DrawableIds.ic_print_black_48dp;
							final String appname = AppMetadata.getAppName(context);
							final String title = task.getTitle();
							final Resources res = context.getResources();
							String msg = String.format(res.getString(StringIds.JobsContentObserver_notification_success), title);
							Notification.Builder builder = new Notification.Builder(context)
									.setTicker(msg)
									.setContentTitle(appname)
									.setContentText(msg)
									.setSmallIcon(color)
									.setContentIntent(mainIntent)
									.setWhen(System.currentTimeMillis());

							Notification notification = builder.build();

                            notification.flags |= Notification.FLAG_AUTO_CANCEL;
                            notification.contentIntent = mainIntent;

                            if (enabled) {
                                notificationManager.notify("JOB_NOTIFICATION", task.getId().intValue(), notification);
                            }

                        }

                        //set the completion date
                        OutputStream outStream = context.getContentResolver().openOutputStream(task.getUri(context));
                        // The zero-byte write on the task URI comes before the date stamp. If it
                        // throws, the catch ends the pass and the task is left unstamped.
                        outStream.write(new byte[0]);
                        outStream.close();

                        isDone = true;
                        // Once stored, this date sends the task to the early break above on later
                        // passes.
                        task.setCompletionDate((new Date()).getTime());
                        TaskManager.getInstance().updateTask(context, task);

                        break;

                    case 8:
                        // Status 8 is rewritten to 5 and stored, so a later pass takes the status
                        // 5 branch for this task.
                        task.setStatus(5);
                        TaskManager.getInstance().updateTask(context, task);
                        break;

                    default:
                        // Unlisted statuses leave any existing notification for the task as it is.
                        isDone = false;
                        break;
                }

                if (isDone) {

                    if (enabled) {
                        notificationManager.cancel("JOB_NOTIFICATION", task.getId().intValue());
                    }

                }
            }

            // Example: two errors on the last pass and none now cancels the summary; none on the
            // last pass and three now posts it with the count 3; an unchanged count leaves it
            // alone.
            if (lastErrorCount != errorCount) {

                if (errorCount > 0) {
                	int color = DrawableIds.ic_print_black_48dp;
					String appname = AppMetadata.getAppName(context);
					Resources res = context.getResources();
					String msg = String.format(res.getString(StringIds.JobsContentObserver_notification_errors), errorCount);
					Notification.Builder builder = new Notification.Builder(context)
							.setTicker(msg)
							.setWhen(System.currentTimeMillis())
							.setContentTitle(appname)
							.setContentText(msg)
							.setSmallIcon(color)
							.setContentIntent(mainIntent);

					Notification notification = builder.build();

                    // Re-posting under the same tag and id 0 with a new count replaces the summary
                    // without alerting again.
                    notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
                    notification.contentIntent = mainIntent;

                    if (enabled) {
                        notificationManager.notify("JOB_NOTIFICATION_ERROR", 0, notification);
                    }

                } else {
                    if (enabled) {
                        notificationManager.cancel("JOB_NOTIFICATION_ERROR", 0);
                    }
                }
            }

            lastErrorCount = errorCount;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	@Override
	public void onChange(final boolean selfChange) {

		super.onChange(selfChange);
		updateNotifications(selfChange);

	}

	@Override
	public boolean deliverSelfNotifications() {
		// Declines self-change notifications, so onChange is not delivered for changes this
		// observer itself reports.
		return false;
	}

	public void setNotificationsEnabled(boolean enable) {
		enabled = enable;
	}

}
