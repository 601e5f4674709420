/*
 * Presenter behind the print activity: it picks a printer, loads that printer's settings, builds
 * the document preview and starts the print, driving the activity's drawer, floating print button,
 * printer popup and preview fragment. resumeSetup leads to refreshSelectedPrinter, which picks a
 * printer and starts an async load: a ConfigLoadTask for non-third-party
 * TYPE_IPP_DIRECT/TYPE_IPP_DIRECT_WFD devices, or a CapabilitiesLoader for LSP types. The load
 * callbacks feed the print options presenter and then call checkStoragePermission, which leads
 * into prepareDocument to import previews. A print click is debounced, may render the checked
 * pages to a PDF, and ends in startSharing calling onPrint. Numeric action codes from the options
 * fragment arrive through handleEvent, and most steps share state through the activity's public
 * fields and this class's flags.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.lantania;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.print.adapters.PaperTrayAdapter;
import app.print.adapters.PaperTrayItem;
import app.print.adapters.PrinterSpinnerAdapter;
import app.base.BaseActivityController;
import app.print.capabilities.CapabilitiesLoader;
import app.print.capabilities.PrinterCapabilities;
import app.device.config.ConfigLoadTask;
import app.device.config.InfoVariables;
import events.ActionEvent;
import app.imaging2.FileHelper;
import app.brirotia.BriroTiaSettings;
import prefs.Prefs;
import helpers.ReleaseHelper;
import app.imaging3.ImageImportTask;
import app.imaging3.PrintSettingsHelper;
import app.imaging3.UriClassifierTask;
import util.Logger;
import capability.ViewAction;
import elnezo.ScannedImage;
import scan.imaging.ProcessTask;
import printer.info.PrintSettings;
import app.drawables.ArrayResourceIds;
import app.drawables.DrawableIds;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.StyleRes;
import app.drawables.ViewIds;
import app.screens.PrintOptionsController;
import app.screens.PrintOptionsFragment;
import app.screens.PrintPreviewFragment;
import app.printer.AppConfig;
import app.printer.ErrorDialogs;
import app.printer.FileNameUtils;
import app.printer.NetworkUtils;
import app.printer.PrinterFormatSupport;
import app.printer.ReachabilityTask;
import app.printer.UrlStatusChecker;
import app.printer.UntrustedCertificateDialog;
import app.printer.UriUtils;
import wifi.direct.WifiConnectionController;

import com.dranotia.mobile.print.mobileprintcore.activity.device.AddDeviceActivity;
import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.core.PermissionHelper;
import com.dranotia.mobile.print.mobileprintcore.core.web.WebUtils;
import com.dranotia.mobile.print.mobileprintcore.model.provider.file.LxkFileProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.JobOptions;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.util.certificate.CertificateInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for LantaNiaActivity that handles printer selection, preview generation and
 * print options.
 */
public class LantaNiaPresenter extends BaseActivityController {
  /**
   * Log tag for the diagnostic messages written by documentLoadCallback.
   */
  private static final String TAG = "com.dranotia.mobile.print.mobileprintcore.activity.lantania.a";
  /**
   * The constructor's context cast to the activity; the presenter reads and writes many of its
   * public fields (selectedDevice, pendingDeviceId, progressDialog, imageUris, printOptions), so
   * the two share state.
   */
  private final LantaNiaActivity activity;
  /**
   * Set in initViews from printSession.getPresenter(); setSelectedPrinter, appendUris,
   * startSharing and others dereference it, so initViews must run before them.
   */
  private PrintOptionsController printSettings;
  /**
   * Last padding value passed to setPreviewTopPadding, in unscaled units; the preview callback
   * checks it for 0 to decide whether to apply the default 30.
   */
  private int previewTopPadding = 0;
  /**
   * Policy flag taken from isPoliciesEnabled on loaded capabilities; it drives the policy message
   * and is stored through ReleaseHelper. Several paths set it back to false.
   */
  private boolean releaseSelected = false;
  /**
   * elapsedRealtime of the last accepted print click, used by onPrintClicked's 5000 ms debounce;
   * resumeSetup, releasePreviewBitmaps, showNoPagesDialog and event 10002 reset it to 0 so the
   * next click goes through.
   */
  private long lastActionTime = 0L;
  private PrinterSpinnerAdapter deviceAdapter;
  private final PermissionHelper permissionHelper;
  /**
   * One helper is reused for every job; buildPrintJobConfig resets it before filling it, and
   * loadPreviewPages also uses it to render images to a PDF.
   */
  private PrintSettingsHelper previewBuilder;
  /**
   * Imported page images; null means nothing has been imported yet, which makes
   * startPreviewGeneration run a full import rather than an edit-mode import that adds to these
   * pages.
   */
  private List<ScannedImage> pages;
  /**
   * jobName is the file name without extension, jobExtension the extension and jobFileName the two
   * joined; jobTitle is the default title prepareDocument hands to the import task.
   */
  private String jobName;
  private String jobExtension;
  private String jobTitle;
  private String jobFileName;
  /**
   * Config result for direct printers, cleared when each load starts, so null means not loaded;
   * buildPrintJobConfig and openMoreOptions read attributes from it only when non-null.
   */
  private InfoVariables sourceDocument;
  private PrinterCapabilities sourceProvider;
  /**
   * The running loaders are kept so that a new load can detach the old callback and cancel the old
   * task before it can deliver a stale result.
   */
  private CapabilitiesLoader providerTask;
  private ConfigLoadTask documentLoadTask;
  /**
   * selectedUris are shown as URI previews and shared next to a rendered PDF; pendingUris is
   * filled by storeUris and appendUris; printFiles is the copy handed to the first full import.
   */
  private List<Uri> selectedUris;
  private List<Uri> pendingUris;
  private List<Uri> printFiles;
  /**
   * True while a write-storage request is outstanding; it stops checkStoragePermission from asking
   * again and makes canPrint return false. The media-permission result clears it.
   */
  private boolean printPending = false;
  /**
   * Tracks the drawer through its listeners; event 10001 reads it so that paper-tray or
   * orientation changes rebuild the preview only while the drawer is open.
   */
  private boolean drawerOpen = false;
  /**
   * Set when a printer's settings cannot be loaded or the printer cannot be reached; when set, a
   * finished preview keeps the drawer and print button hidden.
   */
  private boolean hasPrintError = false;
  /**
   * Whether refreshPreviewPages has run before; its earlier value is passed to addUriPreviews.
   */
  private boolean previewLoaded = false;
  /**
   * A View visibility constant for the job-name field on the more-options screen; prepareDocument
   * and generatePreviewFromUris make it VISIBLE for a single file and GONE for several.
   */
  private int jobNameVisibility = View.GONE;
  /**
   * Truncation flag from URI classification, combined with the import task's own flag to decide on
   * the truncation toast; prepareDocument clears it.
   */
  private boolean documentTruncated = false;
  /**
   * Set by events 10004-10006 and cleared in refreshSelectedPrinter; when set, a TYPE_UNKNOWN
   * printer goes through setSelectedPrinter instead of only addServiceByHost.
   */
  private boolean printerChanged = false;
  /**
   * True when the activity's sourceUri resolves to an LSP premise or SaaS provider;
   * refreshSelectedPrinter computes it again on each call, and it changes how capabilities are
   * loaded and applied.
   */
  private boolean isLspDevice = false;

  /**
   * The context must be the print activity itself; any other Context makes the cast below throw
   * ClassCastException.
   */
  public LantaNiaPresenter(Context context) {
    super(context);
    this.context = context;
    activity = (LantaNiaActivity) context;
    permissionHelper = new PermissionHelper();
    previewBuilder = new PrintSettingsHelper();
  }

  /**
   * A null intent is ignored and the activity stays open; otherwise RESULT_OK is set before finish
   * so the caller receives the data.
   */
  private void setResultAndFinish(Intent data) {
    if (data != null) {
      activity.setResult(Activity.RESULT_OK, data);
      activity.finish();
    }
  }

  /**
   * Reloads the uri previews with a thumbnail size based on the orientation.
   */
  private void refreshPreviewPages() {
    // The preview fragment's view can be gone after the activity starts finishing, and adding
    // previews then would fail.
    if (activity == null || activity.isFinishing() || activity.printOptions.getView() == null) {
      return;
    }

    // The old value is captured before the flag is set, so the first call passes false to
    // addUriPreviews and later calls pass true.
    final boolean hadPreview = previewLoaded;
    int thumbnailSize = 100;

    // The print job's getLastPage value serves as the orientation code here, as in
    // buildPrintJobConfig where 0 means portrait; a value of 1 doubles the thumbnail size from 100
    // to 200.
    Integer orientation = activity.printSession.getPrintJob().getLastPage();
    if (orientation.intValue() == 1) {
      thumbnailSize = 200;
    }

    previewLoaded = true;

    // Only URI previews are re-added, starting at 0 because no image pages precede them, unlike
    // the import callback which starts after its pages.
    activity.printOptions.clearAdapter();
    activity.printOptions.setPageLabelsHidden(true);
    activity.printOptions.addUriPreviews(selectedUris, thumbnailSize, hadPreview, 0);
  }

