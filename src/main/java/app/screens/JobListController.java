/*
 * Wires the job list screen's views into the JobListFragment's fields and allows pull-to-refresh
 * only when the list is scrolled to its top. bindViews does this only when a network is available.
 * Otherwise it shows a retry dialog whose action finishes the activity, and the fields stay unset.
 * Clicks on the add button become event 707, sent to the fragment's listener. refreshEnabled, set
 * through the fragment, can turn refresh off regardless of scroll position.
 */
package app.screens;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import events.ActionEvent;
import app.drawables.ColorResources;
import app.drawables.LayoutRes;
import app.drawables.ViewIds;
import app.print.adapters.CheckableRowAdapter;
import app.printer.ErrorDialogs;
import app.printer.NetworkUtils;

public class JobListController extends FragmentKeyboardHelper
{
    private static final String TAG = "z7.k0";
    private final JobListFragment jobListFragment;
    private ListView listView;
    /**
     * Starts true. It is combined with the scroll check in onScroll, so turning it off keeps
     * refresh disabled even at the top of the list.
     */
    private boolean refreshEnabled;

    public JobListController(BaseFragment fragment) {
        super(fragment);
        jobListFragment = (JobListFragment) fragment;
        refreshEnabled = true;

    }

    public void onClick(View v) {

        if (v.getId() == ViewIds.fab) {

            ActionEvent event = new ActionEvent();
            event.setId(707);
            jobListFragment.getListener().handleEvent(JobListFragment.TAG, event);
        }
    }

    public void bindViews(View view) {

        if (NetworkUtils.isNetworkAvailable(jobListFragment.getActivity())) {
            LayoutInflater inflater = jobListFragment.getActivity().getLayoutInflater();
            jobListFragment.swipeRefresh = view.findViewById(ViewIds.swiperefresh);
            jobListFragment.swipeRefresh.setColorSchemeColors(ContextCompat.getColor(jobListFragment.getContext(), ColorResources.colorAccent));
            jobListFragment.swipeRefresh.setOnRefreshListener(jobListFragment);

            jobListFragment.quotaContainer = view.findViewById(ViewIds.rlContainerQuota);
            jobListFragment.colorQuotaText = view.findViewById(ViewIds.tvColorQuota);
            jobListFragment.totalQuotaText = view.findViewById(ViewIds.tvTotalQuota);
            jobListFragment.setJobListView(view.findViewById(ViewIds.lvJobList));
            listView = jobListFragment.getJobListView();
            jobListFragment.setLoadingBar(view.findViewById(ViewIds.pbLoadingJobList));
            jobListFragment.setJobAdapter(new CheckableRowAdapter(jobListFragment.getContext()));
            // The footer is inflated against the list for its layout params but not attached. It
            // is then added as a non-selectable footer before setAdapter, which older ListView
            // versions require.
            ViewGroup footer = (ViewGroup) inflater.inflate(LayoutRes.job_list_footer, listView, false);
            listView.addFooterView(footer, null, false);
            listView.setAdapter(jobListFragment.getJobAdapter());
            jobListFragment.getJobAdapter().setActionListener(jobListFragment);
            jobListFragment.getLoadingBar().setVisibility(View.VISIBLE);
            jobListFragment.addButton = view.findViewById(ViewIds.fab);
            jobListFragment.addButton.setOnClickListener(jobListFragment);
            jobListFragment.emptyMessage = view.findViewById(ViewIds.jobs_empty_message);
            listView.setEmptyView(jobListFragment.emptyMessage);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    boolean enable = false;
                    // Refresh is allowed only when position 0 is the first visible item and its
                    // top sits at the list's top edge. For example, scrolling down by a few pixels
                    // makes getTop negative and turns refresh off. A total item count of zero also
                    // allows refresh.
                    if (listView != null && listView.getChildCount() > 0) {

                        // check if the first item of the list is visible
                        boolean firstItemVisible = (listView.getFirstVisiblePosition() == 0);
                        // check if the top of the first item is visible
                        boolean topOfFirstItemVisible = (listView.getChildAt(0).getTop() == 0);
                        // enabling or disabling the refresh layout
                        enable = firstItemVisible && topOfFirstItemVisible;

                    }
                    if (totalItemCount == 0) enable = true;

                    jobListFragment.swipeRefresh.setEnabled(refreshEnabled && enable);

                }
            });
        } else {

            ErrorDialogs.createNoNetworkRetryDialog(jobListFragment.getActivity(), new ErrorDialogs.ActionCallback() {
                @Override
                public void onAction() {
                    jobListFragment.getActivity().finish();
                }
            }).show();
        }
    }

    public void onResume()
    {
    }

    /**
     * Clears the adapter rows and drops the list and loading-bar references, which makes the
     * fragment's setLoading return early afterwards. Nothing happens if no adapter was bound, and
     * any exception is only logged.
     */
    public void onDestroyView() {
        try {
            if (jobListFragment.getJobAdapter() != null) {
                jobListFragment.getJobAdapter().resetRows();
                jobListFragment.setJobListView(null);
                jobListFragment.setLoadingBar(null);
            }
        } catch (Exception e) {
            Log.d(TAG, "onDestroy error");
        }

    }

    public void onStop() {
        setEmptyVisible(false);
    }

    /**
     * Does nothing when the empty message was never bound, for example when bindViews found no
     * network.
     */
    public void setEmptyVisible(boolean visible) {
        if (jobListFragment != null && jobListFragment.emptyMessage != null) {
            if (visible)
                jobListFragment.emptyMessage.setVisibility(View.VISIBLE);
            else
                jobListFragment.emptyMessage.setVisibility(View.GONE);
        }
    }

    public void setRefreshEnabled(boolean en) {
        this.refreshEnabled = en;
    }




}
