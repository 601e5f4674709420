/*
 * Acts as an Android print service plugin that turns each framework print job into a task in the
 * app's task store and mirrors that task's later state back onto the job. When a job is queued,
 * the document is copied into a cache file and its MIME type is detected. The file is then sent as
 * is, converted to JPEG or PWG raster, or the job is failed. startPrint branches on the provider
 * type into an IPP status probe, a token check with an optional refresh, or direct submission.
 * Submission inserts a task row, starts a FileCopyTask and records a PrintJobInfo2 pairing the
 * task URI with the job; copy completion and a content observer on the tasks URI then drive the
 * job to completed, failed or cancelled. Per-job settings live in instance fields set by
 * startPrint and read by later callbacks, so those callbacks see the values of the most recent
 * startPrint call.
 */
package com.dranotia.print.plugin.ctrl;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.printservice.PrintDocument;
import android.printservice.PrintJob;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.logging2.FileLogger;
import com.dranotia.mobile.print.mobileprintcore.model.provider.tasks.TasksContract;
import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.JobOptions;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.IppPrintTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.LspPrintTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskInfo;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;
import com.dranotia.print.plugin.R;
import net.melroro.ConnectionFactory;
import net.melroro.RequestDispatcher;
import app.discovery.PrinterRequestFactory;
import app.imaging3.FileCopyTask;
import ipp.attribute.PrinterUri;
import printer.ipp.ErrorResponse;
import printer.ipp.Request;
import printer.ipp.IppOperationRequest;
import printer.ipp.Response;
import app.imaging2.ConversionParams;
import app.imaging2.ImagingClient;
import prefs.Prefs;
import quamerio.PrinterDiscoverySessionImpl;
import app.printer.AppConfig;
import app.printer.CredentialStore;
import app.printer.DebugSignatureCheck;
import app.printer.DefaultPrinters;
import app.printer.DeviceSearchPresenter;
import app.printer.FileNameUtils;
import app.printer.FileUtils;
import app.printer.PrinterFormatSupport;
import app.printer.RefreshTokenTask;
import printer.info.PrinterInfo2;
import app.printui.PrintJobInfo2;
import app.protocol.StreamReader;
import print.settings.ImageConverter;
import print.settings.MediaSizes;
import print.settings.PrintDefaults;
import print.settings.PrintPreferences;
import ipp.transport.Transport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the refresh, file-copy and job-state listener interfaces itself, so one instance
 * receives token-refresh results, copy completion and task state changes alongside the framework's
 * job callbacks.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class DranotiaPrintService extends PrintService implements RefreshTokenTask.Listener, FileCopyTask.CopyListener, PrintJobStateObserver.JobStateListener {
    private static final String TAG = DranotiaPrintService.class.getName();
    /**
     * Static and created lazily on the first startPrint with this service as its listener; every
     * startPrint registers it on the tasks URI again, and onDestroy unregisters it.
     */
    protected static PrintJobStateObserver jobStateObserver;
    /**
     * Static list of submitted jobs, each pairing a task URI with its framework PrintJob. It is
     * created in onConnected or onCreatePrinterDiscoverySession if still null, appended by the
     * submit methods, and pruned on completion or on disconnect for failed jobs. Lookups match by
     * the task URI's last path segment or by job id.
     */
    public static ArrayList<PrintJobInfo2> printRecords;
    /**
     * Holds only the latest copy task; a new submission replaces the reference and leaves any
     * earlier task running.
     */
    protected static FileCopyTask submitCopyTask = null;
    /**
     * Static so a new LSP premise print can cancel a refresh that is still running from an earlier
     * one.
     */
    protected static RefreshTokenTask refreshTokenTask = null;
    public static int pendingJobCount = 0;
    /**
     * Paper source taken from the loaded defaults' tray type in startPrint and stored on both task
     * kinds as their paper source.
     */
    String serviceKey;
    /**
     * Last printer attributes response accepted by the IPP status probe, cast from the response
     * object in TaskCallbackHandler.
     */
    ErrorResponse device;
    /**
     * Per-job options that each startPrint overwrites from the job's info and attributes. The
     * refresh callback and the IPP probe's runnable read them later, so the initial values apply
     * only until the first startPrint.
     */
    Integer copies = 1;
    boolean colorEnabled = true;
    int nUp = 1;
    JobOptions.DuplexOption duplexMode = JobOptions.DuplexOption.ONE_SIDED;
    /**
     * Defaults loaded in startPrint; the stored defaults are cleared again once dispatch finishes.
     */
    private PrintDefaults settings = null;
    /**
     * Discovery session singleton, fetched lazily in several places because broadcasts or queued
     * jobs may arrive before onCreatePrinterDiscoverySession has set it.
     */
    private PrinterDiscoverySessionImpl discoveryManager;
    /**
     * Job and provider of the most recent startPrint. onRefreshFailed fails or submits this job,
     * and the 401 branch of onJobStatus logs out this provider, rather than anything carried by
     * the event.
     */
    private PrintJob currentPrintJob;
    private ServiceProvider currentPrinter;
    /**
     * Cache file holding the data to send for the current job. It is replaced by the converted
     * file when JPEG or PWG conversion runs, and FileCopyTask copies it into the task.
     */
    private Uri localFileUri;
    /**
     * Sanitised job label, possibly replaced by a stored value. It is used as the cache file name
     * prefix and as the LSP task title.
     */
    private String fileLabel;
    private String duplexValue;

    /**
     * Created in onConnected and used only for PDF to PWG raster conversion.
     */
    private ImagingClient pdfConverter;
    /**
     * MIME type of localFileUri, detected in onPrintJobQueued and overwritten after a conversion;
     * an empty value makes LSP tasks fall back to application/pdf.
     */
    private String mimeType;
    /**
     * Handles the local broadcasts registered in onConnected that add, remove or rename printers
     * in the discovery session, keyed by the device id extra.
     */
    private BroadcastReceiver jobReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            FileLogger.logDebug("PluginService", "action received : " + action);
            // A broadcast can arrive before any discovery session was created in this instance, so
            // the singleton is obtained here when the field is still null.
            if (discoveryManager == null)
                discoveryManager = PrinterDiscoverySessionImpl.getInstance(getApplicationContext(), DranotiaPrintService.this);
            if (action.equalsIgnoreCase("com.dranotia.print.plugin.ACTION_ADD_DEVICE") || action.equalsIgnoreCase("com.dranotia.print.plugin.ACTION_ADD_DEVICE")) {
                // -1 marks a missing id extra, and such intents are ignored; so are ids the
                // registry cannot resolve to a provider.
                long deviceId = intent.getLongExtra("com.dranotia.print.plugin.EXTRA_DEVICE_ID", -1);
                if (-1 != deviceId) {
                    ServiceProvider provider = ServiceProviderRegistry.getInstance().getProvider(DranotiaPrintService.this, deviceId);
                    if (provider != null) {
                        discoveryManager.addPrinter(provider);
                    }
                }
            } else if (action.equalsIgnoreCase("com.dranotia.print.plugin.ACTION_REMOVE_DEVICE")) {
                long deviceId = intent.getLongExtra("com.dranotia.print.plugin.EXTRA_DEVICE_ID", -1);
                if (-1 != deviceId)
                    discoveryManager.removePrinter(deviceId);
            } else if (action.equalsIgnoreCase("com.dranotia.print.plugin.ACTION_UPDATE_SERVER") || action.equalsIgnoreCase("com.dranotia.print.plugin.ACTION_UPDATE_PRINTER")) {
                long deviceId = intent.getLongExtra("com.dranotia.print.plugin.EXTRA_DEVICE_ID", -1);
                String name = intent.getStringExtra("com.dranotia.print.plugin.EXTRA_DEVICE_NAME");
                if (-1 != deviceId)
                    discoveryManager.updatePrinterInfo(deviceId, name);
            }
        }
    };

    /**
     * Returns the minutes and seconds of the current time, e.g. "0742" at 10:07:42, used as the
     * suffix of the cache file name.
     */
    private static final String buildTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("mmss");
        return sdf.format(new Date());
    }

    /**
     * Linear search comparing only last path segments, which hold the task id, so a URI from the
     * content observer matches a stored URI by that id; returns null when nothing matches.
     */
    private PrintJobInfo2 findRecordByUri(Uri uri) {
        for (int i = 0; i < printRecords.size(); i++) {
            PrintJobInfo2 record = printRecords.get(i);
            if (record.getFileUri().getLastPathSegment().equals(uri.getLastPathSegment()))
                return record;
        }
        return null;
    }

    /**
     * Compares PrintJob ids with equals rather than object identity; returns null if no record
     * holds the job.
     */
    private PrintJobInfo2 findRecordByJob(PrintJob job) {
        for (int i = 0; i < printRecords.size(); i++) {
            PrintJobInfo2 record = printRecords.get(i);
            if (record.getPrintJob().getId().equals(job.getId()))
                return record;
        }
        return null;
    }

    /**
     * Shows a toast and fails the job with the same message. The IPP probe posts calls to this
     * through a Handler instead of calling it from the response callback.
     */
    final void showPrinterUnavailable(PrintJob printJob) {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.printer_unavailable_check_and_try_again), Toast.LENGTH_LONG).show();
        printJob.fail(getResources().getString(R.string.printer_unavailable_check_and_try_again));
    }

    /**
     * True only when the job's colour mode is COLOR_MODE_COLOR; monochrome or any other mode gives
     * false.
     */
    private boolean isColoredJob(PrintJob job) {
        FileLogger.logDebug(TAG, "isColoredJob");
        return (job.getInfo().getAttributes().getColorMode() == PrintAttributes.COLOR_MODE_COLOR
        );
    }

    /**
     * Removes the per-job key after createPrintDataUri has read its value, so the stored label is
     * read at most once for that key.
     */
    private void clearFileCache(String prefFileKey) {
        Prefs.open();
        Prefs.removeKey(prefFileKey);
    }

    /**
     * Removes every record whose job has failed, along with its task row and preview file. It is
     * called from onDisconnected, so failed records stay in the list until the service
     * disconnects.
     */
    private void removeFailedPrintJobs2() {
        FileLogger.logDebug(TAG, "removeFailedPrintJobs()");
        if (printRecords == null || printRecords.size() == 0)
            FileLogger.logDebug(TAG, "Show all printrecords: List is null or empty");
        // Walk backwards so removing a record does not skip the next one
        for (int i = printRecords.size() - 1; i >= 0; i--) {
            PrintJobInfo2 pr = printRecords.get(i);
            if (pr.getPrintJob().isFailed())
                removePrintJobRecord(pr);
        }
    }

    /**
     * The task URI's last segment must parse as an int task id; a non-numeric segment throws
     * NumberFormatException before anything is deleted. The method deletes the task row, then the
     * preview file (the cache file set at submission), then drops the record from the list.
     */
    private void removePrintJobRecord(PrintJobInfo2 printJobRecord) {
        int id = Integer.parseInt(printJobRecord.getFileUri().getLastPathSegment());
        TaskManager.getInstance().deleteTaskById(DranotiaPrintService.this, id);
        File preview = new File(printJobRecord.getPreviewUri().getPath());
        FileUtils.deleteRecursively(preview);
        printRecords.remove(printJobRecord);
        FileLogger.logDebug(TAG, "removePrintJobRecord: [" + id + "]");
    }

    /**
     * Used for CUSTOM and OTHERENVELOPE sizes, which have no fixed dimensions. The builder gets
     * the custom height, width and unit values from MediaSizes instead of the size name.
     */
    private ConversionParams.ParamsBuilder applyDefaultSettings(ConversionParams.ParamsBuilder builder) {
        builder.setCustomHeight(MediaSizes.getCustomHeight());
        builder.setCustomWidth(MediaSizes.getCustomWidth());
        builder.setPassword(MediaSizes.getCustomUnit());
        return builder;
    }

    /**
     * Builds one debug line from all records, prepending each entry so the last record comes
     * first. For example, record 12 completed and then 13 queued log "[12|completed]" first, then
     * "[13|queued][12|completed]". Jobs in none of the checked states are left out.
     */
    private void logAllPrintRecords() {
        if (printRecords == null)
            FileLogger.logDebug(TAG, "Show all printrecords: List is null");
        else if (printRecords.size() == 0) {
            FileLogger.logDebug(TAG, "Show all printrecords: 0 records");
        } else {

            String records = "";
            for (int i = 0; i < printRecords.size(); i++) {
                PrintJobInfo2 record = printRecords.get(i);
                if (record.getPrintJob().isCompleted())
                    records = "[" + record.getFileUri().getLastPathSegment() + "|completed]" + records;
                else if (record.getPrintJob().isFailed())
                    records = "[" + record.getFileUri().getLastPathSegment() + "|failed]" + records;
                else if (record.getPrintJob().isCancelled())
                    records = "[" + record.getFileUri().getLastPathSegment() + "|cancelled]" + records;
                else if (record.getPrintJob().isQueued())
                    records = "[" + record.getFileUri().getLastPathSegment() + "|queued]" + records;
                else if (record.getPrintJob().isBlocked())
                    records = "[" + record.getFileUri().getLastPathSegment() + "|blocked]" + records;
                else if (record.getPrintJob().isStarted())
                    records = "[" + record.getFileUri().getLastPathSegment() + "|started]" + records;
            }
            FileLogger.logDebug(TAG, "Show all printrecords: " + records);
        }
    }

    /**
     * Starts an asynchronous conversion of the source file with settings taken from the job.
     * startPrint and job.start run only from the success callback, where the converter's output
     * path becomes localFileUri with MIME type image/pwg-raster. An error fails the job with the
     * unsupported-type message.
     */
    private void convertPdfToPwg(Context context, final ServiceProvider provider, final PrintJob job, Uri strSrcFile, final String displayName) {
        FileLogger.logDebug(TAG, "converting pdf to pwg...");
        ConversionParams.ParamsBuilder builder = new ConversionParams.ParamsBuilder(strSrcFile, displayName);
        JobOptions.DuplexOption duplexMode = getDuplexMode2(job);
        String paperSize = getMediaSizeName(job);
        builder.setRotation(duplexToInt(duplexMode));
        builder.setAutoRotate(isColoredJob(job));
        // An empty name from getMediaSizeName matches neither test and is passed to the builder as
        // is.
        if (paperSize.equalsIgnoreCase("CUSTOM") || paperSize.equalsIgnoreCase("OTHERENVELOPE")) {
            builder = applyDefaultSettings(builder);
        } else {
            builder.setPageRange(paperSize);
        }
        ConversionParams params = builder.build();
        pdfConverter.startConversion(context, params, new ImagingClient.ConversionListener() {
            @Override
            public void onSuccess(String location) {
                File derivative = new File(location);
                localFileUri = Uri.fromFile(derivative);
                mimeType = "image/pwg-raster";
                // Prefs is reset before the converted file path is stored under localFileUri, the
                // same step every print route takes before startPrint.
                Prefs.reset();
                Prefs.putString("localFileUri", localFileUri.getPath());
                // startPrint runs before job.start(), so the task may already be submitted before
                // the framework sees the job as started.
                startPrint(provider, job);
                job.start();
            }

            @Override
            public void onError(String message) {
                FileLogger.logDebug(TAG, "failed: " + message);
                job.fail(getResources().getString(R.string.CORE_file_type_not_supported_by_the_device1));
            }
        });
    }

    /**
     * Initialises and opens Prefs, then reads the value under the job's key, passing the sanitised
     * label as the second argument of getString.
     */
    private String retrieveFileToken(String prefFileKey, String label) {
        Prefs.init(getApplicationContext());
        Prefs.open();
        return Prefs.getString("" + prefFileKey, label);
    }

    /**
     * Maps the framework duplex mode to the task option; anything other than long or short edge,
     * including DUPLEX_MODE_NONE or an unset mode, becomes ONE_SIDED.
     */
    private JobOptions.DuplexOption getDuplexMode2(PrintJob job) {
        int printDuplex = job.getInfo().getAttributes().getDuplexMode();
        JobOptions.DuplexOption duplex;

        if (printDuplex == PrintAttributes.DUPLEX_MODE_LONG_EDGE)
            duplex = JobOptions.DuplexOption.LONG_EDGE;

        else if (printDuplex == PrintAttributes.DUPLEX_MODE_SHORT_EDGE)
            duplex = JobOptions.DuplexOption.SHORT_EDGE;

        else
            duplex = JobOptions.DuplexOption.ONE_SIDED;
        return duplex;
    }

    /**
     * Converts through the option's string value: one-sided gives 0, long edge 1 and short edge 2,
     * and any other string also gives 0. Switching on a null string throws NullPointerException.
     */
    private int duplexToInt(JobOptions.DuplexOption duplexMode) {

        String strDuplex = JobOptions.DuplexOption.toValue(duplexMode);
        FileLogger.logDebug(TAG,"duplex value : " + strDuplex);

        switch (strDuplex) {
            case "one-sided":
                return 0;
            case "two-sided-long-edge":
                return 1;
            case "two-sided-short-edge":
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Any exception while reading the media size or its name is swallowed, so callers get an empty
     * string and compare or store that.
     */
    private String getMediaSizeName(PrintJob job) {
        String name = "";
        try {
            PrintAttributes.MediaSize mediaSize = job.getInfo().getAttributes().getMediaSize();
            name = MediaSizes.getNameForSize(mediaSize);
        } catch (Exception ignored) {
        }
        return name;
    }

    /**
     * Copies the job's document data into a cache file and returns its file URI. The label is
     * first stripped of punctuation, e.g. "Q3: report (final)" becomes "Q3 report final". It is
     * then replaced by any value stored under the job id's hash, and that key is removed. The file
     * is named label_mmss, e.g. "Q3 report final_0742".
     */
    private Uri createPrintDataUri(PrintJob job) throws IOException {
        PrintDocument printDoc = job.getDocument();
        ParcelFileDescriptor pfd = printDoc.getData();

        String prefFileKey = "" + job.getId().hashCode();
        fileLabel = job.getInfo().getLabel();

        //Remove any problematic characters
        fileLabel = fileLabel.replaceAll("[-\\[\\]^/,'*:!><~@#$%+=?|\"\\\\()&]+", "");
        fileLabel = retrieveFileToken(prefFileKey, fileLabel);

        clearFileCache(prefFileKey);
        FileLogger.logDebug(TAG, "getPrintDataUri-filenameLabel-processed: " + fileLabel);

        String fileName = fileLabel + "_" + buildTimestamp();

        File tempFile = FileUtils.saveStreamToCache(new FileInputStream(pfd.getFileDescriptor()), fileName, this, true);
        FileLogger.logDebug(TAG, "getPrintDataUri-uriFromFile: " + Uri.fromFile(tempFile));
        return Uri.fromFile(tempFile);
    }

    /**
     * Captures the job's options into instance fields, makes sure the job-state observer watches
     * the tasks URI, then dispatches by provider type. IPP direct only starts an asynchronous
     * status probe. LSP premise submits at once when a refresh token is stored, otherwise after a
     * refresh. LSPSAAS submits at once. Other types throw IllegalArgumentException, which
     * onPrintJobQueued's catch turns into a failed job.
     */
    protected void startPrint(ServiceProvider provider, PrintJob printJob) {
        FileLogger.logDebug(TAG, "print");
        ServiceProvider.ProviderType type = provider.getType();
        provider.getBinder().load(this.getApplicationContext());
        if (jobStateObserver == null) {
            jobStateObserver = new PrintJobStateObserver(new Handler(), this);
            jobStateObserver.setListener(this);
        }
        // Registered with descendants included, so a change to any task row under the tasks URI
        // reaches onJobStatus.
        getContentResolver().registerContentObserver(TasksContract.getTasksUri(this), true, jobStateObserver);

        currentPrintJob = printJob;
        currentPrinter = provider;
        copies = printJob.getInfo().getCopies();
        // 2 is the value of PrintAttributes.COLOR_MODE_COLOR, so this gives the same result as
        // isColoredJob.
        colorEnabled = (currentPrintJob.getInfo().getAttributes().getColorMode() == 2);
        duplexMode = getDuplexMode2(currentPrintJob);
        settings = PrintPreferences.loadDefaults();
        serviceKey = settings.getTrayType();
        // N-up comes from the job's EXTRA_NUP advanced option when present, otherwise one page per
        // sheet.
        nUp = currentPrintJob.hasAdvancedOption("EXTRA_NUP") ? currentPrintJob.getAdvancedIntOption("EXTRA_NUP") : 1;
        switch (type) {
            case TYPE_IPP_DIRECT: {
                FileLogger.logDebug(TAG, "TYPE_IPP_DIRECT");
                // The same value is set as both the connect and the read timeout on the shared
                // ConnectionFactory.
                long communicationsTimeout = 1000;
                Handler uiHandler = new Handler();
                String strPrinterIdentifier = provider.getDescription();
                RequestDispatcher rd = new RequestDispatcher(true);
                // The provider's description serves as the printer identifier from which the
                // probe's host is taken.
                PrinterUri se = new PrinterUri(strPrinterIdentifier, "");
                IppOperationRequest request = PrinterRequestFactory.build(se);
                ConnectionFactory cf = ConnectionFactory.getInstance();
                cf.setConnectTimeout((int) communicationsTimeout);
                cf.setReadTimeout((int) communicationsTimeout);
                AppConfig config = AppConfig.getInstance();
                // The probe goes to the identifier's host on the configured direct-printing port.
                // For example, host h with port 631 gives "h:631/".
                String printerUri = se.getHost() + ":" + config.getDirectPrintingPort() + "/";
                // The callback posts every outcome through a Handler created here, so submission
                // or failure runs on the looper of the thread that called startPrint.
                TaskCallbackHandler callback = new TaskCallbackHandler(uiHandler, provider, printJob);
                rd.enqueue(ConnectionFactory.getInstance().openConnection(printerUri), request, callback);
                rd.start();
                break;
            }
            case TYPE_LSP_PREMISE: {
                FileLogger.logDebug(TAG, "TYPE_LSP_PREMISE");
                String refreshToken = null;
                try {
                    // A failure while reading the stored token is only logged and treated like a
                    // missing token, so a refresh is attempted instead.
                    refreshToken = CredentialStore.retrieveToken(this, provider.getServiceUri(this), 1);
                } catch (Exception ex) {
                    FileLogger.logDebug(TAG, "CredentialsVault.retrieveToken exception: " + ex.getMessage());
                }

                // We have a refresh token in the vault
                if (null != refreshToken && !refreshToken.isEmpty()) {
                    FileLogger.logDebug("print", "null != vaultRefreshToken && ! vaultRefreshToken.isEmpty() = TRUE");
                    submitLspTask2(copies, colorEnabled, nUp, duplexMode, serviceKey, currentPrinter, currentPrintJob);
                }
                // We don't yet have a refresh token in the vault
                else {
                    FileLogger.logDebug("print", "null != vaultRefreshToken && ! vaultRefreshToken.isEmpty() = FALSE");
                    FileLogger.logDebug("print", "will attempt to refresh token 1 time");

                    // A refresh still running for an earlier job is cancelled before a new one
                    // starts.
                    if (null != refreshTokenTask)
                        refreshTokenTask.cancel(true);


                    // Start AsyncTask to get access token
                    Bundle refreshParams = new Bundle();
                    refreshParams.putParcelable("PROVIDER", provider);

                    // The refresh result arrives in onRefreshFailed, which submits using the
                    // fields captured above when the refresh reports no error.
                    refreshTokenTask = new RefreshTokenTask(this);
                    refreshTokenTask.setCallback(this);
                    refreshTokenTask.execute(refreshParams);
                    // submitLspTask is called from the refresh callback (onRefreshFailed)
                }
                break;
            }
            case TYPE_LSPSAAS: {

                FileLogger.logDebug(TAG, "TYPE_LSPSAAS");
                submitLspTask2(copies, colorEnabled, nUp, duplexMode, serviceKey, currentPrinter, currentPrintJob);
                break;
            }


            default: {
                throw new IllegalArgumentException("Unsupported provider type encountered.");
            }
        }
        // Clearing the defaults after dispatch makes the next startPrint load them again; this
        // line is skipped when the provider type is unsupported.
        PrintPreferences.clearDefaults();
    }

    /**
     * Builds an IPP task from the captured options, inserts it and starts copying localFileUri
     * into it. If the registry has no provider at this printer's address, the provider is inserted
     * first. Returns the task URI, or null after a toast when any step throws; in that case the
     * job is neither failed nor recorded here.
     */
    protected Uri submitIppDirectTask(Integer copies, boolean colorEnabled, Integer nUp, JobOptions.DuplexOption duplex,
                                      String noTint, String serviceKey, ServiceProvider selectedProvider, PrintJob printJob) {


        FileLogger.logDebug(TAG, "submitIppDirectTask");
        Uri urijob;
        try {

            IppPrintTask task = new IppPrintTask();
            task.setColor(colorEnabled ? 1 : 0);
            task.setCopies(copies);
            task.setNup(nUp);
            task.setDuplex(JobOptions.DuplexOption.toValue(duplex));
            // Accounting fields are set only for providers reporting Bango support, and accounting
            // is switched on only for a non-empty id. The probe's runnable always passes an empty
            // id.
            if (selectedProvider.getCapabilities().getSupportsBango()) {
                task.setAccountingId(noTint);
                if (!TextUtils.isEmpty(noTint)) {
                    task.setAccountingOn(1);
                } else {
                    task.setAccountingOn(0);
                }
            }

            task.setPaperSource(serviceKey);
            IppDirectService providerCreate = (IppDirectService) selectedProvider;
            // The provider is inserted when the registry has no provider at this address, before
            // its id is stored on the task.
            if (!ServiceProviderRegistry.getInstance().findProviderByAddress(providerCreate.getAddress(), getApplicationContext())) {
                selectedProvider.getBinder().insert2(this.getApplicationContext());
            }

            task.setServiceId((int) selectedProvider.getId());
            // The IPP task title is the cache file's name including its time suffix, e.g.
            // "report_0742"; LSP tasks use the label alone.
            task.setTitle(localFileUri.getLastPathSegment());
            // -1 is the progress both submit methods give a new task, and the same value is
            // written again when the copy succeeds.
            task.setProgress(-1);
            task.setMimetype(mimeType);
            task.setPaperSize(getMediaSizeName(printJob));
            task.setSource("Extension");

            urijob = TaskManager.getInstance().insertTask(getApplicationContext(), task);
            FileLogger.logDebug(TAG, "submitIppDirectTask-urijob: " + urijob.getPath());
        } catch (Exception ex) {
            FileLogger.logDebug(TAG, "submitIppDirectTask exception: " + ex.getMessage());
            Toast.makeText(this,
                    getResources().getString(R.string.DeviceSelectActivity_toast_job_failed_unknown),
                    Toast.LENGTH_LONG).show();
            return null;
        }
        // The record is added after the copy starts but before this method returns. A later copy
        // result or state change can then find it by URI.
        submitCopyTask = new FileCopyTask(this);
        submitCopyTask.setListener(this);
        submitCopyTask.execute(urijob, localFileUri);
        PrintJobInfo2 makeRecord = new PrintJobInfo2(urijob, printJob);
        makeRecord.setPreviewUri(localFileUri);
        printRecords.add(makeRecord);
        return urijob;
    }

    /**
     * LSP counterpart of submitIppDirectTask, used for LSP premise and LSPSAAS providers; it also
     * stores the duplex string in duplexValue. Unlike the IPP path, it checks the inserted URI and
     * skips copying and recording when insertTask returns null. On an exception it returns null
     * after a toast, without failing the job.
     */
    protected Uri submitLspTask2(Integer copies, boolean colorEnabled, Integer nUp, JobOptions.DuplexOption duplex,
                                 String serviceKey, ServiceProvider selectedProvider, PrintJob printJob) {

        FileLogger.logDebug(TAG, "submitLspTask");
        Uri urijob;
        try {
            LspPrintTask task = new LspPrintTask();
            task.setColor(colorEnabled ? 1 : 0);
            task.setCopies(copies);
            task.setNup(nUp);
            task.setPaperSource(serviceKey);
            duplexValue = JobOptions.DuplexOption.toValue(duplex);
            task.setDuplex(JobOptions.DuplexOption.toValue(duplex));
            task.setDescription("");
            task.setServiceId((int) selectedProvider.getId());
            task.setProgress(-1);

            //If the mime-type is not known  make it pdf
            if (mimeType.isEmpty()) {
                FileLogger.logDebug(TAG, "This mimetype is not known and therefore not supported");
                task.setMimetype("application/pdf");
            } else {
                FileLogger.logDebug(TAG, "The mimetype is: " + mimeType);
                task.setMimetype(mimeType);
            }
            // Titled with the label alone, without the time suffix used in the cache file name.
            task.setTitle(fileLabel);
            FileLogger.logDebug(TAG, "submitLspTask-filename " + task.getTitle());
            task.setSource("Extension");

            urijob = TaskManager.getInstance().insertTask(getApplicationContext(), task);

        } catch (Exception ex) {
            FileLogger.logDebug(TAG, "submitLspTask exception: " + ex.getMessage());
            Toast.makeText(this, getResources().getString(R.string.DeviceSelectActivity_toast_job_failed_unknown), Toast.LENGTH_LONG).show();
            return null;
        }
        if (urijob != null) {
            submitCopyTask = new FileCopyTask(this);
            submitCopyTask.setListener(this);
            submitCopyTask.execute(urijob, localFileUri);
            PrintJobInfo2 makeRecord = new PrintJobInfo2(urijob, printJob);
            makeRecord.setPreviewUri(localFileUri);
            printRecords.add(makeRecord);
        }
        return urijob;
    }

    /**
     * Called by the job-state observer with a task status and the task URI; events for tasks
     * without a record are only logged. Status 1 hands the job to onRequestCancelPrintJob. -1
     * completes the job and drops its record. 0 fails the job with the task's stored error
     * message. Other values are ignored.
     */
    @Override
    public void onJobStatus(int status, Uri uri) {
        PrintJobInfo2 pjr = findRecordByUri(uri);
        FileLogger.logDebug(TAG, "onJobState last path is: [" + uri.getLastPathSegment() + "] status: [" + status + "]");
        logAllPrintRecords();
        if (pjr != null) {
            switch (status) {
                case 1:
                    FileLogger.logDebug(TAG, "PrintJobStateObserver.JOB_STATE_CANCELLED");
                    onRequestCancelPrintJob(pjr.getPrintJob());
                    FileLogger.logDebug(TAG, "onJobState Job State Cancelled ID: " + pjr.getPrintJob().getInfo().getLabel());
                    break;
                case -1:
                    pjr.getPrintJob().complete();
                    FileLogger.logDebug(TAG, "onJobState Job State Complete ID: " + pjr.getPrintJob().getInfo().getLabel());
                    removePrintJobRecord(pjr);
                    break;
                case 0:
                    FileLogger.logDebug(TAG, "PrintJobStateObserver.JOB_STATE_FAIL");
                    // The failure text comes from the task row loaded by the id in the URI's last
                    // segment.
                    int id = Integer.parseInt(uri.getLastPathSegment());
                    TaskInfo taskInfo = TaskManager.getInstance().loadTaskById(this, id);

                    // An error message containing 401 logs the current provider out of its server
                    // and fails the job with a session-expired message instead of the raw text.
                    // Failed records stay in the list until removeFailedPrintJobs2 runs on
                    // disconnect.
                    if (taskInfo.getErrorMessage().contains("401")) {
                        FileLogger.logDebug(TAG, "PrintJobStateObserver.JOB_STATE_FAIL: HTTP_UNAUTHORIZED");
                        DefaultPrinters.logoutServer(getApplicationContext(), currentPrinter, null);
                        String errMsg = getApplicationContext().getResources().getString(R.string.server_session_expired_try_again);
                        pjr.getPrintJob().fail(errMsg);

                    } else {
                        FileLogger.logDebug(TAG, "PrintJobStateObserver.JOB_STATE_FAIL: " + taskInfo.getErrorMessage());
                        pjr.getPrintJob().fail(taskInfo.getErrorMessage());
                    }
                    FileLogger.logDebug(TAG, "onJobState Job State FAIL ID: " + pjr.getPrintJob().getInfo().getLabel());

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing; submission after a refresh happens in onRefreshFailed when its error is null.
     */
    @Override
    public void onRefreshed() {
    }

    // called only when token refresh is needed
    @Override
    public void onRefreshFailed(Integer result, Exception error) {
        // Acts on currentPrintJob and the captured fields. A non-null error fails the job, with
        // the session-expired message if its text contains 401 and the localized error text
        // otherwise. A null error submits the LSP task. result is logged with toString, so it must
        // not be null.
        FileLogger.logDebug(TAG, "onNotifyRefreshTokenTaskComplete");
        FileLogger.logDebug(TAG, "Result: " + result.toString());
        if (null != error) {
            FileLogger.logDebug(TAG, "Error: " + error.getMessage());
            if (error.getMessage().contains("401")) {
                String errMsg = getApplicationContext().getResources().getString(R.string.server_session_expired_try_again);
                currentPrintJob.fail(errMsg);
            } else {
                currentPrintJob.fail(error.getLocalizedMessage());
            }
        } else {
            // No refresh error, submit the job
            FileLogger.logDebug(TAG, "No refresh token error. Continue submitLspTask()");
            submitLspTask2(copies, colorEnabled, nUp, duplexMode, serviceKey, currentPrinter, currentPrintJob);
        }
    }

    /**
     * Copy progress is not passed on to the framework job.
     */
    @Override
    public void onProgress(Integer completed) {
    }

    /**
     * On connection, creates the record list if it does not exist yet and creates a fresh
     * converter. It also registers the device broadcast receiver, which onDisconnected
     * unregisters.
     */
    @Override
    protected void onConnected() {
        super.onConnected();
        FileLogger.logDebug(TAG, "onConnected");
        if (printRecords == null)
            printRecords = new ArrayList<PrintJobInfo2>();
        pdfConverter = new ImagingClient();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dranotia.print.plugin.ACTION_ADD_DEVICE");
        intentFilter.addAction("com.dranotia.print.plugin.ACTION_REMOVE_DEVICE");
        intentFilter.addAction("com.dranotia.print.plugin.ACTION_UPDATE_SERVER");
        intentFilter.addAction("com.dranotia.print.plugin.ACTION_UPDATE_PRINTER");
        LocalBroadcastManager.getInstance(this).registerReceiver(jobReceiver, intentFilter);
    }

    /**
     * Clears stored print preferences and defaults, ignoring any failure, so a new discovery
     * session starts without values left from earlier jobs; then returns the shared discovery
     * session singleton.
     */
    @Override
    protected PrinterDiscoverySession onCreatePrinterDiscoverySession() {
        try {
            PrintPreferences.clearPreferences(this.getApplicationContext());
            PrintPreferences.clearDefaults();
        } catch (Exception ignored) {
        }
        if (printRecords == null)
            printRecords = new ArrayList<PrintJobInfo2>();
        FileLogger.logDebug(TAG, "onCreatePrinterDiscoverySession");
        discoveryManager = PrinterDiscoverySessionImpl.getInstance(getApplicationContext(), this);
        return discoveryManager;
    }

    /**
     * Unregisters the static observer from this service's content resolver; the field keeps the
     * observer, so the next startPrint reuses and re-registers it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (jobStateObserver != null)
            getContentResolver().unregisterContentObserver(jobStateObserver);
    }

    /**
     * Drops the records, task rows and previews of failed jobs, then unregisters the receiver that
     * onConnected registered.
     */
    @Override
    protected void onDisconnected() {
        super.onDisconnected();
        FileLogger.logDebug(TAG, "onDisconnected");
        removeFailedPrintJobs2();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(jobReceiver);
    }

    /**
     * Entry point for each job: it logs the job info, copies the data into a cache file and
     * detects its MIME type. It then takes one of four routes: converted to JPEG when the provider
     * rejects the type, converted to PWG raster, sent as is, or failed. Any exception along the
     * way fails the job with the generic sending error.
     */
    @Override
    protected void onPrintJobQueued(PrintJob printJob) {
        try {
            String fullPrintInfo = printJob.getInfo().toString();
            //Removing the "printer: ..." part from the logged print job info
            int printerStartIdx = printJob.getInfo().toString().indexOf("printer: ");
            int printerLength = 9 + printJob.getInfo().getPrinterId().toString().length() + 2;
            int printerEndIdx = printerStartIdx + printerLength;
            String reducedPrintInfo = fullPrintInfo.substring(0, printerStartIdx) + fullPrintInfo.substring(printerEndIdx);
            FileLogger.logDebug(TAG, "onPrintJobQueued- PrintJob Info: " + reducedPrintInfo);
        } catch (Exception e) {
            FileLogger.logDebugWithException(TAG, "onPrintJobQueued-Exception on printJob.getInfo() logging.", e);
        }
        try {
            localFileUri = createPrintDataUri(printJob);

            String tempMimeType = "";
            // An empty string is passed as the starting type, and detection works from the cache
            // file URI.
            mimeType = DeviceSearchPresenter.getMimeType(getApplicationContext(), tempMimeType, localFileUri);
            //get the uri of the file being passed -in order to get the file size
            File rawDataFile = new File(localFileUri.getPath());
            // The diagnostic toast appears only when DebugSignatureCheck reports a debug-signed
            // build.
            if (DebugSignatureCheck.isDebugSigned(this))
                Toast.makeText(DranotiaPrintService.this, "Passed file Name: [" + FileNameUtils.removeExtension(fileLabel) + DeviceSearchPresenter.toExtension(mimeType) +
                        "]" + "\nType: [" + mimeType + "]" + "\nSize: [" + FileUtils.getReadableSize(rawDataFile) + "]", Toast.LENGTH_LONG).show();

            printJob.getDocument().getInfo();
            FileLogger.logDebug(TAG, "onPrintJobQueued-mimetype: " + mimeType);

            FileLogger.logDebug(TAG, "onPrintJobQueued-filesize: " + FileUtils.getReadableSize(rawDataFile));
            //Get print provider type
            if (null == discoveryManager)
                discoveryManager = PrinterDiscoverySessionImpl.getInstance(getApplicationContext(), this);

            ServiceProvider provider = discoveryManager.getProvider(printJob.getInfo().getPrinterId());
            // When the provider rejects the type, ImageConverter is asked for a JPEG version; a
            // null result fails the job with the unsupported-type message.
            if (!provider.isSupportedMimetype(mimeType, this)) {
                FileLogger.logDebug(TAG, "onPrintJobQueued-ismimetype supported: NO");
                FileLogger.logDebug(TAG, "onPrintJobQueued: the path to the file is: " + rawDataFile.getAbsolutePath());
                File targetFile = ImageConverter.convertIfNeeded(rawDataFile, mimeType, "image/jpeg");
                if (null != targetFile) {
                    localFileUri = Uri.fromFile(targetFile);
                    mimeType = "image/jpeg";
                    Prefs.reset();
                    Prefs.putString("localFileUri", localFileUri.getPath());
                    if (DebugSignatureCheck.isDebugSigned(this))
                        Toast.makeText(DranotiaPrintService.this, "Converted file Name: [" + FileNameUtils.removeExtension(fileLabel) + DeviceSearchPresenter.toExtension(mimeType) +
                                "]" + "\nType: [" + mimeType + "]" + "\nSize: [" + FileUtils.getReadableSize(rawDataFile) + "]", Toast.LENGTH_LONG).show();
                    FileLogger.logDebug(TAG, "onPrintJobQueued-Mimetype was converted");
                    startPrint(provider, printJob);
                    printJob.start();

                } else {
                    printJob.fail(getResources().getString(R.string.CORE_file_type_not_supported_by_the_device1));
                    Toast.makeText(DranotiaPrintService.this, R.string.CORE_file_type_not_supported_by_the_device1, Toast.LENGTH_SHORT).show();
                }
            } else {
                FileLogger.logDebug(TAG, "onPrintJobQueued-ismimetype supported: YES");
                // Accepted types are then checked with PrinterFormatSupport. Supported ones go as
                // is. Convertible ones go through PWG conversion when the printer takes PWG
                // raster, and go as is otherwise. The rest fail.
                boolean isScardMimetype = PrinterFormatSupport.isFormatSupported(provider, mimeType);
                if (!isScardMimetype) {
                    if (DeviceSearchPresenter.isConvertibleType(mimeType)) {
                        if (PrinterFormatSupport.isFormatSupported(provider, "image/pwg-raster")) {
                            // The job is started later, in the conversion's success callback, not
                            // here.
                            convertPdfToPwg(this, provider, printJob, localFileUri, fileLabel);
                        } else {
                            Prefs.reset();
                            Prefs.putString("localFileUri", localFileUri.getPath());
                            startPrint(provider, printJob);
                            printJob.start();
                        }
                    } else {
                        printJob.fail(getResources().getString(R.string.CORE_file_type_not_supported_by_the_device1));
                        Toast.makeText(DranotiaPrintService.this, R.string.CORE_file_type_not_supported_by_the_device1, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Prefs.reset();
                    Prefs.putString("localFileUri", localFileUri.getPath());
                    startPrint(provider, printJob);
                    printJob.start();
                }
            }
        } catch (Exception e) {
            FileLogger.logDebugWithException(TAG, "onPrintJobQueued-Exception", e);
            printJob.fail(getResources().getString(R.string.CORE_error_sending_job));
        }
    }
    /**
     * Cancels a job that is still only queued right away. Otherwise the task row is loaded by the
     * id in the record's URI. Only a task whose status is 3, 4 or 6 is set to 5, after which the
     * core PrintService is started with INTERRUPT set and the job is cancelled. For any other
     * status nothing happens. Jobs without a record are ignored.
     */
    @Override
    protected void onRequestCancelPrintJob(PrintJob printJob) {
        PrintJobInfo2 make = findRecordByJob(printJob);
        if (make == null) {
            FileLogger.logDebug(TAG, "Could not find print job record");
            return;
        }
        Uri jobUri = make.getFileUri();
        FileLogger.logDebug(TAG,"onRequestCancelPrintJob: "+Integer.parseInt(jobUri.getLastPathSegment()));
        if (printJob.isQueued()) {
            printJob.cancel();
            return;
        }

        int id = Integer.parseInt(jobUri.getLastPathSegment());
        TaskInfo taskInfo = TaskManager.getInstance().loadTaskById(this, id);

        boolean didCancel = 4 == taskInfo.getStatus() ||
                6 == taskInfo
                .getStatus() ||
                3 == taskInfo.getStatus();
        if (didCancel) {
            taskInfo.setStatus(5);
            TaskManager.getInstance().updateTask(this, taskInfo);
            Intent intent = new Intent(DranotiaPrintService.this, com.dranotia.mobile.print.mobileprintcore.core.print.PrintService.class);
            intent.putExtra("INTERRUPT", didCancel);
            startService(intent);
            printJob.cancel();
        }
    }

    /*
     * Called when FileCopyTask has finished copying the print data for a task.
     */
    @Override
    public void onComplete(Integer result, Uri uri, Exception exception) {

        // Handles FileCopyTask results for a task URI. -1 sets the task's status to 1 and progress
        // to -1, then starts the core PrintService. 0 deletes the task row. Any other result fails
        // the recorded job and deletes the row. A disk I/O error from the content resolver only
        // produces a log entry and a storage toast.
        FileLogger.logDebug(TAG, "onNotifyTaskSubmitCopyComplete");

        switch (result) {

            case -1: {
                FileLogger.logDebug(TAG, "onNotifyTaskSubmitCopyComplete-result: OK");

                try {
                    ContentValues cv = new ContentValues();
                    // These values are written to the task row before the core service is started,
                    // so the service finds the row already updated.
                    cv.put("status", Integer.valueOf(1));
                    cv.put("progress", Integer.valueOf(-1));
                    getContentResolver().update(uri, cv, null, null);
                    Intent intent = new Intent(DranotiaPrintService.this, com.dranotia.mobile.print.mobileprintcore.core.print.PrintService.class);
                    intent.putExtra("EXTRA_NO_STATUS_NOTIFICATION", false);
                    startService(intent);
                    Toast.makeText(DranotiaPrintService.this, getResources().getText(R.string.DeviceSelectActivity_toast_job_added), Toast.LENGTH_SHORT).show();
                } catch (SQLiteDiskIOException t) {
                    t.printStackTrace();
                    FileLogger.logDebug(TAG, "NotifyTaskComplete-exception: " + t.getMessage());
                    Toast.makeText(DranotiaPrintService.this, getResources().getText(R.string.DeviceSelectActivity_toast_job_failed_storage), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 0: {
                FileLogger.logDebug(TAG, "onNotifyTaskSubmitCopyComplete-result: CANCEL");
                try {
                    getContentResolver().delete(uri, null, null);
                    Toast.makeText(DranotiaPrintService.this, getResources().getText(R.string.DeviceSelectActivity_toast_job_cancelled), Toast.LENGTH_SHORT).show();
                } catch (SQLiteDiskIOException t) {
                    t.printStackTrace();
                    FileLogger.logDebug(TAG, "NotifyTaskComplete-exception: " + t.getMessage());
                    Toast.makeText(DranotiaPrintService.this, getResources().getText(R.string.DeviceSelectActivity_toast_job_failed_storage), Toast.LENGTH_LONG).show();
                }
                break;
            }
            default: {
                FileLogger.logDebug(TAG, "onNotifyTaskSubmitCopyComplete-result: FAIL");
                if (exception != null) {
                    boolean isIoError = exception instanceof IOException;
                }
                // The framework job is failed before its task row is deleted; its record stays in
                // the list until disconnect cleanup removes failed jobs.
                PrintJobInfo2 failedRecord = findRecordByUri(uri);
                if (failedRecord != null)
                    failedRecord.getPrintJob().fail(getResources().getString(R.string.CORE_error_sending_job));
                try {
                    getContentResolver().delete(uri, null, null);
                } catch (SQLiteDiskIOException t) {
                    t.printStackTrace();
                    FileLogger.logDebug(TAG, "NotifyTaskComplete-exception: " + t.getMessage());
                    Toast.makeText(DranotiaPrintService.this, getResources().getText(R.string.DeviceSelectActivity_toast_job_failed_storage), Toast.LENGTH_LONG).show();
                }
                break;
            }
      }
    }

    /**
     * Receives the result of the IPP printer-attributes probe for one job and posts each outcome
     * through the handler, where the task is submitted or the job failed.
     */
    private class TaskCallbackHandler implements RequestDispatcher.Listener {
        final Handler handler;
        final ServiceProvider provider;
        final PrintJob job;

        TaskCallbackHandler(Handler h, ServiceProvider p, PrintJob j) {
            this.handler = h;
            this.provider = p;
            this.job = j;
        }

        @Override
        public void onError(RequestDispatcher rd, Transport request, Request parameters, Exception error) {
            handler.post(new ErrorPrinterRunnable());
        }

        @Override
        public void onResponse(RequestDispatcher rd, Transport request, Request parameters, Response response) {
            // A null or unsuccessful response returns here without failing the job or posting
            // anything.
            synchronized (this) {
                if (response == null)
                    return;
                if (!StreamReader.isSuccess(response.getResponseStatus()))
                    return;
                // After the first successful response, the dispatcher's other requests are
                // interrupted.
                rd.interruptAll();
                device = (ErrorResponse) response;
                PrinterInfo2 info = PrinterInfo2.parse(device);
                // State codes 3 and 4 lead to submitting the IPP task; any other state fails the
                // job as unavailable.
                if (info.getStateCode() == 4 || info.getStateCode() == 3)
                    handler.post(new SubmitLspRunnable());
                else
                    handler.post(new NotReadyPrinterRunnable());
            }
        }

        /**
         * Submits with the instance fields as they are when it runs, together with an empty
         * accounting id.
         */
        private class SubmitLspRunnable implements Runnable {
            @Override
            public void run() {
                submitIppDirectTask(copies, colorEnabled, nUp, duplexMode, "", serviceKey, provider, job);
            }
        }

        private class ErrorPrinterRunnable implements Runnable {
            @Override
            public void run() {
                showPrinterUnavailable(job);
            }
        }

        /**
         * Shows the same unavailable message as the error case, so the user sees no difference
         * between a failed connection and a printer in another state.
         */
        private class NotReadyPrinterRunnable implements Runnable {
            @Override
            public void run() {
                showPrinterUnavailable(job);
            }
        }
    }
}
