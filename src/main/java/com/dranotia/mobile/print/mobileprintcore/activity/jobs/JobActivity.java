/*
 * Shows a provider's server print queue and releases the checked jobs to a printer address entered
 * by hand or scanned from a QR code. onCreate sets up two presenters: JobActivityPresenter, which
 * sees every fragment event first, and DefaultJobPresenter over a DelegatingPrintSource, which
 * drives the release flow and calls back through the JobView methods. The activity maps those
 * callbacks onto dialogs, the job list fragment and the action bar fragment. Background tasks
 * report through listener callbacks: the queue refresh fills the list with the current owner's
 * ready jobs, the quota task updates quota labels, and the release result removes rows or forces a
 * logout. provider, ownerSource, serverController and jobListView are never assigned here, so they
 * must be set before the callbacks that use them run.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.jobs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.dranotia.mobile.print.mobileprintcore.activity.dashboard.DashboardActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.lantania.LantaNiaActivity;
import com.dranotia.mobile.print.mobileprintcore.barcode.AnyOrientationCaptureActivity;
import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintcore.model.quota.QuotaInfo;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.widget.AppWidget;

import app.print.source.DelegatingPrintSource;
import app.print.source.NullPrintSource;
import app.print.source.PrintJob2;
import app.print.source.PremisePrintSource;

import app.printer.DefaultPrinters;

import events.ActionEvent;

import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.integration.android.IntentIntegrator;

import app.concurrent.BackgroundExecutor;
import app.concurrent.MainThreadExecutor;

import app.printqueue.QueueRefreshTask;
import app.printqueue.QuotaTask;
import app.printqueue.ProviderValidateTask;

import app.drawables.ColorResources;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.StyleRes;
import app.drawables.ViewIds;

import app.screens.ActionBarJobFragment;
import app.screens.JobListFragment;

import jobs.DefaultJobPresenter;
import jobs.JobActivityPresenter;
import jobs.JobPresenter;
import jobs.JobView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobActivity extends BaseActivity implements QueueRefreshTask.RefreshListener, ProviderValidateTask.TaskListener,
        QuotaTask.ResultListener, JobView, View.OnClickListener {

    // region Constants
    public static final String CLASS_NAME = JobActivity.class.getName();
    /**
     * Holds exactly the same fully qualified class name as CLASS_NAME.
     */
    public static final String CLASS_PATH = JobActivity.class.getName();
    // endregion

    // region Members
    public ServiceProvider provider;
    /**
     * Holds the release task currently in flight. Both release callbacks call clearListener() on it
     * without a null check, so it must be set before the task can report back.
     */
    public ProviderValidateTask pendingRequest = null;
    /**
     * Kept so that a refresh that fails with invalid credentials can cancel this task and detach
     * its listener before the session-expired dialog appears.
     */
    public QuotaTask loginTask;
    /**
     * Its getAuthToken() value is used as the owner name that each refreshed job must match.
     */
    public QueueRefreshTask ownerSource;
    public ActionBarJobFragment serverController;
    public JobListFragment jobListView;
    private JobActivityPresenter jobListPresenter;
    private JobPresenter printPresenter;

    /**
     * manualIpInput, manualIpDialog and manualIpLayout are created together once in showIpPrint
     * and reused afterwards. Every method that touches them checks for null first, because they
     * stay null until the manual address dialog is first requested.
     */
    private EditText manualIpInput;
    private AlertDialog manualIpDialog;
    private TextInputLayout manualIpLayout;
    private AlertDialog errorDialog;
    /**
     * Unlike the manual address dialog, this one and qrOnlyDialog are rebuilt on every request and
     * dismissed in hideProgress.
     */
    private AlertDialog fullQuickPrintDialog;
    private AlertDialog qrOnlyDialog;
    //endregion

    // region Listeners
    private final TextWatcher manualIpWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable input) {
            String ipText = input.toString();
            printPresenter.onQueryChanged(ipText);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

    /**
     * Android applies input filters in array order, so the presenter's filter sees each edit
     * before the 64-character cap is enforced. For example, pasting 70 accepted characters into an
     * empty field keeps only the first 64.
     */
    private InputFilter[] createManualIpFilters() {
        InputFilter[] filterArray = new InputFilter[2];
        filterArray[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return printPresenter.filter(source, start, end, dest, dstart, dend);
            }
        };

        filterArray[1] = new InputFilter.LengthFilter(64);

        return filterArray;
    }
    //endregion

    // region Action Processing
    private ArrayList<PrintJob2> getSelectedJobs() {
        printPresenter.reload();
        printPresenter.deleteJobs(jobListView.getCheckedJobs());
        return printPresenter.getJobs();
    }

    private void initPresenter() {
        // The presenter reads jobs through a delegating source built from the null source and the
        // premise source. The premise source gets the main-thread and background executors for its
        // work.
        DelegatingPrintSource delegatingPrintSource = DelegatingPrintSource.getInstance(
                NullPrintSource.getInstance(),
                PremisePrintSource.getInstance(this, MainThreadExecutor.getInstance(), BackgroundExecutor.getInstance()));

        printPresenter = new DefaultJobPresenter(this, delegatingPrintSource);
    }

    private void showSessionExpiredDialog() {
        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(this, StyleRes.AppThemeDialog);

        errorDialogBuilder.setTitle(StringIds.server_connection_error);
        errorDialogBuilder.setMessage(StringIds.server_session_expired_try_again);
        errorDialogBuilder.setPositiveButton(StringIds.CORE_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // now logout
                DefaultPrinters.logoutServer(JobActivity.this.getApplicationContext(), JobActivity.this.provider, DashboardActivity.class);
            }
        });
        // The dialog cannot be dismissed with Back or an outside tap, so its only exit is OK,
        // which logs the provider out and sends the user to the dashboard.
        errorDialogBuilder.setCancelable(false);

        errorDialog = errorDialogBuilder.create();
        if (!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    /**
     * Quota rows show only if the provider supports quota and the total is not -100, and then only
     * if quota is enabled or the total is -1. For example, supported with total -1 and quota
     * disabled shows the rows, while a total of -100 hides them in every case. Nothing happens
     * while jobListView is null.
     */
    private void updateQuotaViews(QuotaInfo quotaInfo) {
        boolean isQuotaEnabled = quotaInfo.isQuotaEnabled();
        boolean isQuotaSupported = provider.getCapabilities().getSupportsQuota();

        if (jobListView != null) {
            if (isQuotaSupported && (quotaInfo.getTotalQuota() != -100
                    && (isQuotaEnabled || quotaInfo.getTotalQuota() == -1))) {
                jobListView.setQuotaVisible(true);

                // Update the total / color quota
                String quotaValue = printPresenter.formatQuota(quotaInfo, false);
                jobListView.setTotalQuotaText(quotaValue);
                jobListView.setTotalQuotaSize(quotaValue);

                // The second formatQuota argument selects the color figure; false above produced
                // the total figure.
                String colorQuotaValue = printPresenter.formatQuota(quotaInfo, true);
                jobListView.setColorQuotaText(colorQuotaValue);
                jobListView.setColorQuotaSize(colorQuotaValue);
            } else {
                jobListView.setQuotaVisible(false);
            }
        }
    }

    private void broadcastDeleteJob() {
        // An explicit intent aimed at the AppWidget class, so only the widget's receiver gets the
        // delete-job action.
        Intent intent = new Intent(AppContext.getInstance(), AppWidget.class);
        intent.setAction("com.dranotia.mobile.print.mobileprintcore.widget.WidgetMgr.DELETE_JOB");
        sendBroadcast(intent);
    }
    // endregion

    // region ReleaseListener overrides
    @Override
    public void onTaskFinished(Integer resultCode, PrintJob2 printJob, String data) {
        // cancel out the pending request
        pendingRequest.clearListener();
        pendingRequest = null;

        // Result 1 with "401" in the data opens the session-expired dialog. Result -1 notifies the
        // widget and drops the checked rows from the list. Any other code only clears the pending
        // request above.
        switch (resultCode) {
            case 1:
                if (data.contains("401")) {
                    showSessionExpiredDialog();
                }
                break;
            case -1:
                broadcastDeleteJob();
                jobListView.removeCheckedJobs();
                break;
        }
    }

    @Override
    public void onTaskCancelled() {
        pendingRequest.clearListener();
        pendingRequest = null;
    }
    // endregion

    // region QuotaListener overrides
    @Override
    public void onResult(Bundle data, Exception exception) {
        // On success, the QuotaInfo is read from the "KEY_QUOTAINFO" parcelable and drives the
        // quota views. Any exception hides the quota area instead.
        Log.d("result", "data:" + data);
        if (exception == null) {
            QuotaInfo quotaInfo = data.getParcelable("KEY_QUOTAINFO");
            updateQuotaViews(quotaInfo);
        }
        else {
            jobListView.setQuotaVisible(false);
        }
    }
    // endregion

    // region RefreshListener overrides
    @Override
    public void onRefreshed(Integer resultCode, JSONArray jobs, String data) {
        // The list is rebuilt only while both fragments are attached; a result that arrives after
        // either one is detached is dropped.
        if (jobListView.isAdded()) {
            if (serverController.isAdded()) {
                // clean job list
                jobListView.clearJobs();
                PrintJob2 printJob;

                JSONObject jobValue;
                jobListView.setEmptyVisible(false);

                if (jobs != null && jobs.length() > 0) {
                    jobListView.setLoading(true);

                    // Ownership is matched case-insensitively against the refresh task's auth
                    // token. Example: of three returned jobs, one owned by another user and one
                    // not ready, only the remaining one gets a row.
                    String ownerName = ownerSource.getAuthToken();
                    int jobCount = jobs.length();
                    for (int i = 0; i < jobCount; i++) {
                        try {
                            jobValue = jobs.getJSONObject(i);
                            printJob = new PrintJob2(jobValue);

                            // print job to show in the UI should be in ready state and owned by the current user
                            if (printJob.getOwner().equalsIgnoreCase(ownerName) &&
                                    printJob.isDocumentReady(provider) == true) {
                                jobListView.addJobRow(printJob);
                            }
                        } catch (Exception e) {
                            // A malformed entry, or one that fails during the owner or readiness
                            // check, is skipped, and the rest of the array is still processed.
                            e.printStackTrace();
                        }
                    }

                    // if there are no owner's jobs in ready state then display the "Empty list banner"
                    if (jobListView.getJobCount() == 0) {
                        jobListView.setEmptyVisible(true);
                    }
                } else {
                    jobListView.setLoading(true);
                    jobListView.setEmptyVisible(true);
                    // An empty or missing job array, plus data equal to the invalid-credentials
                    // message, means the session is gone. The quota task is cancelled and detached
                    // first so it cannot report into the dialog flow.
                    if (data != null && data.equalsIgnoreCase(this.getResources().getString(StringIds.CORE_error_invalid_credentials))) {
                        if(loginTask != null) {
                            loginTask.cancel(true);
                            loginTask.clearListener();
                            loginTask = null;
                        }
                        showSessionExpiredDialog();
                    }
                }
            }
        }
    }
    // endregion

    // region JobView overrides
    @Override
    public void showDefaultPrint() {
        // Offers both release options. Taps on either row go to this activity's onClick, which
        // routes them to the presenter.
        View dialogView = LayoutInflater.from(this).inflate(LayoutRes.quick_print_dialog, null);
        LinearLayout ipLayout = (LinearLayout) dialogView.findViewById(ViewIds.layout_manual_ip);
        ipLayout.setOnClickListener(this);
        LinearLayout qrLayout = (LinearLayout) dialogView.findViewById(ViewIds.layout_qr_code);
        qrLayout.setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleRes.AppThemeDialog);
        builder.setTitle(StringIds.quick_release_dialog_title);
        builder.setView(dialogView);
        fullQuickPrintDialog = builder.create();
        fullQuickPrintDialog.show();
    }

    @Override
    public void showQrPrint() {
        // inflate the layout
        View dialogView = LayoutInflater.from(this).inflate(LayoutRes.quick_print_dialog, null);
        // hide manual print layout and set listener on qr print layout
        LinearLayout ipLayout = (LinearLayout) dialogView.findViewById(ViewIds.layout_manual_ip);
        // Same layout as the full dialog, but the manual address row is removed so only the QR
        // option can be chosen.
        ipLayout.setVisibility(View.GONE);
        LinearLayout qrLayout = (LinearLayout)dialogView.findViewById(ViewIds.layout_qr_code);
        qrLayout.setOnClickListener(this);

        // launch the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleRes.AppThemeDialog);
        builder.setTitle(StringIds.quick_release_dialog_title);
        builder.setView(dialogView);
        qrOnlyDialog = builder.create();
        qrOnlyDialog.show();
    }

    @Override
    public void showIpPrint() {
        // The dialog and its views are built on the first call only; later calls just show the
        // same instance again.
        if (manualIpDialog == null) {
            // Inflate the dialog layout
            LayoutInflater factory = getLayoutInflater();
            View dialogView = factory.inflate(LayoutRes.manual_ip_edittext, null);

            Button clearButton = (Button) dialogView.findViewById(ViewIds.btn_clear);
            manualIpInput = (EditText) dialogView.findViewById(ViewIds.et_manual_ip);
            manualIpLayout = (TextInputLayout) dialogView.findViewById(ViewIds.tl_manual_ip);
            manualIpInput.setHint(StringIds.input_printer_address_hint);
            manualIpInput.setFilters(createManualIpFilters());
            manualIpInput.addTextChangedListener(manualIpWatcher);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clear button does not empty the field itself; it asks the presenter to
                    // start over through onStart().
                    printPresenter.onStart();
                }
            });

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, StyleRes.AppThemeDialog);
            dialogBuilder.setTitle(StringIds.input_network_address);
            dialogBuilder.setView(dialogView);
            // A null listener here is replaced in onShow. A listener set through the builder would
            // dismiss the dialog on every click, even when the address is rejected.
            dialogBuilder.setPositiveButton(StringIds.header_print, null);
            dialogBuilder.setNegativeButton(StringIds.CORE_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel closes the dialog. The presenter is reset only when the field is
                    // currently showing an error.
                    CharSequence error = manualIpLayout.getError();
                    if (error != null) {
                        printPresenter.onStart();
                    }
                }
            });
            dialogBuilder.setCancelable(false);

            manualIpDialog = dialogBuilder.create();

            manualIpDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Prefills the field with the presenter's service name and puts the cursor at
                    // the end. The query is then re-sent so the Print button state matches the
                    // prefilled text.
                    String manualIpAddress = printPresenter.getServiceName();

                    int textLength = manualIpAddress.length();
                    manualIpInput.setText(manualIpAddress);
                    manualIpInput.setSelection(textLength);
                    Editable editable = manualIpInput.getText();
                    String dummyInput = editable.toString();
                    printPresenter.onQueryChanged(dummyInput);
                    //Override "POSITIVE" button onClick action".
                    AlertDialog currentDialog = (AlertDialog)dialog;
                    Button positiveButton = currentDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // If user selected "POSITIVE" button, he explicitly chose to submit the print job.
                            String ipAddress = manualIpInput.getText().toString();
                            ArrayList<PrintJob2> selectedJobs = getSelectedJobs();

                            // The manual path passes true for both trailing flags, whereas the QR
                            // scan path passes false for both.
                            printPresenter.submitPrint(provider.getServiceUri(JobActivity.this),
                                    ipAddress,
                                    selectedJobs,
                                    true, true);
                        }
                    });
                }
            });
        }

        if (!manualIpDialog.isShowing()) {
            manualIpDialog.show();
        }
    }

    @Override
    public void showFilteredJobs() {
        // The Print button state is changed only while the manual address dialog is on screen.
        if (manualIpDialog != null && manualIpDialog.isShowing()) {
            AlertDialog currentDialog = manualIpDialog;
            Button positiveButton = currentDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setEnabled(true);
        }
    }

    @Override
    public void showAllJobs() {
        if (manualIpDialog != null && manualIpDialog.isShowing()) {
            AlertDialog currentDialog = manualIpDialog;
            Button positiveButton = currentDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setEnabled(false);
        }
    }

    @Override
    public void showBusy() {
        // Also called from onPause, so the manual address dialog never stays up across a pause.
        // The same instance is shown again by the next showIpPrint.
        if (manualIpDialog != null && manualIpDialog.isShowing()) {
            manualIpDialog.dismiss();
        }
    }

    @Override
    public void resetSelection() {
        // Shows the "releasing jobs" message as a long snackbar on the activity's content view.
        Snackbar.make(findViewById(android.R.id.content), StringIds.releasing_jobs, Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(this, ColorResources.colorAccent)).show();
    }

    @Override
    public void showPrintError() {
        if (manualIpDialog != null && manualIpLayout != null) {
            if (manualIpDialog.isShowing())
            {
                // The error appears on the TextInputLayout under the field, and only while the
                // dialog is visible. refreshList clears it again.
                manualIpLayout.setError(this.getText(StringIds.error_invalid_ip_address));
            }
        }
    }

    @Override
    public void refreshList() {
        if (manualIpDialog != null && manualIpLayout != null) {
            if (manualIpDialog.isShowing())
            {
                manualIpLayout.setError(null);
            }
        }
    }

    @Override
    public void clearSelection() {
        if (manualIpDialog != null && manualIpInput != null) {
            if (manualIpDialog.isShowing())
            {
                manualIpInput.setText("");
            }
        }
    }

    @Override
    public void setPresenter(JobPresenter presenter) {
        this.printPresenter = presenter;
    }

    @Override
    public void showProgress() {
        // Sets the action bar fragment's title to resource code 6; reloadJobs uses code 2.
        serverController.setTitleResource(6);
    }

    @Override
    public void hideProgress() {
        // Closes whichever quick-release choice dialog is open. Either, both or neither may exist.
        if(fullQuickPrintDialog != null && fullQuickPrintDialog.isShowing())
            fullQuickPrintDialog.dismiss();
        if (qrOnlyDialog != null && qrOnlyDialog.isShowing()) {
            qrOnlyDialog.dismiss();
        }
    }

    @Override
    public void lockActions() {
        jobListView.showAddButton();
    }

    @Override
    public void reloadJobs() {
        serverController.setTitleResource(2);
    }

    @Override
    public void updateCount() {
        jobListView.setLoading(true);
    }

    @Override
    public void showEmptyState() {
        jobListView.setLoading(false);
    }

    @Override
    public void hideKeyboard() {
        // Disables the job rows in the list fragment.
        jobListView.setJobsEnabled(Boolean.FALSE);
    }

    @Override
    public void clearJobs() {
        jobListView.setRefreshEnabled(true);
    }

    @Override
    public void hideBanner() {
        jobListView.setRefreshEnabled(false);
    }

    @Override
    public void hideListMessage() {
        // Starts a ZXing scan in a custom capture activity with locked orientation and a beep. The
        // scanned text comes back in onActivityResult and is used there as the printer address.
        IntentIntegrator qrCodeScanBuilder = new IntentIntegrator(this);
        // Set a custom scanning activity
        qrCodeScanBuilder.setCaptureActivity(AnyOrientationCaptureActivity.class);
        // Set the instruction message.
        qrCodeScanBuilder.setPrompt(this.getResources().getString(StringIds.scan_qr_code_title));
        qrCodeScanBuilder.setOrientationLocked(true);
        qrCodeScanBuilder.setBeepEnabled(true);
        qrCodeScanBuilder.initiateScan();
    }

    @Override
    public void showPrintRestricted(ArrayList<PrintJob2> printJobs) {
        // Launch direct print and delete server jobs
        Intent printReleaseIntent = new Intent(this, LantaNiaActivity.class);
        printReleaseIntent.putExtra("MODE", 0);
        printReleaseIntent.putParcelableArrayListExtra("EXTRA_QUEUE_JOBS", printJobs);
        printReleaseIntent.putExtra("EXTRA_SERVICE_SOURCE_URI", provider.getServiceUri(this));
        printReleaseIntent.putExtra("EXTRA_IMAGE_SOURCE", "Print Release");
        startActivity(printReleaseIntent);
    }
    // endregion

    // region event handling
    @Override
    public void handleEvent(String fragName, ActionEvent event) {
        int actionType = event.getId();
        // The list presenter sees every event first. Only event 707 from the job list fragment
        // also starts a release selection with the current provider.
        jobListPresenter.handleEvent(fragName, event);
        if (fragName.equals(JobListFragment.TAG)) {
            if (actionType == 707) {
                ArrayList<PrintJob2> selectedJobs = getSelectedJobs();
                printPresenter.handleSelection(selectedJobs, this.provider);
            }
        }
    }
    // endregion

    // region Activity overrides
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // ZXing returns null for request codes that are not its own, and returns null contents
        // when the scan was cancelled. Either case skips the release.
        IntentResult qrScanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if ((qrScanResult != null) && (qrScanResult.getContents() != null)) {
            String ipAddress = qrScanResult.getContents();

            ArrayList<PrintJob2> selectedJobs = getSelectedJobs();

            printPresenter.submitPrint(provider.getServiceUri(this),
                    ipAddress,
                    selectedJobs,
                    false, false);
        }
    }

    // endregion

    // region OnClickListener overrides
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A tap on the QR row is passed to onStop(), and a tap on the manual address row to
        // onCancel().
        if (ViewIds.layout_qr_code == id) {
            printPresenter.onStop();
        } else if (ViewIds.layout_manual_ip == id) {
            printPresenter.onCancel();
        }
    }
    // endregion

    // region BaseActivity overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_job_list);

        // Both presenters are created after the layout is set. printPresenter stays null until
        // initPresenter runs, and the manual address watcher and filter rely on it.
        getSupportActionBar().hide();
        jobListPresenter = new JobActivityPresenter(this);
        jobListPresenter.initialize();
        initPresenter();
    }

    @Override
    public void onPause() {
        super.onPause();
        showBusy();
    }
    // endregion
}
