/*
 * Runs the setup of a printer or print server as an Android AsyncTask. doInBackground checks the
 * host string from the input Bundle, then starts one or two worker threads and waits for them for
 * up to 30 seconds: an LSP worker that fetches server info as JSON over HTTPS, and an IPP direct
 * worker that probes IPP paths and then reads device variables. The workers use the outer task as
 * their shared monitor. A worker that succeeds sets resultCode to -1 and pendingBundle, stops both
 * threads and notifies, and every worker that finishes adds one to completedCount. onPreExecute
 * builds a progress dialog whose buttons set the cancel flags, and onPostExecute or onCancelled
 * dismisses it and passes the outcome to the subclass through handleSuccess, handleError or
 * handleResult.
 */
package app.discovery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.WindowManager;

import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.JobOptions;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceCapabilities;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

import app.protocol.StreamReader;
import app.http.RequestExecutor;
import app.device.config.InfoVariables;
import app.printer.AppMetadata;
import app.printer.CertificateCollector;
import app.printer.DuplexOptions;
import app.printer.NameFilter;
import app.printer.NetworkAddressValidator;
import app.printer.NetworkUtils;
import app.printer.ProductNameMatcher;
import app.printer.UntrustedCertificateDialog;
import app.printer.UrlHelper;
import app.printer.VersionComparator;
import app.drawables.StringIds;
import app.drawables.StyleRes;

import ipp.attribute.RequestedAttributes;
import ipp.attribute.DocumentFormatSupported;
import ipp.attribute.PrinterUri;
import ipp.attribute.RequestingUserName;

import printer.ipp.ErrorResponse;
import printer.ipp.IppOperationRequest;
import printer.ipp.Request;
import printer.ipp.Response;

import app.printer.AppConfig;
import ipp.transport.Transport;
import net.melroro.ConnectionFactory;
import net.melroro.RequestDispatcher;
import net.ixletra.ScanDevice;
import net.ixletra.ScanDeviceFactory;
import elnezo.ImageResult;
import capability.ViewAction;
import print.api.GetInfo;
import app.brirotia.BriroTiaSettings;

import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The task takes a Bundle as input and returns an Integer result code. It also listens for its own
 * progress dialog being cancelled, so that cancelling the dialog interrupts the workers and
 * cancels the task.
 */
public abstract class PrinterSetupTask extends AsyncTask<Bundle, Integer, Integer> implements DialogInterface.OnCancelListener {
    private final static String TAG = PrinterSetupTask.class.getName();

    private int rawPort;                //printer port 9100
    private int ippPort;                //printer port 631
    protected int httpPort;             //server port 80
    protected int httpsPort;            //server securePort 443

    /**
     * String resource ids for the progress dialog's title and message, resolved in onPreExecute.
     */
    private final int titleResId;
    private final int messageResId;

    protected final Context context;
    /**
     * Worker threads set by startLspThread and startIppThread. stopThreads interrupts them and
     * sets them to null, while interruptThreads only interrupts them.
     */
    protected Thread lspThread;
    protected Thread ippThread;

    protected CredentialsHolder credentials = null;

    /**
     * Set to the successful worker's resultBundle while that worker holds the task's monitor,
     * together with resultCode -1.
     */
    protected Bundle pendingBundle = null;
    private boolean showProgressDialog;

    protected final Integer errorResult = 1;
    /**
     * Starts as the error code 1, so doInBackground returns 1 unless a worker succeeds or the user
     * presses the OK button.
     */
    private Integer resultCode = errorResult;  //Error result

    /**
     * The IPP worker sets the error pair and the success pair. In onPostExecute a flagged success
     * bundle takes precedence over a flagged error bundle, and both take precedence over
     * handleResult.
     */
    private boolean showErrorResult = false;
    private Bundle errorBundle = null;
    private boolean showSuccessResult = false;
    private Bundle successBundle = null;
    private ProgressDialog progressDialog = null;
    private int cancelButtonTextResId = 0;
    private int okButtonTextResId = 0;
    private boolean cancelable = false;
    private boolean showCancelButton = false;
    private boolean showOkButton = false;
    /**
     * Decide which discoveries run when the input Bundle carries no provider. A provider's type
     * overrides them in doInBackground.
     */
    private boolean ippEnabledFlag = true;
    private boolean lspEnabledFlag = true;
    /**
     * Set by the dialog's OK button, and cleared by its cancel button, which sets userAborted
     * instead. The LSP worker checks both flags before it prompts about a certificate.
     */
    protected boolean cancelRequested = false;
    private boolean retryOnFail = false;
    protected boolean userAborted = false;
    /**
     * Number of workers that have finished run(). doInBackground stops waiting once this reaches
     * activeThreadCount.
     */
    private Integer completedCount = 0;
    /**
     * Raised by one for each started worker. stopThreads resets it to 0, which makes the
     * completion test in the wait loop false, so the loop ends.
     */
    protected int activeThreadCount = 0;
    protected ErrorResponse discoveredPrinter = null;
    protected String serverName;

    /**
     * Provider read from the input Bundle in doInBackground and cleared once the task ends. Each
     * worker keeps its own provider field, parsed from the same Bundle.
     */
    private ServiceProvider provider = null;

