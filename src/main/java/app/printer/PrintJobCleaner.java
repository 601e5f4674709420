/*
 * Deletes, one by one through TaskManager, every task whose status column equals 5.
 */
package app.printer;

import android.content.Context;

import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskInfo;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;

public class PrintJobCleaner {
	
	public static void deleteCompletedJobs(Context ctx) {
		
		TaskManager taskManager = TaskManager.getInstance();
		int status = 5;
		
		String where = "status = ?";
		// The status goes into the query as a bound string argument.
		String[] whereArgs = new String[] { String.valueOf(status) };
		
		for (TaskInfo task : taskManager.queryTasks(ctx, where, whereArgs)) {
			taskManager.deleteTask(ctx, task);
		}		
	}
}
