/*
 * Displays a user's print jobs as checkable rows, along with color and total quota texts, a
 * loading bar, pull-to-refresh and an add button. JobListController binds every view into these
 * fields in onViewCreated, so the view-based methods here need that to have run with a network
 * present. addJobRow builds rows from PrintJob2 objects, and selection is read or removed through
 * each CheckableRowAdapter row's state. Row events 1000 to 1002 are forwarded unchanged to the
 * listener. The fragment itself sends 505 on refresh and 506 when removal empties the list.
 */
package app.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.widget.AppWidget;
import com.dranotia.mobile.print.mobileprintuilib.component.CompTextView;
import com.dranotia.mobile.print.mobileprintuilib.row.RowItem;

import app.base.BaseFragment;
import events.ActionEvent;
import components.ComponentParams;
import app.drawables.DrawableIds;
import app.drawables.LayoutRes;
import app.model.BriroTiaType;
import app.print.adapters.CheckableRowAdapter;
import app.print.source.PrintJob2;
import app.print.source.PrintOptions;
import app.printer.ErrorDialogs;
import app.printer.NetworkUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class JobListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    public static final String TAG = JobListFragment.class.getName();
    /**
     * Filled by JobListController.bindViews and null until then.
     */
    protected RelativeLayout quotaContainer;
    protected TextView colorQuotaText;
    protected TextView totalQuotaText;
    public SwipeRefreshLayout swipeRefresh;
    public CompTextView emptyMessage;
    public FloatingActionButton addButton;
    /**
     * Built during construction with this fragment, before any view exists.
     */
    private final JobListController jobListController = new JobListController(this);
    private ProgressBar loadingBar;
    private ListView jobListView;
    private CheckableRowAdapter jobAdapter;


    /**
     * Sends an explicit broadcast with a page-exit action to the AppWidget receiver; this runs on
     * every pause.
     */
    private void sendPageExitBroadcast() {
        Intent i = new Intent(AppContext.getInstance(), AppWidget.class);
        i.setAction("com.dranotia.mobile.print.mobileprintcore.widget.WidgetMgr.PAGE_EXIT");
        getActivity().sendBroadcast(i);
    }

    /**
     * Returns early when the views are not yet bound or have been cleared after onDestroy.
     */
    public void setLoading(Boolean isLoading) {
        if (jobListView == null || loadingBar == null) return;
        else if (isLoading) {
            loadingBar.setVisibility(View.GONE);

        } else {
            loadingBar.setVisibility(View.VISIBLE);

        }
    }

    /**
     * quotaContainer must already be bound.
     */
    public void setQuotaVisible(boolean Visible) {

        if (!Visible) {
            quotaContainer.setVisibility(View.GONE);
        } else {
            quotaContainer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the rows and view references once the fragment is destroyed.
        jobListController.onDestroyView();

    }

    @Override
    public void onPause() {
        super.onPause();

        sendPageExitBroadcast();
        jobListController.onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        jobListController.onStop();
    }

    @Override
    public void handleEvent(String fromTag, ActionEvent event) {
        int id = event.getId();

        // Only the adapter's tag is handled. Ids 1000, 1001 and 1002 are passed on with this
        // fragment's tag, and nothing is sent when no listener is set. Other ids and senders are
        // dropped.
        if (fromTag.equals(CheckableRowAdapter.TAG)) {
            switch (id) {
                case 1000:
                    if (getListener() != null)
                        getListener().handleEvent(TAG, event);
                    break;
                case 1001:
                    if (getListener() != null)
                        getListener().handleEvent(TAG, event);
                    break;

                case 1002:

                    if (getListener() != null)
                        getListener().handleEvent(TAG, event);
                    break;

            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        jobListController.bindViews(view);
    }



    /**
     * Builds one row from the filename, the upload time and the job itself as the row item. The
     * time uses the device's date and time formats joined by ", ". Jobs with restricted late-bind
     * options get the policy row type and an error icon; all others get the plain job type with a
     * transparent icon. The row type is the enum ordinal, so reordering BriroTiaType changes the
     * ints passed to the adapter.
     */
    public void addJobRow(PrintJob2 job) {
        ComponentParams params = new ComponentParams();

        PrintOptions options = job.getLateBindOptions();
        params.setFilename(job.getFilename());

        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(AppContext.getInstance());
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(AppContext.getInstance());
        Date date = new Date(job.getUploadDate());
        String myDate = dateFormat.format(date) + ", " + timeFormat.format(date);
        params.setDetail(myDate);
        params.setItem(job);

        if (options.isRestricted()) {

            params.setRowType(BriroTiaType.RowJobPolicy.ordinal());
            params.setIconRes(DrawableIds.icon_print_policy_error);

        } else {
            params.setRowType(BriroTiaType.RowJob.ordinal());
            params.setIconRes(DrawableIds.ic_transparent);

        }

        getJobAdapter().addRow(params);
    }



    /**
     * With a network, the spinner stops at once and event 505 goes to the listener, which does the
     * reload; the empty message is also hidden. Without a network, a retry dialog appears whose
     * action finishes the activity.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            swipeRefresh.setRefreshing(false);
            ActionEvent event = new ActionEvent();
            event.setId(505);
            getListener().handleEvent(TAG, event);
            jobListController.setEmptyVisible(false);
        } else {
            ErrorDialogs.createNoNetworkRetryDialog(getActivity(), new ErrorDialogs.ActionCallback() {
                @Override
                public void onAction() {
                    getActivity().finish();
                }
            }).show();
        }
    }

    /**
     * Passes the flag to the adapter's checked setting as well, so both change together.
     */
    public void setRefreshEnabled(boolean en) {
        jobListController.setRefreshEnabled(en);
        jobAdapter.setChecked(en);
    }

    /**
     * Walks every adapter row and collects, in list order, the items of rows whose state is
     * "checked".
     */
    public ArrayList<PrintJob2> getCheckedJobs() {
        ArrayList<PrintJob2> jobs = new ArrayList<>();
        for (int i = 0; i < jobAdapter.getCount(); i++) {
            RowItem item = (RowItem) jobAdapter.getRows().get(i);
            if (item.getData().getState() == "checked") {
                jobs.add((PrintJob2) item.getData().getItem());
            }
        }
        return jobs;
    }

    /**
     * Indexes are collected from the last row down, so removing them in that order never shifts an
     * index still waiting. For example, with rows 1 and 3 checked the list is [3, 1], and removing
     * row 3 first leaves row 1 in place. Each row's item is cleared before the row is removed.
     * When no rows remain and the fragment is not paused, event 506 tells the listener the list is
     * empty.
     */
    public void removeCheckedJobs() {
        ArrayList<Integer> listOfIndexesShouldBeChecked = new ArrayList<>();
        for (int i = jobAdapter.getCount() - 1; i > -1; i--) {
            if (((RowItem) jobAdapter.getRows().get(i)).getData().getState().equals("checked")) {
                listOfIndexesShouldBeChecked.add(i);
            }
        }
        int listSize = listOfIndexesShouldBeChecked.size();

        for (int j = 0; j < listSize; j++) {
            RowItem item = (RowItem) jobAdapter.getRows().get(listOfIndexesShouldBeChecked.get(j));
            item.getData().setItem(null);
            jobAdapter.removeRow(listOfIndexesShouldBeChecked.get(j));
        }

        if ((jobAdapter.getRows().size() <= 0) && (!isPaused())) {
            ActionEvent event = new ActionEvent();
            event.setId(506);
            getListener().handleEvent(TAG, event);
        }

    }

    /**
     * The "∞" quota text gets size 20 and any other text gets 14, in setTextSize's default sp
     * unit.
     */
    public void setColorQuotaSize(String text) {
        if (text.equals("∞"))
            colorQuotaText.setTextSize(20);
        else
            colorQuotaText.setTextSize(14);
    }

    public void setTotalQuotaSize(String text) {
        if (text.equals("∞"))
            totalQuotaText.setTextSize(20);
        else
            totalQuotaText.setTextSize(14);
    }

    public void setEmptyVisible(boolean visible) {
        jobListController.setEmptyVisible(visible);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.frag_job_list, container, false);
    }

    public void setJobsEnabled(Boolean enabled) {
        jobListView.setEnabled(enabled);
    }

    /**
     * Sets every row's checked state to the given value.
     */
    public void setSelectMode(Boolean isSelectMode) {

        jobAdapter.setAllChecked(isSelectMode);
    }

    /**
     * Empties the rows while the adapter stays attached to the list.
     */
    public void clearJobs() {
        jobAdapter.resetRows();
    }

    public CheckableRowAdapter getJobAdapter() {
        return jobAdapter;
    }

    public Integer getJobCount() {
        return jobAdapter.getCount();
    }

    @Override
    public void onClick(View v) {
        jobListController.onClick(v);
    }

    public ListView getJobListView() {
        return jobListView;
    }

    public ProgressBar getLoadingBar() {
        return loadingBar;
    }

    public void showAddButton() {
        addButton.show();
    }

    public void setJobAdapter(CheckableRowAdapter jobAdapter) {
        this.jobAdapter = jobAdapter;
    }

    public void setJobListView(ListView jobListView) {
        this.jobListView = jobListView;
    }

    public void setLoadingBar(ProgressBar loadingBar) {
        this.loadingBar = loadingBar;
    }

    public void setColorQuotaText(String quota) {
        colorQuotaText.setText(quota);
    }

    public void setTotalQuotaText(String quota) {
        totalQuotaText.setText(quota);
    }
}
