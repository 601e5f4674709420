/*
 * Binds task rows from a cursor into list items and turns taps on those rows into job actions such
 * as delete, restart and login prompts. For each row, bindView rebuilds the task with TaskManager
 * and looks up its service provider. It removes the task outright when no provider is found, or
 * when an LSP premise or LSPSAAS provider has no stored credentials; otherwise it sets the device
 * name, provider icon and a layout driven by status. Click listeners capture the task as bound and
 * route to confirmDeleteJob, showJobOptions, retryJob or showAuthenticationRequired, which update
 * the task store and start PrintService. Some paths cast the Context to Activity, so the adapter
 * expects an Activity context.
 */
package app.cysaza;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranotia.mobile.print.mobileprintcore.activity.dashboard.DashboardActivity;
import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.core.print.PrintService;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.PrintReleaseTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskInfo;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;

import java.util.List;

import app.brirotia.BriroTiaSettings;

import print.api.GetInfo;

import app.printer.ActivityCallback;
import app.printer.AppConfig;
import app.printer.CredentialStore;
import app.printer.DefaultPrinters;
import app.printer.ErrorDialogs;
import app.printer.NetworkUtils;
import app.printer.ProviderRequest;

import app.drawables.ColorResources;
import app.drawables.DrawableIds;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.StyleRes;
import app.drawables.ViewIds;

import prefs.Prefs;

public class CysaZaAdapter extends CursorAdapter {
    /**
     * Callbacks to the hosting screen: onJobUpdated asks for a reload after a task is removed, and
     * onAuthenticationRequired hands over the provider and its authentication server when retryJob
     * finds the provider unavailable.
     */
    public interface CysaZaListener {

        void onJobUpdated();

        void onAuthenticationRequired(ServiceProvider serviceProvider, String authenticationServerUrl);
    }

    /**
     * May be null; every use checks it first, falling back to notifyDataSetChanged or skipping the
     * login hand-off.
     */
    private CysaZaListener listener;

    public CysaZaAdapter(Context context, Cursor c, boolean autoRequery, CysaZaListener listener) {
        super(context, c, autoRequery);
        this.listener = listener;
    }

    /**
     * Called for every visible row, including recycled views, so listeners and visibilities are
     * all set here rather than in newView. Any exception during binding is printed and ends the
     * bind at that point.
     */
    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        TextView jobTitle = (TextView) view.findViewById(ViewIds.textViewJobTitle);
        ProgressBar jobProgress = view.findViewById(ViewIds.progressBarJobStatus);
        ImageView icon = (ImageView) view.findViewById(ViewIds.imageViewDocumentIcon);
        ImageView providerIcon = (ImageView) view.findViewById(ViewIds.imageViewPrintServiceIcon);
        TextView jobMessage = (TextView) view.findViewById(ViewIds.textViewJobMessage);
        TextView jobDeviceName = (TextView) view.findViewById(ViewIds.textViewDeviceName);
        ImageButton restart = (ImageButton) view.findViewById(ViewIds.img_btn_restart);
        ImageButton delete = (ImageButton) view.findViewById(ViewIds.img_btn_remove);

