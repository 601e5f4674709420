/*
 * Watches a content URI for print task changes and reports finished or failed jobs to a single
 * registered listener. On each change it takes the task id from the URI's last path segment, loads
 * that task through the TaskManager singleton and logs it. It maps status 5 to the finished notice
 * and status 3 to the error notice; other statuses, missing tasks and any exception are only
 * logged.
 */
package com.dranotia.print.plugin.ctrl;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import app.logging2.FileLogger;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskInfo;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;

import app.log.AppLog;

public class PrintJobStateObserver extends ContentObserver {

	private Context context;
	private JobStateListener listener;

	public PrintJobStateObserver(Handler handler, Context context) {
		super(handler);
		this.context = context;
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		try {
			super.onChange(selfChange, uri);

			// A URI whose last segment is not a number throws here; the catch below logs it and
			// nothing is reported.
			int taskId = Integer.parseInt(uri.getLastPathSegment());

			TaskInfo task = TaskManager.getInstance().loadTaskById(context, taskId);

			AppLog.logDebug("PrintJobStateObserver-PrintCoreTasks Size: " + TaskManager.getInstance().queryTasks(context, null, null).size());

			if (task != null) {
				FileLogger.logDebug("PrintJobStateObserver",
						"PrintJobStateObserver-taskServiceID: [" + task.getServiceId() + "] uri: [" + task.getId()
								+ "] status: [" + task.getStatus() + "]");

				switch (task.getStatus()) {
				case 5:
					if (listener != null) {
						FileLogger.logDebug("PrintJobStateObserver", "Job finished");
						listener.onJobStatus(JobStateListener.JOB_NOTIFICATION_FINISHED, uri);
					}
					break;
				case 3:
					if (listener != null) {
						FileLogger.logDebug("PrintJobStateObserver", "Job has Error");
						listener.onJobStatus(JobStateListener.JOB_NOTIFICATION_ERROR, uri);
					}
					break;
				default:
					break;
				}
			} else {
				FileLogger.logDebug("PrintJobStateObserver", "The task [" + taskId + "] does not exist.");
			}

		} catch (Exception e) {
			FileLogger.logDebugWithException("PrintJobStateObserver", "Could not report job state", e);
		}
	}


	public void setListener(JobStateListener listener){
		// Passing null keeps the current listener, so once set it cannot be cleared.
		if (listener!=null){
			this.listener = listener;
		}
	}

	public  interface JobStateListener {
		public static final int JOB_NOTIFICATION_FINISHED = -1;
		public static final int JOB_NOTIFICATION_ERROR = 0;
		public void onJobStatus(int jobStatus, Uri uri);
	}
}
