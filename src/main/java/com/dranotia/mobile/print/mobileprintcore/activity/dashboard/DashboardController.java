/*
 * Holds the dashboard's behaviour for DashboardActivity: tab navigation between the home, settings
 * and job status fragments, handling of results from activities the dashboard starts, permission
 * results and certificate dialogs. Content returned by pickers and the camera either goes to
 * LantaNiaActivity or, on the fast-flow path when exactly one available premise provider exists,
 * is sent straight to submitPrintJob. That method builds an LspPrintTask, inserts it through
 * TaskManager and starts a FileCopyTask whose completion is reported to the activity's onComplete.
 * The controller writes the activity's fragment fields, coordinatorLayout and needsRefresh, so
 * init() must run before any navigation method.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.model.Analytics;
import app.base.BaseActivityController;
import capability.ViewAction;
import events.ActionEvent;
import app.screens.DashboardFragment;
import app.screens.JobStatusFragment;
import app.screens.JobStatusFragment2;
import app.screens.SettingsFragment;
import app.screens.TabBarFragment;
import app.drawables.ColorResources;
import app.drawables.DrawableIds;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import app.imaging3.FileCopyTask;
import app.printer.ErrorDialogs;
import app.printer.FileNameUtils;
import app.printer.PrintIntents;
import app.printer.UntrustedCertificateDialog;
import app.printer.UriUtils;

import com.google.android.material.snackbar.Snackbar;
import com.dranotia.mobile.print.mobileprintcore.activity.capture.CapturePrinterActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.device.SelectDeviceActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.lantania.LantaNiaActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.jobs.ServerAndJobActivity;
import com.dranotia.mobile.print.mobileprintcore.core.PermissionHelper;
import com.dranotia.mobile.print.mobileprintcore.model.services.JobOptions;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.LspPrintTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;
import com.dranotia.mobile.print.mobileprintcore.util.certificate.CertificateInfo;

import java.util.ArrayList;

public class DashboardController extends BaseActivityController {

    private static final String TAG = "com.dranotia.mobile.print.mobileprintcore.activity.dashboard.a";

    private static final String LOG_PREFIX = "com.dranotia.mobile.print.mobileprintcore.activity.dashboard.a";

    /**
     * Holds the most recent copy task; each submitted job replaces it with a new FileCopyTask.
     */
    private FileCopyTask fileCopyTask = null;
    private DashboardActivity dashboardActivity = null;
    private PermissionHelper permissionHelper;
    /**
     * Gates the direct-print path in the photo, camera, web and clipboard result branches; when it
     * is false those branches open LantaNiaActivity instead.
     */
    private boolean fastFlow = false;
    /**
     * Created fresh for each successful result of request 200, then filled by printMultiplePhotos.
     */
    private ArrayList<Uri> photoUris = null;

    public DashboardController(Context context) {
        super(context);
        Log.d(TAG, "constructor");
        this.context = context;
        // The context must be a DashboardActivity, because the cast throws ClassCastException for
        // any other context.
        dashboardActivity = (DashboardActivity) context;
        permissionHelper = new PermissionHelper();
    }


    /**
     * Marks needsRefresh after submitting, so a successful copy can switch the activity to the job
     * status screen when AppConfig.showJobStatusAfterPrint is set.
     */
    private void startFastPrint(ServiceProvider serviceProvider, String source, Uri sourceUri, String mimeType, Integer copies, boolean isColor, Integer nup, JobOptions.DuplexOption duplex, String profileName) {
        submitPrintJob(serviceProvider, source, sourceUri, mimeType, copies, isColor, nup, duplex, profileName);
        dashboardActivity.needsRefresh = true;
    }

    private void printMultiplePhotos(ClipData clipData) {
        // Every clip item's URI is appended to photoUris, which the request-200 branch created
        // just before, and all of them go to LantaNiaActivity together with the source "Photos".
        int photoCountInClip = clipData.getItemCount();
        for (int i = 0; i < photoCountInClip; i++) {
            Uri photoUri = clipData.getItemAt(i).getUri();
            photoUris.add(photoUri);
        }
        Intent lantaNiaIntent = PrintIntents.lantaNiaIntent(dashboardActivity, dashboardActivity.getIntent(), photoUris, "Photos");
        dashboardActivity.startActivity(lantaNiaIntent);
    }

    private void printSinglePhoto(Intent data) {
        // With fastFlow set, one photo is printed as one colour, one-sided, 1-up copy; without it,
        // or with no premise provider, it opens in LantaNiaActivity as a one-page job.
        Uri contentUri = data.getData();
        // image library path, need to print page 1 of the file
        if (contentUri != null) {
            if (fastFlow) {
                ServiceProvider sp = getSinglePremiseProvider();
                if (sp != null) {
                    startFastPrint(sp, "Photos", contentUri, null, 1, true, 1, JobOptions.DuplexOption.ONE_SIDED, "");
                }
            } else {
                openLantaNia(contentUri, "Photos", 1);
            }
        }
    }

    /**
     * A null URI does nothing. Otherwise the single URI is wrapped in a list, because
     * LantaNiaActivity reads EXTRA_URIS as a list.
     */
    private void openLantaNia(Uri uri, String source, int pagesInJob) {
        if (uri != null) {
            Log.d(TAG, "image path = " + uri.toString());
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(uri);
            Intent lantaNiaIntent;
            lantaNiaIntent = new Intent(dashboardActivity, LantaNiaActivity.class);
            lantaNiaIntent.putExtra("EXTRA_IMAGE_SOURCE", source);
            lantaNiaIntent.putParcelableArrayListExtra("EXTRA_URIS", uris);
            lantaNiaIntent.putExtra("EXTRA_PAGE_COUNT", pagesInJob);
            dashboardActivity.startActivity(lantaNiaIntent);
        }
    }

    private void showUnsupportedFileTypeMessage() {
        String message = dashboardActivity.getString(StringIds.CORE_file_type_not_supported_by_the_device1);
        int duration = Snackbar.LENGTH_SHORT;
        // Anchors on the activity's coordinatorLayout, so that field must already refer to a view
        // in the layout when this runs.
        Snackbar snackbar = Snackbar.make(dashboardActivity.coordinatorLayout, message, duration);
        snackbar.addCallback(new Snackbar.Callback() {

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
            }

            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
            }
        });
        snackbar.setActionTextColor(ContextCompat.getColor(dashboardActivity, ColorResources.colorAccent))
                .setAction("Action", null).show();

    }

    /**
     * Builds and queues one job. It stops silently if the provider is unavailable, and with a
     * snackbar if the MIME type is unsupported. Any exception in the process shows the
     * unknown-failure toast.
     */
    private void submitPrintJob(ServiceProvider serviceProvider, String source, Uri fileUri, String mimeType, Integer copies, boolean isColor, Integer nup, JobOptions.DuplexOption duplex, String profileName) {
        try {
            LspPrintTask newJob = new LspPrintTask();
            //initialize job
            newJob.setSource(source);
            newJob.setNumPages(1);
            ServiceProviderRegistry providerRegistry = ServiceProviderRegistry.getInstance();
            if (!providerRegistry.isProviderAvailable(dashboardActivity, serviceProvider.getId())) {
                return;
            }
            Analytics.saveLastUsedDevice(serviceProvider);
            // Callers pass null, so the MIME type is derived from the URI's content before the
            // support check.
            if (mimeType == null) {
                mimeType = UriUtils.getMimeType(dashboardActivity, fileUri);
            }
            if (!serviceProvider.isSupportedMimetype(mimeType, dashboardActivity)) {
                showUnsupportedFileTypeMessage();
                return;
            }

            // Each option is set only when the provider's matching capability is not UNAVAILABLE;
            // otherwise the task keeps its default for that option.
            if (!serviceProvider.getCapabilities().getSupportsColor().equals(ViewAction.UNAVAILABLE))
                newJob.setColor((isColor) ? 1 : 0);
            if (!serviceProvider.getCapabilities().getSupportsCopies().equals(ViewAction.UNAVAILABLE))
                newJob.setCopies(copies);
            if (!serviceProvider.getCapabilities().getSupportsNUp().equals(ViewAction.UNAVAILABLE))
                newJob.setNup(nup);
            if (!serviceProvider.getCapabilities().getSupportsDuplex().equals(ViewAction.UNAVAILABLE))
                newJob.setDuplex(JobOptions.DuplexOption.toValue(duplex));

            newJob.setServiceId((int) serviceProvider.getId());
            newJob.setTitle(FileNameUtils.getFileName(dashboardActivity, fileUri));
            newJob.setProgress(-1);
            newJob.setMimetype(mimeType);
            String destinationName = serviceProvider.getName();
            String descriptor = serviceProvider.getDescription();
            // Falls back to the provider description when the name is null or empty, so a provider
            // named "" is listed by its description.
            destinationName = TextUtils.isEmpty(destinationName) ? descriptor : destinationName;
            newJob.setDestinationName(destinationName);
            Uri jobUri = TaskManager.getInstance().insertTask(dashboardActivity, newJob);
            // The file is copied only when TaskManager returns a row URI; the copy task reports to
            // the activity, which updates or deletes that row.
            if (null != jobUri) {
                // copy the file for the new job
                fileCopyTask = new FileCopyTask(dashboardActivity);
                fileCopyTask.setListener(dashboardActivity);
                fileCopyTask.execute(jobUri, fileUri);
            }
        } catch (Exception e) {
            Toast.makeText(dashboardActivity, dashboardActivity.getResources().getString(StringIds.DeviceSelectActivity_toast_job_failed_unknown), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private void addToMediaStore(Uri uri) {
        // add the captured photo to the media store
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        dashboardActivity.sendBroadcast(mediaScanIntent);
    }

    /**
     * Returns a provider only if exactly one is registered, it is available, and its type is
     * TYPE_LSP_PREMISE. For example, two registered providers, or one that is unavailable, give
     * null.
     */
    private ServiceProvider getSinglePremiseProvider() {
        ServiceProviderRegistry registry = ServiceProviderRegistry.getInstance();
        ArrayList<ServiceProvider> providers = registry.getProviders(dashboardActivity);
        if (providers != null && providers.size() == 1) {
            ServiceProvider provider = providers.get(0);
            if (registry.isProviderAvailable(dashboardActivity, provider.getId())) {
                if (provider.getType() == ServiceProvider.ProviderType.TYPE_LSP_PREMISE) {
                    return provider;
                }
            }
        }

        return null;
    }

    private void openCapturePrinter() {
        Intent intent = new Intent(dashboardActivity, CapturePrinterActivity.class);
        dashboardActivity.startActivity(intent);
    }

    private void openScannerSelection() {
        Intent intent = new Intent(dashboardActivity, SelectDeviceActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean("showScanners", true);
        intent.putExtras(extras);
        // Its result comes back through onActivityResult as request 900.
        dashboardActivity.startActivityForResult(intent, 900);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, LOG_PREFIX + " onActivityResult");
        // Each request code is matched to the activity started with it; result codes that are not
        // handled in a branch are ignored.
        if (requestCode == 500) {
            int returnValue = -1;
            if (data != null) {
                returnValue = data.getIntExtra("extra login result", -1);
                // A login result of 801 shows the invalid-credentials snackbar. coordinatorLayout
                // is looked up again first, so the snackbar has a view to attach to.
                if (returnValue == 801) {
                    dashboardActivity.coordinatorLayout = (CoordinatorLayout) dashboardActivity.findViewById(ViewIds.coordinatorLayout);
                    String text1 = dashboardActivity.getResources().getString(StringIds.CORE_ok);
                    String text2 = dashboardActivity.getResources().getString(StringIds.CORE_error_invalid_credentials);
                    int duration = Snackbar.LENGTH_LONG;
                    Snackbar snackbar = Snackbar.make(dashboardActivity.coordinatorLayout, text2, duration);
                    snackbar.setActionTextColor(ContextCompat.getColor(dashboardActivity, ColorResources.colorAccent))
                            .setAction(text1, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                }
            }
        } else if (requestCode == 700) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // On success the document is read from PrintIntents.getOutputUri() rather than from
            // data, and preview opens with mode 3.
            Uri pdfUri = PrintIntents.getOutputUri();
            ArrayList<Uri> pdfUrisList = new ArrayList<>();
            pdfUrisList.add(pdfUri);
            Intent previewIntent = PrintIntents.previewDocIntent(dashboardActivity, pdfUrisList, 3);
            // Start print preview activity to open printable document
            dashboardActivity.startActivity(previewIntent);
        } else if (requestCode == 600) {
            // from universal print activity
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // Shows an unsupported-type toast and stops when data carries no printable URIs;
            // otherwise every printable URI goes to preview with mode 4.
            if (!PrintIntents.hasPrintableUris(data)) {
                Toast.makeText(dashboardActivity, StringIds.error_unsupported_mime_type, Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<Uri> uriList = PrintIntents.getPrintableUris(data);
            Intent previewIntent = PrintIntents.previewDocIntent(dashboardActivity, uriList, 4);
            // Start print preview activity to open printable document
            dashboardActivity.startActivity(previewIntent);
        } else if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                photoUris = new ArrayList<>();
                if (data != null) {
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        // More than one clip item goes to the multi-photo path. A single item, or
                        // no clip data, is read from data.getData() as one photo.
                        if (clipData.getItemCount() > 1) {
                            printMultiplePhotos(clipData);
                        } else {
                            // to handle dual behavior for onetouch print
                            printSinglePhoto(data);
                        }
                    } else {
                        printSinglePhoto(data);
                    }
                }
            }
        } else if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = PrintIntents.getOutputUri();
                if (uri != null) {
                    ServiceProvider sp = getSinglePremiseProvider();
                    // The camera photo is read from PrintIntents.getOutputUri(). It is printed
                    // directly only with fastFlow and a single premise provider; otherwise it is
                    // added to the media store and then opened in LantaNiaActivity.
                    if (fastFlow && sp != null) {
                        startFastPrint(sp, "Camera", uri, null, 1, true, 1, JobOptions.DuplexOption.ONE_SIDED, "");
                    } else {
                        addToMediaStore(uri);
                        openLantaNia(uri, "Camera", 1);
                    }
                } else {
                    Toast.makeText(dashboardActivity, dashboardActivity.getResources().getString(StringIds.error_retrieving_captured_photo), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 300) {
            if (resultCode == Activity.RESULT_OK) {
                ServiceProvider sp = getSinglePremiseProvider();
                if (fastFlow && sp != null) {
                    startFastPrint(sp, "Web", data.getData(), null, 1, true, 1, JobOptions.DuplexOption.ONE_SIDED, "");
                } else {
                    // A web document opens with page count 0, while a clipboard document (request
                    // 400) takes its count from the num_pages extra, defaulting to 0.
                    openLantaNia(data.getData(), "Web", 0);
                }
            }
        } else if (requestCode == 400) {
            if (resultCode == Activity.RESULT_OK) {
                ServiceProvider sp = getSinglePremiseProvider();
                if (fastFlow && sp != null) {
                    startFastPrint(sp, "Clipboard", data.getData(), null, 1, true, 1, JobOptions.DuplexOption.ONE_SIDED, "");
                } else {
                    openLantaNia(data.getData(), "Clipboard", data.getIntExtra("num_pages", 0));
                }
            }
        } else if (requestCode == 800) {
            if (resultCode == Activity.RESULT_OK) {
                // Opens the server and job screen for the returned provider id, or -1 if that is
                // missing, unless the request came from JobStatusFragment2.
                if (!data.getStringExtra("INTENT_EXTRA_FRAGMENT_REQUESTOR").equals(JobStatusFragment2.class.getName())) {
                    Intent intent = new Intent(dashboardActivity, ServerAndJobActivity.class);
                    intent.putExtra("has_credential", true);
                    intent.putExtra("server_id", data.getLongExtra("INTENT_EXTRA_PROVIDER_ID", -1L));
                    dashboardActivity.startActivity(intent);
                }
            }
        } else if (requestCode == 900) {
            if (resultCode == Activity.RESULT_OK) {
                // If no MFP provider is registered yet, the scanner selection opens again with
                // request 900, so this repeats until one exists or the user leaves without
                // RESULT_OK.
                if (ServiceProviderRegistry.getInstance().hasMfpProvider(dashboardActivity)) {
                    openCapturePrinter();
                } else {
                    openScannerSelection();
                }
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both camera request kinds lead to takePhoto when granted but show different denial
        // dialogs; both storage kinds lead to pickPhoto and share one denial dialog.
        PermissionHelper.PermissionResult result = permissionHelper.parseResult(requestCode, permissions, grantResults);
        if (result.isCameraRequest()) {
            if (result.isGranted()) {
                onCameraPermissionGranted();
            } else {
                ErrorDialogs.createCameraDeniedDialog(dashboardActivity).show();
            }
        } else if (result.isCameraRequestCompat()) {
            if (result.isGranted()) {
                onCameraPermissionGranted();
            } else {
                ErrorDialogs.createReadStorageCaptureDeniedDialog(dashboardActivity).show();
            }
        } else if (result.isReadStorageRequest()) {
            if (result.isGranted()) {
                onStoragePermissionGranted();
            } else {
                ErrorDialogs.createReadStoragePrintDeniedDialog(dashboardActivity).show();
            }
        } else if (result.isStorageRequest()) {
            if (result.isGranted()) {
                onStoragePermissionGranted();
            } else {
                ErrorDialogs.createReadStoragePrintDeniedDialog(dashboardActivity).show();
            }
        }
    }

    private void onStoragePermissionGranted() {
        // Depends on init() having created homeFragment, since the permission result resumes the
        // action the home presenter started.
        dashboardActivity.homeFragment.getPresenter().pickPhoto();
    }

    private void onCameraPermissionGranted() {
        dashboardActivity.homeFragment.getPresenter().takePhoto();
    }

    public void printPendingPdf(Uri uri) {
        // Called once from the activity's onResume. Without a single available premise provider
        // the pending PDF is not printed, and the activity has already cleared its flag.
        ServiceProvider sp = getSinglePremiseProvider();
        if (sp != null) {
            startFastPrint(sp, "Web", uri, null, 1, true, 1, JobOptions.DuplexOption.ONE_SIDED, "");
        }
    }

    @Override
    public void handleEvent(String tag, ActionEvent actionEvent) {
        int event = actionEvent.getAction();
        // Only tab bar events are handled: 100 shows home, 200 shows settings and 300 shows job
        // status. Events from other tags and other codes are ignored.
        if (tag.equals(TabBarFragment.TAG)) {
            switch (event) {
                case 100:
                    finishActivity();
                    break;
                case 200:
                    onNavigateRequested();
                    break;
                case 300:
                    onDismissRequested();
                    break;
                default:
            }
        }

    }

    @Override
    public void finishActivity() {
        // Does not finish the activity; it returns to the home fragment and highlights the home
        // tab.
        showHome();
        tabBarFragment.getPresenter().highlightHome();
    }

    @Override
    public void onDismissRequested() {
        // The replace happens only when the container exists and job status is not already added,
        // so repeated calls only re-highlight the tab.
        if (dashboardActivity.findViewById(ViewIds.frag_content_container) != null) {
            if (!dashboardActivity.jobStatusFragment.isAdded()) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(ViewIds.frag_content_container, dashboardActivity.jobStatusFragment);
                fragmentTransaction.commit();
            }
        }
        tabBarFragment.getPresenter().highlightJobStatus();
    }

    @Override
    public void onNavigateRequested() {
        if (dashboardActivity.findViewById(ViewIds.frag_content_container) != null) {
            // Also skips the transaction when the activity is finishing, but the settings tab is
            // highlighted either way.
            if (!dashboardActivity.printerFragment.isAdded() && !dashboardActivity.isFinishing()) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(ViewIds.frag_content_container, dashboardActivity.printerFragment);
                fragmentTransaction.commit();
            }
        }
        tabBarFragment.getPresenter().highlightSettings();
    }

    @Override
    public void onCleanup() {
        // Back navigation follows the fragment in the content container; any other fragment, or
        // none, makes back do nothing.
        Fragment fragment = dashboardActivity.getSupportFragmentManager().findFragmentById(ViewIds.frag_content_container);
        if (fragment instanceof DashboardFragment) {
            dashboardActivity.finish();
        } else if (fragment instanceof SettingsFragment) {
            finishActivity();
        } else if (fragment instanceof JobStatusFragment) {
            onNavigateRequested();
        }

    }

    /**
     * Must run before showHome, onDismissRequested, onNavigateRequested or the permission
     * callbacks, because they read the fragments created here. Each fragment and the tab bar
     * report events to the activity, which forwards them to handleEvent.
     */
    public void init() {
        Log.d(TAG, "init DashboardController");
        tabBarFragment.setListener(dashboardActivity);
        dashboardActivity.homeFragment = new DashboardFragment();
        dashboardActivity.homeFragment.setListener(dashboardActivity);
        dashboardActivity.printerFragment = new SettingsFragment();
        dashboardActivity.printerFragment.setListener(dashboardActivity);
        dashboardActivity.jobStatusFragment = new JobStatusFragment();
        dashboardActivity.jobStatusFragment.setListener(dashboardActivity);
    }

    public void setupActionBar() {
        // Shows only the start logo and end component, hides the centre container and makes the
        // start icon not clickable.
        dashboardActivity.actionBar.setTextStart("");
        dashboardActivity.actionBar.setDrawableIconStart(DrawableIds.lxk_logo);
        dashboardActivity.actionBar.setDrawableIconStartPadding(12);
        dashboardActivity.actionBar.setStartComponentHidden(false);
        dashboardActivity.actionBar.setCenterContainerHidden(true);
        dashboardActivity.actionBar.setEndComponentHidden(false);
        dashboardActivity.actionBar.setStartCompClickable(false);
    }

    public void showHome() {
        if (dashboardActivity.findViewById(ViewIds.frag_content_container) != null) {
            // The action bar is set up only when home is actually placed; if home is already
            // added, neither the transaction nor the setup runs.
            if (!dashboardActivity.homeFragment.isAdded()) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(ViewIds.frag_content_container, dashboardActivity.homeFragment);
                fragmentTransaction.commit();
                setupActionBar();
            }
        }
    }

    public Dialog createUntrustedCertificateDialog(Bundle args) {
        // Both a bundle and its UNTRUSTED_CERTIFICATE parcelable are required; a missing one
        // throws IllegalArgumentException out of the activity's onCreateDialog.
        if (args == null) {
            throw new IllegalArgumentException("A bundle parameter is required for this dialog id");
        }

        CertificateInfo cert = args.getParcelable("UNTRUSTED_CERTIFICATE");
        if (cert == null) {
            throw new IllegalArgumentException("A certificate parameter is required for this dialog id");
        }

        return UntrustedCertificateDialog.getInstance().createDetailDialog(dashboardActivity, cert);
    }


    public Dialog createUntrustedCertificateInstallDialog(Bundle args) {
        // Same checks as the detail dialog, but this returns the trust dialog for the certificate.
        if (args == null) {
            throw new IllegalArgumentException("A bundle parameter is required for this dialog id");
        }

        CertificateInfo cert = args.getParcelable("UNTRUSTED_CERTIFICATE");
        if (cert == null) {
            throw new IllegalArgumentException("A certificate parameter is required for this dialog id");
        }

        return UntrustedCertificateDialog.getInstance().createTrustDialog(dashboardActivity, cert);
    }

    public void onResume() {

    }

    public void onPause() {
    }
}
