/*
 * Shows the job owners on one print server and runs the server login flow for its activity. View
 * wiring, loading and list filling are delegated to a JobQueuePresenter. The fragment receives the
 * background results, job counts through onResult(HashMap, Exception) and login outcomes through
 * onResult(Integer, Bundle, Exception), and answers them with dialogs, activity results or a
 * reload. The server id has to be set through setServerId or loadJobsForServer before a refresh or
 * a successful login, because both reload with the stored id.
 */
package app.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dranotia.mobile.print.mobileprintcore.activity.dashboard.DashboardActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.jobs.JobActivity;
import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.widget.AppWidget;

import app.base.BaseFragment;
import events.ActionEvent;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.print.adapters.PrinterListAdapter2;
import app.printer.DefaultPrinters;
import app.printer.ErrorDialogs;
import app.printer.NetworkUtils;
import loginui.LoginTask;
import print.http.LspStatusCodeException;
import user.jobs.UserJobCountTask;

import java.util.HashMap;

public class ServerJobFragment extends BaseFragment implements LoginTask.ResultCallback, UserJobCountTask.Listener, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = ServerJobFragment.class.getName();
    /**
     * Built during construction with this fragment; the views it touches are bound later in
     * onViewCreated.
     */
    private final JobQueuePresenter jobQueuePresenter = new JobQueuePresenter(this);

    public SwipeRefreshLayout swipeRefreshLayout;
    public TextView headerText, messageText, emptyMessageText;

    public ProgressBar progressBar;
    private long serverId;
    public PrinterListAdapter2 jobAdapter;
    public ServiceProvider serviceProvider;
    /**
     * Starts empty; loadJobs starts a count task only while this map is null or empty.
     */
    public HashMap<String, Integer> jobCounts = new HashMap<>();
    public ListView jobListView;
    public boolean hasCredential = false;

    private void sendServerLoginBroadcast() {
        // An explicit intent to the AppWidget receiver, so only that receiver gets the login
        // notice.
        Intent intent = new Intent(AppContext.getInstance(), AppWidget.class);
        intent.setAction("com.dranotia.mobile.print.mobileprintcore.widget.WidgetMgr.SERVER_LOGIN");
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The activity reports RESULT_OK unless a login result below replaces it.
        getActivity().setResult(Activity.RESULT_OK); // default
        // Read once at creation; onResume uses it to decide whether to refresh, and login results
        // update it.
        hasCredential = getActivity().getIntent().getBooleanExtra("has_credential",false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        jobQueuePresenter.stopWork();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending count loads are cancelled whenever the screen leaves the foreground, and
        // onResume restarts them when a credential is held.
        jobQueuePresenter.stopWork();
    }

    @Override
    public void onResume() {
        super.onResume();
        jobQueuePresenter.refreshIfCredentialed();
    }

    @Override
    public void handleEvent(String handlerID, ActionEvent evt) {
        int action = evt.getAction();
        if (handlerID.equals(PrinterListAdapter2.TAG)) {
            switch (action) {
                case 1000:

                    if( NetworkUtils.isNetworkAvailable(getActivity()) ) {
                        String selectedName;
                        String myJobs;
                        myJobs = getResources().getString(StringIds.my_jobs);
                        // Example: a row labelled with the my_jobs string opens the current user's
                        // jobs, while a row labelled u2 opens u2's jobs.
                        selectedName = ((LspsaasService) serviceProvider).getUserId();
                        String storedSelectedName = evt.getLabel();
                        if (!storedSelectedName.equals(myJobs))
                            selectedName = storedSelectedName;

                        Intent intent = new Intent(getActivity(), JobActivity.class);
                        intent.putExtra("EXTRA_JOB_OWNER", selectedName);
                        intent.putExtra("SERVER_ID", serviceProvider.getId());
                        getActivity().startActivity(intent);
                    } else {
                        // Without a network, the retry dialog's action closes the activity rather
                        // than retrying here.
                        ErrorDialogs.createNoNetworkRetryDialog( getActivity(), new ErrorDialogs.ActionCallback() {
                            @Override
                            public void onAction() {
                                getActivity().finish();
                            }
                        } ).show();
                    }

                    break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        jobQueuePresenter.bindViews(view);
    }

    @Override
    public void onResult(HashMap<String, Integer> jobCounts, Exception exception) {
        // Loading is ended before the result is checked, so the list shows even when an error
        // dialog follows.
        jobQueuePresenter.showLoading(false);

        if (null == exception) {
            jobQueuePresenter.showJobs(jobCounts);
        } else if (exception instanceof LspStatusCodeException) {
            // A status-code failure offers to log out of this server and go to the dashboard; any
            // other failure only shows a server-unavailable notice.
            ErrorDialogs.createServerErrorRetryDialog(getActivity(), ((LspStatusCodeException) exception).getStatusCode(), new ErrorDialogs.ActionCallback() {
                @Override
                public void onAction() {
                    DefaultPrinters.logoutServer(getActivity(), serviceProvider, DashboardActivity.class);
                }
            }).show();
        } else {
            ErrorDialogs.createServerNotAvailableDialog(getActivity()).show();
        }
    }

    @Override
    public void onRefresh() {
        if( NetworkUtils.isNetworkAvailable(getActivity()) ) {
            // The swipe spinner is stopped at once because the presenter shows its own progress
            // bar while loading.
            swipeRefreshLayout.setRefreshing(false);
            jobQueuePresenter.loadJobs(serverId);
        } else {
            ErrorDialogs.createNoNetworkRetryDialog( getActivity(), new ErrorDialogs.ActionCallback() {
                @Override
                public void onAction() {
                    getActivity().finish();
                }
            } ).show();
        }
    }

    public void loadJobsForServer(long serverId) {
        this.serverId = serverId;
        jobQueuePresenter.loadJobs(serverId);
    }

    @Override
    public void onResult(Integer resultCode, Bundle bundle, Exception e) {
        // Result codes: 0 means logged in, so the widget is told, the activity result becomes 802
        // and the jobs reload; -1 returns 801 with the same code as an extra and closes; 1 returns
        // 803 and closes. Any other code changes nothing.
        if( resultCode == 0 ) {
            sendServerLoginBroadcast();
            getActivity().setResult( 802 );
            jobQueuePresenter.loadJobs(serverId);
            hasCredential = true;
        } else if( resultCode == -1 ) {
            Intent intent = new Intent();
            // let the caller know that the login failed
            intent.putExtra("extra login result", 801);
            getActivity().setResult( 801, intent );
            getActivity().finish();
            hasCredential = false;
        } else if( resultCode == 1 ) {
            try {
                getActivity().setResult( 803 );
                getActivity().finish();
            } catch( Exception ex ) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(LayoutRes.frag_server_and_job, container, false);
    }

    public void clearJobs(){
        // Empties the adapter; showJobs calls this before adding the new rows.
        jobAdapter.resetRows();
    }

    public void loginToServer(String username, String password, long serverId) {
        jobQueuePresenter.loginToServer( username, password, serverId );
    }

    public void setHeaderText(String headerText){
        jobQueuePresenter.setHeaderText(headerText);
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }
}