  /**
   * Sets the drawer, arrow, padding and print button for the selected printer's type; a null
   * provider changes nothing. Non-third-party TYPE_IPP_DIRECT and TYPE_IPP_DIRECT_WFD devices get
   * padding 0 and a loading tray spinner, third-party devices skip the drawer layout and go to
   * checkStoragePermission, TYPE_LSPSAAS and any other type get padding 30.
   */
  private void updateUiForPrinter() {
    PrintOptionsController printSettings = activity.printSession.getPresenter();
    ServiceProvider provider = activity.selectedDevice;
    if (provider != null) {
      ProviderType providerType = provider.getType();
      if (ProviderType.TYPE_IPP_DIRECT == providerType ||
          ProviderType.TYPE_IPP_DIRECT_WFD == providerType) {
        if (!provider.isThirdParty()) {
          activity.printOptions.setLoading(false);
          showSlidingDrawer();
          // auto close and lock the drawer
          activity.slidingDrawer.close();
          activity.slidingDrawer.unlock();
          // show the drawer arrow
          activity.sliderArrow.setVisibility(View.VISIBLE);
          // set the preview top padding
          setPreviewTopPadding(0);

          showFab();

          Resources resources = activity.getResources();
          // Placeholder entries shown until documentLoadCallback installs a PaperTrayAdapter built
          // from the loaded config.
          printSettings.setPaperTrayAdapter(new ArrayAdapter<>(activity, LayoutRes.simple_spinner,
                                                               resources.getStringArray(
                                                                   ArrayResourceIds.loading_spinner)));
          return;
        }
      }
      // Third-party direct devices fall through to this branch from the check above.
      if (provider.isThirdParty()) {
        activity.printOptions.setLoading(false);
        showSlidingDrawer();
        showFab();
        checkStoragePermission();
        return;
      }
      // TYPE_LSPSAAS gets the same layout as the fallback below plus the print button.
      if (ProviderType.TYPE_LSPSAAS == providerType) {
        activity.printOptions.setLoading(false);
        showSlidingDrawer();
        // auto close and lock the drawer
        activity.slidingDrawer.close();
        activity.slidingDrawer.unlock();
        // show the drawer arrow
        activity.sliderArrow.setVisibility(View.VISIBLE);
        // set the preview top padding
        setPreviewTopPadding(30);

        showFab();
        return;
      }
      // Any remaining type, such as TYPE_LSP_PREMISE or TYPE_UNKNOWN, gets the drawer and padding
      // 30 but no showFab call here.
      activity.printOptions.setLoading(false);
      showSlidingDrawer();
      // auto close and lock the drawer
      activity.slidingDrawer.close();
      activity.slidingDrawer.unlock();
      // show the drawer arrow
      activity.sliderArrow.setVisibility(View.VISIBLE);
      // set the preview top padding
      setPreviewTopPadding(30);
    }
  }

  /**
   * Frees preview memory; after this the pages list is null, so the next preview does a full
   * import, and the debounce is reset.
   */
  public void releasePreviewBitmaps() {
    try {
      // Exceptions from unregistering are printed and swallowed so that thumbnail and bitmap
      // cleanup still runs.
      WifiConnectionController.getInstance(activity.getBaseContext()).unregisterReceiver(activity);
    } catch (Exception e) {
      e.printStackTrace();
    }
    activity.printOptions.clearThumbnails();
    // Each page bitmap is recycled before the list is dropped; recycled bitmaps cannot be drawn
    // again, which is why pages is nulled.
    if (pages != null) {
      int len = pages.size();
      for (int i = 0; i < len; i++) {
        Bitmap bitmap = pages.get(i).getBitmap();
        if (bitmap != null) {
          bitmap.recycle();
        }
      }
    }
    // With pages null, startPreviewGeneration builds a new import from printFiles instead of
    // editing the old set.
    pages = null;
    lastActionTime = 0L;
  }

