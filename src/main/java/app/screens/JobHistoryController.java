/*
 * Drives the host fragment's list of completed print jobs. bindViews stores the list and the clear
 * button on the host, so it must run before initAdapter or any callback. initAdapter fills the
 * list from a task-database cursor. After that, the adapter's content-change callback, the scroll
 * callback and the clear dialog keep the list heights and the clear button in step. prevJobCount
 * follows the pending list of the host's pendingFragment, so heights are refitted only when
 * pending jobs drop.
 */
package app.screens;

import android.content.DialogInterface;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import app.cysaza.HistoryJobsAdapter;
import app.drawables.StringIds;
import app.drawables.StyleRes;
import app.drawables.ViewIds;
import app.printer.PrintJobCleaner;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;

public class JobHistoryController extends FragmentKeyboardHelper
                implements HistoryJobsAdapter.ContentChangeListener, AbsListView.OnScrollListener{

    /**
     * End position (first visible plus visible count) where the last bottom-of-list refit ran;
     * starts at 0.
     */
    private int lastVisibleIndex;
    /**
     * Pending job count from the previous check, used as the baseline for spotting a drop in
     * onContentChanged.
     */
    private int prevJobCount = 0;

    /**
     * The selection matches only tasks whose status equals 5. LIMIT is appended to the sort order,
     * so at most 10 rows come back, newest complete_date first.
     */
    final private String statusSelection = "status = ? ";
    final private String[] statusArgs =  { Integer.toString(5) };
    final private String sortOrder = "complete_date DESC LIMIT 10";
    private JobStatusHistoryFragment host;

    public JobHistoryController(BaseFragment in_host) {
        super(in_host);
        // The cast throws ClassCastException if the host is not a JobStatusHistoryFragment.
        host = (JobStatusHistoryFragment) in_host;
    }

    /**
     * Enable Clear Jobs button if list of jobs is not empty
     */
    private void updateClearButton() {
        if (host.listView.getCount() > 0)
            host.button.setEnabled(true);
        else
            host.button.setEnabled(false);
    }

    private Cursor queryJobs() {
        // query the latest completed jobs, newest first
        return TaskManager.getInstance().queryTasksCursor(host.getActivity(),
                statusSelection, statusArgs, sortOrder);
    }

    /**
     * Needs initAdapter to have set the adapter first. The height and the button state are then
     * rebuilt from the new cursor's rows.
     */
    private void reloadJobs() {
        ((HistoryJobsAdapter) host.listView.getAdapter()).changeCursor(queryJobs());
        JobStatusPresenter.fitListViewHeight(host.listView, 10, false);
        updateClearButton();
    }

    private void confirmClearHistory() {
        AlertDialog dialog;
        dialog = new AlertDialog.Builder(host.getActivity(), StyleRes.AppThemeDialog)
                .setTitle(StringIds.CysaZaActivity_job_history_clear_title)
                .setMessage(StringIds.CysaZaActivity_job_history_clear_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes before reloading, so the new query no longer sees the
                                // removed jobs.
                                PrintJobCleaner.deleteCompletedJobs(host.getActivity());
                                reloadJobs();
                            }
                        }).create();
        dialog.show();
    }

    public void onClick(View view) {
        // Taps are ignored while the list is empty, so no dialog opens when there is nothing to
        // clear.
        if ((view.getId() == ViewIds.btn_clear_jobs_history) && (host.listView.getCount() > 0))
            confirmClearHistory();
    }

    @Override
    public void onContentChanged() {
        Log.d("JobHistoryCtrl", "onContentChanged");

        // Acts only while the button is disabled. It can turn the button on here but never turns
        // it off once enabled, unlike updateClearButton.
        if (!host.button.isEnabled())
            if (host.listView.getCount() > 0)
                host.button.setEnabled(true);
            else
                host.button.setEnabled(false);

        JobStatusFragment2 pendingFragment = host.pendingFragment;

        if (pendingFragment != null) {
            // Example: baseline 4 and count now 3 refits both lists and sets the baseline to 3; a
            // later rise to 5 refits nothing and sets the baseline to 5.
            int nowCount = pendingFragment.getPendingJobsList().getCount();

            Log.d("JobHistoryCtrl", "nowCount = " + nowCount);
            Log.d("JobHistoryCtrl", "_prevJobCount = " + prevJobCount);

            // Heights are refitted only when the pending job count drops, meaning jobs left the
            // pending list; every count becomes the next baseline.
            if (nowCount < prevJobCount) {
                Log.d("JobHistoryCtrl", "update");
                JobStatusPresenter.fitListViewHeight(host.pendingFragment.getPendingJobsList(), 10,
                        false);
                JobStatusPresenter.fitListViewHeight(host.listView, 10, false);
            }
            prevJobCount = nowCount;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
        if (view.getId() == ViewIds.lv_jobs_history) {
            // True only when the last item is on screen. Example: first 5, visible 5, total 10
            // gives 10, so one refit runs and lastVisibleIndex becomes 10; later events with the
            // same end are skipped.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if ((lastVisibleIndex != firstVisibleItem + visibleItemCount)) {
                    lastVisibleIndex = firstVisibleItem + visibleItemCount;
                    JobStatusPresenter.fitListViewHeight(host.listView, 10, false);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void initAdapter() {
        // The adapter gets this controller as its content-change listener, which is what triggers
        // onContentChanged.
        HistoryJobsAdapter adapter = new HistoryJobsAdapter(host.getActivity(), queryJobs(), true, this);
        host.listView.setAdapter(adapter);
        JobStatusPresenter.fitListViewHeight(host.listView, 100, true);

        JobStatusFragment2 pendingFragment = host.pendingFragment;

        // Seeds the baseline, so the first onContentChanged compares against the count at setup.
        if (pendingFragment != null)
            prevJobCount = pendingFragment.getPendingJobsList().getCount();

        updateClearButton();
    }

    public void bindViews(View rootView)
    {
        host.listView = (ListView) rootView.findViewById(ViewIds.lv_jobs_history);
        host.listView.setOnScrollListener(this);
        host.button = (Button) rootView.findViewById(ViewIds.btn_clear_jobs_history);
        // The click listener is the host fragment, not this controller; onClick here acts only
        // when it is handed the clear button's view.
        host.button.setOnClickListener(host);
    }
}