        try {
            // taskFromCursor reads the task at the cursor's current position; job and provider are
            // captured by the listeners below, so a tap acts on the task as it was when the row
            // was bound.
            final TaskInfo job = TaskManager.getInstance().taskFromCursor(context, cursor);
            final ServiceProvider provider = ServiceProviderRegistry.getInstance().getProvider(context, job.getServiceId());

            jobTitle.setText(job.getTitle());

            // Listeners are replaced on each bind so a recycled row does not keep handlers for the
            // previous task.
            delete.setOnClickListener(new DeleteClickListener(context, job));
            restart.setOnClickListener(new RestartClickListener(context, job));

            view.setOnLongClickListener(new ItemLongClickListener(context, job));
            view.setOnClickListener(new ItemClickListener(context, job));

            if (provider != null) {
                final ServiceProvider.ProviderType providerType = provider.getType();
                // Only LSP premise and LSPSAAS providers need stored credentials; for any other
                // type hasStoredCredentials stays true.
                final boolean shouldCheckCredentials = ServiceProvider.ProviderType.TYPE_LSP_PREMISE == providerType || ServiceProvider.ProviderType.TYPE_LSPSAAS == providerType;

                Boolean hasStoredCredentials = true;
                if (shouldCheckCredentials) {
                    try {
                        // The lookup is keyed by the provider's service URI; an exception here
                        // counts as no credentials and leads to the job being deleted below.
                        hasStoredCredentials = CredentialStore.hasCredentials(context, provider.getServiceUri(context));
                    } catch (final Exception e) {
                        e.printStackTrace();
                        hasStoredCredentials = false;
                    }
                }

                if (hasStoredCredentials) {
                    String name = provider.getName();
                    String description = provider.getDescription();
                    // Falls back to the description when the name is null or empty, e.g. name ""
                    // and description "Office" shows "Office".
                    jobDeviceName.setText( TextUtils.isEmpty(name) ? description : name );

                    if (job.getType().equals("LSP_PRINT_RELEASE")
                            && provider.getType().equals(ServiceProvider.ProviderType.TYPE_LSPSAAS)) {
                        // The cast expects a task of type LSP_PRINT_RELEASE to be a
                        // PrintReleaseTask; when its wifi-direct value is 1 the extension string
                        // is appended directly to the shown name.
                        PrintReleaseTask releaseTask = (PrintReleaseTask) job;
                        if (releaseTask.getWifiDirectOn() == 1){
                            jobDeviceName.setText(jobDeviceName.getText() + "" + context.getResources().getText(StringIds.NFC_Wifi_provider_name_extension));
                        }
                    }

                    // IPP direct shows the device icon, either LSP type shows the cloud icon, and
                    // any other type shows the help icon.
                    if (provider.getType().equals(ServiceProvider.ProviderType.TYPE_IPP_DIRECT)) {
                        providerIcon.setImageResource(DrawableIds.icon_device);
                    }
                    else if (provider.getType().equals(ServiceProvider.ProviderType.TYPE_LSPSAAS) || provider.getType().equals(ServiceProvider.ProviderType.TYPE_LSP_PREMISE)) {
                        providerIcon.setImageResource(DrawableIds.ic_cloud_black_48dp);
                    } else {
                        providerIcon.setImageResource(DrawableIds.ic_help_black_48dp);
                    }
                } else {
                    // With no credentials the job is cancelled, marked status 10 at 100 percent,
                    // saved, then removed along with its held settings. The row drops its actions
                    // and the list is reloaded.
                    this.cancelJobNotification(context, job.getId());

                    job.setStatus(10);
                    job.setProgress(100);

                    TaskManager.getInstance().updateTask(context, job);

                    BriroTiaSettings.clearPreferences(context, Integer.toString(job.getId()));

                    TaskManager.getInstance().deleteTask(context, job);

                    delete.setOnClickListener(null);
                    restart.setOnClickListener(null);
                    view.setOnLongClickListener(null);
                    view.setOnClickListener(null);

                    // Posting runs the reload after this bindView call returns instead of inside
                    // it.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onJobUpdated();
                            else
                                notifyDataSetChanged();
                        }
                    });
                    // Returning skips the status binding, leaving the row without actions until
                    // the reload drops it.
                    return;
                }
            } else {
                // no provider found for the job, so we also delete the job
                this.cancelJobNotification(context, job.getId());

                job.setStatus(10);
                job.setProgress(100);

                TaskManager.getInstance().updateTask(context, job);

                BriroTiaSettings.clearPreferences(context, Integer.toString(job.getId()));

                TaskManager.getInstance().deleteTask(context, job);

                // Unlike the credentials branch, this notifies at once, keeps the row's listeners
                // and continues into the status binding below.
                notifyDataSetChanged();
            }

            // No numeric progress is shown, so the bar is always indeterminate; only statuses 4
            // and 6 make it visible.
            jobProgress.setIndeterminate(true);

            // Status picks the icon, message, progress bar and which button shows; in every case
            // exactly one of restart and delete is visible.
            switch (job.getStatus()) {
                // Status 1 shows the waiting message in normal type and can be deleted but not
                // restarted.
                case 1:
                    icon.setImageResource(DrawableIds.icon_documentout_blank);
                    icon.setColorFilter(context.getResources().getColor(ColorResources.icon_tint));

                    jobMessage.setVisibility(View.VISIBLE);
                    jobMessage.setText(context.getResources().getString(StringIds.CysaZaActivity_listitem_message_waiting));
                    jobMessage.setTypeface(null, Typeface.NORMAL);

                    jobProgress.setVisibility(View.GONE);

                    restart.setVisibility(View.GONE);
                    delete.setVisibility(View.VISIBLE);
                    break;
                // Status 2 shows the stopped message in bold and offers restart instead of delete.
                case 2:
                    icon.setImageResource(DrawableIds.icon_documentout_blank);
                    icon.setColorFilter(context.getResources().getColor(ColorResources.icon_tint));

                    jobMessage.setVisibility(View.VISIBLE);
                    jobMessage.setText(context.getResources().getString(StringIds.CysaZaActivity_listitem_message_stopped));
                    jobMessage.setTypeface(null, Typeface.BOLD);

                    jobProgress.setVisibility(View.GONE);

                    restart.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.GONE);
                    break;
                // Statuses 4 and 6 show only the spinner, with no message.
                case 4:
                case 6:
                    icon.setImageResource(DrawableIds.icon_documentout_blank);
                    icon.setColorFilter(context.getResources().getColor(ColorResources.icon_tint));

                    jobMessage.setVisibility(View.GONE);

                    jobProgress.setVisibility(View.VISIBLE);

                    restart.setVisibility(View.GONE);
                    delete.setVisibility(View.VISIBLE);

                    // FLAG_STOP_JOBS is a one-shot request: when it is set, binding any row in
                    // status 4 or 6 stops all pending jobs and then clears the flag, so later
                    // binds do not repeat the stop.
                    Prefs.getInstance();
                    boolean stopJobs = Prefs.getBoolean("FLAG_STOP_JOBS", false);
                    if (stopJobs) {
                        stopPendingJobs(context);
                        Prefs.getInstance();
                        Prefs.putBoolean("FLAG_STOP_JOBS", false);
                    }
                    break;
                // Status 3 shows the warning icon with a transparent filter, so it is untinted,
                // and the task's error message in bold; without a network the no-network string
                // replaces that message.
                case 3:
                    icon.setImageResource(DrawableIds.icon_documentout_warning);
                    icon.setColorFilter(context.getResources().getColor(ColorResources.transparent));

                    jobMessage.setVisibility(View.VISIBLE);

                    if (NetworkUtils.isNetworkAvailable(context))
                        jobMessage.setText(job.getErrorMessage());
                    else
                        jobMessage.setText(StringIds.CORE_error_no_network);

                    jobMessage.setTypeface(null, Typeface.BOLD);

                    jobProgress.setVisibility(View.GONE);

                    restart.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.GONE);
                    break;
                // Status 9 is the one retryJob saves while it reruns GetInfo for error code 3.
                case 9:
                    icon.setImageResource(DrawableIds.icon_documentout_blank);
                    icon.setColorFilter(context.getResources().getColor(ColorResources.icon_tint));

                    jobMessage.setVisibility(View.VISIBLE);
                    jobMessage.setText(context.getResources().getString(StringIds.CysaZaActivity_error_untrusted_certificate_restarting_job));
                    jobMessage.setTypeface(null, Typeface.NORMAL);

                    jobProgress.setVisibility(View.GONE);

                    // For certificate errors we want to refresh the certificate and resend the job
                    restart.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.GONE);
                    break;
                // Any other status, such as 5, 7, 8 or 10, shows the sending error, or the
                // no-network text, and offers delete.
                default:
                    jobMessage.setVisibility(View.VISIBLE);

                    if (NetworkUtils.isNetworkAvailable(context))
                        jobMessage.setText(context.getResources().getString(StringIds.CORE_error_sending_job));
                    else
                        jobMessage.setText(StringIds.CORE_error_no_network);

                    jobMessage.setTypeface(null, Typeface.BOLD);

                    jobProgress.setVisibility(View.GONE);

                    restart.setVisibility(View.GONE);
                    delete.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inflates the row without a parent and registers a global layout listener on linearLayout1.
     * 100 ms after each layout pass, it sets the restart and delete buttons' own CoordinatorLayout
     * params back on them. The listener stays registered for the life of the view. The buttons are
     * read as FloatingActionButton here and as ImageButton in bindView, which fits because
     * FloatingActionButton extends ImageButton.
     */
    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {
        final View view = View.inflate(context, LayoutRes.device_jobs_activity_list_item, null);
        final View layout = view.findViewById(ViewIds.linearLayout1);

        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final FloatingActionButton restart = (FloatingActionButton) view.findViewById(ViewIds.img_btn_restart);
                final FloatingActionButton delete  = (FloatingActionButton) view.findViewById(ViewIds.img_btn_remove);

                final CoordinatorLayout.LayoutParams lpRestart = (CoordinatorLayout.LayoutParams) restart.getLayoutParams();
                final CoordinatorLayout.LayoutParams lpDelete  = (CoordinatorLayout.LayoutParams) delete.getLayoutParams();

                // A Handler built without a looper uses the calling thread's looper, here the UI
                // thread running onGlobalLayout.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restart.setLayoutParams(lpRestart);
                        delete.setLayoutParams(lpDelete);
                    }
                }, 100);
            }
        });
        return view;
    }

    /**
     * Cancels only the notification posted with tag JOB_NOTIFICATION and this job's id.
     */
    private void cancelJobNotification(Context context, int id) {
        NotificationManager mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel("JOB_NOTIFICATION", id);
    }

    /**
     * Removes a job for good. PrintService is started with INTERRUPT true when the job is in
     * status 4 or 6, and plainly otherwise. The task is then marked 10, saved, its settings
     * cleared and deleted. Unlike cancelJobNotification, this cancels every notification of the
     * app. A failure is printed and the remaining steps are skipped.
     */
    private void stopPrintJob(Context context, TaskInfo job) {
        try {
            Intent serviceIntent = new Intent(context.getApplicationContext(), PrintService.class);
            if (job.getStatus() == 4 || job.getStatus() == 6) {
                serviceIntent.putExtra("INTERRUPT", true);
            }

            context.startService(serviceIntent);
            job.setStatus(10);

            TaskManager.getInstance().updateTask(context, job);
            BriroTiaSettings.clearPreferences(context, Integer.toString(job.getId()));
            TaskManager.getInstance().deleteTask(context, job);

            NotificationManager nm = (NotificationManager)AppContext.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
            this.notifyDataSetChanged();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a retry path. IPP tasks are requeued at once. For an available provider, error code 1
     * opens the login dialog, code 3 retries after a GetInfo call, and any other code requeues. An
     * unavailable provider is passed to the listener along with its authentication server.
     */
    private void retryJob(final Context context, TaskInfo job) {
        // Loaded by id before any change below; the background thread works on this loaded task.
        final TaskInfo latestJob = TaskManager.getInstance().loadTaskById(context, job.getId());

        if (job.getType().equals("IPP")) {
            requeueJob(context, job);
        }
        else if (ServiceProviderRegistry.getInstance().isProviderAvailable(context, job.getServiceId())) {
            if (1 == job.getErrorCode()) {
                showAuthenticationRequired(context, job);
            } else if (3 == job.getErrorCode()) {
                // Status 9 is saved first so the row shows the certificate message while the
                // request runs.
                job.setStatus(9);
                TaskManager.getInstance().updateTask(context, job);

                // The request runs off the UI thread; ActivityCallback needs the context to be an
                // Activity.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final LspsaasService provider = (LspsaasService) ServiceProviderRegistry.getInstance().getProvider(context, latestJob.getServiceId());
                            final ProviderRequest request = new ProviderRequest(context, provider);

                            final AppConfig config = AppConfig.getInstance();

                            request.setConnectTimeout(config.getConnectTimeout());
                            request.setReadTimeout(config.getReadTimeout());
                            request.setActivityCallback(new ActivityCallback((Activity) context));

                            // A successful GetInfo call requeues the job. Any exception instead
                            // stores status 3 with error code 1, which the next retry turns into
                            // the login dialog.
                            request.execute(new GetInfo());
                            CysaZaAdapter.this.requeueJob(context, latestJob);
                        } catch (Exception e) {
                            e.printStackTrace();

                            latestJob.setStatus(3);
                            latestJob.setErrorCode(1);

                            TaskManager.getInstance().updateTask(context, latestJob);
                        }
                    }
                });
                thread.start();
            } else {
                requeueJob(context, job);
            }
        } else {
            if (listener != null) {
                // The cast expects an LspsaasService; nothing happens here when no listener is
                // set.
                final LspsaasService provider = (LspsaasService) ServiceProviderRegistry.getInstance().getProvider(context, job.getServiceId());
                listener.onAuthenticationRequired(provider, provider.getAuthenticationServer());
            }
        }
    }

    /**
     * Puts a job back in the queue as status 1 with an empty error, code 0 and progress -1, then
     * starts PrintService.
     */
    private void requeueJob(Context context, TaskInfo job) {
        job.setStatus(1);
        job.setErrorMessage("");
        job.setErrorCode(0);
        job.setProgress(-1);

        TaskManager.getInstance().updateTask(context, job);

        Intent printIntent = new Intent(context, PrintService.class);
        context.startService(printIntent);
    }

    /**
     * Asks before deleting: yes runs stopPrintJob and then notifies the listener, no only
     * dismisses. The dialog is skipped while the activity is finishing, since a dialog cannot be
     * shown on a window that is going away.
     */
    private void confirmDeleteJob(final Context context, final TaskInfo job) {
        final DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopPrintJob(context, job);

                if (listener!= null)
                    listener.onJobUpdated();
            }
        };
        final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // we do nothing in here
            }
        };

        // The job title is filled into the CORE_delete_confirmation resource through
        // String.format.
        String message = String.format(context.getResources().getString(StringIds.CORE_delete_confirmation), job.getTitle());

        final Activity activity = (Activity) context;
        if (!activity.isFinishing()) {
            final AlertDialog.Builder builder
                    = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
            builder.setMessage(message);
            builder.setPositiveButton(StringIds.CORE_yes, deleteListener);
            builder.setNegativeButton(StringIds.CORE_no, cancelListener);
            builder.create().show();
        }
    }

    /**
     * Builds the tap menu. Delete is always on the positive button, and restart goes on the
     * negative button only for statuses 3, 9 and 2. Status 1 shows the waiting message and any
     * other status an empty message.
     */
    private void showJobOptions(final Context context, final TaskInfo job) {
        final DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopPrintJob(context, job);

                if (listener!= null)
                    listener.onJobUpdated();
            }
        };

        final DialogInterface.OnClickListener restartListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                retryJob(context, job);
            }
        };

        String title = job.getTitle();
        String message;
        Boolean showRestartButton;

        switch (job.getStatus()) {
            case 3:
                message = job.getErrorMessage();
                showRestartButton = true;
                break;
            case 9:
                message = context.getResources().getString(StringIds.CysaZaActivity_error_untrusted_certificate_restarting_job);
                showRestartButton = true;
                break;
            case 2:
                message = context.getResources().getString(StringIds.CysaZaActivity_listitem_message_stopped);
                showRestartButton = true;
                break;
            case 1:
                message = context.getResources().getString(StringIds.CysaZaActivity_listitem_message_waiting);
                showRestartButton = false;
                break;
            default:
                message = "";
                showRestartButton = false;
        }

        final AlertDialog.Builder builder
                = new AlertDialog.Builder(context, StyleRes.AppThemeDialog);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(StringIds.CORE_delete, deleteListener);

        if (showRestartButton) {
            builder.setNegativeButton(StringIds.CORE_restart, restartListener);
        }
        builder.create().show();
    }

    /**
     * Opens the server-error dialog for code 401; its action logs the provider out through
     * DefaultPrinters with DashboardActivity as the target. The cast expects an LspsaasService.
     */
    private void showAuthenticationRequired(Context context, TaskInfo job) {
        final LspsaasService provider  = (LspsaasService) ServiceProviderRegistry.getInstance().getProvider(context, job.getServiceId());

        final AlertDialog dlg = ErrorDialogs.createServerErrorRetryDialog(context,401,  new ErrorDialogs.ActionCallback() {

            @Override
            public void onAction() {
                DefaultPrinters.logoutServer(context, provider, DashboardActivity.class);
            }
        });

        dlg.show();
    }

    /**
     * A row tap on a failed job (status 3) whose message contains "401" goes straight to the login
     * dialog; any other tap opens the job options.
     */
    private class ItemClickListener implements View.OnClickListener {
        final Context context;
        final TaskInfo job;

        public ItemClickListener(Context ctx, final TaskInfo job) {
            this.context = ctx;
            this.job = job;
        }

        @Override
        public void onClick(View view) {
            if (job.getStatus() == 3 && job.getErrorMessage().contains("401")) {
                showAuthenticationRequired(context, job);
            } else{
                showJobOptions(context, job);
            }
        }
    }

    /**
     * Returning true consumes the long press, so no normal click follows it.
     */
    private class ItemLongClickListener implements View.OnLongClickListener {
        final Context context;
        final TaskInfo job;

        public ItemLongClickListener(Context ctx, final TaskInfo job) {
            this.context = ctx;
            this.job = job;
        }

        @Override
        public boolean onLongClick(View view) {
            confirmDeleteJob(context, job);

            return true;
        }
    }

    /**
     * The delete button shares the long-press path through confirmDeleteJob.
     */
    private class DeleteClickListener implements View.OnClickListener {
        final Context context;
        final TaskInfo job;

        public DeleteClickListener(Context ctx, final TaskInfo job) {
            this.context = ctx;
            this.job = job;
        }

        @Override
        public void onClick(View view) {
            confirmDeleteJob(context, job);
        }
    }

    /**
     * The restart button goes through retryJob, the same path as restart in the options dialog.
     */
    private class RestartClickListener implements View.OnClickListener {
        final Context context;
        final TaskInfo job;

        public RestartClickListener(Context ctx, final TaskInfo job) {
            this.context = ctx;
            this.job = job;
        }

        @Override
        public void onClick(View view) {
            retryJob(context, job);
        }
    }


    /**
     * Moves every task in status 1, 4 or 6 to status 2 with error and progress reset, then starts
     * PrintService. Example: tasks in statuses 1, 4 and 3 leave the first two stopped and the
     * status-3 task untouched.
     */
    private void stopPendingJobs(Context context){
            String par = Integer.toString(1);
            String parResume = Integer.toString(6);
            String parRunning = Integer.toString(4);
            // The ? placeholders are bound in order to "1", "6" and "4".
            List<TaskInfo> tasks = TaskManager.getInstance().getTasks(context, "status = ? OR status = ? OR status = ? ", new String[] {par, parResume, parRunning});
            for (TaskInfo task: tasks) {
                task.setStatus(2);
                task.setErrorMessage("");
                task.setErrorCode(0);
                task.setProgress(-1);
                TaskManager.getInstance().updateTask(context, task);
            }
            Intent serviceIntent = new Intent(context, PrintService.class);
            context.startService(serviceIntent);
        }
}