    /**
     * Interrupts and drops both workers, zeroes activeThreadCount and wakes doInBackground. notify
     * requires the task's monitor, and both callers shown, signalStop and run, hold it through
     * synchronized(PrinterSetupTask.this).
     */
    private void stopThreads() {
        if (lspThread != null) {
            lspThread.interrupt();
            lspThread = null;
        }

        if (ippThread != null) {
            ippThread.interrupt();
            ippThread = null;
        }
        activeThreadCount = 0;
        notify();
    }

    /**
     * Receives the final code: 1 for an error or no result, 2 when the user pressed the OK button,
     * 0 for an abort from onCancelled, and -1 when a worker found the device.
     */
    protected abstract void handleResult(Integer resultCode) throws Exception;

    /**
     * Called from onPostExecute with successBundle when the IPP worker flagged a success result.
     */
    protected abstract void handleSuccess(Bundle bundle);

    /**
     * Called from onPostExecute with errorBundle when the IPP worker flagged an error result and
     * no success result.
     */
    protected abstract void handleError(Bundle bundle);

    public abstract void onCredentialsReady(CredentialsHolder credentials);

    /**
     * Called from run's finally block while the task's monitor is held, which the notify here
     * needs. The wake-up happens only once every started worker has finished.
     */
    private void incrementCompleted() {
        synchronized (completedCount) {
            completedCount++;
            if (completedCount.intValue() >= activeThreadCount) {
                notify();
            }
        }
    }

    /**
     * Compares the version against "1.1" with VersionComparator, so "1.2" gives true and "1.0"
     * gives false. If the comparator throws IllegalArgumentException, the version counts as
     * unsupported.
     */
    public static boolean isVersionSupported(String version) {
        boolean result;
        try {
            result = new VersionComparator().compareVersions(version, "1.1") >= 0;
        } catch (IllegalArgumentException _e) {
            result = false;
        }
        return result;
    }

    /**
     * Unlike stopThreads, this keeps the thread references and activeThreadCount. Workers notice
     * the interrupt at their isInterrupted checks or in a blocking wait or sleep.
     */
    public void interruptThreads() {
        if (lspThread != null) {
            lspThread.interrupt();
        }
        if (ippThread != null) {
            ippThread.interrupt();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        interruptThreads();
        this.cancel(true);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        try {
            // cancelRequested separates the OK button (code 2) from the cancel button or back key
            // (code 0).
            if (cancelRequested) {
                handleResult(Integer.valueOf(2));  //Cancelled by the User
            }
            else {
                handleResult(Integer.valueOf(0));  //Aborted
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Dropped so that a finished task no longer holds the provider.
        provider = null;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context, StyleRes.AppThemeProgressDialog);
        progressDialog.setOnCancelListener(this );

        if (cancelable) {
            progressDialog.setCancelable(true);
        } else {
            progressDialog.setCancelable(false);
        }

        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(context.getResources().getString(titleResId));
        progressDialog.setMessage(context.getResources().getString(messageResId));
        if (showCancelButton) {
            // The negative button clears cancelRequested and sets userAborted, so onCancelled
            // reports 0 and the LSP worker skips certificate handling.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(cancelButtonTextResId),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelRequested = false;
                            userAborted = true;
                            dialog.cancel();
                        }
                    });
        }

