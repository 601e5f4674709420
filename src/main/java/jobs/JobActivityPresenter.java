/*
 * Drives a JobActivity's job-list screen. It installs the header and list fragments, starts
 * background tasks that load quota and jobs or delete jobs, and reacts to action events coming
 * from those fragments. The presenter keeps no views of its own. Instead it reads and writes
 * fields on the activity it was built from (provider, the two fragments and the task fields), so
 * those fields are state shared by both classes. initialize must run first, because it creates the
 * fragments and resolves the provider that later methods use. handleEvent routes by fragment tag
 * and numeric action code to the private helpers, which update the header counts, show dialogs or
 * start tasks with the activity as listener.
 */
package jobs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivityController;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.StyleRes;
import app.drawables.ViewIds;
import events.ActionEvent;
import app.print.source.PrintJob2;
import app.print.source.PrintOptions;
import app.print.source.PrintSetting;
import app.printer.CredentialStore;
import app.printer.ErrorDialogs;
import app.printer.NetworkUtils;
import app.printqueue.ProviderRegistry;
import app.printqueue.ProviderValidateTask;
import app.printqueue.QuotaTask;
import app.printqueue.QueueRefreshTask;
import app.screens.ActionBarJobFragment;
import app.screens.JobListFragment;

import com.dranotia.mobile.print.mobileprintcore.activity.jobs.JobActivity;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

public class JobActivityPresenter extends BaseActivityController {

    private JobActivity activity2;

    /**
     * Read from the EXTRA_JOB_OWNER intent extra in initialize and may be null; it is shown as the
     * header title when no job is checked.
     */
    private String jobOwner;

    /**
     * The context must be the JobActivity itself, because any other Context fails the cast with
     * ClassCastException.
     */
    public JobActivityPresenter(Context context) {
        super(context);
        this.context = context;

        activity2 = (JobActivity) context;
    }

    /**
     * Starts a QuotaTask for the given owner when the network is available. Otherwise it shows a
     * no-network dialog, unless the activity is finishing.
     */
    private void startJobLoad(String owner) {
        if (NetworkUtils.isNetworkAvailable(activity2)) {
            Bundle data = new Bundle();
            data.putParcelable("PROVIDER", activity2.provider);

            // Any existing task is cancelled and detached through clearListener before a new one
            // takes its place, so the field holds at most one QuotaTask.
            if (activity2.loginTask != null) {
                activity2.loginTask.cancel(true);
                activity2.loginTask.clearListener();
                activity2.loginTask = null;
            }


            activity2.loginTask = new QuotaTask(activity2);
            activity2.loginTask.setListener(activity2);
            activity2.loginTask.setUserIdOverride(owner);
            activity2.loginTask.execute(data);
        } else {
            if (activity2 != null && !activity2.isFinishing()) {
                ErrorDialogs.createNoNetworkDialog(activity2).show();
            }
        }
    }

