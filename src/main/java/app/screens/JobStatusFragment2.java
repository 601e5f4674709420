/*
 * Fragment for the pending-jobs screen that hands its logic to JobStatusController. The controller
 * is built in the constructor, binds views in onViewCreated, and reloads the job list on every
 * resume. The fragment also receives LoginTask results. Result 0 broadcasts a server-login intent
 * to the app widget and resets the tasks of the stored provider, result -1 shows an
 * invalid-credentials snackbar, and any other value is ignored. The list, dialog and provider
 * fields are shared with the controller, which reads and writes them directly.
 */
package app.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import app.base.BaseFragment;
import app.drawables.ColorResources;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.host.HostFragment;

import com.google.android.material.snackbar.Snackbar;
import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;
import com.dranotia.mobile.print.mobileprintcore.widget.AppWidget;

import loginui.LoginTask;
import events.ActionEvent;

public class JobStatusFragment2 extends BaseFragment implements LoginTask.ResultCallback {
    private final JobStatusController controller;

    public JobStatusFragment2()
    {
        controller = new JobStatusController(this);

    }
    protected ListView pendingJobsList;
    protected LinearLayout emptyMessageLayout;
    /**
     * The controller dismisses this login dialog and clears the reference when a type 1 event
     * arrives.
     */
    public HostFragment currentFragment;
    /**
     * Set by the controller when authentication is required. onResult uses its id, so a result
     * arriving while this is null would throw.
     */
    public ServiceProvider serviceProvider;

    /**
     * Shows a snackbar in the main view.
     * @param message the message for the snackbar
     */
    private void showSnackbar(String message) {
        // Skips the snackbar when the view is not yet created or already destroyed.
        if (getView() == null) {
            return;
        }

        String ok = getResources().getString(StringIds.CORE_ok);
        Snackbar.make(getView(), message, Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(getActivity(),ColorResources.colorAccent))
                .setAction(ok, new View.OnClickListener() {
                    // The action does nothing extra; tapping it only dismisses the snackbar.
                    @Override
                    public void onClick(View view) {
                    }
                })
                .show();
    }

    /**
     * Sends a server login broadcast to the app widget.
     */
    private void sendServerLoginBroadcast() {
        // The explicit component means only the AppWidget receiver gets this broadcast.
        Intent intent = new Intent(AppContext.getInstance(), AppWidget.class);
        intent.setAction("com.dranotia.mobile.print.mobileprintcore.widget.WidgetMgr.SERVER_LOGIN");
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        controller.loadJobs();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        controller.bindViews(view);
    }

    @Override
    public void onResult(Integer result, Bundle data, Exception exception) {
        // The result is unboxed, so a null result throws NullPointerException.
        if (result == 0) {
            sendServerLoginBroadcast();
            // Resetting this provider's tasks lets the job list pick them up again after a
            // successful login.
            TaskManager.getInstance().resetTasksForService(getActivity().getApplicationContext(),
                    serviceProvider.getId());
        } else if (result == -1)
        {
            String message = getResources().getString(StringIds.CORE_error_invalid_credentials);
            showSnackbar(message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.frag_job_status_pending, container, false);
        return view;
    }

    @Override
    public void handleEvent(String tag, ActionEvent event) {
        // Every event is passed on; the controller decides which sender and type it acts on.
        controller.handleEvent(tag,event);
    }


    public ListView getPendingJobsList() {
        return pendingJobsList;
    }
}