        if (showOkButton) {
            // The positive button sets cancelRequested, so the result becomes 2, either in
            // onCancelled or in the final check in doInBackground.
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(okButtonTextResId),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelRequested = true;
                            dialog.cancel();
                        }
                    });
        }

        if (showProgressDialog) {
            progressDialog.show();

            // The window attributes are changed only after show(), once the dialog's window has
            // been set up. Dim is set to none and blur-behind is added.
            android.view.WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
            params.dimAmount = 0.0f;
            progressDialog.getWindow().setAttributes(params);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        }
    }

    /**
     * Reads every setting from options, each field from the getter on its line, and always shows
     * the progress dialog. The two-argument constructor differs only in taking that choice as a
     * parameter.
     */
    public PrinterSetupTask(AddDeviceOptions options) {
        context = options.getContext();
        titleResId = options.getMaxAttempts();
        messageResId = options.getPollIntervalMs();
        cancelButtonTextResId = options.getConnectTimeout();
        okButtonTextResId = options.getReadTimeout();
        cancelable = options.isUseSsl();
        showCancelButton = options.isAutoSelect();
        showOkButton = options.isVerifyHost();
        ippEnabledFlag = options.isMultiDomain();
        lspEnabledFlag = options.isAllowCache();
        retryOnFail = options.isSecure();
        rawPort = options.getDefaultPort();      //printer port 9100
        ippPort = options.getDefaultMode();      //printer port 631
        httpPort = options.getMaxSize();         //server port 80
        httpsPort = options.getDefaultTimeout(); //server securePort 443
        showProgressDialog = true;
        serverName = options.getToken();

        Log.d(TAG, "printer Raw Port (9100) = " + rawPort);
        Log.d(TAG, "printer Port (631) = " + ippPort);
        Log.d(TAG, "server Default Port (80) = " + httpPort);
        Log.d(TAG, "server Secure Port (443) = " + httpsPort);
    }

    /**
     * Base for the two workers. The constructor parses the Bundle on the calling thread, so a bad
     * host throws out of startLspThread or startIppThread into doInBackground's catch block, which
     * returns 1, before any thread is created.
     */
    public abstract class DiscoveryRunnable implements Runnable {
        protected String nickname = null;
        protected String hostname = null;
        protected String scheme = "";
        protected ServiceProvider provider = null;
        protected boolean thirdPartyEnabled = false;
        protected boolean isDefault = false;
        protected Bundle resultBundle = null;
        /**
         * Set to 2 for a missing host and to 3 for an invalid port before the matching exception
         * leaves parseBundle.
         */
        protected Integer errorCode = Integer.valueOf(1);

        protected abstract boolean discover();

        public DiscoveryRunnable(Bundle bundle) {
            parseBundle(bundle);
        }

        /**
         * Takes the task's monitor because stopThreads calls notify on it.
         */
        protected void signalStop() {
            synchronized (PrinterSetupTask.this) {
                stopThreads();
            }
        }

        protected void parseBundle(Bundle bundle) {
            nickname = bundle.getString("NICKNAME");
            provider = ((ServiceProvider) bundle.getParcelable("PROVIDER"));
            hostname = bundle.getString("HOSTNAME");
            thirdPartyEnabled = bundle.getBoolean("THIRD_PARTY_ENABLED", false);
            isDefault = bundle.getBoolean("IS_DEFAULT", false);

            if (TextUtils.isEmpty(hostname)) {
                errorCode = Integer.valueOf(2);
                throw new IllegalArgumentException("A required field was not specified");
            }

            validateHost(hostname);

            // The greedy pattern removes everything up to the last "://", and it runs only when
            // the host contains one.
            if (Pattern.matches("^.*://.*", hostname)) {
                Pattern p = Pattern.compile("^.*://");
                Matcher m = p.matcher(hostname);
                hostname = m.replaceFirst("");
            }

            // Every worker starts with HTTPS. The IPP worker replaces scheme when a probe answers.
            scheme = "https://";
        }

        protected void validateHost(String host) {
            try {
                Pattern p = Pattern.compile("^.*://");
                Matcher m = p.matcher(host);

                host = m.replaceFirst("");
                // Removes trailing slashes one at a time, so "host/ipp//" becomes "host/ipp".
                while (host.lastIndexOf('/') == host.length() - 1) {
                    host = host.substring(0, host.lastIndexOf('/'));
                }

                // Keeps only the part before the first slash: "host:631/ipp" becomes "host:631".
                if (host.contains("/")) {
                    host = host.substring(0, host.indexOf('/')).trim();
                }

                String port = "";

                // The port is the text after the last colon. For example, "host:abc" gives "abc",
                // which makes Integer.valueOf throw NumberFormatException, and the catch sets
                // errorCode 3.
                if (host.contains(":")) {
                    port = host.substring(host.lastIndexOf(':') + 1).trim();
                    host = host.substring(0, host.lastIndexOf(':')).trim();
                }

                // A host made of a port alone, such as ":631", throws IllegalArgumentException
                // with errorCode 2. That exception is not caught by the NumberFormatException
                // handler.
                if (TextUtils.isEmpty(host)) {
                    errorCode = Integer.valueOf(2);
                    throw new IllegalArgumentException("A required field was not specified");
                }

                if (TextUtils.isEmpty(port) == false) {
                    int portNumber = Integer.valueOf(port).intValue();
                    if ((portNumber < 0) || (portNumber > 65535)) {
                        throw new NumberFormatException();
                    }
                }
            }
            catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                errorCode = Integer.valueOf(3);
                throw nfe;
            }
        }

        /**
         * On success, while holding the task's monitor, this records -1 and the result bundle,
         * wakes doInBackground and stops both workers, this one included. The finally block counts
         * the completion whether discover succeeded, failed or threw.
         */
        @Override
        public void run() {
            try {
                if (discover()) {
                    synchronized (PrinterSetupTask.this) {
                        PrinterSetupTask.this.resultCode = Integer.valueOf(-1);
                        PrinterSetupTask.this.pendingBundle = resultBundle;
                        PrinterSetupTask.this.notify();
                        stopThreads();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            } finally {
                synchronized (PrinterSetupTask.this) {
                    incrementCompleted();
                }
            }
            // Wakes any thread waiting on this runnable's own monitor.
            synchronized (this) {
                notify();
            }
        }
    }

    /**
     * Discovers a print server: it sends a GetInfo request over HTTPS, picks the provider type
     * from the version fields of the JSON reply, and handles certificate approval.
     */
    public class LspDiscoveryThread extends PrinterSetupTask.DiscoveryRunnable {
        public LspDiscoveryThread(Bundle bundle) {
            super(bundle);
        }

        @Override
        protected boolean discover() {
            try {
                // Filled through the CertificateCollector registered on AppConfig. Entry 0 is read
                // later as the chain the user may be asked to approve.
                final SparseArray<X509Certificate[]> certificates = new SparseArray<X509Certificate[]>();
                /* Retrieve server info for the provided device */
                try {
                    // A failure here, including a null provider from the Bundle, is only logged,
                    // and discovery continues without the collector or credentials.
                    AppConfig.getInstance().setCertificateCollector(new CertificateCollector(), certificates);
                    AppConfig.getInstance().setCredentials(provider.getCredentials().loadKeyStore(context));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Log.w(this.getClass().getCanonicalName(), "_context must be an instance of an activity to get certificate approval prompts.");
                }

                final GetInfo req = new GetInfo();
                int portNumber = scheme.contains("https") ? httpsPort : httpPort;
                final RequestExecutor executor = AppConfig.getInstance().newExecutor(scheme + hostname, portNumber, 1, req);

                // Thread interruption check
                if (Thread.currentThread().isInterrupted()) {
                    return false;
                }

                // Blocks until the server replies. A failure here, or a reply that is not a JSON
                // object, ends in the outer catch block, and discover returns false.
                String json = (String) executor.execute(req);

                JSONObject obj = (JSONObject) new JSONTokener(json).nextValue();

                String defaultNickname = context.getResources().getString(StringIds.server_default_nickname);

                // getJSONObject and getString throw JSONException when the version object or the
                // printReleaseApiVersion field is missing, which also makes discover return false.
                JSONObject version = obj.getJSONObject("version");
                String printReleaseVersion = version.getString("printReleaseApiVersion");

                // Thread interruption check
                if (Thread.currentThread().isInterrupted()) {
                    return false;
                }

                // optional field; its absence selects the SaaS provider
                String printSubmissionVersion = null;
                try {
                    printSubmissionVersion = version.getString("printSubmissionApiVersion");
                }
                catch (Exception e) {
                    // Thread interruption check
                    if (Thread.currentThread().isInterrupted()) {
                        return false;
                    }
                    e.printStackTrace();
                }

                // An existing provider's type must agree with the reply: a premise provider whose
                // server has no submission version throws, and so does a SaaS provider whose
                // server has one. Both cases make discover return false.
                if (printSubmissionVersion == null) {
                    if ((provider != null) && (provider.getType().equals(ServiceProvider.ProviderType.TYPE_LSP_PREMISE))) {
                        throw new IllegalArgumentException("Cannot convert from Lsp Premise to Lsp SaaS");
                    }
                    if (provider == null) {
                        // Capabilities are parsed from the whole reply only for a newly created
                        // SaaS provider.
                        provider = ServiceProviderRegistry.getInstance().createProvider(ServiceProvider.ProviderType.TYPE_LSPSAAS);
                        ((ServiceCapabilities) provider.getCapabilities()).parse(obj);
                    }
                }
                else {
                    if ((provider != null) && (provider.getType().equals(ServiceProvider.ProviderType.TYPE_LSPSAAS))) {
                        throw new IllegalArgumentException("Cannot convert from Lsp SaaS to Lsp Premise ");
                    }
                    if (provider == null) {
                        provider = ServiceProviderRegistry.getInstance().createProvider(ServiceProvider.ProviderType.TYPE_LSP_PREMISE);
                    }
                }

                ((LspsaasService.LspsaasEditor) provider.getEditor()).setHomeServer(scheme + hostname);

                // The default nickname replaces any name the provider already had.
                if (defaultNickname != null) {
                    provider.getEditor().setName(defaultNickname);
                }

                // Print release support follows isVersionSupported, so a release API version of
                // "1.1" or higher enables it.
                provider.getCapabilities().getEditor().setSupportsPrintRelease(isVersionSupported(printReleaseVersion));

                /* retrieve certificates for presentation to the user and ultimately saving if user trusts and accepts */
                if (certificates.get(0) != null) {
                    final X509Certificate[] chain = certificates.get(0);
                    final UntrustedCertificateDialog certDialog = UntrustedCertificateDialog.getInstance();
                    if (!userAborted && !cancelRequested) {
                        // A chain matching the hash held for serverName is stored without asking
                        // the user.
                        if (CertificateUtils.matchesCertificateHash(serverName, chain)) {
                            CertificateUtils.storeCertificates(context, provider, chain);
                        }
                        else {
                            // The context is cast to Activity to show the prompt. If it is not an
                            // Activity, the ClassCastException reaches the outer catch block and
                            // discover returns false.
                            certDialog.showLastCertificate((Activity) context, certificates.get(0));

                            try {
                                // Blocks this worker until the user has answered the dialog, which
                                // then calls notify on its own monitor. Interrupting the thread
                                // also ends the wait.
                                synchronized (certDialog) {
                                    while (!certDialog.isAnswered()) {
                                        certDialog.wait();
                                    }
                                }
                            }
                            catch (InterruptedException e) {
                                // Thread interruption check
                                if (Thread.currentThread().isInterrupted()) {
                                    return false;
                                }
                                e.printStackTrace();
                            }

                            // A rejected certificate stops both workers through signalStop. That
                            // zeroes activeThreadCount, so doInBackground returns the current
                            // resultCode.
                            if (certDialog.isTrusted()) {
                                CertificateUtils.storeCertificates(context, provider, chain);
                            }
                            else {
                                // stop the service discovery
                                signalStop();
                                return false;
                            }
                        }
                    }
                }

                // Thread interruption check
                if (Thread.currentThread().isInterrupted()) {
                    return false;
                }

                // run copies this bundle into pendingBundle when discover returns true.
                resultBundle = new Bundle();
                resultBundle.putParcelable("PROVIDER", provider);
                return true;
            }
            catch (Exception e1) {
                e1.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Discovers a printer directly: it sends IPP requests to candidate paths through a
     * RequestDispatcher, receives the replies as its listener, then reads device variables to fill
     * the provider's capabilities and job options.
     */
    public class IppDirectDiscoveryThread extends PrinterSetupTask.DiscoveryRunnable implements RequestDispatcher.Listener {
        /**
         * The first successful reply. It is written in onResponse while holding this runnable's
         * monitor, and probeEndpoints polls it.
         */
        protected ErrorResponse printer = null;
        private boolean nfcEnabled = false;

        public IppDirectDiscoveryThread(Bundle bundle) {
            super(bundle);
            // Only the presence of the NFC key matters; its value is ignored. The result is passed
            // to setTemporary.
            this.nfcEnabled = bundle.containsKey("NFC");
        }

        @Override
        public void onResponse(RequestDispatcher dispatcher, Transport transport, Request request, Response response){
            synchronized (IppDirectDiscoveryThread.this) {
                if ((response != null) && (StreamReader.isSuccess(response.getResponseStatus()))) {
                    dispatcher.interruptAll();
                    if (printer == null) {
                        printer = ((ErrorResponse) response);
                        hostname = ((IppOperationRequest) request).getOperationAttributes().toString();
                        if(!Pattern.matches("^.*://.*", hostname)){
                            scheme = "http://";
                        }else{
                            scheme = "";
                        }
                    }
                }
            }
        }

        @Override
        public void onError(RequestDispatcher dispatcher, Transport transport, Request request, Exception ex){
        }

        @Override
        protected boolean discover() {
            try {
                // Phase 1: IPP path probing
                if (!probeIppPaths()) {
                    return false;
                }

                // Phase 2: Retrieve printer information
                String printerName = printer.getPrinterMakeAndModel();
                boolean otherHost = isOtherHost(printerName);
                String docFormats = printer.getDocumentFormats();
                boolean isProductLine = ProductNameMatcher.matches(printerName);

                // When the printer is not an OEM device and third-party printers are not enabled,
                // a success result is flagged. Discovery still continues, and onPostExecute later
                // calls handleSuccess with this bundle.
                if ((!thirdPartyEnabled) && (otherHost)) {
                    successBundle = new Bundle();
                    successBundle.putInt("KEY_RESULT_CODE", 1);
                    successBundle.putInt("KEY_REASON_CODE", 5);
                    successBundle.putString("KEY_MESSAGE", printerName);
                    showSuccessResult = true;
                }

                // When the product name matches and retryOnFail is set, an error result is flagged
                // and the worker reports no success. onPostExecute calls handleError unless a
                // success result was also flagged.
                if (isProductLine && retryOnFail) {
                    errorBundle = new Bundle();
                    errorBundle.putInt("KEY_RESULT_CODE", 1);
                    errorBundle.putInt("KEY_REASON_CODE", 4);
                    errorBundle.putString("KEY_MESSAGE", printerName);
                    showErrorResult = true;
                    return false;
                }

                // isMFP and family stay false and 0 when there is no scan device or no device
                // info.
                ScanDevice scanProps = ScanDeviceFactory.create(hostname);

                boolean isMFP = false;
                int family = 0;

                if (scanProps != null) {
                    final ImageResult deviceInfo = scanProps.getDeviceInfo();
                    if (deviceInfo != null) {
                        isMFP = deviceInfo.isSuccess();
                        family = deviceInfo.getImage().getId();
                    }
                }

                // A provider passed in the Bundle is updated; otherwise a new IPP direct provider
                // is created.
                if (provider == null) {
                    provider = ServiceProviderRegistry.getInstance().createProvider(ServiceProvider.ProviderType.TYPE_IPP_DIRECT);
                }

                IppDirectService.IppDirectEditorContract editor = (IppDirectService.IppDirectEditorContract) provider.getEditor();
                editor.setAddress(hostname);
                editor.setThirdParty(otherHost);
                editor.setDefault(isDefault);
                // An empty nickname falls back to the printer's make and model.
                editor.setName(TextUtils.isEmpty(nickname) ? printerName : nickname);
                editor.setTemporary(nfcEnabled);
                editor.setProductName(printerName);
                editor.setMfp(isMFP);
                editor.setFamily(family);

                // The variables are read from scheme plus hostname on the raw port. Any exception
                // in this block is only logged, and the finally block still builds the result, so
                // discovery can succeed with only part of the capabilities set.
                try {
                    InfoVariables infoVars = new InfoVariables(new URL(scheme + hostname), rawPort);
                    infoVars.logVariables();

                    ServiceCapabilities.CapabilityEditor capabilityEditor = provider.getCapabilities().getEditor();
                    JobOptions.JobOptionsEditor jobOpts = provider.getOptions().getEditor();

                    // Copies are supported if either COPIES or QTY exists.
                    if ((!infoVars.hasAttribute("COPIES")) && (!infoVars.hasAttribute("QTY"))) {
                        capabilityEditor.setSupportsCopies(ViewAction.UNAVAILABLE);
                    }
                    else {
                        capabilityEditor.setSupportsCopies(ViewAction.SUBMIT_UPDATE);
                    }

                    // Collation depends on QTY alone.
                    if (infoVars.hasAttribute("QTY")) {
                        capabilityEditor.setSupportsCollation(ViewAction.SUBMIT_UPDATE);
                    }
                    else {
                        capabilityEditor.setSupportsCollation(ViewAction.UNAVAILABLE);
                    }

                    if (infoVars.hasAttribute("LCOLORMODEL")) {
                        capabilityEditor.setSupportsColor(ViewAction.SUBMIT_UPDATE);
                    }
                    else {
                        capabilityEditor.setSupportsColor(ViewAction.UNAVAILABLE);
                    }

                    if (infoVars.hasAttribute("LMULTIPAGEPRINT")) {
                        capabilityEditor.setSupportsNUp(ViewAction.SUBMIT_UPDATE);
                    }
                    else {
                        capabilityEditor.setSupportsNUp(ViewAction.UNAVAILABLE);
                    }

                    // Duplex requires both DUPLEX and BINDING.
                    if ((infoVars.hasAttribute("DUPLEX")) && (infoVars.hasAttribute("BINDING"))) {
                        capabilityEditor.setSupportsDuplex(ViewAction.SUBMIT_UPDATE);
                    }
                    else {
                        capabilityEditor.setSupportsDuplex(ViewAction.UNAVAILABLE);
                    }


                    // Paper tray support is offered only for OEM printers that report
                    // LPAPERSOURCE.
                    if ((infoVars.hasAttribute("LPAPERSOURCE")) && (!otherHost)) {
                        capabilityEditor.setSupportsPaperTray(true);
                        jobOpts.setBangoId(infoVars.getAcceptableValuesText("LPAPERSOURCE"));
                    }
                    else {
                        capabilityEditor.setSupportsPaperTray(false);
                    }

                    if (infoVars.hasAttribute("PAPER")) {
                        List<String> options = infoVars.getAcceptableValues("PAPER");
                        ((IppDirectService) provider).getPaperSizes().getEditor().setSizes(options);
                    }

                    if (infoVars.hasAttribute("LSTAPLE")) {
                        String capabilities = infoVars.getAcceptableValuesText("LSTAPLE");
                        if (capabilities != null) {
                            // Stapling needs more than one comma-separated value. "NONE,STAPLE"
                            // splits into 2 values and is supported, while "NONE" is not.
                            if (capabilities.split(",").length > 1) {
                                capabilityEditor.setSupportsStaple(true);
                                jobOpts.setStapleOptions(DuplexOptions.getInstance().buildOptionString(capabilities));
                            }
                            else {
                                capabilityEditor.setSupportsStaple(false);
                            }
                        }
                        else {
                            capabilityEditor.setSupportsStaple(false);
                        }
                    }
                    else {
                        capabilityEditor.setSupportsStaple(false);
                    }

                    if (infoVars.hasAttribute("LPUNCH") && infoVars.hasAttribute("LHOLEPUNCHMODE")) {
                        String punchcapabilities = infoVars.getAcceptableValuesText("LPUNCH");
                        String holepunchcapabilities = infoVars.getAcceptableValuesText("LHOLEPUNCHMODE");
                        if (punchcapabilities != null) {
                            // Hole punch needs both "ON" and "OFF" in the LPUNCH values and a
                            // non-null LHOLEPUNCHMODE. "OFF" is added in front of the modes when
                            // it is missing, so "2,3" becomes "OFF,2,3".
                            if ((punchcapabilities.contains("ON")) && (punchcapabilities.contains("OFF"))) {
                                if (holepunchcapabilities != null) {
                                    capabilityEditor.setSupportsHolePunch(true);
                                    if (holepunchcapabilities.contains("OFF")) {
                                        jobOpts.setHolePunchOptions(holepunchcapabilities);
                                    }
                                    else {
                                        jobOpts.setHolePunchOptions("OFF," + holepunchcapabilities);
                                    }
                                }
                                else {
                                    capabilityEditor.setSupportsHolePunch(false);
                                }
                            }
                            else {
                                capabilityEditor.setSupportsHolePunch(false);
                            }
                        }
                        else {
                            capabilityEditor.setSupportsHolePunch(false);
                        }
                    }
                    else {
                        capabilityEditor.setSupportsHolePunch(false);
                    }

                    if (infoVars.hasAttribute("OUTBIN")) {
                        capabilityEditor.setSupportsOutputBin(true);
                        jobOpts.setOutputBinOptions(infoVars.getAcceptableValuesText("OUTBIN"));
                    }
                    else {
                        capabilityEditor.setSupportsOutputBin(true);
                    }

                    // Hold values are saved under the printer's hostname.
                    if (infoVars.hasAttribute("HOLD")) {
                        String hold = infoVars.getAcceptableValuesText("HOLD");
                        BriroTiaSettings.saveHoldOptions(hostname, hold);
                    }

                    // The document formats come from the IPP reply, not from the device variables.
                    capabilityEditor.setDocumentFormatSupport(docFormats);
                }
                catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when reading the variables failed. The success bundle, when
                    // flagged, is refreshed and given the provider here.
                    resultBundle = new Bundle();
                    resultBundle.putParcelable("PROVIDER", provider);
                    if (showSuccessResult) {
                        successBundle.putInt("KEY_RESULT_CODE", 1);
                        successBundle.putInt("KEY_REASON_CODE", 5);
                        successBundle.putString("KEY_MESSAGE", printerName);
                        successBundle.putParcelable("PROVIDER", provider);
                    }
                }

                // Reports success unless this thread was interrupted, for example by the other
                // worker's success through stopThreads.
                return !Thread.currentThread().isInterrupted();
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

        }

        /**
         * Builds a request to the URL made from hostname and ippPort, for example
         * "host:631/ipp/print" for the path "ipp/print". It asks for printer-make-and-model as
         * user "guest" and queues the request with this runnable as the listener. Errors are only
         * logged, so that path is not probed.
         */
        protected void queryPrinter(RequestDispatcher dispatcher, String path) {
            try {
                URL url = UrlHelper.getInstance().toUrl(hostname, true, ippPort);
                String host = url.getHost();
                int port = url.getPort();

                PrinterUri printerUri = new PrinterUri(host, port, path);

                StringBuilder hostStr = new StringBuilder();
                hostStr.append(printerUri.getHost());
                hostStr.append(":").append(printerUri.getPort()).append("/");
                // A null path becomes the root, as in "host:631/".
                hostStr.append(path == null ? "" : path);

                Transport transport = ConnectionFactory.getInstance().openConnection(hostStr.toString());

                RequestedAttributes attributeList = new RequestedAttributes();
                attributeList.addItem("printer-make-and-model");

                DocumentFormatSupported documentFormatSupported = new DocumentFormatSupported();
                IppOperationRequest ippRequest = new IppOperationRequest();
                ippRequest.setOperationAttributes(printerUri);
                ippRequest.setJobAttributes(new RequestingUserName("guest"));
                ippRequest.setDocumentAttributes(attributeList);
                ippRequest.setSupplyAttributes(documentFormatSupported);

                dispatcher.enqueue(transport, ippRequest, this);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Tries the root path alone first, then the seven listed paths together in one batch, and
         * returns true as soon as a batch yields a printer. An InterruptedException from the
         * polling sleep reaches discover's catch block, which returns false.
         */
        protected boolean probeIppPaths() throws InterruptedException {
            List<String> paths = new ArrayList<>();
            paths.clear();
            /* Try the url case 1 */
            paths.add("");
            if (probeEndpoints(paths)){
                    return true;
            }

            /* Try the url case 2 */
            paths.clear();
            paths.add("ipp");
            paths.add("ipp/lp");
            paths.add("ipp/port1");
            paths.add("ipp/printer");
            paths.add("printers/Laserjet");
            paths.add("printers/lp1");
            paths.add("Epson_IPP_Printer");
            if (probeEndpoints(paths)){
                return true;
            }

            return false;
        }

        protected boolean probeEndpoints(List<String> endpoints) throws InterruptedException {
            // Each batch uses a new dispatcher. It is started only after all requests are queued.
            RequestDispatcher dispatcher = new RequestDispatcher(true);

            int length = endpoints.size();
            for (int i = 0; i < length; i++) {
                String endpoint = endpoints.get(i);
                queryPrinter(dispatcher, endpoint);
            }
            dispatcher.start();
            // Polls every 50 ms until a reply sets printer or the dispatcher has nothing pending.
            // The only overall limit is doInBackground's 30 second wait.
            while ((printer == null) && (dispatcher.isPending())) {
                Thread.sleep(50L);
            }

            if (printer == null) {
                return false;
            }

            return true;
        }
    }

    /**
     * Same as the one-argument constructor, except that show decides whether the progress dialog
     * is displayed.
     */
    public PrinterSetupTask(AddDeviceOptions options, boolean show) {
        context = options.getContext();
        titleResId = options.getMaxAttempts();
        messageResId = options.getPollIntervalMs();
        cancelButtonTextResId = options.getConnectTimeout();
        okButtonTextResId = options.getReadTimeout();
        cancelable = options.isUseSsl();
        showCancelButton = options.isAutoSelect();
        showOkButton = options.isVerifyHost();
        ippEnabledFlag = options.isMultiDomain();
        lspEnabledFlag = options.isAllowCache();
        retryOnFail = options.isSecure();
        rawPort = options.getDefaultPort();      //printer port 9100
        ippPort = options.getDefaultMode();      //printer port 631
        httpPort = options.getMaxSize();         //server port 80
        httpsPort = options.getDefaultTimeout(); //server securePort 443
        showProgressDialog = show;
        serverName = options.getToken();

        Log.d(TAG, "printer Raw Port (9100) = " + rawPort);
        Log.d(TAG, "printer Port (631) = " + ippPort);
        Log.d(TAG, "server Default Port (80) = " + httpPort);
        Log.d(TAG, "server Secure Port (443) = " + httpsPort);
    }

    /**
     * True when the make and model do not contain the OEM name from AppMetadata. A null name
     * throws, which the caller's catch block turns into a failed discovery.
     */
    private boolean isOtherHost(String name) throws IllegalArgumentException, PackageManager.NameNotFoundException {
        return name.contains(AppMetadata.getOemName(context)) ? false : true;
    }

    @Override
    protected Integer doInBackground(Bundle... bundles) {
        try {
            Bundle bundle = bundles[0];

            provider = ((ServiceProvider) bundle.getParcelable("PROVIDER"));
            String hostName = bundle.getString("HOSTNAME");
            boolean bypassForWifiDirect = bundle.getBoolean("BYPASS_FOR_WIFI_DIRECT");

            // At least one of PROVIDER and HOSTNAME is needed.
            if ((provider == null) && (hostName == null)) {
                return Integer.valueOf(1);
            }

            // The Bundle's BYPASS_FOR_WIFI_DIRECT flag is passed to the connectivity check.
            if ((context != null) && (!NetworkUtils.isConnected(context, bypassForWifiDirect))) {
                Log.d(TAG, "no network connection");
                return Integer.valueOf(1);
            }

            if (hostName != null) {
                if (Patterns.EMAIL_ADDRESS.matcher(hostName).matches() ) {
                    Log.d(TAG, "string is an email address");
                    return Integer.valueOf(1);
                }

                if (Patterns.PHONE.matcher(hostName).matches()) {
                    Log.d(TAG, "string might be a phone number");
                    if( !NetworkAddressValidator.looksLikeIpAddress(hostName) ||
                        NetworkAddressValidator.isValidIpAddress(hostName) == false) {
                        return Integer.valueOf(1);
                    }
                }

                // Only the host part, with scheme, path and port removed by UrlHelper, is checked
                // by NameFilter.
                NameFilter nf = new NameFilter();
                String unSchemeHost = UrlHelper.getInstance().removeScheme(hostName);
                if (!(nf.isValid(UrlHelper.getInstance().extractHost(unSchemeHost, false)))) {
                    Log.d(TAG, "string is not a valid hostname or ip");
                    return Integer.valueOf(1);
                }
            }

            boolean isLsp = lspEnabledFlag;
            boolean isPrinter = ippEnabledFlag;
            // A provider's type overrides the flags: an LSP type runs only the LSP worker, IPP
            // direct runs only the IPP worker, and any other type throws, which gives 1.
            if (provider != null) {
                if ((ServiceProvider.ProviderType.TYPE_LSPSAAS == provider.getType()) ||
                        (ServiceProvider.ProviderType.TYPE_LSP_PREMISE == provider.getType())) {
                    isLsp = true;
                    isPrinter = false;
                }
                else if (ServiceProvider.ProviderType.TYPE_IPP_DIRECT == provider.getType()) {
                    isLsp = false;
                    isPrinter = true;
                }
                else {
                    throw new Exception("Unknown provider type");
                }
            }

            if ((!isPrinter) && (!isLsp)) {
                return Integer.valueOf(1);
            }

            if (isLsp) {
                startLspThread(bundle);
            }

            if (isPrinter) {
                startIppThread(bundle);
            }

            // The loop exits when a worker succeeded (-1), when every started worker has finished,
            // or after 30 seconds. remaining is recomputed after each wake-up. For example, with
            // two workers where the IPP worker fails at 5 s, 1 < 2 so the loop waits about 25 s
            // more, and when the LSP worker then fails it exits and returns 1.
            synchronized (this) {
                long deadline = System.currentTimeMillis() + 30000L;
                long remaining = 30000L;
                while ((resultCode.intValue() != -1) && (completedCount.intValue() < activeThreadCount) && (remaining > 0)) {
                    wait(remaining);
                    remaining = deadline - System.currentTimeMillis();
                }
            }

            // Pressing the OK button overrides whatever code the workers left.
            if (cancelRequested) {
                resultCode = Integer.valueOf(2);   //Cancelled by the user
            }

            return resultCode;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return Integer.valueOf(1);
    }

    /**
     * Each start adds one to the number of completions doInBackground waits for.
     */
    public void startIppThread(Bundle bundle) {
        ippThread = new Thread(new IppDirectDiscoveryThread(bundle));
        ippThread.start();
        activeThreadCount += 1;
    }

    public void startLspThread(Bundle bundle) {
        lspThread = new Thread(new LspDiscoveryThread(bundle));
        lspThread.start();
        activeThreadCount += 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (progressDialog != null && progressDialog.isShowing()) {
            Context temp = ((ContextWrapper)progressDialog.getContext()).getBaseContext();
            if (temp instanceof Activity) {
                Activity act = ((Activity)temp);
                if (!act.isFinishing() && !act.isDestroyed())
                    progressDialog.dismiss();
            }
            else
                progressDialog.dismiss();

            progressDialog = null;
        }

        try {
            // A flagged success result wins over a flagged error result, and handleResult receives
            // the plain code only when neither is flagged.
            if (showSuccessResult) {
                handleSuccess(successBundle);
            }
            else if (showErrorResult) {
                handleError(errorBundle);
            }
            else {
                handleResult(result);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        provider = null;
    }

    /**
     * Has no members. Values of this type are passed to onCredentialsReady and held in the
     * credentials field.
     */
    public interface CredentialsHolder {

    }
}