  /**
   * Handles the result of requested permissions.
   *
   * @param requestCode the request code passed in requestPermissions.
   * @param permissions the requested permissions.
   * @param grantResults the grant results for the corresponding permissions.
   */
  public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    // The storage-write and media checks are independent ifs, so a result that matches both runs
    // both branches.
    PermissionHelper.PermissionResult result =
        new PermissionHelper().parseResult(requestCode, permissions, grantResults);
    if (result.isStorageWriteRequest()) {
      if (result.isGranted()) {
        onPrintClicked();
      } else {
        if (activity != null && !activity.isFinishing()) {
          Dialog dialog = ErrorDialogs.createReadStoragePrintDeniedDialog(activity);
          dialog.show();
        }
      }
    }
    // A granted media permission only clears printPending; a denied one shows a dialog whose
    // button clears the flag and finishes the activity.
    if (result.isMediaRequest()) {
      if (result.isGranted()) {
        printPending = false;
      } else {
        if (activity != null && !activity.isFinishing()) {
          DialogInterface.OnClickListener onClickListener =
              new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  printPending = false;
                  activity.finish();
                }
              };
          Dialog dialog = ErrorDialogs.createReadStorageCaptureDeniedDialog(activity, onClickListener);
          dialog.show();
        }
      }
    }
  }

  /**
   * Hides the drawer until a printer's settings load, refreshes the NFC button, then
   * refreshSelectedPrinter starts the printer loads that later reveal the drawer.
   */
  public void resumeSetup() {
    lastActionTime = 0L;
    hideSlidingDrawer();
    updateNfcState();
    refreshSelectedPrinter();
  }

  /**
   * Gate in front of prepareDocument. Without write permission and with no request pending, it
   * dismisses any progress dialog so the system prompt is visible, marks the request pending and
   * asks; handlePermissionResult continues from there. In every other case, including when a
   * request is already pending, it goes on to prepareDocument.
   */
  private void checkStoragePermission() {
    if (!permissionHelper.hasWriteStoragePermission(activity) && !printPending) {
      if (activity.progressDialog != null &&
          activity.progressDialog.isShowing()) {
        activity.progressDialog.dismiss();
      }
      printPending = true;
      permissionHelper.requestWriteStoragePermission(activity);
    } else {
      prepareDocument();
    }
  }

  /**
   * The first argument is stored as pendingUris; onClassified passes its allUris list here, so
   * pendingUris ends up holding every classified URI.
   */
  private void storeUris(List<Uri> pending, List<Uri> selected, boolean truncated) {
    this.documentTruncated = truncated;
    this.selectedUris = selected;
    this.pendingUris = pending;
  }

  /**
   * Job name parts come from the first selected URI; if reading the name throws, the exception is
   * printed and the earlier values stay.
   */
  private void readJobNameFromSelection() {
    if (selectedUris != null &&
        selectedUris.size() > 0) {
      Uri uri = selectedUris.get(0);
      try {
        jobFileName = FileNameUtils.getFileName(activity, uri);
        jobExtension = FileNameUtils.getExtension(jobFileName);
        jobName = FileNameUtils.removeExtension(jobFileName);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Expects selectedUris and pendingUris to be non-null, as set by storeUris. The file count is
   * the selected count plus one if any pending URIs exist: 1 selected and 0 pending gives 1 and
   * keeps the job name visible, while 1 selected and 3 pending gives 2 and hides it.
   */
  protected void generatePreviewFromUris() {
    int selectedCount = selectedUris.size();
    int pendingCount = pendingUris.size();
    int filesCount = selectedCount;

    jobNameVisibility = View.VISIBLE;
    printFiles = new ArrayList<Uri>(pendingUris);
    activity.printOptions.setNoPreviewVisible(false);

    // All pending URIs count as a single extra file here, whatever their number.
    if (pendingCount > 0) {
      filesCount++;
    }
    if (filesCount > 1) {
      jobNameVisibility = View.GONE;
    }
    if (selectedCount > 0) {
      readJobNameFromSelection();
    }
    printSettings.setMoreOptionsVisibility(jobNameVisibility);
    // With an empty pendingUris list, startPreviewGeneration falls back to the URI-only preview
    // path.
    startPreviewGeneration(pendingUris, jobTitle);
  }

  /**
   * Empty names are not stored; the extension is stripped first, so getSavedJobName returns a base
   * name to which callers append jobExtension.
   */
  private void saveJobName(String name) {
    if (!name.isEmpty()) {
      name = FileNameUtils.removeExtension(name);

      Prefs.init();
      Prefs.putString("EXTRA_JOB_NAME", name);
    }
  }

  /**
   * Returns the stored name from the EXTRA_JOB_NAME key written by saveJobName, or defaultName
   * when none is stored.
   */
  private String getSavedJobName(String defaultName) {
    Prefs.init();
    return Prefs.getString("EXTRA_JOB_NAME", defaultName);
  }

  /**
   * Returns a base name only for a list of exactly one URI; null, empty or multi-URI lists, and a
   * failing name lookup, give the empty string.
   */
  private String getSingleFileName(List<Uri> uris) {
    if (uris != null &&
        uris.size() == 1) {
      Uri uri = uris.get(0);
      try {
        return FileNameUtils.removeExtension(FileNameUtils.getFileName(activity, uri));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return "";
  }

  private void hideSlidingDrawer() {
    activity.slidingDrawer.setVisibility(View.GONE);
  }

  private void hideProgressDialog() {
    if (activity.progressDialog != null &&
        activity.progressDialog.isShowing()) {
      activity.progressDialog.dismiss();
    }
  }

  private void hideInitialSettings() {
    activity.initialSettingsLayout.setVisibility(View.GONE);
  }

  private void showInitialSettings() {
    activity.initialSettingsLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Does nothing to fragments when the container view is missing, but still updates the NFC
   * button.
   */
  private void showPreviewFragment(ServiceProvider device) {
    int fragId = ViewIds.frag_content_container;
    if (activity.findViewById(fragId) != null) {
      initPrintSettings();
      printSettings.setService(device);
      printSettings.setPageCount(activity.pageCount);

      String tag = PrintOptionsFragment.TAG;
      // An existing options fragment under the same tag is removed first, then the session
      // fragment is put in the container by replace.
      Fragment fragment = fragmentManager.findFragmentByTag(tag);
      if (fragment != null) {
        fragmentManager.beginTransaction().remove(fragment).commit();
      }

      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(fragId, activity.printSession, tag);
      transaction.commit();
    }

    updateNfcState();
  }

  /**
   * Called with null, a TYPE_UNKNOWN device, a device whose id differs from pendingDeviceId, or
   * the same device again; only a differing id triggers a settings reload. The spinner adapter is
   * rebuilt on every call so that createPrinterPopup sees the current printer.
   */
  private void setSelectedPrinter(ServiceProvider device) {
    if (deviceAdapter != null) {
      deviceAdapter.clearItems();
    }
    deviceAdapter = new PrinterSpinnerAdapter(activity, device);

    // No printer: the print button and drawer are hidden, but the document preview is still built
    // through checkStoragePermission.
    if (device == null) {
      activity.spinnerDisplay.setText(StringIds.no_printer_selected);
      // hide the FAB
      hideFab();
      // hide the drawer
      hideSlidingDrawer();
      // reset the preview top padding
      setPreviewTopPadding(0);
      activity.printOptions.setStatusVisible(false);
      checkStoragePermission();
      return;
    }
    // A TYPE_UNKNOWN device only records its id here; its settings come through addServiceByHost
    // from refreshSelectedPrinter.
    ProviderType type = device.getType();
    if (ProviderType.TYPE_UNKNOWN == type) {
      activity.pendingDeviceId = device.getId();
      hideFab();
      // hide the drawer
      hideSlidingDrawer();
      // reset the preview top padding
      setPreviewTopPadding(0);
      activity.printOptions.setStatusVisible(false);
      checkStoragePermission();
    } else if (activity.pendingDeviceId != device.getId()) {
      // pendingDeviceId marks the device whose settings are loading or loaded; setting it here
      // makes a second call for the same device take the lighter else branch.
      String message = activity.getResources().getString(StringIds.updating_settings);
      String name = device.getName();
      activity.pendingDeviceId = device.getId();
      activity.spinnerDisplay.setText(name);
      activity.showProgressDialog(message);

      printSettings.setService(activity.selectedDevice);
      printSettings.setForceRefresh(true);
      printSettings.setBusy(false);

      // Non-third-party direct devices load their config and return early; the config callback
      // later calls checkStoragePermission.
      if ((ProviderType.TYPE_IPP_DIRECT == type) ||
          (ProviderType.TYPE_IPP_DIRECT_WFD == type)) {
        if (!device.isThirdParty()) {
          loadDocumentInfo();
          updateUiForPrinter();
          return;
        }
      }

      // TYPE_LSP_PREMISE loads capabilities asynchronously; the callback finishes the setup.
      if (ProviderType.TYPE_LSP_PREMISE == type) {
        activity.printOptions.setStatusVisible(false);
        loadSourceCapabilities();
      } else if (ProviderType.TYPE_LSPSAAS == type) {
        activity.printOptions.setStatusVisible(false);
        // TYPE_LSPSAAS needs a network; offline sets hasPrintError and shows the unreachable
        // dialog, whose button still builds the preview.
        if (NetworkUtils.isNetworkAvailable(activity)) {
          hasPrintError = false;
          releaseSelected = false;
          setPolicyMessageVisible(false);
          printSettings.refreshAll();
          checkStoragePermission();
        } else {
          hasPrintError = true;
          showErrorDialog();
        }
      }

      updateUiForPrinter();
    } else {
      // Same device again: no reload, just restore the option visibility and show the drawer and
      // print button.
      printSettings.updateOptionVisibility();
      activity.printOptions.setLoading(false);
      showSlidingDrawer();
      showFab();
      checkStoragePermission();
    }
  }

  /**
   * The status row is shown only for non-LSP printers whose description yields a non-empty set of
   * hold options.
   */
  private void updateSettingsVisibility(String description) {
    if (isLspDevice) {
      activity.printOptions.setStatusVisible(false);
      return;
    }

    if (BriroTiaSettings.getHoldOptions(description).isEmpty()) {
      activity.printOptions.setStatusVisible(false);
    } else {
      activity.printOptions.setStatusVisible(true);
    }
  }

  /**
   * The anchor is removed and the size set to zero, in addition to hide(), so the button takes no
   * space; showFab restores the anchor and size.
   */
  private void hideFab() {
    // remove the anchor and set the button dimensions to zero
    CoordinatorLayout.LayoutParams params =
        (CoordinatorLayout.LayoutParams) activity.printButton.getLayoutParams();
    params.setAnchorId(View.NO_ID);
    params.width = 0;
    params.height = 0;
    activity.printButton.setLayoutParams(params);

    // hide the FAB
    activity.printButton.hide();
  }

  /**
   * Color is on when a config is loaded and it has LCOLORMODEL and the color box is checked; with
   * no config and no printer it defaults to on; with a printer but no config it follows the box.
   * Paper size comes from the selected tray, and orientation value 0 means portrait, anything else
   * landscape.
   */
  private app.settings.PrintSettings buildPrintJobConfig() {
    previewBuilder.resetSettings();
    PrintOptionsController page = activity.printSession.getPresenter();
    if (sourceDocument != null) {
      if (sourceDocument.hasAttribute("LCOLORMODEL")) {
        if (page.isColorChecked()) {
          previewBuilder.setColorMode(true);
        } else {
          previewBuilder.setColorMode(false);
        }
      } else {
        previewBuilder.setColorMode(false);
      }
    } else if (activity.selectedDevice == null) {
      previewBuilder.setColorMode(true);
    } else {
      if (page.isColorChecked()) {
        previewBuilder.setColorMode(true);
      } else {
        previewBuilder.setColorMode(false);
      }
    }
    // getSelectedPaperTray must return a tray here; its size string becomes the preview's paper
    // size.
    String size = activity.printSession.getPresenter().getSelectedPaperTray().getSize();
    previewBuilder.setPaperSize(size);
    // For example a getLastPage value of 1 gives landscape and 0 gives portrait.
    String orientationName =
        activity.printSession.getPrintJob().getLastPage().intValue() == 0 ? "portrait" : "landscape";
    previewBuilder.setOrientation(orientationName);
    return previewBuilder.getSettings();
  }

  /**
   * Debounces the print button: a click counts only if more than 5000 ms have passed since the
   * last accepted one. Clicks at 10000 and 13000 ms accept the first and drop the second; a reset
   * to 0 lets the next click through once elapsedRealtime exceeds 5000.
   */
  private void onPrintClicked() {
    long millis = 5000L;
    // lastActionTime is updated only for accepted clicks, so dropped clicks do not extend the
    // wait.
    long elapsedTime = SystemClock.elapsedRealtime() - lastActionTime;
    if (elapsedTime > millis) {
      lastActionTime = SystemClock.elapsedRealtime();
    } else {
      return;
    }

    // Printing needs either a network connection or an active Wi-Fi Direct link; otherwise a
    // no-network dialog is shown and the click is used up.
    boolean wifiDirectActive = activity.isWifiDirectActive();
    if (!NetworkUtils.isNetworkAvailable(activity) && !wifiDirectActive) {
      if (activity != null && !activity.isFinishing()) {
        Dialog dialog = ErrorDialogs.createNoNetworkDialog(activity);
        dialog.show();
      }
      return;
    }

    // Camera, Web, Clipboard, Share and Photos sources hold image pages that are rendered to a PDF
    // first; other sources share their URIs as they are.
    String source = activity.imageSource;
    if (source.equals("Camera") ||
        source.equals("Web") ||
        source.equals("Clipboard") ||
        source.equals("Share") ||
        source.equals("Photos")) {
      loadPreviewPages();
    } else {
      startSharing(activity.imageUris);
    }
  }

  /**
   * Puts the print options preview fragment into the preview container under
   * PrintPreviewFragment.TAG.
   */
  private void attachPreviewFragment() {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.replace(ViewIds.preview, activity.printOptions, PrintPreviewFragment.TAG);
    transaction.commit();
  }

  /**
   * Clears the error flag and old config before starting, so a result from this load is judged on
   * its own.
   */
  private void loadDocumentInfo() {
    hasPrintError = false;
    sourceDocument = null;
    // The old task's listener is detached before cancel so a late result cannot overwrite state
    // for the newly selected printer.
    if (documentLoadTask != null) {
      documentLoadTask.setListener(null);
      documentLoadTask.cancel(true);
    }

    ServiceProvider device = activity.selectedDevice;
    // The device description and the capabilities data port from AppConfig tell the task where to
    // load the config from.
    int port = AppConfig.getInstance().getCapabilitiesDataPort();
    String network = device.getDescription();
    documentLoadTask = new ConfigLoadTask(network, port);
    documentLoadTask.setListener(documentLoadCallback);
    documentLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Clears the error flag and old capabilities, then loads from the sourceUri provider when the
   * source is an LSP device, else from the selected printer.
   */
  private void loadSourceCapabilities() {
    hasPrintError = false;
    sourceProvider = null;
    if (providerTask != null) {
      providerTask.setCallback(null);
      providerTask.cancel(true);
    }

    ServiceProvider device;
    // For an LSP source the capabilities belong to the document's origin, not to the chosen
    // printer.
    if (isLspDevice) {
      ServiceProviderRegistry register = ServiceProviderRegistry.getInstance();
      device = register.loadProvider(activity, activity.sourceUri);
    } else {
      device = activity.selectedDevice;
    }

    // The provider is cast to LspsaasService, so this must only be reached for providers of that
    // class or the cast throws.
    providerTask = new CapabilitiesLoader(context, (LspsaasService) device);
    providerTask.setCallback(sourceProviderCallback);
    providerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Reads the default printer id, where -1 means none is stored.
   */
  private void loadDefaultPrinter() {
    Prefs.init();
    long defaultId = Prefs.getLong("KEY_DEFAULT_PRINTER_ID", -1L);
    // With a source URI, only a default of type TYPE_IPP_DIRECT, TYPE_IPP_DIRECT_WFD or
    // TYPE_UNKNOWN is accepted; without one any stored default is taken.
    if (defaultId != -1L) {
      if (activity.sourceUri != null) {
        ServiceProvider tempProvider =
            ServiceProviderRegistry.getInstance().getProvider(activity, defaultId);
        if (tempProvider != null) {
          ProviderType type = tempProvider.getType();
          if ((ProviderType.TYPE_IPP_DIRECT == type) ||
              (ProviderType.TYPE_IPP_DIRECT_WFD == type) ||
              (ProviderType.TYPE_UNKNOWN == type)) {
            activity.selectedDevice = ServiceProviderRegistry.getInstance().getProvider(activity, defaultId);
          }
        } else {
          Log.d("###", "tempProvider is null.");
        }
      } else {
        activity.selectedDevice = ServiceProviderRegistry.getInstance().getProvider(activity, defaultId);
      }
      // A newly chosen default has paper source and staple set to OFF and is saved through its
      // binder; a failing save is printed and ignored.
      if (activity.selectedDevice != null) {
        JobOptions.JobOptionsEditor editor = activity.selectedDevice.getOptions().getEditor();
        editor.setPaperSources("OFF");
        editor.setStaple("OFF");
        try {
          activity.selectedDevice.getBinder().update2(activity);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Chooses the printer for the screen and starts loading its settings. An LSP source first loads
   * its capabilities; with no selection the default is tried; an existing selection is fetched
   * again from the registry and dropped for an LSP source unless it is a direct or unknown type.
   * The result goes through setSelectedPrinter, except that a TYPE_UNKNOWN printer is only added
   * by host unless printerChanged is set.
   */
  private void refreshSelectedPrinter() {
    isLspDevice = false;
    // isLspDevice is recomputed here on every call, so its value reflects the current sourceUri.
    if (activity.sourceUri != null) {
      ServiceProviderRegistry serviceProviderRegistry = ServiceProviderRegistry.getInstance();
      ServiceProvider tempProvider = serviceProviderRegistry.loadProvider(activity, activity.sourceUri);
      if (ProviderType.TYPE_LSP_PREMISE == tempProvider.getType() ||
          ProviderType.TYPE_LSPSAAS == tempProvider.getType()) {
        isLspDevice = true;
        loadSourceCapabilities();
      }
    }
    // pendingSpinner on the session is set whether or not a default printer was found.
    if (activity.selectedDevice == null) {
      loadDefaultPrinter();

      activity.printSession.pendingSpinner = true;
    } else {
      ServiceProviderRegistry register = ServiceProviderRegistry.getInstance();
      // The registry may return null for a printer that no longer exists, which the check below
      // handles.
      activity.selectedDevice = register.getProvider(activity, activity.selectedDevice.getId());

      ProviderType type = activity.selectedDevice != null ? activity.selectedDevice.getType() : null;
      boolean isDirect = (ProviderType.TYPE_IPP_DIRECT == type) ||
          ProviderType.TYPE_IPP_DIRECT_WFD == type ||
          ProviderType.TYPE_UNKNOWN == type;
      // For an LSP source only direct or unknown printers stay selected; other types are cleared.
      if (isLspDevice && !isDirect) {
        activity.selectedDevice = null;
      }
    }

    // Loading is switched off with no printer and on while settings for a printer are fetched.
    if (activity.selectedDevice == null) {
      activity.printOptions.setLoading(false);

      setSelectedPrinter(null);
    } else {
      activity.printOptions.setLoading(true);

      ProviderType type = activity.selectedDevice.getType();
      // For TYPE_UNKNOWN the name is shown right away, and printerChanged decides between a full
      // setSelectedPrinter and only addServiceByHost; either way the flag ends up false.
      if (ProviderType.TYPE_UNKNOWN == type) {
        String deviceName = activity.selectedDevice.getName();
        activity.spinnerDisplay.setText(deviceName);
        if (printerChanged) {
          printerChanged = false;
          setSelectedPrinter(activity.selectedDevice);
        } else {
          printerChanged = false;
          activity.printSession.getPresenter().addServiceByHost(activity.selectedDevice);
        }
      } else {
        setSelectedPrinter(activity.selectedDevice);
      }
    }
  }

  /**
   * A missing NfcManager leaves the button as it is. The button shows only when an adapter exists,
   * is enabled and Wi-Fi P2P is supported; an exception while checking P2P counts as unsupported.
   */
  private void updateNfcState() {
    NfcManager manager = (NfcManager) AppContext.getInstance().getSystemService(Context.NFC_SERVICE);
    if (manager != null) {
      NfcAdapter adapter = manager.getDefaultAdapter();
      if (adapter == null || !adapter.isEnabled()) {
        setNfcButtonVisible(false);
      } else {
        boolean p2pSupported;
        try {
          p2pSupported = WifiConnectionController.getInstance(activity.getBaseContext()).isP2pSupported();
        } catch (Exception e) {
          e.getStackTrace();
          p2pSupported = false;
        }
        if (p2pSupported) {
          setNfcButtonVisible(true);
        } else {
          setNfcButtonVisible(false);
        }
      }
    }
  }

  /**
   * A click without read-storage permission only requests it; the print flow continues from
   * handlePermissionResult when the grant arrives.
   */
  private void setupPrintButton() {
    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (permissionHelper.hasReadStoragePermission(activity)) {
          onPrintClicked();
          return;
        }
        permissionHelper.requestReadStoragePermission(activity);
      }
    };
    activity.printButton.setOnClickListener(onClickListener);
  }

  private void setupNfcButton() {
    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.showHelpDialog();
      }
    };
    activity.nfcIcon.setOnClickListener(onClickListener);
  }

  /**
   * The spinner text and its icon share one listener; a new popup is built on each click and
   * relies on deviceAdapter from setSelectedPrinter. Exceptions while building or showing it are
   * logged and the popup is not shown.
   */
  private void setupPrinterSpinner() {
    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          activity.popupWindow = createPrinterPopup(activity.spinnerDisplay);
          activity.popupWindow.showAtLocation(activity.spinnerDisplay, Gravity.TOP |
                                              Gravity.LEFT, 0, 0);
        } catch (Exception e) {
          Log.d("buildPopupWindow", e.getMessage());
        }
      }
    };
    activity.spinnerDisplay.setOnClickListener(onClickListener);
    activity.spinnerIcon.setOnClickListener(onClickListener);
  }

  /**
   * Opening the drawer hides the initial settings, flips the arrow up and disables the preview
   * list; closing reverses each step. drawerOpen mirrors the state for event 10001.
   */
  private void setupDrawerListeners() {
    SlidingDrawer.OnDrawerCloseListener closeListener = new SlidingDrawer.OnDrawerCloseListener() {
      @Override
      public void onDrawerClosed() {
        showInitialSettings();
        activity.sliderArrow.setImageResource(DrawableIds.arrow_down);
        activity.printOptions.setListEnabled(true);
        drawerOpen = false;
      }
    };
    SlidingDrawer.OnDrawerOpenListener openListener = new SlidingDrawer.OnDrawerOpenListener() {
      @Override
      public void onDrawerOpened() {
        hideInitialSettings();
        activity.sliderArrow.setImageResource(DrawableIds.arrow_up);
        activity.printOptions.setListEnabled(false);
        drawerOpen = true;
      }
    };
    activity.slidingDrawer.setOnDrawerCloseListener(closeListener);
    activity.slidingDrawer.setOnDrawerOpenListener(openListener);
  }

  /**
   * The value is in density-independent units scaled to pixels; for example 30 at density 2.0
   * gives 60 px of top padding.
   */
  private void setPreviewTopPadding(int value) {
    previewTopPadding = value;
    float scale = activity.getResources().getDisplayMetrics().density;
    int extraSpace = (int) (value * scale);
    activity.previewContainer.setPadding(0, extraSpace, 0, 0);
  }

  /**
   * The copies string resource is formatted with the count as its argument.
   */
  private void showCopiesCount(int copies) {
    String values = activity.getResources().getString(StringIds.copies, copies);
    activity.copiesText.setText(values);
  }

  private void setCopiesVisible(boolean visible) {
    if (visible) {
      activity.copiesText.setVisibility(View.VISIBLE);
    } else {
      activity.copiesText.setVisibility(View.GONE);
    }
  }

  private void setPolicyMessageVisible(boolean visible) {
    if (visible) {
      activity.policyMessageText.setVisibility(View.VISIBLE);
    } else {
      activity.policyMessageText.setVisibility(View.GONE);
    }
  }

  /**
   * Opens the device picker with request code 1, passing the filter and the activity's mode.
   */
  private void openDeviceSelection(int filter) {
    Intent intent = new Intent(activity, PrintSelectDeviceActivity.class);
    intent.putExtra("EXTRA_FILTER", filter);
    intent.putExtra("EXTRA_MODE", activity.mode);
    activity.startActivityForResult(intent, 1);
  }

  /**
   * Handles the config load for direct printers. A usable result is applied to the options
   * presenter only if the session view is ready, and otherwise is dropped. A null result sets the
   * error flag and probes the printer to choose between the print-fail and unreachable dialogs.
   */
  private final ConfigLoadTask.LoadListener documentLoadCallback =
      new ConfigLoadTask.LoadListener() {
        @Override
        public void onTimeout() {
          hasPrintError = true;
          showErrorDialog();
        }

        @Override
        public void onResult(InfoVariables info) {
          // The activity may be finishing by the time the async load returns; touching its views
          // then is skipped.
          if (activity == null || activity.isFinishing()) {
            Log.d(TAG, "Activity is null or finishing.");
            return;
          }

          // The tray adapter, hold settings and service capabilities all come from this one config
          // object.
          if (info != null) {
            if (activity.printSession.isViewReady()) {
              sourceDocument = info;
              String description = activity.selectedDevice.getDescription();
              PrintOptionsController presenter = activity.printSession.getPresenter();
              PaperTrayAdapter trayAdapter = new PaperTrayAdapter(activity, info);
              presenter.setPrintSettings(sourceDocument);
              presenter.applyHoldSettings(sourceDocument, description);
              presenter.refreshAll();
              presenter.setPaperTrayAdapter(trayAdapter);
              presenter.applyServiceCapabilities();
              presenter.toggleTrayVisibility();
              updateSettingsVisibility(description);
              releaseSelected = false;
              setPolicyMessageVisible(releaseSelected);
              checkStoragePermission();
            }
          } else {
            // A null result means the config could not be read; the reachability probe then tells
            // a reachable printer without a usable config from one that cannot be reached at all.
            hasPrintError = true;
            if (activity.selectedDevice != null) {
              String description = activity.selectedDevice.getDescription();
              updateSettingsVisibility(description);
              new ReachabilityTask(description, new ReachabilityTask.ResultListener() {
                @Override
                public void onResult(boolean reachable) {
                  if (reachable) {
                    showPrintFailDialog();
                  } else {
                    showErrorDialog();
                  }
                }
              }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
              Log.d(TAG, "Selected device is null.");
            }
          }
        }
      };

  /**
   * Handles LSP capability loads. Empty or null capabilities trigger a URL check that reports only
   * an unreachable server. Otherwise an LSP source sets NFC and panel state from server release,
   * and a chosen LSP printer hands the capabilities to the presenter. Only the non-source path
   * then refreshes options, builds the preview and persists the release flag and raw capabilities.
   */
  private final CapabilitiesLoader.CapabilitiesCallback sourceProviderCallback =
      new CapabilitiesLoader.CapabilitiesCallback() {
        /**
         * Called on failure or timeout.
         */
        @Override
        public void onTimeout() {
          hasPrintError = true;
          showErrorDialog();
        }

        @Override
        public void onLoaded(PrinterCapabilities capabilities, LspsaasService provider) {
          if (activity == null ||
              activity.isFinishing()) {
            return;
          }

          // The presenter is read up front but used only on the non-source path.
          PrintOptionsController presenter = activity.printSession.getPresenter();
          sourceProvider = capabilities;
          // Empty capabilities reset releaseSelected, so the policy message is hidden below.
          if (sourceProvider == null ||
              sourceProvider.isEmpty()) {
            releaseSelected = false;
            String description = activity.selectedDevice != null ?
                activity.selectedDevice.getDescription() : provider.getDescription();
            // The description comes from the selected printer, or from the loaded provider when no
            // printer is selected.
            UrlStatusChecker.getInstance().checkUrl(description,
                    new UrlStatusChecker.ResultCallback() {
              @Override
              public void onResult(String url, int httpStatus) {
                // -1: the server could not be reached
                if (httpStatus == -1) {
                  hasPrintError = true;
                  showErrorDialog();
                }
              }
            });
          } else {
            // For an LSP source, NFC is blocked and the panel enabled when server release is off,
            // and both are cleared when it is on.
            if (isLspDevice) {
              boolean released = !sourceProvider.isServerReleaseEnabled();
              activity.setNfcBlocked(released);
              activity.setPanelEnabled(released);
            } else {
              presenter.setCapabilities(sourceProvider);
              releaseSelected = sourceProvider.isPoliciesEnabled();
            }
          }

          // For an LSP source nothing below runs; the chosen printer's own load continues the
          // flow.
          if (!isLspDevice) {
            setPolicyMessageVisible(releaseSelected);
            presenter.refreshAll();

            if (ProviderType.TYPE_LSP_PREMISE == provider.getType()) {
              showPreviewForLsp();
            }

            checkStoragePermission();

            // The release flag is stored even when capabilities were empty, while the raw JSON is
            // stored only when the capabilities object exists.
            ReleaseHelper.storeReleaseEnabled(activity, provider, releaseSelected);
            if (sourceProvider != null) {
              ReleaseHelper.storeCapabilities(activity, provider, sourceProvider.getRawJson());
            }
          }
        }
      };

  /**
   * Runs when page images are imported. It shows a truncation toast when either the import or the
   * classification cut the document, settles the job name, rebuilds all previews and shows the
   * drawer and button only for a known printer without errors. The temporary caches are cleared on
   * every non-skipped run, even when images is null.
   */
  private final ImageImportTask.ImportListener previewCallback =
      new ImageImportTask.ImportListener() {
        @Override
        public void onImported(List<ScannedImage> images, String jobTitle, boolean truncated) {
          // Results arriving after the activity is gone or its views are torn down are dropped
          // without dismissing the progress dialog.
          if (activity == null) {
            return;
          }
          if (activity.isFinishing() || !activity.printSession.isViewReady() ||
             activity.printOptions.getView() == null) {
            return;
          }

          if (images != null) {
            if (truncated || documentTruncated) {
              Toast.makeText(activity, StringIds.preview_document_truncated_msg, Toast.LENGTH_LONG).show();
            }

            int thumbnailSize = 100;
            // hasPages records whether pages existed before this import, which marks it as a
            // re-import adding to earlier pages.
            boolean hasPages = pages != null;
            boolean hasWebPages = false;

            if (selectedUris != null &&
                selectedUris.size() > 0) {
              hasWebPages = true;
            }

            // A re-import or a missing title keeps the saved job name, while a first import with a
            // title stores it; for example a first import titled Report.docx saves Report.
            if (hasPages ||
                jobTitle == null) {
              jobTitle = getSavedJobName(null);
            } else {
              saveJobName(jobTitle);
            }

            // The rendered job is a PDF, so the name gets a .pdf extension whatever the source
            // files were.
            pages = images;
            jobName = jobTitle;
            jobExtension = ".pdf";
            jobFileName = jobName + jobExtension;

            PaperTrayItem item =
                activity.printSession.getPresenter().getSelectedPaperTray();
            Integer orientation =
                activity.printSession.getPrintJob().getLastPage();
            String size = item.getSize();
            if (orientation.intValue() == 1) {
              thumbnailSize = 200;
            }

            activity.printOptions.clearAdapter();
            activity.printOptions.setPageLabelsHidden(hasWebPages);
            activity.printOptions.addPreviews(pages, size, thumbnailSize, hasPages);
            // URI previews follow the image previews, with pages.size() passed as their last
            // argument where refreshPreviewPages passes 0.
            activity.printOptions.addUriPreviews(selectedUris, thumbnailSize, hasPages, pages.size());

            // Without a printer, after an error or with an unresolved TYPE_UNKNOWN printer, the
            // preview is shown with no drawer and no print button.
            if (activity.selectedDevice == null ||
                hasPrintError ||
                ProviderType.TYPE_UNKNOWN == activity.selectedDevice.getType()) {
              setPreviewTopPadding(0);
              hideSlidingDrawer();
              hideFab();
            } else {
              // show the FAB
              showSlidingDrawer();
              showFab();
              if (previewTopPadding == 0) {
                setPreviewTopPadding(30);
              }
            }
          }

          // These steps run also when images is null, so the loading state and progress dialog
          // never stay up after an import returns.
          activity.printOptions.setLoading(false);
          activity.dismissProgressDialog();
          WebUtils.clearCache(activity);
          UriUtils.clearBitmapCache(activity);
          FileHelper.getInstance().resetPdfTmpDir(activity);
        }
      };

  /**
   * Receives the rendered PDF: failure shows a toast and dismisses the progress dialog, an empty
   * file list is logged, and otherwise the first file becomes a content URI.
   */
  private final ProcessTask.ProcessListener pdfCallback =
      new ProcessTask.ProcessListener() {
        @Override
        public void onProcessed(boolean success, List<File> files) {
          // On failure the print click is spent; lastActionTime is not reset, so another click
          // must wait for the debounce.
          if (!success) {
            Toast.makeText(activity, StringIds.preview_prepare_fail, Toast.LENGTH_LONG).show();
            activity.dismissProgressDialog();
            return;
          }
          // A null list skips this check and reaches files.get(0) below.
          if (files != null && files.size() == 0) {
            Logger.error("PDF was not created");
            return;
          }
          ArrayList<Uri> uris = new ArrayList<>();
          // Only the first file is shared as the rendered document.
          uris.add(LxkFileProvider.getFileUri(activity, files.get(0)));
          if (uris.size() == 0) {
            Logger.error("Cannot share a document with no uris");
            return;
          }
          activity.imageUris.clear();
          activity.imageUris.addAll(uris);
          // The share list becomes the PDF followed by the selected non-image URIs, replacing the
          // activity's earlier imageUris.
          if (selectedUris != null && selectedUris.size() > 0) {
            activity.imageUris.addAll(selectedUris);
          }
          startSharing(activity.imageUris);
        }
      };

  /**
   * Needs at least one checked preview; with none it shows the no-pages dialog, which also resets
   * the debounce. With checked items it refreshes the selected URIs and renders every preview
   * item, checked or not, into a PDF, or shares the selected URIs directly when there are no image
   * items.
   */
  private void loadPreviewPages() {
    if (activity != null && !activity.isFinishing()) {
      // A null list counts as zero checked items.
      ArrayList<ScannedImage> checkedImages = activity.printOptions.getCheckedItems();
      int checkedCount = checkedImages != null ? checkedImages.size() : 0;

      if (checkedCount > 0) {
        showProgressDialogForPreview();
        refreshSelectedUris();

        ArrayList<ScannedImage> allImages = activity.printOptions.getAllItems();
        int allCount = allImages != null ? allImages.size() : 0;
        // When there are no image items only URI previews exist, so they are shared without
        // rendering.
        if (allCount > 0) {
          previewBuilder.printToPdf(allImages, pdfCallback);
        } else {
          startSharing(selectedUris);
        }
      } else {
        showNoPagesDialog();
      }
    }
  }

  /**
   * Creates the list on first use; the page count then equals the total number of pending URIs, so
   * appending 2 URIs to 3 gives 5.
   */
  protected void appendUris(List<Uri> uris) {
    if (pendingUris == null) {
      pendingUris = new ArrayList<Uri>();
    }

    pendingUris.addAll(uris);
    // Relies on printSettings from initViews.
    printSettings.setPageCount(pendingUris.size());
  }

  /**
   * The app-wide nfcEnabled setting wins: with it off the icon stays hidden whatever is passed in.
   */
  protected void setNfcButtonVisible(boolean visible) {
    if (com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig.nfcEnabled) {
      if (visible) {
        activity.nfcIcon.setVisibility(View.VISIBLE);
      } else {
        activity.nfcIcon.setVisibility(View.GONE);
      }
    } else {
      activity.nfcIcon.setVisibility(View.GONE);
    }
  }

  /**
   * False while a storage permission request is open; otherwise the answer comes from the options
   * presenter's auto-fit setting.
   */
  public boolean canPrint() {
    if (printPending) {
      return false;
    }

    return activity.printSession.getPresenter().isAutoFit();
  }

  /**
   * Shows the options fragment with no service attached.
   */
  public void showPrintOptions() {
    showPreviewFragment(null);
  }

  /**
   * Must run before the other setup calls because it sets printSettings; the print button and
   * drawer start hidden until a printer's settings load.
   */
  public void initViews() {
    printSettings = activity.printSession.getPresenter();
    hideFab();
    hideSlidingDrawer();
    setupPrinterSpinner();
    setupNfcButton();
    setupPrintButton();
    setupDrawerListeners();
    attachPreviewFragment();
  }

  /**
   * Passes the source name and URIs when they exist.
   */
  public void initPrintSettings() {
    String source = activity.imageSource;
    if (source != null) {
      printSettings.setSourceName(source);
    }

    List<Uri> uris = activity.imageUris;
    if (uris != null) {
      printSettings.setFileUris(uris);
    }

    // A mode of -1 means no queued jobs: start page 0. Any other mode passes the queued jobs and
    // source URI and starts at page 1.
    if (-1 != activity.mode) {
      printSettings.setQueuedJobs(activity.queueJobs);
      printSettings.setFileUri(activity.sourceUri);
      printSettings.setStartPage(1);
    } else {
      printSettings.setStartPage(0);
    }
  }

  /**
   * Creates a popup of selectable printers for user selection.
   */
  private PopupWindow createPrinterPopup(View view) {
    // The popup matches the width of the view it drops from and closes on outside touch.
    PopupWindow popup = new PopupWindow(activity);
    popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    popup.setWidth(view.getWidth());
    popup.setOutsideTouchable(true);

    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    ListView listView = (ListView) inflater.inflate(LayoutRes.device_list_view, null, false);
    // With a mode other than -1 the list is limited to IPP printers, and the current printer is
    // marked before reloading.
    deviceAdapter.setIppOnly(-1 != activity.mode);
    deviceAdapter.setSelectedPrinter(activity.selectedDevice);
    deviceAdapter.reload();

    listView.setAdapter(deviceAdapter);
    listView.setOnItemClickListener(deviceListClickListener);

    popup.setContentView(listView);
    return popup;
  }

  /**
   * The dialog is indeterminate and not cancelable, and is stored on the activity so that
   * pdfCallback and the import callback can dismiss it.
   */
  private void showProgressDialogForPreview() {
    if (activity == null ||
        activity.isFinishing()) {
      return;
    }

    String message = activity.getResources().getString(StringIds.WebPagePrint_GeneratingPdf);
    activity.progressDialog = new ProgressDialog(activity, StyleRes.AppThemeProgressDialog);
    activity.progressDialog.setTitle("");
    activity.progressDialog.setMessage(message);
    activity.progressDialog.setIndeterminate(true);
    activity.progressDialog.setCancelable(false);
    activity.progressDialog.show();
  }

  /**
   * Copies the preview's selected URIs into the existing list in place, keeping the same list
   * object; when selectedUris is null nothing is copied. The job name is then read again from the
   * first selected URI.
   */
  private void refreshSelectedUris() {
    ArrayList<Uri> selectedUris = activity.printOptions.getSelectedUris();

    List<Uri> existingUris = this.selectedUris;
    // Clearing before adding makes the list exactly the current selection, with nothing left over.
    if (existingUris != null) {
      existingUris.clear();
      existingUris.addAll(selectedUris);
    }

    readJobNameFromSelection();
  }

  /**
   * Shows the unreachable dialog unless the activity is finishing; loading is stopped first so the
   * spinner does not stay behind it.
   */
  private void showErrorDialog() {
    if (activity == null ||
        activity.isFinishing()) {
      return;
    }

    activity.printOptions.setLoading(false);

    // Dismissing the dialog hides the print controls but still builds the document preview through
    // checkStoragePermission.
    DialogInterface.OnClickListener onClickListener =
        new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        hideFab();
        hideSlidingDrawer();
        checkStoragePermission();
      }
    };
    Dialog dialog = ErrorDialogs.createDeviceUnreachableDialog(activity, onClickListener);
    dialog.show();
  }

  /**
   * Same flow as showErrorDialog but with the printer-unavailable message, used when the printer
   * answers yet its config could not be read.
   */
  private void showPrintFailDialog() {
    if (activity == null ||
        activity.isFinishing()) {
      return;
    }

    activity.printOptions.setLoading(false);

    DialogInterface.OnClickListener onClickListener =
        new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        hideFab();
        hideSlidingDrawer();
        checkStoragePermission();
      }
    };
    Dialog dialog = ErrorDialogs.createPrinterUnavailableDialog(activity, onClickListener);
    dialog.show();
  }

  /**
   * The debounce is reset before the finishing check, so the user can press print again right
   * away.
   */
  private void showNoPagesDialog() {
    lastActionTime = 0L;
    if (activity == null ||
        activity.isFinishing()) {
      return;
    }

    Dialog dialog = ErrorDialogs.createNoPagesSelectedDialog(activity);
    dialog.show();
  }

  /**
   * A non-empty list builds the job settings and imports pages: a full import of printFiles when
   * none exist yet, or an edit-mode import of the given URIs added to the existing pages. An empty
   * or null list shows only URI previews with padding 30 and closes the progress dialog.
   */
  private void startPreviewGeneration(List<Uri> selectedImages, String jobName) {
    if (selectedImages != null &&
        selectedImages.size() > 0) {
      activity.printOptions.setLoading(true);

      app.settings.PrintSettings settings = buildPrintJobConfig();

      // Create a ImageImportTask if pages not created yet.
      if (pages == null) {
        // The import reads printFiles, not the selectedImages parameter, for the first pass.
        ImageImportTask task =
            new ImageImportTask(previewCallback, printFiles, 5, settings, jobName);
        task.setEditMode(false);
        task.setImages(null);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
        // Create a ImageImportTask to add items into existing.
        ImageImportTask task2 =
            new ImageImportTask(previewCallback, selectedImages, 5, settings, jobName);
        task2.setEditMode(true);
        task2.setImages(pages);
        task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    } else {
      // No images to import, so previewCallback will not run; this branch therefore dismisses the
      // dialog itself.
      setPreviewTopPadding(30);
      refreshPreviewPages();
      activity.dismissProgressDialog();
    }
  }

  /**
   * Repeats the network check because pdfCallback reaches this without going through
   * onPrintClicked.
   */
  private void startSharing(List<Uri> uris) {
    boolean wifiDirectActive = activity.isWifiDirectActive();
    if (!NetworkUtils.isNetworkAvailable(activity) && !wifiDirectActive) {
      if (activity != null && !activity.isFinishing()) {
        Dialog dialog = ErrorDialogs.createNoNetworkDialog(activity);
        dialog.show();
      }
      return;
    }

    // The job title and document name depend on how many files are shared.
    if (uris != null) {
      printSettings.setFileUris(uris);

      // One file uses the saved job name plus jobExtension, for example Report and .pdf give
      // Report.pdf; several files use a generic title and an empty document name.
      if (uris.size() == 1) {
        jobFileName = getSavedJobName(jobName) + jobExtension;
        printSettings.setJobTitle(jobFileName);
        printSettings.setDocumentName(jobFileName);
      } else {
        String name = activity.getString(StringIds.file_s);
        printSettings.setJobTitle(name);
        printSettings.setDocumentName("");
      }
    } else {
      // A null list is titled like the single-file case.
      jobFileName = getSavedJobName(jobName) + jobExtension;
      printSettings.setJobTitle(jobFileName);
      printSettings.setDocumentName(jobFileName);
    }
    printSettings.onPrint();
  }

  /**
   * Builds the preview for the current source. Camera, Web and Clipboard import imageUris directly
   * with the job name shown; Share and Photos first classify their URIs in the background; other
   * sources are queued jobs with no preview. The progress message is updated in place when a
   * dialog is already showing.
   */
  private void prepareDocument() {
    String loading = activity.getResources().getString(StringIds.preview_preparing);
    // The activity's file name wins; otherwise a single shared URI gives its base name, and
    // several URIs give the empty string.
    jobTitle = (activity.fileName != null ? activity.fileName : getSingleFileName(activity.imageUris));
    documentTruncated = false;

    if (activity.progressDialog != null &&
        activity.progressDialog.isShowing()) {
      activity.progressDialog.setMessage(loading);
    } else {
      activity.showProgressDialog(loading);
    }

    // The Camera, Web and Clipboard URIs are copied into printFiles, since a full import reads
    // from that list.
    if (activity != null) {
      if (activity.imageSource.equals("Camera") ||
          activity.imageSource.equals("Web") ||
          activity.imageSource.equals("Clipboard")) {
        printFiles = new ArrayList<Uri>(activity.imageUris);
        jobNameVisibility = View.VISIBLE;
        printSettings.setMoreOptionsVisibility(View.VISIBLE);
        startPreviewGeneration(activity.imageUris, jobTitle);
      } else if (activity.imageSource.equals("Share") ||
                 activity.imageSource.equals("Photos")) {
        // Classification runs on the thread pool; its listener guards against a torn-down activity
        // before touching state.
        new UriClassifierTask(activity, activity.imageUris,
                              new UriClassifierTask.ClassifyListener() {

          @Override
          public void onFailed(String message) {
            // A SECURITY_EXCEPTION message gets the secured-PDF dialog and any other failure the
            // job-error dialog; both buttons end the process.
            if (message.equalsIgnoreCase("SECURITY_EXCEPTION")) {
              if (activity != null && !activity.isFinishing()) {
                Dialog dialog = ErrorDialogs.createSecuredPdfDialog(activity, new DialogInterface.
                                                                       OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                    // System.exit ends the whole process after finishing the activity.
                    System.exit(0);
                  }
                });

                dialog.show();
              }
            } else {
              if (activity != null && !activity.isFinishing()) {
                Dialog dialog = ErrorDialogs.createPrintJobErrorDialog(activity, new DialogInterface
                                                                       .OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                    System.exit(0);
                  }
                });

                dialog.show();
              }
            }
          }

          // All URIs are stored as pending through storeUris, while the separate pendingUris list
          // only decides between deferring to the activity and building the preview now.
          @Override
          public void onClassified(List<Uri> allUris, List<Uri> pendingUris,
                                   List<Uri> selectedUris, boolean truncated) {
            if (activity == null ||
                activity.isFinishing() || activity.printOptions.getView() == null) {
              return;
            }

            storeUris(allUris, selectedUris, truncated);

            // A non-empty pending list is handed to the activity, and the preview is not built
            // here.
            if (pendingUris.size() > 0) {
              activity.setPendingPages(pendingUris);
            } else {
              generatePreviewFromUris();
            }
          }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
        // Queued jobs must hold at least one entry, since the first job's file name is read
        // without a check.
        int fileCount = activity.queueJobs.size();
        jobFileName = activity.queueJobs.get(0).getFilename();
        jobExtension = FileNameUtils.getExtension(jobFileName);
        jobName = FileNameUtils.removeExtension(jobFileName);

        if (fileCount == 1) {
          jobNameVisibility = View.VISIBLE;
        } else {
          jobNameVisibility = View.GONE;
        }
        activity.dismissProgressDialog();
        activity.printOptions.setLoading(false);
        activity.printOptions.setNoPreviewVisible(true);
        printSettings.setMoreOptionsVisibility(jobNameVisibility);

        // No preview exists for queued jobs, so the drawer and button show only for a direct
        // printer without an error.
        if (hasPrintError) {
          hideSlidingDrawer();
          hideFab();
        } else {
          if (activity.selectedDevice != null) {
            ProviderType type = activity.selectedDevice.getType();
            if ((ProviderType.TYPE_IPP_DIRECT == type) ||
                (ProviderType.TYPE_IPP_DIRECT_WFD == type)) {
              showSlidingDrawer();
              showFab();
            } else {
              hideFab();
              hideSlidingDrawer();
            }
          } else {
            hideFab();
            hideSlidingDrawer();
          }
        }
      }
    }
  }

  /**
   * With LSP options the drawer is closed and unlocked with its arrow and padding 30; without them
   * it is opened and locked, the arrow hidden and padding 65, and the list kept enabled.
   */
  private void showPreviewForLsp() {
    activity.printOptions.setLoading(false);
    showSlidingDrawer();
    // The print button is shown in both cases.
    if (activity.printSession.getPresenter().hasLspOptions()) {
      // auto close and unlock the drawer
      activity.slidingDrawer.close();
      activity.slidingDrawer.unlock();
      // show the slider arrow
      activity.sliderArrow.setVisibility(View.VISIBLE);
      // set the preview top padding
      setPreviewTopPadding(30);
    } else {
      // auto open and lock the drawer
      activity.slidingDrawer.open();
      activity.slidingDrawer.lock();
      // hide the slider arrow
      activity.sliderArrow.setVisibility(View.INVISIBLE);
      // set the preview top padding
      setPreviewTopPadding(65);
      activity.printOptions.setListEnabled(true);
    }

    showFab();
  }

  /**
   * Finishes the activity and removes its task.
   */
  private void finishTask() {
    activity.finishAndRemoveTask();
  }

  private void showSlidingDrawer() {
    activity.slidingDrawer.setVisibility(View.VISIBLE);
  }

  /**
   * Re-reads the selected printer from the registry by id; it becomes null if the registry no
   * longer has it.
   */
  public void refreshPrinter() {
    ServiceProvider device = activity.selectedDevice;
    if (device != null) {
      ServiceProviderRegistry registry = ServiceProviderRegistry.getInstance();
      activity.selectedDevice = registry.getProvider(activity, device.getId());
    }
  }

  /**
   * The button appears after 500 ms on a Handler bound to the calling thread's looper; a hideFab
   * called within that delay is undone when the runnable runs.
   */
  private void showFab() {
    long millis = 500L;
    Handler handler = new Handler();
    // Restores the anchor and wrap_content size that hideFab set to none and zero.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // set the anchor and dimensions
        CoordinatorLayout.LayoutParams params =
            (CoordinatorLayout.LayoutParams) activity.printButton.getLayoutParams();
        params.setAnchorId(ViewIds.fabAnchor);
        params.width = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
        params.height = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
        activity.printButton.setLayoutParams(params);

        // show the FAB
        activity.printButton.show();
      }
    }, millis);
  }

  /**
   * Handles a tap in the printer popup, closing it first. Id -1 does nothing, -2 sends a cancel
   * prompt, -3 opens the add-device screen with request code 2, and any other id is a printer. A
   * new printer is loaded by type as in setSelectedPrinter; tapping the current TYPE_UNKNOWN
   * printer re-adds it by host.
   */
  private final AdapterView.OnItemClickListener deviceListClickListener =
      new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      activity.popupWindow.dismiss();

      // Negative ids are control rows, not printers.
      if (id == -1L) {
        return;
      }
      if (id == -2L) {
        printSettings.sendCancelPrompt();
      } else if (id == -3L) {
        Intent intent = new Intent(activity, AddDeviceActivity.class);
        activity.startActivityForResult(intent, 2);
      } else {
        activity.previousSelection = position;
        // pendingDeviceId tells a new printer from the one already loaded.
        if (id != activity.pendingDeviceId) {
          ServiceProviderRegistry registry = ServiceProviderRegistry.getInstance();
          ServiceProvider device = registry.getProvider(activity, id);

          if (device != null) {
            activity.selectedDevice = device;
            ProviderType type = activity.selectedDevice.getType();
            String message = activity.getResources().getString(StringIds.updating_settings);
            String name = activity.selectedDevice.getName();
            activity.pendingDeviceId = activity.selectedDevice.getId();
            activity.spinnerDisplay.setText(name);
            activity.showProgressDialog(message);

            printSettings.setService(activity.selectedDevice);
            printSettings.setForceRefresh(true);
            printSettings.setBusy(false);

            // The load started depends on type, and updateUiForPrinter then lays out the drawer
            // for it.
            if (((ProviderType.TYPE_IPP_DIRECT == type) ||
                (ProviderType.TYPE_IPP_DIRECT_WFD == type)) &&
                !activity.selectedDevice.isThirdParty()) {
              loadDocumentInfo();
            } else if (ProviderType.TYPE_LSP_PREMISE == type) {
              activity.printOptions.setStatusVisible(false);
              loadSourceCapabilities();
            } else if (ProviderType.TYPE_LSPSAAS == type) {
              activity.printOptions.setStatusVisible(false);
              setPolicyMessageVisible(releaseSelected);
              printSettings.refreshAll();
              checkStoragePermission();
            }
            updateUiForPrinter();
          }
        } else {
          // Tapping the printer already loaded only refreshes a TYPE_UNKNOWN one, by host.
          ServiceProviderRegistry registry = ServiceProviderRegistry.getInstance();
          ServiceProvider device = registry.getProvider(activity, id);

          if (device != null) {
            ProviderType type = device.getType();
            if (ProviderType.TYPE_UNKNOWN == type) {
              printerChanged = false;
              activity.printSession.getPresenter().addServiceByHost(activity.selectedDevice);
              activity.printOptions.setStatusVisible(false);
            }
          }
        }
      }
    }
  };

  /**
   * Opens the more options screen for the given provider and print settings.
   */
  private void openMoreOptions(ServiceProvider provider, PrintSettings printerjobSettings) {
    // Opens the more-options screen with request code 100, passing the job name fields and the
    // job's layout settings. Whether pages per side can be offered depends on the provider: stored
    // release capabilities, the direct printer's LMULTIPAGEPRINT attribute and formats, or stored
    // or live capabilities for other types.
    Intent intent = new Intent(activity, LantaNiaMoreOptionsActivity.class);
    intent.putExtra("EXTRA_PROVIDER", provider.getId());
    intent.putExtra("EXTRA_JOB_NAME", jobName);
    intent.putExtra("EXTRA_JOB_NAME_VISIBILITY", jobNameVisibility);
    intent.putExtra("EXTRA_JOB_EXTENSION", jobExtension);
    intent.putExtra("EXTRA_PAGES_PER_SIDE", printerjobSettings.getFirstPage());
    intent.putExtra("EXTRA_ORIENTATION", printerjobSettings.getLastPage());
    intent.putExtra("EXTRA_STAPLE", printerjobSettings.getBannerMode());
    intent.putExtra("EXTRA_HOLE_PUNCH", printerjobSettings.getSecureMode());
    intent.putExtra("EXTRA_OUTPUT_BIN", printerjobSettings.getCaseMode());

    // A job with device settings is treated as a print release from that provider, and its stored
    // capabilities decide server release and pages per side.
    ServiceProvider printerServiceProvider = printerjobSettings.getDeviceSettings();
    if (printerServiceProvider != null) {
      String rawJson = ReleaseHelper.getCapabilitiesJson(context,
                                                         (LspsaasService) printerServiceProvider);

      PrinterCapabilities capabilities = new PrinterCapabilities(rawJson);
      boolean isServerReleaseEnabled = capabilities.isServerReleaseEnabled();
      boolean isPremise = printerServiceProvider.getType() == ProviderType.TYPE_LSP_PREMISE;
      intent.putExtra("EXTRA_IS_PRINT_RELEASE", true);
      intent.putExtra("EXTRA_SOURCE_PROVIDER_SERVER_RELEASE",
                      isServerReleaseEnabled);
      intent.putExtra("EXTRA_SOURCE_IS_PREMISE", isPremise);

      // A Nup value equal to UNAVAILABLE's string form means pages per side is not offered.
      if (capabilities.getNup().equals(ViewAction.UNAVAILABLE.toString())) {
        intent.putExtra("EXTRA_SOURCE_PROVIDER_HAS_PAGES_PER_SIDE", false);
      } else {
        intent.putExtra("EXTRA_SOURCE_PROVIDER_HAS_PAGES_PER_SIDE", true);
      }
    } else {
      intent.putExtra("EXTRA_IS_PRINT_RELEASE", false);
      intent.putExtra("EXTRA_SOURCE_PROVIDER_SERVER_RELEASE", false);
      intent.putExtra("EXTRA_SOURCE_IS_PREMISE", false);
      // For TYPE_IPP_DIRECT, pages per side needs a loaded config with LMULTIPAGEPRINT.
      if (provider.getType() == ProviderType.TYPE_IPP_DIRECT) {
        if (sourceDocument != null &&
            sourceDocument.hasAttribute("LMULTIPAGEPRINT")) {
          intent.putExtra("EXTRA_SOURCE_PROVIDER_HAS_PAGES_PER_SIDE", true);
        } else {
          intent.putExtra("EXTRA_SOURCE_PROVIDER_HAS_PAGES_PER_SIDE", false);
        }
        // A printer without PDF support but with PWG raster support loses pages per side even when
        // the config offers it.
        if (!PrinterFormatSupport.isFormatSupported(provider, "application/pdf")) {
          if (PrinterFormatSupport.isFormatSupported(provider, "image/pwg-raster")) {
            intent.putExtra("EXTRA_SOURCE_PROVIDER_HAS_PAGES_PER_SIDE", false);
          }
        }
      } else {
        String rawJson = ReleaseHelper.getCapabilitiesJson(context,
                                                           (LspsaasService) provider);
        PrinterCapabilities capabilities = new PrinterCapabilities(rawJson);
        boolean hasNUp;
        // TYPE_LSPSAAS reads N-up support from the provider's own capabilities; other types read
        // the Nup value from the stored JSON.
        if (provider.getType() == ProviderType.TYPE_LSPSAAS) {
          hasNUp = provider.getCapabilities().getSupportsNUp() != ViewAction.UNAVAILABLE;
        } else {
          hasNUp = !capabilities.getNup().equals(ViewAction.UNAVAILABLE.toString());
        }
        if (hasNUp) {
          intent.putExtra("EXTRA_SOURCE_PROVIDER_HAS_PAGES_PER_SIDE", true);
        } else {
          intent.putExtra("EXTRA_SOURCE_PROVIDER_HAS_PAGES_PER_SIDE", false);
        }
      }
    }

    // The result is handled by the activity under request code 100.
    activity.startActivityForResult(intent, 100);
  }

  private void updateSelectedDevice(ServiceProvider device) {
    activity.selectedDevice = device;
  }

  /**
   * Only events tagged by the print options fragment are handled; the numeric action codes map to
   * finishing, device selection, more options, result delivery, progress, copies, setting changes
   * and printer reselection.
   */
  @Override
  public void handleEvent(String viewTag, ActionEvent event) {
    int actionType = event.getAction();
    Object data = event.getData();

    if (viewTag.equals(PrintOptionsFragment.TAG)) {
      switch (actionType) {
        // 1060 finishes the activity and removes its task.
        case 1060: {
          finishTask();
          break;
        }

        case 1070: {
          openDeviceSelection(event.getFilter());
          break;
        }

        // 1090 carries a list whose first item is the provider and whose second is the print
        // settings, stored on the activity before opening more options.
        case 1090: {
          new ArrayList<>();
          List<Object> args = (List<Object>) event.getData();
          ServiceProvider provider = (ServiceProvider) args.get(0);
          activity.printerJob = (PrintSettings) args.get(1);
          openMoreOptions(provider, activity.printerJob);
          break;
        }

        case 5000: {
          setResultAndFinish((Intent) data);
          break;
        }

        case 7001: {
          hideProgressDialog();
          break;
        }

        // 9000 carries the copy count as int data and the visibility as a Boolean in its data
        // object.
        case 9000: {
          int copies = event.getIntData();
          boolean visible = (Boolean) event.getData();
          setCopiesVisible(visible);
          showCopiesCount(copies);
          break;
        }

        // Reads as (neither tray nor orientation) or drawer open: any other setting rebuilds the
        // preview, while tray and orientation changes rebuild it only with the drawer open.
        case 10001: {
          int viewId = event.getIntData();
          if (viewId != ViewIds.spPaperTray &&
              viewId != ViewIds.spOrientation || drawerOpen) {
            checkStoragePermission();
          }
          break;
        }

        // 10002 resets the debounce so the next print click is accepted.
        case 10002: {
          lastActionTime = 0L;
          break;
        }

        // 10003 selects a printer by id and refreshes it; an id the registry does not know leaves
        // no printer selected.
        case 10003: {
          Long deviceId = event.getLongData();
          updateSelectedDevice(ServiceProviderRegistry.getInstance().
              getProvider(activity, deviceId));

          refreshSelectedPrinter();
          break;
        }

        // 10004 and 10005 refresh the current printer and set printerChanged so a TYPE_UNKNOWN
        // printer is fully reselected.
        case 10004:
        case 10005: {
          printerChanged = true;
          refreshSelectedPrinter();
          break;
        }

        // 10006 combines both: set printerChanged, select by id, then refresh.
        case 10006: {
          printerChanged = true;
          Long deviceId = event.getLongData();
          updateSelectedDevice(ServiceProviderRegistry.getInstance().
              getProvider(activity, deviceId));

          refreshSelectedPrinter();
          break;
        }

        default:
          break;
      }
    }
  }

  /**
   * Requires a bundle holding a CertificateInfo under UNTRUSTED_CERTIFICATE and throws
   * IllegalArgumentException otherwise; returns the certificate detail dialog.
   */
  public Dialog createUntrustedCertDialog(Bundle args) {
    if (args == null) {
      throw new IllegalArgumentException("A bundle parameter is required for this dialog id");
    }
    CertificateInfo info = (CertificateInfo) args.getParcelable("UNTRUSTED_CERTIFICATE");
    if (info == null) {
      throw new IllegalArgumentException("A certificate parameter is required for this dialog id");
    }

    return UntrustedCertificateDialog.getInstance().createDetailDialog(activity, info);
  }

  /**
   * Same checks as createUntrustedCertDialog, but returns the dialog that asks whether to trust
   * the certificate before printing.
   */
  public Dialog createUntrustedCertDialogForPrint(Bundle args) {
    if (args == null) {
      throw new IllegalArgumentException("A bundle parameter is required for this dialog id");
    }
    CertificateInfo info = (CertificateInfo) args.getParcelable("UNTRUSTED_CERTIFICATE");
    if (info == null) {
      throw new IllegalArgumentException("A certificate parameter is required for this dialog id");
    }
    return UntrustedCertificateDialog.getInstance().createTrustDialog(activity, info);
  }
}
