/*
 * Runs the print-options screen for images or documents handed over in the launch intent. onCreate
 * reads the intent extras, binds the views, and builds a PrintOptionsFragment and a
 * LantaNiaPresenter. Document pages are converted one at a time through ImagingActivity: each
 * result appends output images to the presenter, and after the last page the preview is generated.
 * onActivityResult routes results by request code to conversion, device selection, print options,
 * the imaging session or a first-use help dialog. The activity also finishes itself on a
 * FINISH_ACTIVITY broadcast and reacts to NFC/Wi-Fi Direct callbacks from its base class.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.lantania;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranotia.mobile.imaginglib.ImagingActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.nfc.NFCWifiDirectActivity;
import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

import app.print.source.PrintJob2;
import app.files.FileUtils;
import util.Logger;
import util.NetworkStatus;
import app.nfc.NfcHelpDialogFragment;
import prefs.Prefs;
import events.ActionEvent;
import app.drawables.LayoutRes;
import app.drawables.StyleRes;
import app.drawables.ViewIds;
import app.screens.PrintOptionsFragment;
import app.screens.PrintPreviewFragment;
import printer.info.PrintSettings;
import wifi.direct.WifiDirectTimer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LantaNiaActivity extends NFCWifiDirectActivity implements ViewCustomComp.CustomCompClickListener
{
    /**
     * Request code for one device-selection result; onActivityResult handles it the same way as
     * code 2.
     */
    private static final int ACTIVITY_SELECT_IMAGE = 1;
    private static final String TAG = "LantaNiaActivity";
    /**
     * Extra keys read by ImagingActivity when startImagingForPage launches it. This activity's own
     * launch intent uses the EXTRA_ keys in loadIntentData instead.
     */
    private static final String INPUT_FILE = "INPUT_FILE";
    private static final String REQUEST_CODE = "REQUEST_CODE";
    private static final String NUM_OF_PAGES = "NUM_OF_PAGES";
    private static final String OUTPUT_NAME = "OUTPUT_NAME";
    /**
     * Request code for page conversion. onActivityResult counts each result under this code as one
     * converted page, whether or not the conversion succeeded.
     */
    private static final int REQUEST_CONVERT = 3;
    protected LinearLayout initialSettingsLayout;
    protected ImageView nfcIcon;
    /**
     * Id of a device awaiting selection, with -1 meaning none; a successful device-selection
     * result resets it to -1.
     */
    protected long pendingDeviceId = -1;
    protected FloatingActionButton printButton;
    protected SlidingDrawer slidingDrawer;
    protected TextView spinnerDisplay;
    public ArrayList<PrintJob2> queueJobs;
    public int mode;
    protected PopupWindow popupWindow;
    /**
     * Spinner position restored when a device-selection activity returns without RESULT_OK.
     */
    protected int previousSelection;
    protected String fileName;
    protected TextView paperSizeText;
    protected TextView copiesText;
    protected ImageView spinnerIcon;
    protected ProgressDialog progressDialog;
    protected TextView policyMessageText;
    protected boolean fromScan;
    protected FrameLayout previewContainer;
    protected ImageView sliderArrow;
    private Spinner deviceSpinner;
    public PrintPreviewFragment printOptions;
    public PrintSettings printerJob;
    public String imageSource;
    public Uri sourceUri;
    public List<Uri> imageUris;
    public int pageCount;
    public PrintOptionsFragment printSession;
    private CoordinatorLayout coordinatorLayout;
    private LantaNiaPresenter controller;
    private android.app.Dialog helpDialog = null;
    private BroadcastReceiver finishReceiver;
    /**
     * State of the page-conversion loop: pendingPages holds the pages, totalPages their count, and
     * convertedPages how many results have come back. Both counters go back to 0 once every page
     * is done, so the next batch starts at index 0.
     */
    private List<Uri> pendingPages;
    private int totalPages = 0;
    private int convertedPages = 0;
    private boolean resumed = true;
    protected ServiceProvider selectedDevice;


    /**
     * Sets the base activity active only when NFC is enabled in AppConfig. onCreate calls this
     * before super.onCreate, so the flag is in place when the base class's onCreate runs.
     */
    private void applyOrientationConfig()
    {
        if (AppConfig.nfcEnabled)
        {
            super.setActive(true);
        }
        else
        {
            super.setActive(false);
        }
    }

    /**
     * Deletes any previous captures and prepares the capture directories.
     */
    private void prepareCaptureDirectories()
    {
        // A failed delete or create is only logged and the steps carry on, so the create still
        // runs after a failed delete.
        if (!NetworkStatus.deleteDirectories())
        {
            Logger.error("Failed to delete directories for capture");
        }
        if (!NetworkStatus.createDirectories())
        {
            Logger.error("Failed to create directories for capture");
        }
    }

    /**
     * Clears and recreates the capture directories only when images arrive through a share (source
     * "Share") and not from a scan; a null source skips it.
     */
    private void prepareShareCapture()
    {
        if (imageSource != null && imageSource.equals("Share") && !fromScan)
        {
            prepareCaptureDirectories();
        }
    }

    /**
     * Missing extras leave imageUris, queueJobs, sourceUri, imageSource and fileName null,
     * pageCount 0, fromScan false and mode -1. Both onCreate and onNewIntent call this.
     */
    private void loadIntentData()
    {
        final Intent intent = getIntent();
        if (intent == null) return;
        Logger.debug("Retrieving data from intent");
        imageSource = intent.getStringExtra("EXTRA_IMAGE_SOURCE");
        imageUris = intent.getParcelableArrayListExtra("EXTRA_URIS");
        pageCount = intent.getIntExtra("EXTRA_PAGE_COUNT", 0);
        fromScan = intent.getBooleanExtra("EXTRA_FROM_SCAN", false);
        mode = intent.getIntExtra("MODE", -1);
        queueJobs = intent.getParcelableArrayListExtra("EXTRA_QUEUE_JOBS");
        sourceUri = intent.getParcelableExtra("EXTRA_SERVICE_SOURCE_URI");
        fileName = intent.getStringExtra("EXTRA_FILENAME");

        // Runs after the extras are read because it depends on imageSource and fromScan.
        prepareShareCapture();

    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        resumed = true;
    }


    /**
     * Wraps each path as a file Uri, keeping the array's order. filePaths must not be null, and an
     * empty array gives an empty list.
     */
    protected List<Uri> toUriList(final String[] filePaths)
    {
        final int size = filePaths.length;
        final ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < size; i++)
        {
            final String filePath = filePaths[i];
            Uri pageUri = Uri.fromFile(new File(filePath));
            uris.add(pageUri);
        }
        return uris;
    }

    /**
     * This method dismiss the ProgressDialog.
     */

    public void dismissProgressDialog()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Only the first page is launched here; each REQUEST_CONVERT result calls advanceConversion,
     * which launches the next. With three pages, totalPages is 3 and page 0 runs. Results then
     * raise convertedPages to 1, 2 and 3, and at 3 the preview is generated. The list must hold at
     * least one page, since startImagingForPage reads the element at convertedPages.
     */
    protected void setPendingPages(final List<Uri> printPages)
    {
        pendingPages = printPages;
        totalPages = printPages.size();
        startImagingForPage(convertedPages);
    }

    /**
     * When the NFC/Wi-Fi Direct link drops, blocks NFC, stops the Wi-Fi Direct timer if it is
     * running, and hides the print session's progress dialog.
     */
    @Override
    public void onDisconnected()
    {
        super.onDisconnected();
        setNfcBlocked(true);
        if (WifiDirectTimer.getInstance(this).isTimerRunning())
        {
            WifiDirectTimer.getInstance(this).stopTimer();
        }
        printSession.getPresenter().hideProgressDialog();
    }


    /**
     * Called after each conversion result. When every page has returned, the counters are reset
     * before generatePreviewFromUris, so a later batch starts fresh; otherwise the page at index
     * convertedPages is launched next.
     */
    protected void advanceConversion()
    {
        if (convertedPages == totalPages)
        {
            convertedPages = 0;
            totalPages = 0;
            controller.generatePreviewFromUris();
        }
        else
        {
            startImagingForPage(convertedPages);
        }
    }

    /**
     * Launches ImagingActivity on one pending page, passing the page Uri and its file name as the
     * output name.
     */
    protected void startImagingForPage(int index)
    {
        final Uri uri = pendingPages.get(index);
        String docname = FileUtils.getFileName(this, uri);
        final Intent intent = new Intent(this, ImagingActivity.class);
        intent.putExtra(INPUT_FILE, uri);
        // Sub-request code 3 (preview: PDF pages to images) and page count -1 are options passed
        // to ImagingActivity. The result comes back under REQUEST_CONVERT (3).
        intent.putExtra(REQUEST_CODE, 3);
        intent.putExtra(NUM_OF_PAGES, -1);
        intent.putExtra(OUTPUT_NAME, docname);
        startActivityForResult(intent, REQUEST_CONVERT);
    }

    /**
     * This method starts progress dialog.
     */

    public void showProgressDialog(String message)
    {
        // A new indeterminate, non-cancelable dialog is created only when none is showing, so
        // repeated calls do not stack dialogs. Nothing is shown while the activity is finishing.
        if (!isFinishing() && (progressDialog == null || !progressDialog.isShowing()))
        {
            progressDialog = new ProgressDialog(this, StyleRes.AppThemeProgressDialog);
            progressDialog.setTitle("");
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    protected void showHelpDialog()
    {
        if (!isFinishing())
        {
            // The help dialog is built once and reused on later calls; its button only dismisses
            // it.
            if (helpDialog == null)
            {
                final int size = NfcHelpDialogFragment.getScreenSize(this);
                helpDialog = NfcHelpDialogFragment.createDialog(this, size, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        dialog.dismiss();
                    }
                });
            }
            helpDialog.show();
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Dispatches by request code. Most branches also reset the presenter's busy and auto-fit
        // flags for that case.
        if (REQUEST_CONVERT == requestCode)
        {
            // The count rises even for a failed conversion, so one bad page cannot stall the loop;
            // that page's images are simply not appended.
            convertedPages++;
            AppContext.getInstance().initImagingSession(this);
            printSession.getPresenter().setBusy(false);
            printSession.getPresenter().setAutoFit(false);
            if (RESULT_OK == resultCode)
            {
                // Grab the new output files and hand them to the controller
                final String[] files = data.getStringArrayExtra("output_files");
                final List<Uri> uris = toUriList(files);
                controller.appendUris(uris);
            }
            else
            {
                Log.d(TAG, "Failed to convert pdf to images");
            }
            advanceConversion();
        }
        else if (ACTIVITY_SELECT_IMAGE == requestCode || 2 == requestCode)
        {
            // On success, the device from EXTRA_DEVICE goes to the presenter along with the page
            // count and is kept in selectedDevice. A result without extras changes only the busy
            // and auto-fit flags.
            if (RESULT_OK == resultCode)
            {
                printSession.getPresenter().setBusy(true);
                printSession.getPresenter().setAutoFit(false);
                Bundle bundle = data.getExtras();
                if (bundle != null)
                {
                    ServiceProvider selectedDevice = bundle.getParcelable("EXTRA_DEVICE");
                    printSession.getPresenter().setService(selectedDevice);
                    printSession.getPresenter().setPageCount(pageCount);
                    this.selectedDevice = selectedDevice;
                    pendingDeviceId = -1;
                }
            }
            else
            {
                deviceSpinner.setSelection(previousSelection, false);
                printSession.getPresenter().setBusy(false);
                printSession.getPresenter().setAutoFit(false);

            }
        }
        else if (100 == requestCode)
        {
            // Print-options result: missing extras fall back to 1 page per side and orientation 0.
            // The presenter is marked busy only when the orientation changed, and the chosen
            // options are stored on it.
            final String jobName = data.getStringExtra("EXTRA_JOB_NAME");
            final Integer pagesPerSide = data.getIntExtra("EXTRA_PAGES_PER_SIDE", 1);//Given default value to 1
            final Integer orientation = data.getIntExtra("EXTRA_ORIENTATION", 0);
            final String staple = data.getStringExtra("EXTRA_STAPLE");
            final String holePunch = data.getStringExtra("EXTRA_HOLE_PUNCH");
            final String outputBin = data.getStringExtra("EXTRA_OUTPUT_BIN");
            final boolean orientationChanged = data.getBooleanExtra("EXTRA_ORIENTATION_CHANGED", false);
            final boolean pagePerSideChanged = data.getBooleanExtra("EXTRA_PAGES_PER_SIDE_CHANGED", false);
            printSession.getPresenter().setBusy(orientationChanged);
            printSession.getPresenter().setAutoFit(true);
            printSession.getPresenter().storeOptions(jobName, pagesPerSide, orientation, staple, holePunch, outputBin);

        }
        else if (29042 <= requestCode && 29048 >= requestCode)
        {
            // Results for the imaging session's own requests
            printSession.getPresenter().setBusy(false);
            printSession.getPresenter().setAutoFit(false);
            AppContext.getInstance().getImagingSession().onActivityResult(requestCode, resultCode, data);
        }
        else if (800 == requestCode)
        {
            // Only a successful result hides the progress dialog; other result codes leave it
            // showing.
            if (resultCode == RESULT_OK)
            {
                printSession.getPresenter().hideProgressDialog();

            }
        }
        else
        {
            printSession.getPresenter().setBusy(false);
            printSession.getPresenter().setAutoFit(false);
            // Prefs.open is called before each read or write of preferences, here and in
            // clearJobNameExtra.
            Prefs.open();
            // The first time any other request code arrives (the preference defaults to true), the
            // help dialog is shown and the preference is flipped, so later results of this kind go
            // to the base class. That first result is not passed to super.
            if (Prefs.getBoolean("is_sharedpref_first_tap", true))
            {
                Prefs.putBoolean("is_sharedpref_first_tap", false);
                showHelpDialog();
            }
            else
            {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * This method is used when the user taps on the back key.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Preview bitmaps are released after the base class handles back.
        controller.releasePreviewBitmaps();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        applyOrientationConfig();

        super.onCreate(savedInstanceState);
        AppContext.getInstance().initImagingSession(this);


        // The layout is set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(LayoutRes.activity_print_options);

        hideActionBar();

        // Intent data is loaded before the print session and presenter are created.
        loadIntentData();
        printSession = new PrintOptionsFragment();
        printSession.attach(this);
        coordinatorLayout = (CoordinatorLayout) findViewById(ViewIds.coordinatorLayout);

        nfcIcon = (ImageView) findViewById(ViewIds.ivNfc);
        spinnerDisplay = (TextView) findViewById(ViewIds.tvSpinnerDisplay);
        spinnerIcon = (ImageView) findViewById(ViewIds.ivSpinnerIcon);
        printButton = (FloatingActionButton) findViewById(ViewIds.fabPrint);
        slidingDrawer = (SlidingDrawer) findViewById(ViewIds.slidingDrawer);
        sliderArrow = (ImageView) findViewById(ViewIds.ivSliderArrow);
        initialSettingsLayout = (LinearLayout) findViewById(ViewIds.initialSettings);
        copiesText = (TextView) findViewById(ViewIds.tvCopies);
        paperSizeText = (TextView) findViewById(ViewIds.tvPaperSize);
        policyMessageText = (TextView) findViewById(ViewIds.tvPolicyEnabledMsg);
        deviceSpinner = (Spinner) findViewById(ViewIds.spSelectDevice);
        previewContainer = (FrameLayout) findViewById(ViewIds.preview);
        printOptions = new PrintPreviewFragment();

        // All view fields are bound before the presenter is constructed and initViews runs.
        controller = new LantaNiaPresenter(this);
        controller.initViews();
        controller.showPrintOptions();

        // Any broadcast with the FINISH_ACTIVITY action closes this screen; the receiver is
        // unregistered in onDestroy.
        finishReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                finish();
            }
        };

        IntentFilter finishFilter = new IntentFilter();

        finishFilter.addAction("com.dranotia.mobile.print.mobileprintcore.widget.WidgetMgr.FINISH_ACTIVITY");

        // From Android 13 (TIRAMISU), a runtime-registered receiver must declare whether it is
        // exported. Here it is registered as exported, and older versions use the two-argument
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(finishReceiver, finishFilter, Context.RECEIVER_EXPORTED);
        }
        else
        {
            registerReceiver(finishReceiver, finishFilter);
        }

        Log.d("direct", "ProviderFactory.getInstance().deleteV1SaaS()");
        // Removes the V1 SaaS providers from the registry each time this screen is created.
        ServiceProviderRegistry.getInstance().deleteV1SaaSProviders(getApplicationContext());
    }

    /**
     * This method creates the certificate Dialog boxes.
     */

    @Override
    protected Dialog onCreateDialog(int id, final Bundle args)
    {
        // Two fixed dialog ids map to the presenter's untrusted-certificate dialogs, one for
        // printing and one general; other ids go to the base class.
        switch (id)
        {
            case 43215432:
                return controller.createUntrustedCertDialogForPrint(args);
            case 456789123:
                return controller.createUntrustedCertDialog(args);
            default:
                return super.onCreateDialog(id);

        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Teardown dismisses any showing progress dialog, unregisters the finish receiver, removes
        // the stored job name preference and releases the preview bitmaps.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        if (finishReceiver != null)
        {
            unregisterReceiver(finishReceiver);
        }
        clearJobNameExtra();
        controller.releasePreviewBitmaps();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onNewIntent(Intent intent)
    {
        // setIntent must come first so loadIntentData reads the new intent rather than the one
        // that created the activity. Print settings are then rebuilt from the new data.
        setIntent(intent);
        loadIntentData();
        controller.initPrintSettings();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        resumed = false;

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        controller.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        resumed = true;
        // The printer is refreshed on every resume, and setup resumes only when the presenter
        // reports that printing is possible.
        controller.refreshPrinter();

        if (controller.canPrint())
        {
            controller.resumeSetup();
        }
    }

    @Override
    public void onHostInfo(Object data)
    {
        // A non-null host value is cast to String and added as a provider; the Wi-Fi Direct bypass
        // flag follows isWifiDirectActive at that moment.
        super.onHostInfo(data);
        if (data != null)
        {
            boolean isNFCTap = isWifiDirectActive();
            printSession.getPresenter().setBypassWifiDirect(isNFCTap);
            printSession.getPresenter().addProviderWithOptions((String) data, "", false, false, true);
        }
    }

    private void clearJobNameExtra()
    {
        Prefs.open();
        // Called from onDestroy, so the job name saved in preferences does not outlive this
        // screen.
        Prefs.remove("EXTRA_JOB_NAME");
    }

    @Override
    public void onTaskUpdate(Integer value1, Integer value2, Bundle bundle) throws Exception
    {
        //Nothing
    }

    @Override
    public void onError(String errorText)
    {
        super.onError(errorText);
    }

    /**
     * UI events and custom-component clicks are forwarded unchanged to the presenter.
     */
    @Override
    public void handleEvent(String eventName, ActionEvent event)
    {
        controller.handleEvent(eventName, event);
    }


    /**
     * The panel's enabled state maps to the visibility of the presenter's NFC button.
     */
    public void setPanelEnabled(boolean value)
    {
        controller.setNfcButtonVisible(value);
    }


    @Override
    public void onClickCustomComp(View view)
    {
        controller.onClickCustomComp(view);
    }
}
