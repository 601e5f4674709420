/*
 * Drives the server job-queue screen for a ServerJobFragment, whose public views and state it
 * reads and writes directly. bindViews wires the views and adapter and notifies the host with
 * action 1008. loadJobs looks up the service provider in the registry when none is set and starts
 * a background UserJobCountTask; its results come back through the fragment to showJobs, which
 * rebuilds the list with one row per job owner. loginToServer starts a LoginTask that reports to
 * the fragment, and stopWork cancels any pending count load.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

import app.model.BriroTiaType;
import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import events.ActionEvent;
import components.ComponentParams;
import app.drawables.ColorResources;
import app.drawables.DrawableIds;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import prefs.Prefs;
import app.print.adapters.PrinterListAdapter2;
import loginui.LoginTask;
import user.jobs.UserJobCount;
import user.jobs.UserJobCountTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class JobQueuePresenter extends FragmentKeyboardHelper {

    /**
     * Static, so one slot is shared by every instance: starting a load in any presenter cancels a
     * load started by another.
     */
    private static UserJobCountTask jobLoadTask;
    private ServerJobFragment fragment4;

    public JobQueuePresenter(BaseFragment baseFragment) {
        super(baseFragment);
        fragment4 = (ServerJobFragment) baseFragment;
    }

    private void cancelLoad() {
        // Does nothing when no load is pending; afterwards the slot is null and the next loadJobs
        // creates a new task.
        if (jobLoadTask != null) {
            jobLoadTask.cancel(true);
            jobLoadTask.clearListener();
            jobLoadTask = null;
        }
    }

    public void bindViews(View v) {
        fragment4.swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(ViewIds.swiperefresh);
        fragment4.swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(fragment4.getContext(), ColorResources.colorAccent));
        fragment4.swipeRefreshLayout.setOnRefreshListener(fragment4);
        // Refresh starts disabled here and is enabled by the showLoading(false) call below, once
        // the list is shown.
        fragment4.swipeRefreshLayout.setEnabled(false);

        fragment4.headerText = (TextView) v.findViewById(ViewIds.tvHeader);

        fragment4.jobListView = (ListView) v.findViewById(ViewIds.lvJobQueue);
        fragment4.progressBar = (ProgressBar) v.findViewById(ViewIds.pbLoadingJobList);
        fragment4.messageText = (TextView) v.findViewById(ViewIds.tvListJobMsg);
        fragment4.emptyMessageText = (TextView) v.findViewById(ViewIds.jobs_empty_message);
        fragment4.emptyMessageText.setVisibility(View.GONE);
        fragment4.jobAdapter = new PrinterListAdapter2(fragment4.getContext());
        fragment4.jobAdapter.setListener(fragment4);
        fragment4.jobListView.setAdapter(fragment4.jobAdapter);

        showLoading(false);
        ActionEvent evt = new ActionEvent();
        evt.setAction(1008);
        // The host may not be attached yet, in which case the 1008 notice is skipped.
        if (null != fragment4.listener) {
            fragment4.listener.handleEvent(ServerJobFragment.TAG, evt);
        }
    }

    public void loadJobs(long serverId) {
        showLoading(true);
        // The provider is fetched only when it is missing, and every later step here dereferences
        // it.
        if (null == fragment4.serviceProvider) {
            loadServiceProvider(serverId);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("PROVIDER", fragment4.serviceProvider);

        if (fragment4.serviceProvider.getCapabilities().getSupportsDelegators()) {
            // A new count task starts only when no counts are held, and any previous task is
            // cancelled first so two loads never run from this slot at once.
            if (null == fragment4.jobCounts || fragment4.jobCounts.isEmpty()) {
                cancelLoad();
                jobLoadTask = new UserJobCountTask(fragment4.getActivity());
                jobLoadTask.setListener(fragment4);
                jobLoadTask.execute(bundle);
            }
        }
    }

    public void loginToServer(String username, String password, long serverId) {

        // Without an attached activity there is no context for the task or its resource strings,
        // so the login is skipped.
        if (fragment4.getActivity() != null) {
            loadServiceProvider(serverId);

            Bundle args = new Bundle();
            args.putParcelable("KEY_SERVICE_PROVIDER", fragment4.serviceProvider);
            // Selects the default store before saving this username as the last user.
            Prefs.reset();
            Prefs.putString("LAST_USER_ID_KEY", username);
            args.putString("KEY_USERNAME_STRING", username);
            args.putString("KEY_PASSWORD_STRING", password);
            args.putBoolean("KEY_STORE_CREDENTIALS", true);

            // The task is kept in DeviceInfoFragment's static field and reports back through the
            // fragment's onResult(Integer, Bundle, Exception); its progress message is the
            // formatted string filled in with the provider's name.
            DeviceInfoFragment.serverInfoTask =
                    new LoginTask(
                            fragment4.getActivity(),
                            fragment4.getResources().getString(StringIds.DeviceLoginActivity_string_progress_title),
                            String.format(
                                    fragment4.getResources().getString(StringIds.DeviceLoginActivity_string_progress_message),
                                    fragment4.serviceProvider.getName()),
                            fragment4.getResources().getString(StringIds.CORE_cancel)
                    );
            DeviceInfoFragment.serverInfoTask.setCallback(fragment4);
            DeviceInfoFragment.serverInfoTask.execute(args);


        }
    }

    public void refreshIfCredentialed() {
        // Called from the fragment's onResume, so returning to the screen reloads the job counts
        // only once a credential is known.
        if( fragment4.hasCredential ) {
            fragment4.onRefresh();
        }
    }

    public void showJobs(HashMap<String, Integer> resultJobCounts) {

        // Existing rows are removed first, so each result replaces the list rather than adding to
        // it.
        fragment4.clearJobs();

        if (fragment4.serviceProvider.getCapabilities().getSupportsDelegators()) {

            // A provider that supports delegators is treated as an LspsaasService; its user id
            // marks which row belongs to the current user.
            String currentUser = ((LspsaasService) fragment4.serviceProvider).getUserId();

            if (null != resultJobCounts && !resultJobCounts.isEmpty()) {

                ArrayList<UserJobCount> rows = new ArrayList<>();

                for (String name : resultJobCounts.keySet()) {
                    UserJobCount u = new UserJobCount(name, resultJobCounts.get(name));
                    u.setPinned(name.equals(currentUser));
                    rows.add(u);

                    // add the item to the adapter
                    String keyString = u.getName();
                    String jobgroupName;
                    String myJobs = fragment4.getResources().getString(StringIds.my_jobs);

                    // Example: with counts {u1=3, u2=0} and current user u1, the u1 row is
                    // labelled with the my_jobs string and badge 3, while the u2 row keeps its
                    // name and gets badge 0.
                    if(currentUser.equals(keyString)) {
                        jobgroupName = myJobs;
                    }
                    else {
                        jobgroupName = u.getName();
                    }
                    ComponentParams params2 = new ComponentParams(jobgroupName, BriroTiaType.RowServerInfo.ordinal());
                    params2.setKey(keyString);

                    // Rows with zero or negative counts get the same badge and placement as the
                    // others; the continue only skips the repeated code below.
                    if (u.getCount() <= 0) {
                        params2.setBadgeText(u.getCount().toString());
                        params2.setBadgeIcon(DrawableIds.badge_circle);
                        if (jobgroupName.equals(myJobs)) {
                            // Rows labelled as the current user's jobs go to the top; all others
                            // are appended in the map's iteration order, which a HashMap does not
                            // define.
                            fragment4.jobAdapter.insertItem( 0, params2);
                        } else {
                            fragment4.jobAdapter.addItem(params2);
                        }

                        continue;
                    }

                    params2.setBadgeText(u.getCount().toString());
                    params2.setBadgeIcon(DrawableIds.badge_circle);
                    if (jobgroupName.equals(myJobs)) {
                        fragment4.jobAdapter.insertItem(0, params2);
                    } else {
                        fragment4.jobAdapter.addItem(params2);
                    }

                }
                Collections.sort(rows);
            }

            // The empty message is updated on every result, so a null or empty one shows it.
            if (fragment4.jobAdapter.getCount() < 1) {
                fragment4.emptyMessageText.setVisibility(View.VISIBLE);
            } else {
                fragment4.emptyMessageText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The loading and loaded states swap which of the progress bar and the list is shown;
     * INVISIBLE keeps a hidden view's space in the layout while GONE frees it. Refresh is disabled
     * while loading so a swipe cannot start a second load.
     */
    public void showLoading(Boolean show) {
        if (show) {
            //show the progress bar while the list loads
            fragment4.emptyMessageText.setVisibility(View.INVISIBLE);
            fragment4.swipeRefreshLayout.setEnabled(false);
            fragment4.progressBar.setVisibility(View.VISIBLE);
            fragment4.messageText.setVisibility(View.GONE);
            fragment4.jobListView.setVisibility(View.GONE);
        } else {
            //hide the progress bar and message
            fragment4.progressBar.setVisibility(View.INVISIBLE);
            fragment4.messageText.setVisibility(View.INVISIBLE);
            fragment4.jobListView.setVisibility(View.VISIBLE);
            fragment4.swipeRefreshLayout.setEnabled(true);
        }
    }

    public void onStart( ) {
        // nothing
    }

    public void stopWork( ) {
        cancelLoad();
    }

    public void setHeaderText(String headerText){
        fragment4.headerText.setText(headerText);
    }

    /**
     * The provider found for the id is stored on the fragment, where loadJobs, showJobs and the
     * fragment's own handlers read it.
     */
    private void loadServiceProvider(long serverId) {
        ServiceProviderRegistry registry = ServiceProviderRegistry.getInstance();
        fragment4.serviceProvider = registry.getProvider(fragment4.getActivity(), serverId);
    }
}
