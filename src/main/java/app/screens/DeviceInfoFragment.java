/*
 * Shows one saved print server and lets the user open job queues, log in, refresh, or remove it.
 * The fragment forwards its lifecycle, clicks and task results to a presenter built in its
 * constructor, which binds the views, reads the arguments and drives the loads. Delegator counts
 * come from a UserJobCountTask and return through onResult(HashMap, Exception). Dialog and list
 * actions come back as ActionEvents to handleEvent. The task fields are static, so one running
 * task is shared by every instance of this screen.
 */
package app.screens;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseFragment;
import app.dialogs.ProgressDialogFragment;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import events.ActionEvent;
import app.print.adapters.PrinterListAdapter2;
import app.printer.ErrorDialogs;
import print.dialog.PrintServiceLoader;
import print.http.LspStatusCodeException;
import user.jobs.UserJobCountTask;
import loginui.LoginTask;
import com.dranotia.mobile.print.mobileprintcore.activity.jobs.JobActivity;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Fragment for displaying information about a print server.
 */

public class DeviceInfoFragment extends BaseFragment implements View.OnClickListener,
        LoginTask.ResultCallback,
        UserJobCountTask.Listener,
        SwipeRefreshLayout.OnRefreshListener,
        PrintServiceLoader.ResultListener {
    public static final String TAG = DeviceInfoFragment.class.getName();

    public static final Integer REQUEST_CODE = 100;
    public RelativeLayout emptyLayout;
    public RelativeLayout contentLayout;
    public LinearLayout networkAddressLayout;
    public PrinterListAdapter2 adapter;
    public CheckBox defaultCheck;
    public EditText nameEdit;
    public TextView nameText;
    public TextView pathText;
    public TextView modelText;
    public TextView statusText;
    public TextView statusLabel;
    public TextView emptyMessage;
    public TextView logInDataText;
    public TextView loginText;
    public TextView queuesLabel;
    public TextView networkLabel;
    public RelativeLayout queueHeaderContainer;
    public TextView hostText;
    public ImageView printerIcon;
    public ListView serviceProvider;
    public ImageButton removeButton;

    public SwipeRefreshLayout swipeRefresh;

    public ProgressBar progressBar;
    /**
     * Built once per fragment instance and kept for the fragment's whole life, so view bindings
     * and running tasks stay tied to this fragment.
     */
    private final DeviceServerInfoFragment presenter;
    public ProgressDialogFragment dialogFragment;
    public ServiceProvider provider;
    public boolean skipLoad = false;
    /**
     * Holds delegator names mapped to counts; while it is null or empty, loadDelegators starts a
     * fresh network load.
     */
    private HashMap<String, Integer> providerCache = new HashMap<String, Integer>();
    public static LoginTask serverInfoTask = null;
    /**
     * Static, so a task started by one instance can be cancelled by another through
     * loadDelegators.
     */
    public static UserJobCountTask deviceTask = null;
    public PrintServiceLoader serviceLoader = null;
    public boolean allowQueue = true;
    public boolean allowSelect = true;
    public boolean refreshing = false;
    public int retryCount = 0;

    public DeviceInfoFragment() {
        presenter = new DeviceServerInfoFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return inflater.inflate(LayoutRes.frag_device_server_info, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the presenter's background work so no result arrives after the fragment is gone.
        presenter.cancelTasks();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Arguments are read again on each resume, before the refresh that depends on them.
        presenter.readArguments();
        presenter.refreshDeviceInfo();
    }


    @Override
    public void handleEvent(String fragmentName, ActionEvent e) {

        int actionId = e.getActionId();
        // Action 1000 from the queue list opens the job screen; it does nothing while allowSelect
        // is false.
        if (fragmentName.equals(PrinterListAdapter2.TAG)) {
            if (actionId == 1000 && allowSelect) {
                // The cast assumes the provider is an LspsaasService, and its user id stands in
                // for the "my jobs" row.
                String user_id = ((LspsaasService) provider).getUserId();
                String myJobs = getResources().getString(StringIds.my_jobs);
                String name = e.getSelectedName();
                // Example: if the row reads the localized "my jobs" label, the job owner sent is
                // the provider's user id; any other row name is passed through unchanged.
                if (name.equals(myJobs))
                    name = user_id;

                Intent intent = new Intent(getActivity(), JobActivity.class);
                intent.putExtra("EXTRA_JOB_OWNER", name);
                intent.putExtra("SERVER_ID", provider.getId());
                getActivity().startActivity(intent);
            }
        } else if (fragmentName.equals(ProgressDialogFragment.TAG)) {
            switch (actionId) {
                case 1: {
                    // Action 1 dismisses the progress dialog only when it is attached and showing;
                    // otherwise the reference is kept.
                    Fragment f = dialogFragment;
                    if (f != null) {
                        if (f.isAdded()) {
                            if (dialogFragment.isVisible()) {
                                dialogFragment.dismiss();
                                dialogFragment = null;
                            }
                        }
                    }
                }
                break;
                case 2:
                    // Action 2 carries the credentials typed into the dialog and starts a login
                    // with them.
                    presenter.loginWithCredentials(e.getUsername(), e.getPassword());
                    break;
            }
        }

    }


    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        presenter.bindViews(v);
    }

    @Override
    public void onResult(HashMap<String, Integer> result, Exception exception) {
        try {
            // The loading indicator is cleared first, on success and on failure alike.
            presenter.setDelegatorLoading(Boolean.FALSE);
            if (exception == null) {
                // When skipLoad is set, a successful result is dropped and the list is left as it
                // is.
                if (!skipLoad) {
                    presenter.populateDelegators(result);
                }
            } else {
                if (exception instanceof LspStatusCodeException) {
                    LspStatusCodeException statusCodeException = (LspStatusCodeException) exception;
                    // On HTTP 401 the login flow starts, and the server error dialog is still
                    // shown after it.
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == statusCodeException.getStatusCode()) {
                        presenter.onLoginClicked();
                    }
                    ErrorDialogs.createServerErrorDialog(getActivity(), statusCodeException.getStatusCode()).show();
                } else {
                    ErrorDialogs.createServerNotAvailableDialog(getActivity()).show();
                }
            }


        } catch (Exception e) {
            // Any failure while handling the result, such as a detached activity, is only logged.
            Log.d(TAG, "Error = " + e.getMessage());
        }

    }

    public void loadDelegators() {
        Bundle args = new Bundle();
        args.putParcelable("PROVIDER", provider);
        // Servers without delegator support skip the load and go straight to onNoDelegators.
        boolean isDelegatorSupported = this.provider.getCapabilities().getSupportsDelegators();
        if (isDelegatorSupported) {
            HashMap<String, Integer> cache = providerCache;
            if ((cache == null || cache.isEmpty())) {
                // An earlier task is cancelled and detached so its late result cannot reach this
                // listener.
                if (deviceTask != null) {
                    deviceTask.cancel(true);
                    deviceTask.clearListener();
                    deviceTask = null;
                }
                presenter.setDelegatorLoading(Boolean.TRUE);

                deviceTask = new UserJobCountTask(getActivity());
                deviceTask.setListener(this);
                // The task receives the provider under the "PROVIDER" key and reports back through
                // onResult(HashMap, Exception).
                deviceTask.execute(args);
                // This runs right after the task starts, not when its result arrives.
                onDelegatorsLoaded();
            }
        } else {
            onNoDelegators();
        }

    }

    private void onDelegatorsLoaded() {
    }

    public void onNoDelegators() {
    }


    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    public void onResult(Boolean loggedIn) {
        presenter.handleLoginResult(loggedIn);
    }

    @Override
    public void onResult(Integer result, Bundle extras, Exception e) {
        try {
            presenter.onLoginTaskResult(result, extras, e);
        } catch (Exception exception) {
            Log.d(TAG, "Error = " + exception.getMessage());

        }
    }

    @Override
    public void onRefresh() {
        try {
            // The swipe spinner is stopped at once; the presenter's reload shows its own progress.
            swipeRefresh.setRefreshing(false);
            presenter.reloadData();
        } catch (Exception e) {
            Log.d(TAG, "Error = " + e.getMessage());
        }
    }

    public void closeDialog() {
        // Removal passes the current provider to the presenter's delete confirmation.
        presenter.confirmDeleteProvider(provider);
    }

    public DeviceServerInfoFragment getPresenter() {
        return presenter;
    }

}
