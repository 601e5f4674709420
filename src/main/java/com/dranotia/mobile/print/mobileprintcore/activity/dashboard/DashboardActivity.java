/*
 * Hosts the dashboard and hands almost every lifecycle, activity-result, permission and tab-bar
 * callback to a DashboardController created in onCreate. Intent extras, read in onCreate and again
 * in onNewIntent, decide whether the job status screen opens instead of home and whether a PDF is
 * printed directly on the next onResume. The activity is also the FileCopyTask listener: on
 * success it updates the job row and starts PrintService, otherwise it deletes the row and shows a
 * toast. The public fragment fields and coordinatorLayout are filled in and read by the
 * controller, which also sets needsRefresh when it submits a fast print.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import events.ActionEvent;
import app.screens.DashboardFragment;
import app.screens.JobStatusFragment;
import app.screens.SettingsFragment;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.imaging3.FileCopyTask;
import app.printer.ErrorDialogs;

import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.core.print.PrintService;

import java.io.IOException;

/**
 * Implements FileCopyTask.CopyListener because the controller registers this activity as the
 * listener of every copy task it starts, so job completion reports back here.
 */
public class DashboardActivity extends BaseActivity implements FileCopyTask.CopyListener {

    public SettingsFragment printerFragment;

    public DashboardFragment homeFragment;

    public JobStatusFragment jobStatusFragment;

    /**
     * Set by readIntentExtras when EXTRA_FRAGMENT equals FRAGMENT_JOB_STATUS, and cleared only in
     * onResume after the job status screen is shown.
     */
    private boolean jobStatusRequested = false;

    private DashboardController controller;

    public CoordinatorLayout coordinatorLayout;

    /**
     * Set to true by the controller right after it submits a fast print, then cleared in
     * onComplete after a successful copy, so only those jobs can switch the screen to job status.
     */
    protected boolean needsRefresh = false;

    /**
     * Filled from intent extras and consumed once in onResume, which passes the URI to
     * controller.printPendingPdf.
     */
    private boolean pendingFastFlow = false;
    private Uri pendingPdfUri = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        controller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.isSetupComplete = true; // the dashboard shows once setup is done; its print screens check it
        setContentView(LayoutRes.activity_base);
        // Must run before the branch below, because it sets jobStatusRequested. The controller is
        // created and init() is called before any screen is shown, since init() is what creates
        // the three fragments.
        readIntentExtras();
        getSupportActionBar().hide();
        controller = new DashboardController(this);
        controller.init();
        controller.initBottomToolbar();
        // A job status request shows that fragment and highlights its tab instead of home;
        // onResume repeats this and clears the flag.
        if (jobStatusRequested) {
            controller.onDismissRequested();
            controller.setupActionBar();
        } else {
            controller.showHome();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Both dialog ids return certificate dialogs built by the controller, which throws
        // IllegalArgumentException if args is null or lacks the certificate.
        switch (id) {
            case 456789123:
                return controller.createUntrustedCertificateDialog(args);
            case 43215432:
                return controller.createUntrustedCertificateInstallDialog(args);
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets readIntentExtras see the new extras, which then take
        // effect on the onResume that follows.
        setIntent(intent);
        readIntentExtras();
    }

    @Override
    public void onPause() {
        super.onPause();
        controller.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        controller.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Show the pending feature-disabled dialog once and clear the flag.
        if (AppContext.isShowDialogOnResume()) {
            AppContext.setShowDialogOnResume(false);
            ErrorDialogs.createFeatureDisabledDialog(DashboardActivity.this).show();
        }
        // The flag is cleared before printing so later resumes do not submit the same PDF again;
        // nothing is printed unless the controller finds a single available premise provider.
        if (pendingFastFlow && pendingPdfUri != null) {
            Uri uri = pendingPdfUri;
            pendingFastFlow = false;
            controller.printPendingPdf(uri);
        }
        // Runs after onCreate has already done the same switch; onDismissRequested skips the
        // fragment replace when job status is already added, and clearing the flag here stops it
        // on later resumes.
        if (jobStatusRequested) {
            controller.onDismissRequested();
            controller.setupActionBar();
            jobStatusRequested=false;
        }
        controller.onResume();
    }

    @Override
    public void onComplete(Integer result, Uri uri, Exception error) {
        // Reports the outcome of a copy started in the controller's submitPrintJob, where uri is
        // the job row that TaskManager inserted.
        switch (result) {
            case Activity.RESULT_OK:
                try {
                    // On success the copied job row gets status 1 and progress -1, and
                    // PrintService is started to process it.
                    ContentValues updateValues = new ContentValues();
                    updateValues.put("status", 1);
                    updateValues.put("progress", -1);
                    getContentResolver().update(uri, updateValues, null, null);
                    startService(new Intent(this, PrintService.class));

                    if (needsRefresh) {
                        if (AppConfig.showJobStatusAfterPrint) {
                            controller.onDismissRequested();
                            controller.setupActionBar();
                        }
                        needsRefresh = false;
                    }
                } catch (SQLiteDiskIOException e) {
                    e.printStackTrace();
                }
                break;
            // A cancelled copy deletes its job row; if the delete hits a disk I/O error, the
            // storage failure toast replaces the cancelled toast.
            case Activity.RESULT_CANCELED:
                try {
                    getContentResolver().delete(uri, null, null);
                    Toast.makeText(this, getResources().getText(StringIds.DeviceSelectActivity_toast_job_cancelled), Toast.LENGTH_SHORT).show();
                } catch (SQLiteDiskIOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getText(StringIds.DeviceSelectActivity_toast_job_failed_storage), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                // Picks the message. An IOException from the copy, or a disk I/O error while
                // deleting the row, gives the storage toast. For example, a null error with a
                // successful delete gives the unknown-failure toast.
                boolean noSpaceLeftError = false;
                if (error != null) {
                    noSpaceLeftError = error instanceof IOException;
                }
                try {
                    getContentResolver().delete(uri, null, null);
                } catch (SQLiteDiskIOException e) {
                    e.printStackTrace();
                    noSpaceLeftError = true;
                }
                Toast.makeText(this, getResources().getText(noSpaceLeftError ? StringIds.DeviceSelectActivity_toast_job_failed_storage : StringIds.DeviceSelectActivity_toast_job_failed_unknown), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onProgress(Integer index) {
    }

    @Override
    public void handleEvent(String tag, ActionEvent event) {
     controller.handleEvent(tag,event);
    }

    @Override
    public void onBackPressed() {
       // super is not called, so the controller alone decides: home finishes the activity,
       // settings goes back to home, and job status goes to settings.
       controller.onCleanup();
    }
    /**
     * Reads routing extras from the current intent. It is a no-op when getIntent() is null, which
     * happens after setIntent(null) below.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            String fragNameValue = getIntent().getStringExtra("EXTRA_FRAGMENT");
            // A false or missing extra leaves any earlier pending fast flow in place; only
            // onResume clears it.
            boolean pendingFastFlow = intent.getBooleanExtra("EXTRA_PENDING_FAST_FLOW", false);
            Uri pendingPdfUri = intent.getParcelableExtra("EXTRA_WEB_PDF_URI");
            if (pendingFastFlow) {
                this.pendingFastFlow = true;
                this.pendingPdfUri = pendingPdfUri;
            }
            if (null != fragNameValue && fragNameValue.equals("FRAGMENT_JOB_STATUS")) {
                jobStatusRequested = true;
                // Clearing the intent makes later readIntentExtras calls skip it until onNewIntent
                // supplies a new one, so the job status request is not raised again.
                setIntent(null);
            }
        }
    }
}