    private void showDeleteConfirmation(final PrintJob2 job, String filename) {
        // The number of checked jobs, not the job argument, chooses between the singular and
        // plural title; two or more checked jobs give the plural string.
        Integer i = activity2.jobListView.getCheckedJobs().size();

        OnClickListener positiveListener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteJob(job);
            }
        };

        // The negative button does nothing beyond the dialog's own dismissal.
        OnClickListener negativeListener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        String title = activity2.getResources().getString(StringIds.CORE_delete_confirmation_job);
        if (i > 1) {
            title = activity2.getResources().getString(StringIds.CORE_delete_confirmation_jobs);
        }
        Builder builder = new Builder(activity2, StyleRes.AppThemeDialog);
        builder.setTitle(title);
        builder.setPositiveButton(StringIds.CORE_yes, positiveListener);
        builder.setNegativeButton(StringIds.CORE_no, negativeListener);
        // The dialog is not cancelable, so the user must answer yes or no.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows which settings a server policy has locked for the job. Each of the color and duplex
     * lines is made visible only if that setting is locked, and it is filled with the job's
     * current value.
     */
    private void showPolicyDialog(PrintJob2 source) {
        if (activity2 != null && activity2.jobListView != null && activity2.serverController != null) {
            PrintOptions options = source.getLateBindOptions();

            PrintSetting color = options.getColor();
            PrintSetting duplex = options.getDuplex();

            Builder builder = new Builder(activity2, StyleRes.AppThemeDialog);

            View layout = activity2.getLayoutInflater().inflate(LayoutRes.policy_dialog_message, null);

            builder.setView(layout);

            TextView tvMessage = (TextView) layout.findViewById(ViewIds.tv_policy_message);
            TextView tvOptions = (TextView) layout.findViewById(ViewIds.tv_policy_setting_title);
            TextView tvColor = (TextView) layout.findViewById(ViewIds.tv_policy_color);
            TextView tvDuplex = (TextView) layout.findViewById(ViewIds.tv_policy_duplex);

            tvMessage.setText(StringIds.server_policy_restriction_msg);
            tvOptions.setText(StringIds.policy_setting_title);

            if (color.isLocked()) {
                // Color is reported as the on or off string, taken from the job's boolean color
                // flag.
                String locked = source.getColor() ? activity2.getString(StringIds.CORE_on) : activity2.getString(StringIds.CORE_off);

                String colorStringLocked = activity2.getString(StringIds.policy_color_value, locked);

                tvColor.setVisibility(View.VISIBLE);
                tvColor.setText(colorStringLocked);
            }

            if (duplex.isLocked()) {
                String locked = getDuplexLabel(source.getDuplex(), source.getDuplexType());

                String duplexStringLocked = activity2.getString(StringIds.policy_duplex_value, locked);

                tvDuplex.setVisibility(View.VISIBLE);
                tvDuplex.setText(duplexStringLocked);
            }

            builder.setTitle(StringIds.server_policy_dialog_title);
            builder.setPositiveButton(StringIds.CORE_ok, null);
            builder.setCancelable(false);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Sets the header title to checked | total, for example 2 | 7. When no job is checked, the
     * owner replaces that title and the add button is hidden.
     */
    private void updateHeader() {
        if (activity2 != null && activity2.jobListView != null && activity2.serverController != null) {
            Integer checked = activity2.jobListView.getCheckedJobs().size();
            Integer total = activity2.jobListView.getJobCount();
            activity2.serverController.setTitle(checked + " | " + total);

            if (checked > 0) {
                activity2.serverController.setTitleResource(3);
                activity2.jobListView.addButton.show();
            } else if (checked == 0) {
                activity2.serverController.setTitleResource(2);
                activity2.jobListView.addButton.hide();
                activity2.serverController.setTitle(jobOwner);
            }

            // An empty list makes the right icon invisible, and the icon still keeps its layout
            // space.
            if (total == 0) {
                activity2.serverController.rightIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Works like updateHeader, but with a selection it then overrides the title resource, choosing
     * one value when every job is checked and another when only some are.
     */
    private void updateHeaderDetailed() {
        if (activity2 != null && activity2.jobListView != null && activity2.serverController != null) {
            Integer checked = activity2.jobListView.getCheckedJobs().size();
            Integer total = activity2.jobListView.getJobCount();
            activity2.serverController.setTitle(checked + " | " + total);

            if (checked > 0) {
                activity2.serverController.setTitleResource(3);
                activity2.jobListView.addButton.show();
                // equals compares the two Integer values, whereas == between two Integer objects
                // would compare references.
                if (checked.equals(total))
                    activity2.serverController.setTitleResource(4);
                else
                    activity2.serverController.setTitleResource(5);

            } else if (checked == 0) {
                activity2.serverController.setTitleResource(2);
                activity2.jobListView.addButton.hide();
                activity2.serverController.setTitle(jobOwner);
            }

            if (total == 0) {
                activity2.serverController.rightIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The fragment replaces whatever occupies its container, and commit schedules the change
     * instead of applying it immediately.
     */
    private void showHeaderFragment() {
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.replace(ViewIds.flContainerHeader, activity2.serverController);
        trans.commit();
    }

    private void showBodyFragment() {
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.replace(ViewIds.flContainerBody, activity2.jobListView);
        trans.commit();
    }

    /**
     * Only one ProviderValidateTask may be pending at a time; a non-null pendingRequest makes this
     * call do nothing.
     */
    private void deleteJob(PrintJob2 job) {
        if (activity2.pendingRequest == null) {

            String progressMessage = activity2.getResources()
                    .getString(StringIds.DevicePropertiesQueueActivity_progess_message_delete_selected_documents);

            String progressTitle = "";

            // With a job, the title names its file and the message names the provider, using the
            // description when the name is empty. With a null job, as from the multi-select
            // delete, the title stays empty and the generic delete-selected message is kept.
            if (job != null) {
                String name = "";

                if (!TextUtils.isEmpty(activity2.provider.getName())) {
                    name = activity2.provider.getName();
                } else {
                    name = activity2.provider.getDescription();
                }
                progressTitle = String.format(
                        activity2.getResources().getString(StringIds.DevicePropertiesQueueActivity_progress_title_delete),
                        job.getFilename());

                progressMessage = String.format(
                        activity2.getResources().getString(StringIds.DevicePropertiesQueueActivity_progress_message_delete),
                        name);
            } else {
                progressTitle = "";
            }

            activity2.pendingRequest = new ProviderValidateTask(activity2, progressTitle, progressMessage, job);
            activity2.pendingRequest.setListener(activity2);
            // The provider is cast to LspsaasService, so a provider of any other type fails here
            // with ClassCastException.
            activity2.pendingRequest.execute((LspsaasService) activity2.provider);
        }
    }

    /**
     * Clears the list and starts a QueueRefreshTask, authenticated with the EXTRA_JOB_OWNER extra.
     * Without network, only the dialog is shown and the list is left as it is.
     */
    public void fetchJobList() {
        if (NetworkUtils.isNetworkAvailable(activity2)) {
            activity2.jobListView.clearJobs();
            activity2.jobListView.setLoading(false);

            String cachedToken = activity2.getIntent().getStringExtra("EXTRA_JOB_OWNER");

            activity2.ownerSource = new QueueRefreshTask(activity2);
            activity2.ownerSource.setListener(activity2);
            activity2.ownerSource.setAuthToken(cachedToken);
            activity2.ownerSource.execute((LspsaasService) activity2.provider);
        } else {
            if (activity2 != null && !activity2.isFinishing()) {
                ErrorDialogs.createNoNetworkDialog(activity2).show();
            }
        }
    }

    @Override
    public void handleEvent(String target, ActionEvent event) {
        int action = event.getCode();

        // Events are matched first by the sending fragment's tag, so the same code can mean
        // different things from different fragments; codes not listed are ignored.
        if (target.equals(ActionBarJobFragment.TAG)) {
            switch (action) {
                case 500:
                    activity2.onBackPressed();
                    break;

                case 501:
                    // The list's select mode follows the header's selection mode.
                    if (activity2.serverController.isSelectionMode()) {
                        setRefreshing(true);
                    } else {
                        setRefreshing(false);
                    }
                    break;

                case 503:
                    // The registry is emptied and refilled with the currently checked jobs before
                    // confirmation. The confirmation gets a null job, so deleteJob later builds
                    // the generic progress text.
                    ProviderRegistry.getInstance().clear();
                    for (int i = 0; i < activity2.jobListView.getCheckedJobs().size(); i++) {
                        ProviderRegistry.getInstance().addProvider(activity2.jobListView.getCheckedJobs().get(i));
                    }
                    showDeleteConfirmation(null, "");
                    break;
            }
        } else if (target.equals(JobListFragment.TAG)) {

            switch (action) {
                case 1002:
                    showPolicyDialog((PrintJob2) event.getData());
                    break;

                case 506:
                    activity2.onBackPressed();
                    break;

                // Reloads the job list, then also the quota for the owner when an owner is known.
                case 505:
                    fetchJobList();
                    if (jobOwner != null) {
                        startJobLoad(jobOwner);
                    }
                    break;

                case 1001:
                    updateHeader();
                    break;

                case 1000:
                    updateHeaderDetailed();
                    break;

                case -100:
                    // Any failure while checking stored credentials is printed and treated as no
                    // credentials, so the list is not fetched.
                    Boolean hasCred = false;
                    try {
                        hasCred = CredentialStore.hasCredentials(activity2, activity2.provider.getServiceUri(activity2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (hasCred) {
                        fetchJobList();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Maps a duplex value to a display label, also using duplexType when duplex is true. Each
     * string must be non-null wherever equals is called on it. Example: duplex true with LongEdge
     * gives the long-edge label. Duplex true with an unknown type, or any unknown duplex value,
     * gives one-sided.
     */
    public String getDuplexLabel(String duplex, String duplexType) {
        String value = "";

        if (duplex.equals("off") || duplex.equals("false"))
            value = activity2.getString(StringIds.OPTIONS_duplex_one_sided);
        else if (duplex.equals("short"))
            value = activity2.getString(StringIds.OPTIONS_duplex_short_edge);
        else if (duplex.equals("long"))
            value = activity2.getString(StringIds.OPTIONS_duplex_long_edge);
        else if (duplex.equals("Printer"))
            value = activity2.getString(StringIds.OPTIONS_duplex_use_printer_settings);
        else if (duplex.equals("true")) {
            if (duplexType.equals("ShortEdge"))
                value = activity2.getString(StringIds.OPTIONS_duplex_short_edge);
            else if (duplexType.equals("LongEdge"))
                value = activity2.getString(StringIds.OPTIONS_duplex_long_edge);
            else if (duplexType.equals("Printer"))
                value = activity2.getString(StringIds.OPTIONS_duplex_use_printer_settings);
            else
                value = activity2.getString(StringIds.OPTIONS_duplex_one_sided);
        } else
            value = activity2.getString(StringIds.OPTIONS_duplex_one_sided);

        return value;
    }

    /**
     * Must run before the other methods. It creates both fragments with the activity as listener,
     * shows them, resolves the provider from SERVER_ID and starts the first quota load.
     */
    public void initialize() {
        activity2.serverController = new ActionBarJobFragment();
        activity2.serverController.setListener(activity2);

        activity2.jobListView = new JobListFragment();
        activity2.jobListView.setListener(activity2);

        showHeaderFragment();
        showBodyFragment();

        Intent intent = activity2.getIntent();
        jobOwner = intent.getStringExtra("EXTRA_JOB_OWNER");

        // A missing SERVER_ID extra yields -1, which is passed to the registry unchanged.
        Long serverId = intent.getLongExtra("SERVER_ID", -1);

        activity2.provider = ServiceProviderRegistry.getInstance().getProvider(activity2,
                serverId);

        startJobLoad(jobOwner);
    }

    /**
     * Only switches the list fragment's select mode.
     */
    private void setRefreshing(boolean enabled) {
        activity2.jobListView.setSelectMode(enabled);
    }
}
