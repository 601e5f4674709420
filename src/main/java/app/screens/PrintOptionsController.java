/*
 * Controller behind a print-options screen: it binds the fragment's views, keeps the fragment's
 * PrintSettings job and chosen ServiceProvider in step with each other, shows or hides option rows
 * by provider type and capability data, and turns the user's choices into print work. Most shared
 * state lives in public fields of the PrintOptionsFragment it casts its screen to, with a few
 * fields here (printSettings, capabilities, duplexEnabled, busy) set through setters. Printing
 * starts at onPrint, which routes to printSelection or printCurrentJob; these save options to the
 * provider, then insert an IPP or LSP task, convert to PWG raster first, configure a
 * PrintJobSubmitter, or run a PrintJobTask over queued jobs. Outcomes reach the host as numbered
 * ActionEvents through the fragment's listener, and bindViews must run before methods that touch
 * views or the connection controller.
 */
package app.screens;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.dranotia.mobile.print.mobileprintcore.activity.dashboard.DashboardActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.lantania.LantaNiaActivity;
import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.core.print.PrintService;
import com.dranotia.mobile.print.mobileprintcore.model.services.JobOptions;
import com.dranotia.mobile.print.mobileprintcore.model.services.PrintService2;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.IppPrintTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.LspPrintTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;

import app.model.Analytics;
import app.base.BaseFragment;
import app.device.config.InfoVariables;
import app.drawables.ArrayResourceIds;
import app.drawables.ColorResources;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.StyleRes;
import app.drawables.ViewIds;
import app.imaging3.FileCopyTask;
import app.imaging3.PrintJobSubmitter;
import app.print.adapters.PaperTrayItem;
import app.print.capabilities.PrinterCapabilities;
import app.print.source.PrintJob2;
import app.printer.ActivityLauncher;
import app.printer.DefaultPrinters;
import app.printer.DeviceSearchPresenter;
import app.printer.DuplexOptions;
import app.host.HostFragment;
import app.printer.PrinterFormatSupport;
import app.printer.UriUtils;
import app.printqueue.PrintJobTask;
import app.logging2.FileLogger;
import capability.ViewAction;
import events.ActionEvent;
import app.brirotia.BriroTiaSettings;
import loginui.LoginTask;
import app.imaging2.ConversionParams;
import app.imaging2.ImagingClient;
import prefs.Prefs;
import printer.info.PrintSettings;
import wifi.direct.WifiConnectionController;
import wifi.direct.WifiDirectTimer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PrintOptionsController extends AddPrinterBaseFragment {
    /**
     * Printer attribute set from setPrintSettings. applyServiceCapabilities, convertPdfAndPrint
     * and applyCustomPaperSize read it directly, so it must be set before they run;
     * updateOptionVisibility and getBindingFromSettings check it for null first. It is separate
     * from the fragment's own printSettings field, which the provider callbacks set.
     */
    private InfoVariables printSettings;
    /**
     * Copied into each task as its title only when non-empty.
     */
    private String jobTitle;
    /**
     * Only carried as the start page of the event sent by sendCancelPrompt.
     */
    private int startPage = 0;
    private boolean autoFit = true;
    /**
     * The same fragment passed to the superclass, kept here as PrintOptionsFragment so its public
     * fields (views, printJob, trayPrinterSettings, URIs, queued jobs) can be read and written
     * directly.
     */
    private PrintOptionsFragment screen;
    private String documentName;
    private View rootView;
    private PrinterCapabilities capabilities;
    /**
     * Set only for LSP premise providers in updateOptionVisibility; other provider types leave the
     * last value in place. Read through hasLspOptions.
     */
    private boolean moreOptionsVisible = false;
    /**
     * Connection controller taken in bindViews; the print paths call isConnected on it, so
     * bindViews must have run before any print starts.
     */
    private WifiConnectionController preferences;
    /**
     * While true, refreshServiceIfNeeded skips both the provider reload and the job option load.
     */
    private boolean busy = false;
    /**
     * With useAlternateMessage, picks which snackbar onUploadResult shows for upload state -1.
     * printCurrentJob clears showResult; the multi-file branch of printSelection sets it and sets
     * useAlternateMessage unless the provider is an LSP type.
     */
    private boolean showResult = false;
    private boolean useAlternateMessage = false;
    /**
     * Static, so one submitter is shared by every instance; each multi-file print replaces it with
     * a new one.
     */
    private static PrintJobSubmitter printJobSubmitter;
    private ImagingClient pdfConverter = new ImagingClient();
    /**
     * Cleared by applyServiceCapabilities only when the DUPLEX value is exactly "OFF".
     * resolveDuplexValue and getDuplexIndex read it when the PRINTER duplex option is chosen, and
     * printQueuedJobs passes it into the queued-job options.
     */
    private boolean duplexEnabled = true;
    /**
     * Compared case-sensitively with the printer's DUPLEX value.
     */
    private String offValue = "OFF";
    /**
     * Set by addServiceByHost. The next provider callback then stores the provider without
     * reloading or starting the timer, and clears the flag, so exactly one callback is affected.
     */
    private boolean suppressNextUpdate = false;

    /**
     * Auto-repeat for the copies buttons: while touchActive is set it adds one copy every 100 ms,
     * otherwise while longPressActive is set it removes one. Each run posts a fresh instance, so
     * the chain ends on the first run where both flags are false. touchActive is tested first, so
     * if both are set only increments happen.
     */
    private class RepeatRunnable implements Runnable {
        @Override
        public void run() {
            if (screen.touchActive) {
                adjustCopies(true);
                screen.uiHandler.postDelayed(new RepeatRunnable(), 100L);
            } else if (screen.longPressActive) {
                adjustCopies(false);
                screen.uiHandler.postDelayed(new RepeatRunnable(), 100L);
            }
        }
    }

    /**
     * Replaces the fragment's printJob with a fresh PrintSettings, so every controller starts from
     * a new job object.
     */
    public PrintOptionsController(BaseFragment screen) {
        super(screen);
        this.screen = (PrintOptionsFragment) screen;
        this.screen.printJob = new PrintSettings();
    }

    /**
     * Sends action 7001. Unlike most senders here it checks the screen and its listener for null
     * and does nothing when either is missing.
     */
    private void notifyRetry() {
        if(screen != null && screen.listener != null) {
            ActionEvent toSend = new ActionEvent();
            toSend.setAction(7001);
            ((BaseFragment) screen).listener.handleEvent(PrintOptionsFragment.TAG, toSend);
        }
    }

    /**
     * Shows a long snackbar over the fragment's view with the given callback. When the view is
     * already gone nothing is shown, so the callback never fires.
     */
    private void showSnackbar(final String msg, final Snackbar.Callback callback) {
        // dont show if screen has been removed
        if(screen.getView() == null) {
            return;
        }

        Snackbar.make(screen.getView(), msg, Snackbar.LENGTH_LONG)
                .setActionTextColor(androidx.core.content.ContextCompat.getColor(screen.getActivity(), ColorResources.colorAccent))
                .setCallback(callback)
                .show();
    }

    /**
     * Keeps copies in 1..99: at 99 an increase leaves 99, and at 1 a decrease leaves 1. The label
     * is refreshed and the copies event is sent even when the value did not change.
     */
    private void adjustCopies(boolean increase) {
        int copies = screen.printJob.getCopies();
        if (increase) {
            if (copies < 99) { screen.printJob.setCopies(copies + 1); }
        } else {
            if (copies > 1) { screen.printJob.setCopies(copies - 1); }
        }
        updateCopiesLabel();
    }

    /**
     * A non-null provider always becomes trayPrinterSettings and is announced with action 10003.
     * Unless suppressNextUpdate is set, it also becomes the fragment's printSettings, the timer is
     * started for it and the screen is reloaded. The flag is cleared in every non-null case; a
     * null provider is ignored entirely and leaves the flag set.
     */
    @Override
    public void onProviderSelected(ServiceProvider provider) {
        if(provider != null) {
            screen.trayPrinterSettings = provider;

            if (!suppressNextUpdate) {
                screen.printSettings = provider;
                persistServiceOptions(provider);
                refreshServiceAndVisibility();
            }
            suppressNextUpdate = false;

            sendServiceSelected(provider);
        }
    }

    @Override
    public void onProviderSaved() {

    }

    /**
     * Same sequence as onProviderSelected: store, optionally reload, clear the suppress flag, send
     * action 10003.
     */
    @Override
    public void onExistingProviderChosen(ServiceProvider provider) {
        if(provider != null) {
            screen.trayPrinterSettings = provider;

            if (!suppressNextUpdate) {
                screen.printSettings = provider;
                persistServiceOptions(provider);
                refreshServiceAndVisibility();
            }
            suppressNextUpdate = false;

            sendServiceSelected(provider);
        }
    }

    /**
     * Same sequence as onProviderSelected for a newly added provider.
     */
    @Override
    public void onProviderAdded(ServiceProvider provider) {
        if(provider != null) {
            screen.trayPrinterSettings = provider;

            if (!suppressNextUpdate) {
                screen.printSettings = provider;
                persistServiceOptions(provider);
                refreshServiceAndVisibility();
            }
            suppressNextUpdate = false;

            sendServiceSelected(provider);
        }
    }

    @Override
    public void removeProvider(ServiceProvider provider) {
        FragmentActivity host = screen.getActivity();
        // The cleanup runs only while a host activity exists and isAdded() returns true. Otherwise not
        // even the removal event is sent.
        if (host != null && screen.isAdded()) {
            // clear unknown discover marker
            boolean cleared;
            // Writes a marker value into the provider's hole-punch option and saves it against the
            // host. Any exception marks the step as not done, which skips the default-printer
            // handling below but still lets the removal event go out.
            try {
                provider.getOptions().getEditor().setHolePunch("UNKNOWN_PROVIDER");
                provider.getOptions().getBinder().save(host);
                cleared = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("PrintOptionsCtrlr", "Failed to undo unknown discovery");
                cleared = false;
            }
            // only undo default if we were able to undo the first part
            if (cleared) {
                // The default flag is read before clearing, so a provider that was the default is
                // cleared first and then passed back with that same flag; the change is then
                // broadcast.
                boolean defaultCheck = provider.isDefault();
                if (defaultCheck) {
                    DefaultPrinters.clearDefaultPrinter(host);
                }
                DefaultPrinters.setDefaultPrinter(host, provider, defaultCheck);
                DefaultPrinters.broadcastDefaultPrinter(host);
            }
            // Action 10006 with the provider id is sent whether or not the cleanup above
            // succeeded.
            sendServiceRemoved(provider);
        }
    }

    @Override
    public void onLspProviderAdded(ServiceProvider provider) {}

    @Override
    public void onProviderDeleted() {}

    @Override
    public void onDeleteBlocked() {}

    @Override
    public void onProviderNeedsSetup(ServiceProvider provider) {}

    @Override
    public void onDiscoveryCancelled() {}

    @Override
    public void onOkPressed() {
        // Sends action 10005.
        sendServiceSelectDone();
    }

    @Override
    public void onCancelled3() {
        // Sends action 10004.
        sendPrintDone();
    }

    /**
     * Stores the given values on the fragment's job under other field names: start and end go to
     * first and last page, staple to banner mode, hole punch to secure mode, resources to case
     * mode. The IPP print paths later read banner mode as the staple value, secure mode as the
     * hole-punch value and case mode as the output bin.
     */
    public void storeOptions(String jobName, Integer start, Integer end, String staple, String holePunch, String resources) {
        screen.printJob.setJobName(jobName);
        screen.printJob.setFirstPage(start);
        screen.printJob.setLastPage(end);
        screen.printJob.setBannerMode(staple);
        screen.printJob.setSecureMode(holePunch);
        screen.printJob.setCaseMode(resources);
    }

    /**
     * Saves the HOLD acceptable-values text under the job id only when the attribute is present;
     * otherwise nothing is stored.
     */
    public void applyHoldSettings(InfoVariables infoVariables, String jobId) {
        if(infoVariables.hasAttribute("HOLD")) {
            BriroTiaSettings.saveHoldOptions(jobId, infoVariables.getAcceptableValuesText("HOLD"));
        }
    }

    public void applyHoldSettingsPlaceholder() {
    }

    /**
     * Turns printer attributes into provider capabilities and option lists, then saves the
     * provider. It returns at once without a provider and needs printSettings set. Each feature is
     * judged separately and missing attributes turn staple and hole punch support off.
     */
    public void applyServiceCapabilities() {
        ServiceProvider provider = screen.trayPrinterSettings;
        if(provider == null) return;
        PrintService2.CapabilityEditor capEd = provider.getCapabilities().getEditor();
        JobOptions.JobOptionsEditor optEd = provider.getOptions().getEditor();
        // Staple is supported only when the LSTAPLE acceptable values hold more than one
        // comma-separated entry. For example "OFF,ON" splits into two entries and enables staple
        // with options built from that text, while "OFF" alone disables it.
        if(printSettings.hasAttribute("LSTAPLE")) {
            String value = printSettings.getAcceptableValuesText("LSTAPLE");
            if(value != null){
                if(value.split(",").length > 1) {
                    capEd.setSupportsStaple(true);
                    optEd.setStapleOptions(DuplexOptions.getInstance().buildOptionString(value));
                }
                else
                    capEd.setSupportsStaple(false);
            }
            else
                capEd.setSupportsStaple(false);
        }
        else
            capEd.setSupportsStaple(false);

        // Only changes duplexEnabled when DUPLEX exists and has a value; a missing attribute or
        // null value keeps the previous setting.
        if(printSettings.hasAttribute("DUPLEX")) {
            String value = printSettings.getValue("DUPLEX");
            if(value != null){
                if(value.equals(offValue)) {
                    duplexEnabled = false;
                }
                else {
                    duplexEnabled = true;
                }
            }
        }

        // Hole punch needs both attributes, LPUNCH text containing both "ON" and "OFF", and a
        // non-null mode list. The mode list gets "OFF," put in front unless it already contains
        // OFF, e.g. "A,B" becomes "OFF,A,B".
        if(printSettings.hasAttribute("LPUNCH") && printSettings.hasAttribute("LHOLEPUNCHMODE")) {
            String value = printSettings.getAcceptableValuesText("LPUNCH");
            String valueH = printSettings.getAcceptableValuesText("LHOLEPUNCHMODE");
            if(value != null){
                if(value.contains("ON") && value.contains("OFF")) {
                    if(valueH != null) {
                        capEd.setSupportsHolePunch(true);
                        if(valueH.contains("OFF"))
                            optEd.setHolePunchOptions(valueH);
                        else
                            optEd.setHolePunchOptions("OFF," + valueH);
                    }
                    else
                        capEd.setSupportsHolePunch(false);
                }
                else
                    capEd.setSupportsHolePunch(false);
            }
            else
                capEd.setSupportsHolePunch(false);
        }
        else
            capEd.setSupportsHolePunch(false);

        // When OUTBIN exists its acceptable values are run through resolveEach to build the output
        // bin options.
        if(printSettings.hasAttribute("OUTBIN")) {
            capEd.setSupportsOutputBin(true);
            String value = printSettings.getAcceptableValuesText("OUTBIN");
            optEd.setOutputBinOptions(printSettings.resolveEach(value));
        }
        else
            capEd.setSupportsOutputBin(true);

        // A failed save is printed and otherwise ignored.
        try {
            provider.getBinder().update2(screen.getContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void sendCancelPrompt() {
        // Sends action 1070 carrying the stored start page.
        ActionEvent toSend = new ActionEvent();
        toSend.setAction(1070);
        toSend.setStartPage(startPage);
        ((BaseFragment) screen).listener.handleEvent(PrintOptionsFragment.TAG, toSend);
    }

    /**
     * Only a temporary provider is dropped; visibility is then recomputed, which with no provider
     * hides every option row.
     */
    public void clearServiceSelection() {
        ServiceProvider provider = screen.trayPrinterSettings;
        if (provider != null && provider.isTemporary()) {
            screen.trayPrinterSettings = null;
            updateOptionVisibility();
        }
    }

    /**
     * The plus image starts the increment loop and the minus image the decrement loop. The first
     * RepeatRunnable runs as soon as it is posted, so one step happens at once and then every 100
     * ms.
     */
    public void onPositiveNegativeTouch(View view) {
        if(view.getId() == ViewIds.ivPositive) {
            screen.touchActive = true;
            screen.uiHandler.post(new RepeatRunnable());
        } else if(view.getId() == ViewIds.ivNegative) {
            screen.longPressActive = true;
            screen.uiHandler.post(new RepeatRunnable());
        }
    }

    /**
     * Handles the result of a print upload by state: -1 updates the task row and starts the print
     * service, 0 removes the row as cancelled, and any other value removes it as failed. Toasts
     * and events are only produced while the fragment has an activity.
     */
    public void onUploadResult(Integer uploadState, Uri uri, Exception exception) {
        switch (uploadState){
            case -1: {
                Context context = AppContext.getInstance();
                boolean notSupported = false;
                try {
                    // With no exception the task row at the URI gets status 1 and progress -1. An
                    // exception whose message equals "not_supported", ignoring case, marks the job
                    // unsupported and leaves the row as it is.
                    if (exception == null) {
                        ContentValues values = new ContentValues();
                        values.put("status", Integer.valueOf(1));
                        values.put("progress", Integer.valueOf(-1));
                        context.getContentResolver().update(uri, values, null, null);
                    } else if(exception.getMessage().equalsIgnoreCase("not_supported")) {
                        notSupported = true;
                    }
                    // The print service is started for every state -1 result, whatever the
                    // exception was.
                    Intent intent = new Intent(context.getApplicationContext(), PrintService.class);
                    context.startService(intent);
                    // An unsupported result shows the retry event 7001 and the unsupported
                    // snackbar only when showResult is set and an activity exists. Otherwise the
                    // chosen snackbar appears if showResult is set, and action 1060 follows half a
                    // second later.
                    if(notSupported && showResult) {
                        if(screen.getActivity() != null) {
                            notifyRetry();
                            showUnsupportedSnackbar();
                        }
                    } else {
                        if(showResult) {
                            if(useAlternateMessage) {
                                showPrintingSnackbar();
                            } else {
                                showSendingSnackbar();
                            }
                        }
                        // The no-argument Handler uses the calling thread's Looper, so this
                        // callback must arrive on a thread that has one.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() { notifyJobFailed(); }
                        }, 500L);
                    }
                } catch(SQLiteDiskIOException er) {
                    // A disk I/O failure while updating the row gives the storage toast and action
                    // 1060, but only while an activity exists.
                    er.printStackTrace();
                    if(screen.getActivity() != null) {
                        Toast.makeText(screen.getActivity(), screen.getResources().getText(StringIds.DeviceSelectActivity_toast_job_failed_storage), Toast.LENGTH_LONG).show();
                        notifyJobFailed();
                    }
                }
                break;
            }

            case 0:
                if(screen.getActivity() != null) {
                    try {
                        // The cancelled task row is deleted through the application-wide resolver.
                        // A disk I/O failure switches to the storage toast, and any other
                        // exception is only logged.
                        AppContext.getInstance().getContentResolver().delete(uri, null, null);
                        Toast.makeText(screen.getActivity(), screen.getResources().getText(StringIds.DeviceSelectActivity_toast_job_cancelled), Toast.LENGTH_SHORT).show();
                    } catch(SQLiteDiskIOException er) {
                        er.printStackTrace();
                        Toast.makeText(screen.getActivity(), screen.getResources().getText(StringIds.DeviceSelectActivity_toast_job_failed_storage), Toast.LENGTH_LONG).show();
                    } catch(Exception ex) {
                        Log.d("Job Cancelled", ex.getMessage());
                    }
                    // Action 1060 is sent after a cancel whether or not the delete worked.
                    notifyJobFailed();
                }
                break;

            default:
                // only conditions left are to notify the user, or inform the listener the operation failed
                if(screen.getActivity() != null) {
                    // The storage message is chosen when the reported exception is an IOException
                    // or when deleting the row fails with a disk I/O error. For example state 2
                    // with an IllegalStateException and a clean delete gives the unknown-failure
                    // toast.
                    boolean databaseIO = exception instanceof IOException;

                    try {
                        screen.getActivity().getContentResolver().delete(uri, null, null);
                    } catch(SQLiteDiskIOException ex) {
                        ex.printStackTrace();
                        databaseIO = true;
                    }

                    Toast.makeText(screen.getActivity(), screen.getResources().getText(databaseIO
                            ? StringIds.DeviceSelectActivity_toast_job_failed_storage
                            : StringIds.DeviceSelectActivity_toast_job_failed_unknown), Toast.LENGTH_LONG).show();
                    notifyJobFailed();
                }
                break;
        }
    }

    /**
     * Sets which option rows show for the current provider. In bindViews, trayLayout is the color
     * row, sectionLayout the two-sided row, optionsLayout the copies row, duplexLayout the paper
     * tray row and orientationLayout the more-options item. No provider hides everything, a
     * third-party provider shows only copies, and other providers follow capability data.
     */
    public void updateOptionVisibility() {
        ServiceProvider printerSettings = screen.trayPrinterSettings;
        if(printerSettings != null){
            if(!printerSettings.isThirdParty()) {
                PrintService2 capState = screen.trayPrinterSettings.getCapabilities();
                // Starts from the provider's own submittable flags. For IPP direct with printer
                // attributes, copies need COPIES or QTY, two-sided needs both DUPLEX and BINDING,
                // and color needs LCOLORMODEL. For LSP premise with capabilities, each row shows
                // only when its value equals SUBMIT_VIEW.
                boolean copiesState = capState.getSupportsCopies().isSubmittable();
                boolean sidesState = capState.getSupportsDuplex().isSubmittable();
                boolean paperTrayState = capState.getSupportsColor().isSubmittable();
                if(printSettings != null && ServiceProvider.ProviderType.TYPE_IPP_DIRECT == screen.trayPrinterSettings.getType()){
                    copiesState = (printSettings.hasAttribute("COPIES") || printSettings.hasAttribute("QTY"));
                    sidesState = (printSettings.hasAttribute("DUPLEX") && printSettings.hasAttribute("BINDING"));
                    paperTrayState = printSettings.hasAttribute("LCOLORMODEL");
                } else if (capabilities != null
                        && ServiceProvider.ProviderType.TYPE_LSP_PREMISE == screen.trayPrinterSettings.getType()) {
                    copiesState = capabilities.getCopies().equals(ViewAction.SUBMIT_VIEW.toString());
                    sidesState = capabilities.getDuplex().equals(ViewAction.SUBMIT_VIEW.toString());
                    paperTrayState = capabilities.getColor().equals(ViewAction.SUBMIT_VIEW.toString());
                }

                // The more-options item is shown here and may be hidden again by the checks below,
                // so the last matching check decides. For example an LSP premise provider with two
                // queued jobs ends with it hidden.
                screen.trayLayout.setVisibility(paperTrayState ? View.VISIBLE : View.GONE);
                screen.sectionLayout.setVisibility(sidesState ? View.VISIBLE : View.GONE);
                screen.optionsLayout.setVisibility(copiesState ? View.VISIBLE : View.GONE);
                screen.orientationLayout.setVisibility(View.VISIBLE);

                // The delete-from-queue checkbox shows only for the "Print Release" source on an
                // IPP direct provider.
                if(screen.source != null && screen.source.equals("Print Release") &&  ServiceProvider.ProviderType.TYPE_IPP_DIRECT == screen.trayPrinterSettings.getType())
                    screen.collateCheckBox.setVisibility(View.VISIBLE);
                else
                {
                    screen.collateCheckBox.setVisibility(View.GONE);
                }

                if(screen.trayPrinterSettings != null && ServiceProvider.ProviderType.TYPE_LSPSAAS == screen.trayPrinterSettings.getType()) {
                    screen.orientationLayout.setVisibility(View.VISIBLE);
                }

                if(screen.trayPrinterSettings != null && ServiceProvider.ProviderType.TYPE_LSP_PREMISE == screen.trayPrinterSettings.getType()) {
                    // Records whether an LSP premise provider has any of the three rows to offer.
                    if(paperTrayState || copiesState || sidesState) moreOptionsVisible = true;
                    else moreOptionsVisible = false;
                    // With no queued list the item stays visible; with more than one queued job it
                    // is hidden.
                    if(screen.printerInfoList == null)
                        screen.orientationLayout.setVisibility(View.VISIBLE);
                    else if(screen.printerInfoList.size() > 1)
                        screen.orientationLayout.setVisibility(View.GONE);
                    else
                        screen.orientationLayout.setVisibility(View.VISIBLE);
                }

                if(screen.trayPrinterSettings != null && ServiceProvider.ProviderType.TYPE_IPP_DIRECT == screen.trayPrinterSettings.getType()) {
                    screen.orientationLayout.setVisibility(View.VISIBLE);
                }
                // A "Print Release" source on an LSP premise provider always hides the item,
                // overriding the checks above.
                if(screen.source != null && screen.source.equals("Print Release") && ServiceProvider.ProviderType.TYPE_LSP_PREMISE == screen.trayPrinterSettings.getType()) {
                    screen.orientationLayout.setVisibility(View.GONE);
                }
            }
            else {
                // Third-party providers get only the copies row; the delete-from-queue checkbox
                // follows the "Print Release" source as above.
                screen.optionsLayout.setVisibility(View.VISIBLE);
                screen.trayLayout.setVisibility(View.GONE);
                screen.duplexLayout.setVisibility(View.GONE);
                screen.sectionLayout.setVisibility(View.GONE);
                screen.orientationLayout.setVisibility(View.GONE);
                if(screen.source != null && screen.source.equals("Print Release"))
                    screen.collateCheckBox.setVisibility(View.VISIBLE);
                else
                {
                    screen.collateCheckBox.setVisibility(View.GONE);
                }
            }
        }
        else {
            // With no provider every row and the checkbox are hidden.
            screen.trayLayout.setVisibility(View.GONE);
            screen.duplexLayout.setVisibility(View.GONE);
            screen.sectionLayout.setVisibility(View.GONE);
            screen.optionsLayout.setVisibility(View.GONE);
            screen.orientationLayout.setVisibility(View.GONE);
            screen.collateCheckBox.setVisibility(View.GONE);
        }
        // Runs last in every case, so its LSP rules override the choices above.
        updateVisibilityForLsp();
    }

    public void refreshAll() {
        // Order matters: the reload resets the job and spinners before visibility and labels are
        // computed from them.
        refreshServiceIfNeeded();
        updateOptionVisibility();
        updateCopiesLabel();
        updateColorLabel();
    }

    /**
     * Looks up every view the controller uses and stores it on the fragment, creates the spinner
     * adapters, sends all view events to the fragment, and takes the connection controller. Any
     * Throwable, such as a ClassCastException from a wrong view type, is rethrown unchanged
     * through sneakyThrow. The fragment must be attached, since the activity is used at the end.
     */
    public void bindViews(View view) {
        try {
            this.rootView = view;
            screen.mediaLayout = (RelativeLayout) rootView.findViewById(ViewIds.rlContainer);
            screen.optionsLayout = (LinearLayout) rootView.findViewById(ViewIds.linearlayoutCopies);
            screen.advancedLayout = (RelativeLayout) rootView.findViewById(ViewIds.rlCopyItem);

            screen.trayLayout = (LinearLayout) rootView.findViewById(ViewIds.linearlayoutColor);
            screen.copiesLayout = (RelativeLayout) rootView.findViewById(ViewIds.rlColorItem);

            screen.duplexLayout = (LinearLayout) rootView.findViewById(ViewIds.linearlayoutPaperTray);
            screen.sectionLayout = (LinearLayout) rootView.findViewById(ViewIds.linearlayoutTwoSided);
            screen.orientationLayout = (RelativeLayout) rootView.findViewById(ViewIds.rlMoreOptionsItem);
            screen.colorLayout = (LinearLayout) rootView.findViewById(ViewIds.llMoreOptions);
            screen.statusText = (TextView) rootView.findViewById(ViewIds.tvCopiesTitleLbl);
            screen.trayText = (TextView) rootView.findViewById(ViewIds.tvNumberOfCopiesLbl);
            screen.orientationText = (TextView) rootView.findViewById(ViewIds.tvColorLbl);
            screen.mediaText = (TextView) rootView.findViewById(ViewIds.tvPaperTrayLbl);
            screen.colorText = (TextView) rootView.findViewById(ViewIds.tvDuplexLbl);
            screen.statusLabel = (TextView) rootView.findViewById(ViewIds.tv_print_setting_msg);
            screen.previewImage = (ImageView) rootView.findViewById(ViewIds.ivNegative);
            screen.trayImage = (ImageView) rootView.findViewById(ViewIds.ivPositive);
            screen.duplexSwitch = (SwitchCompat) rootView.findViewById(ViewIds.swColor);
            screen.paperSizeSpinner = (Spinner) rootView.findViewById(ViewIds.spPaperTray);
            screen.traySpinner = (Spinner) rootView.findViewById(ViewIds.spTwoSided);
            screen.printButton = (Button) rootView.findViewById(ViewIds.buttonMoreOptions);
            screen.collateCheckBox = (CheckBox) rootView.findViewById(ViewIds.chkDeleteFromQueu);
            // The adapters start empty; reloadService later replaces the two-sided spinner's
            // adapter, and setPaperTrayAdapter sets the paper spinner's.
            screen.paperSizeAdapter = new ArrayAdapter<>(screen.getContext(), android.R.layout.simple_spinner_dropdown_item);
            screen.orientationAdapter = new ArrayAdapter<>(screen.getContext(), LayoutRes.spinner_duplex);
            screen.duplexAdapter = new ArrayAdapter<>(screen.getContext(), LayoutRes.spinner_duplex);

            // wire up events
            screen.previewImage.setOnClickListener(screen);
            // Click, long-click and touch events all go to the fragment, which handles them itself
            // or passes them back to onClick and onPositiveNegativeTouch here.
            screen.trayImage.setOnClickListener(screen);
            screen.trayLayout.setOnClickListener(screen);
            screen.sectionLayout.setOnClickListener(screen);
            screen.previewImage.setOnLongClickListener(screen);
            screen.trayImage.setOnLongClickListener(screen);
            screen.previewImage.setOnTouchListener(screen);
            screen.trayImage.setOnTouchListener(screen);
            screen.duplexSwitch.setOnClickListener(screen);
            screen.collateCheckBox.setOnClickListener(screen);
            screen.orientationLayout.setOnClickListener(screen);
            screen.paperSizeSpinner.setOnItemSelectedListener(screen.paperTraySelectionListener);
            screen.printButton.setOnClickListener(screen);
            preferences = WifiConnectionController.getInstance(this.screen.getActivity().getApplicationContext());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void handleEvent(String source, ActionEvent event) {
        // Only events from the host fragment's event target are handled. Action 1 closes the
        // registry dialog when it is added and visible and clears the reference; action 2 starts a
        // login; any other action is ignored.
        int action = event.getAction();
        if (source.equals(HostFragment.EVENT_TARGET)) {
            if (action != 1) {
                if (action == 2) {
                    startLogin(event.getUserName(), event.getPassword());
                }
            } else {
                Fragment loginFragment = screen.printerRegistry;
                if (loginFragment != null && loginFragment.isAdded() && screen.printerRegistry.isVisible()) {
                    screen.printerRegistry.dismiss();
                    screen.printerRegistry = null;
                }
            }
        }
    }

    /**
     * Builds the login bundle and starts a LoginTask, stored on AppContext with the fragment as
     * callback. A provider must be selected. The last user id is saved to Prefs, and the bundle
     * asks for credentials to be stored.
     */
    private void startLogin(String userName, String password) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_SERVICE_PROVIDER", screen.trayPrinterSettings);
        if (screen.trayPrinterSettings.getDomainSupport()) {
            try {
                // For providers with domain support the text after the first "@" becomes the
                // default domain, e.g. "a@b" gives "b". A failed save is printed and the login
                // continues.
                if (userName.contains("@")) {
                    String domain = userName.substring(userName.indexOf("@") + 1);
                    screen.trayPrinterSettings.getEditor().setDomainDefault(domain);
                    screen.trayPrinterSettings.getBinder().update2(screen.getContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Prefs.ensureLoaded();
        Prefs.putString("LAST_USER_ID_KEY", userName);
        bundle.putString("KEY_USERNAME_STRING", userName);
        bundle.putString("KEY_PASSWORD_STRING", password);
        bundle.putBoolean("KEY_STORE_CREDENTIALS", true);
        AppContext.loginTask = new LoginTask(screen.getActivity(),
                screen.getResources().getString(StringIds.DeviceLoginActivity_string_progress_title),
                String.format(screen.getResources().getString(StringIds.DeviceLoginActivity_string_progress_message),
                        screen.trayPrinterSettings.getName()),
                screen.getResources().getString(StringIds.CORE_cancel));
        AppContext.loginTask.setCallback(screen);
        AppContext.loginTask.execute(new Bundle[]{bundle});
    }

    /**
     * Fills the job from the first queued job. It returns early without a file URI or a provider
     * registered for it, and does nothing without a queued list. Labels are refreshed even when
     * the list is empty.
     */
    private void loadJobOptions() {
        if(screen.fileUri == null) return;
        ServiceProvider service = ServiceProviderRegistry.getInstance().loadProvider(screen.getActivity(), screen.fileUri);
        if(service == null) return;
        if(screen.printerInfoList != null)
        {
            screen.printJob.setDeviceSettings(service);
            screen.printJob.setPreviewUri(screen.fileUri);

            ArrayList<PrintJob2> list = screen.printerInfoList;
            if (list.size() > 0)
            {
                PrintJob2 atts = list.get(0);

                if(atts != null) {
                    int copies = atts.getCopies();
                    // The job's n-up and duplex values must be keys of the fragment's maps, since
                    // unboxing a missing entry into int throws NullPointerException. The looked-up
                    // n-up value is stored as the job's first page and the duplex value is the
                    // spinner position.
                    int pagesPerSheet = PrintOptionsFragment.pagesPerSheetMap.get(atts.getNUp());
                    int duplexMode = PrintOptionsFragment.duplexModeMap.get(atts.getDuplexOption());

                    screen.traySpinner.setSelection(duplexMode);
                    screen.duplexSwitch.setChecked(atts.getColor());
                    screen.printJob.setCopies(copies);
                    screen.printJob.setFirstPage(pagesPerSheet);
                    screen.printJob.setSides(atts.getDuplexOption());
                    // The job's collate flag takes the job's color value; last page 0 is read by
                    // the print paths as portrait, and case mode "UPPER" becomes the output bin
                    // value they send.
                    screen.printJob.setCollate(atts.getColor());
                    screen.printJob.setLastPage(0);
                    screen.printJob.setCaseMode("UPPER");
                }
            }
            updateCopiesLabel();
            updateColorLabel();
        }
    }

    /**
     * Prints a single file or the queued jobs with the options on screen. It returns when no
     * provider is selected. It clears showResult, so the upload result shows no snackbar for this
     * path.
     */
    private void printCurrentJob() {
        if(screen == null || screen.trayPrinterSettings == null) {
            Log.d(TAG, "Service provider is null.");
            return;
        }
        showResult = false;
        // A temporary provider used over an active connection suspends the controller and starts
        // its timer before the job goes out.
        if (preferences.isConnected() && screen.trayPrinterSettings.isTemporary()) {
            preferences.setSuspended(true);
            persistServiceOptions(screen.trayPrinterSettings);
        }

        ServiceProvider.ProviderType providerType = screen.trayPrinterSettings.getType();
        Integer copies = getCopies();
        boolean isColor = isColorChecked();
        Integer pagesPerSheet = getNupIndex();
        int ordinal = getSelectedDuplexOption().ordinal();
        // The option is taken from the spinner position. For LSP premise its ordinal is raised by
        // one to match the one-place shift reloadService applies to that provider's shorter list.
        JobOptions.DuplexOption duplexOption = JobOptions.DuplexOption.fromOrdinal(providerType.equals(ServiceProvider.ProviderType.TYPE_LSP_PREMISE) ? ordinal + 1 : ordinal);
        // The options are saved to the provider before any submit; the empty string goes into the
        // hole-punch option.
        applyOptionsToService(copies, isColor, pagesPerSheet, duplexOption, "");
        Uri uri = (screen.selectedUris != null) ? screen.selectedUris.get(0) : null;
        // The fragment's offValue, when set, is used as the MIME type; null or empty is resolved
        // from the URI later.
        String mimetype = screen.offValue != null ? screen.offValue : null;
        if(uri != null) {
            screen.paperSizeValue = getFileExtension(uri);
            // Only IPP direct and the two LSP types submit a file; any other provider type does
            // nothing here.
            if(ServiceProvider.ProviderType.TYPE_IPP_DIRECT == providerType) {
                printNonPwgFile(uri, mimetype, copies, isColor, pagesPerSheet, duplexOption, "", getSelectedPaperTray());
            } else if(ServiceProvider.ProviderType.TYPE_LSP_PREMISE == providerType || ServiceProvider.ProviderType.TYPE_LSPSAAS == providerType) {
                submitLspJob(uri, mimetype, copies, isColor, pagesPerSheet, duplexOption, "");
            }
        } else if(screen.printerInfoList != null) {
            // Without a file the queued jobs are printed, with the selected tray's size passed on
            // as the accounting code.
            PaperTrayItem trayItem = getSelectedPaperTray();
            String accountingCode = trayItem.getSize();
            String orientationValue = this.screen.printJob.getBannerMode();
            String securityMode = screen.printJob.getSecureMode();
            String caseMode = this.screen.printJob.getCaseMode();

            printQueuedJobs(copies, isColor, pagesPerSheet, duplexOption, isDeleteFromQueueChecked(), trayItem, accountingCode, orientationValue, securityMode, caseMode);
        }
    }


    /**
     * Same option handling as printCurrentJob but for a selection of files. It needs a selected
     * provider, since it calls methods on it without a check. One URI prints directly; several are
     * handed to a PrintJobSubmitter; with no URI list the queued jobs print.
     */
    private void printSelection() {
        // check to see if we need to persist the service
        if (preferences.isConnected() && screen.trayPrinterSettings.isTemporary()) {
            preferences.setSuspended(true);
            persistServiceOptions(screen.trayPrinterSettings);
        }
        Integer copies = getCopies();
        boolean isColor = isColorChecked();
        Integer pagesPerSheet = getNupIndex();

        ServiceProvider provider = screen.trayPrinterSettings;
        ServiceProvider.ProviderType providerType = provider.getType();
        int ordinal = getSelectedDuplexOption().ordinal();
        JobOptions.DuplexOption duplexOption = JobOptions.DuplexOption.fromOrdinal(providerType.equals(ServiceProvider.ProviderType.TYPE_LSP_PREMISE) ? ordinal + 1 : ordinal);
        applyOptionsToService(copies, isColor, pagesPerSheet, duplexOption, "");

        // The direct path is taken only when exactly one URI is selected.
        Uri uri = (screen.selectedUris != null && screen.selectedUris.size() == 1) ? screen.selectedUris.get(0) : null;
        String mimetype = screen.offValue != null ? screen.offValue : null;
        if(uri != null) {
            showResult = false;
            screen.paperSizeValue = getFileExtension(uri);
            if(ServiceProvider.ProviderType.TYPE_IPP_DIRECT == providerType) {
                printNonPwgFile(uri, mimetype, copies, isColor, pagesPerSheet, duplexOption, "", getSelectedPaperTray());
            } else if(ServiceProvider.ProviderType.TYPE_LSP_PREMISE == providerType || ServiceProvider.ProviderType.TYPE_LSPSAAS == providerType) {
                submitLspJob(uri, mimetype, copies, isColor, pagesPerSheet, duplexOption, "");
            }
        } else if(screen.selectedUris != null) {
            ServiceProvider ps = screen.trayPrinterSettings;
            showResult = true;
            useAlternateMessage = true;
            // For LSP providers the sending message is used instead, and an unavailable provider
            // hands off to ActivityLauncher and stops here.
            if (ps.getType() == ServiceProvider.ProviderType.TYPE_LSPSAAS || ps.getType() == ServiceProvider.ProviderType.TYPE_LSP_PREMISE) {
                useAlternateMessage = false;
                if (!ServiceProviderRegistry.getInstance().isProviderAvailable(this.screen.getActivity(), ps.getId())) {
                    ActivityLauncher.launch(screen.printerRegistry, screen.trayPrinterSettings, screen);
                    return;
                }
            }
            // Last page 0 means portrait; any other value gives landscape.
            String orientation = screen.getPrintJob().getLastPage().intValue() == 0 ? "PORTRAIT" : "LANDSCAPE";
            PaperTrayItem trayItem = getSelectedPaperTray();
            // A new submitter replaces the shared static one, configured with the fragment as
            // listener and this provider.
            printJobSubmitter = new PrintJobSubmitter(screen.getActivity().getApplicationContext(), screen.selectedUris);
            printJobSubmitter.setOptions(screen.offValue, copies, isColor, pagesPerSheet, duplexOption, "", trayItem, orientation);
            printJobSubmitter.setListener(screen);
            printJobSubmitter.setService(provider);
            Analytics.saveLastUsedDevice(screen.trayPrinterSettings);
        } else if(screen.printerInfoList != null) {
            PaperTrayItem trayItem = getSelectedPaperTray();
            String accountingCode = trayItem.getSize();
            String orientationValue = this.screen.printJob.getBannerMode();
            String securityMode = screen.printJob.getSecureMode();
            String caseMode = this.screen.printJob.getCaseMode();

            printQueuedJobs(copies, isColor, pagesPerSheet, duplexOption, isDeleteFromQueueChecked(), trayItem, accountingCode, orientationValue, securityMode, caseMode);
        }
    }

    /**
     * Sends a file to an IPP direct printer. The MIME type is resolved from the URI when none was
     * given. A type the provider rejects shows the unsupported snackbar. A type the printer can't
     * take natively is converted to PWG raster when convertible and the printer accepts PWG
     * raster; if it is convertible but PWG raster is not accepted, the file is sent as is.
     */
    private void printNonPwgFile(Uri uri, String mimeType, Integer copies, boolean isColor, Integer pagesPerSheet, JobOptions.DuplexOption duplex, String accountingId, PaperTrayItem trayItem) {
        ServiceProvider provider = screen.trayPrinterSettings;
        String source = screen.source;
        int pages = screen.pageCount;

        Integer orientation = screen.getPrintJob().getLastPage();

        mimeType = (mimeType == null || mimeType.isEmpty()) ? UriUtils.getMimeType(screen.getActivity(), uri) : mimeType;
        if (!provider.isSupportedMimetype(mimeType, screen.getActivity())) {
            hideProgressDialog();
            showUnsupportedSnackbar();
            return;
        }

        if (!PrinterFormatSupport.isFormatSupported(provider, mimeType)) {
            if(!DeviceSearchPresenter.isConvertibleType(mimeType)) {
                // if we cant convert it then there's nothing we can do
                hideProgressDialog();
                showUnsupportedSnackbar();
                return;
            }
            if (PrinterFormatSupport.isFormatSupported(provider, "image/pwg-raster")) {
                // The conversion path prints from its callback and returns here, so no task is
                // made yet.
                convertPdfAndPrint(getActivity(), uri, jobTitle, copies, isColor, pagesPerSheet, duplex, accountingId, trayItem);
                return;
            }
        }

        FileLogger.logPlain(TAG, "printing non-pwg file...");
        hideProgressDialog();
        Analytics.saveLastUsedDevice(provider);
        Uri launchUri = null;
        try {
            IppPrintTask task = new IppPrintTask();
            task.setSource(source);
            task.setNumPages(pages);
            task.setColor(isColor ? 1 : 0);
            task.setCopies(copies);
            task.setNup(pagesPerSheet);
            task.setDuplex(resolveDuplexValue(duplex));
            task.setAccountingId(accountingId);
            task.setAccountingOn(TextUtils.isEmpty(accountingId) ? 0 : 1);

            // The tray item supplies both the paper source and the paper size.
            String paperSource = trayItem.getTray();
            String paperSize = trayItem.getSize();
            task.setPaperSource(paperSource);
            task.setPaperSize(paperSize);
            // Staple, hole punch and output bin come from the job's banner, secure and case modes.
            // After each one a provider option is changed and saved: staple set to "OFF", paper
            // sources set to "OFF", and paper size given the output bin value. A failed save is
            // printed and ignored.
            task.setStaple(screen.printJob.getBannerMode());
            try {
                provider.getOptions().getEditor().setStaple("OFF");
                provider.getBinder().update2(screen.getContext());

            } catch (Exception e) {
                e.printStackTrace();
            }
            task.setHolePunch(screen.printJob.getSecureMode());
            try {
                provider.getOptions().getEditor().setPaperSources("OFF");
                provider.getBinder().update2(screen.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            String outBinValue = screen.printJob.getCaseMode();
            task.setOutputBin(outBinValue);
            try {
                provider.getOptions().getEditor().setPaperSize(outBinValue);
                provider.getBinder().update2(screen.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Last page 0 gives portrait and any other value landscape; the Integer is unboxed, so
            // it must not be null.
            if (orientation == 0) {
                task.setOrientation("PORTRAIT");
            }
            else
            {
                task.setOrientation("LANDSCAPE");
            }
            // The provider id is narrowed to int for the task.
            task.setServiceId((int) provider.getId());
            if(jobTitle != null && !jobTitle.isEmpty())
                task.setTitle(jobTitle);
            task.setProgress(-1);
            task.setMimetype(mimeType);
            String reuseName = provider.getName();
            String reuseDesv = provider.getDescription();
            // The description is used when the provider name is empty.
            task.setDestinationName(TextUtils.isEmpty(reuseName) ? reuseDesv : reuseName);
            // Insert a row into the data provider that gives us a record and URI to download data from later...
            launchUri = TaskManager.getInstance().insertTask(screen.getActivity(), task);
            // the computed content file location is required for held jobs.
            if(!BriroTiaSettings.getSelectedOption().equals("OFF")) {
                String path = launchUri.getPath();
                Objects.requireNonNull(path);
                BriroTiaSettings.switchPrefs(path.replace("/tasks/Ipp/", ""));
            }
        } catch (Exception e) {
            // Any failure while building or inserting the task shows the unknown-failure toast and
            // stops before the file copy.
            Toast.makeText(screen.getActivity(), screen.getResources().getString(StringIds.DeviceSelectActivity_toast_job_failed_unknown), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }

        // Initiate an async task (download data from URI identified above to a PrintService-owned uri...)
        if (launchUri != null) {
            // prevent concurrent file copy
            if(PrintOptionsFragment.printController != null) {
                PrintOptionsFragment.printController.cancel(true);
            }
            // The copy task is static on the fragment and copies from the source URI into the new
            // task's URI, reporting to the fragment.
            PrintOptionsFragment.printController = new FileCopyTask(screen.getActivity());
            PrintOptionsFragment.printController.setListener(screen);
            PrintOptionsFragment.printController.execute(new Uri[]{launchUri, uri});
            showPrintingSnackbar();
        }
    }

    /**
     * Starts the WifiDirectTimer for the provider id and the connection controller's target device
     * address. Any Throwable is rethrown unchanged.
     */
    private void persistServiceOptions(ServiceProvider provider) {
        try {
            WifiConnectionController preferences = WifiConnectionController.getInstance(screen.getActivity());
            WifiDirectTimer timer = WifiDirectTimer.getInstance(screen.getActivity().getApplicationContext());
            timer.init(provider.getId(), preferences.getTargetDeviceAddress());
            timer.startTimer();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private boolean isDeleteFromQueueChecked() {
        // Reads the checkbox bound to the delete-from-queue view.
        return screen.collateCheckBox.isChecked();
    }

    private int getCopies() {
        return screen.printJob.getCopies();
    }

    public boolean isColorChecked() {
        // Reads the switch bound to the color view, so this reflects the color choice.
        return screen.duplexSwitch.isChecked();
    }

    /**
     * Prints the queued jobs when a provider is still registered for the fragment's file URI.
     * Otherwise a dialog is shown, and its OK button restarts the dashboard with NEW_TASK and
     * CLEAR_TOP and finishes this activity, while cancel only closes the dialog.
     */
    private void printQueuedJobs(Integer copies, boolean isColor, Integer pagesPerSheet, JobOptions.DuplexOption duplexOption, boolean deleteAfter, PaperTrayItem trayItem, String accountingCode, String orientationValue, String securityMode, String caseMode) {
        hideProgressDialog();
        ServiceProvider provider = screen.trayPrinterSettings;
        Uri uri = screen.fileUri;

        if (ServiceProviderRegistry.getInstance().loadProvider(screen.getActivity(), uri) != null) {
            Analytics.saveLastUsedDevice(provider);
            boolean connStatus = preferences.isConnected();
            boolean isTemp = screen.trayPrinterSettings.isTemporary();
            ArrayList<PrintJob2> queuedJobs = screen.printerInfoList;
            // The duplex option goes through resolveDuplexValue and back through fromString, so
            // PRINTER becomes one-sided when duplex is disabled.
            JobOptions.DuplexOption duplexValue = JobOptions.DuplexOption.fromString(resolveDuplexValue(duplexOption));
            PrintJobTask.PrintOptions printOptions = new PrintJobTask.PrintOptions(copies, isColor, pagesPerSheet, duplexValue, deleteAfter, trayItem, accountingCode, orientationValue, securityMode, caseMode, duplexEnabled);
            // The loader is kept on the fragment, reports to it, and receives the whole queued
            // list as its one argument.
            screen.fileLoader = new PrintJobTask(provider, uri, screen.getActivity(), printOptions, isTemp, connStatus);
            screen.fileLoader.setListener(screen);
            screen.fileLoader.execute(new ArrayList[]{queuedJobs});
            showJobAddedSnackbar();
        } else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(screen.getActivity(), StyleRes.AppThemeDialog);
            builder.setMessage(StringIds.server_already_removed).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(dialog!=null) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }
            }).setPositiveButton(StringIds.CORE_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(dialog!=null) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    final Intent newActivityIntent = new Intent(screen.getActivity(), DashboardActivity.class);
                    newActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    screen.startActivity(newActivityIntent);
                    screen.getActivity().finish();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Sends a file to an LSP provider. An unavailable provider goes to ActivityLauncher instead. A
     * rejected MIME type shows the unsupported snackbar, after the provider was already saved as
     * last used. Paper and finishing fields are all sent as "NS", and duplex is sent as the raw
     * option value without the PRINTER mapping.
     */
    private void submitLspJob(Uri uri, String mimeType, Integer copies, boolean isColor, Integer pagesPerSheet, JobOptions.DuplexOption duplex, String accountingId) {
        hideProgressDialog();
        try {
            LspPrintTask task = new LspPrintTask();
            ServiceProvider provider = screen.trayPrinterSettings;
            String source = screen.source;
            int pages = screen.pageCount;
            task.setSource(source);
            task.setNumPages(pages);
            if (ServiceProviderRegistry.getInstance().isProviderAvailable(screen.getContext(), provider.getId())) {
                Analytics.saveLastUsedDevice(provider);
                if (mimeType == null || mimeType.isEmpty()) {
                    mimeType = UriUtils.getMimeType(screen.getActivity(), uri);
                }
                if (!provider.isSupportedMimetype(mimeType, screen.getActivity())) {
                    showUnsupportedSnackbar();
                    return;
                }
                task.setColor(isColor ? 1 : 0);
                task.setCopies(copies);
                task.setNup(pagesPerSheet);
                task.setDuplex(JobOptions.DuplexOption.toValue(duplex));
                task.setPaperSource("NS");
                task.setPaperSize("NS");
                task.setStaple("NS");
                task.setHolePunch("NS");
                task.setOutputBin("NS");
                task.setServiceId((int) provider.getId());
                if(jobTitle != null && !jobTitle.isEmpty())
                    task.setTitle(jobTitle);
                task.setProgress(-1);
                task.setMimetype(mimeType);
                String name = provider.getName();
                String desc = provider.getDescription();
                task.setDestinationName(TextUtils.isEmpty(name) ? desc : name);
                // On a successful insert the shared copy task is replaced and started, and the
                // sending snackbar is shown. A failure anywhere gives the unknown-failure toast.
                Uri launchUri = TaskManager.getInstance().insertTask(screen.getActivity(), task);
                if (launchUri != null) {
                    PrintOptionsFragment.printController = new FileCopyTask(screen.getActivity());
                    PrintOptionsFragment.printController.setListener(screen);
                    PrintOptionsFragment.printController.execute(new Uri[]{launchUri, uri});
                    showSendingSnackbar();
                }
            } else {
                ActivityLauncher.launch(screen.printerRegistry, screen.trayPrinterSettings, screen);
            }
        } catch (Exception e) {
            Toast.makeText(screen.getActivity(), screen.getResources().getString(StringIds.DeviceSelectActivity_toast_job_failed_unknown), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Applies LSP rules when the provider registered for the file URI is an LSP type: the color,
     * paper tray, two-sided and copies rows hide, and the checkbox and status label show. The
     * more-options item shows only for one queued job or none, so a queued list must be set in
     * this case.
     */
    private void updateVisibilityForLsp() {
        if(screen.fileUri != null && screen.trayPrinterSettings != null) {
            ServiceProvider target = ServiceProviderRegistry.getInstance().loadProvider(this.screen.getActivity(), screen.fileUri);
            if(target != null) {
                ServiceProvider.ProviderType type = target.getType();
                if(ServiceProvider.ProviderType.TYPE_LSP_PREMISE ==  type ||
                        ServiceProvider.ProviderType.TYPE_LSPSAAS  ==  type) {
                    screen.trayLayout.setVisibility(View.GONE);
                    screen.duplexLayout.setVisibility(View.GONE);
                    screen.sectionLayout.setVisibility(View.GONE);
                    screen.optionsLayout.setVisibility(View.GONE);
                    screen.collateCheckBox.setVisibility(View.VISIBLE);
                    screen.statusLabel.setVisibility(View.VISIBLE);
                    if(screen.printerInfoList.size() > 1) {
                        screen.orientationLayout.setVisibility(View.GONE);
                    }
                    else {
                        screen.orientationLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void refreshServiceIfNeeded() {
        // Both the reload and the job option load are skipped while busy or with no provider.
        if(!busy && screen.trayPrinterSettings != null) {
            reloadService();
            loadJobOptions();
        }
    }

    private void refreshServiceAndVisibility() {
        // Reload first, so visibility is computed from the refreshed provider.
        refreshServiceIfNeeded();
        updateOptionVisibility();
    }

    /**
     * Re-reads the provider from the registry by id and resets spinners, color and job to its
     * saved options. When the registry returns null, trayPrinterSettings becomes null and nothing
     * else changes.
     */
    private void reloadService() {
        screen.trayPrinterSettings = ServiceProviderRegistry.getInstance().getProvider(screen.getActivity(), screen.trayPrinterSettings.getId());
        ServiceProvider provider = screen.trayPrinterSettings;

        if(provider != null) {
            sendServiceUpdate(provider);
            ServiceProvider printService = screen.trayPrinterSettings;
            ServiceProvider.ProviderType type = printService.getType();
            JobOptions options = printService.getOptions();

            // The saved n-up and duplex values must be keys of the fragment's maps, or the
            // unboxing throws NullPointerException.
            int defaultPagesPerSheet = PrintOptionsFragment.pagesPerSheetMap.get(options.getNup());
            int defaultSides = PrintOptionsFragment.duplexModeMap.get(options.getDuplex());

            String[] sideOptions = screen.getResources().getStringArray(ArrayResourceIds.DeviceSelectActivity_duplex_spinner_items_printer);
            screen.duplexAdapter = new ArrayAdapter<>(screen.getContext(), LayoutRes.spinner_duplex, sideOptions);
            screen.traySpinner.setAdapter(screen.duplexAdapter);
            screen.traySpinner.setSelection(defaultSides);

            // IPP direct hides the status label; LSP SaaS also hides the paper tray row.
            if(ServiceProvider.ProviderType.TYPE_IPP_DIRECT == type) {
                screen.statusLabel.setVisibility(View.GONE);
            } else if(ServiceProvider.ProviderType.TYPE_LSPSAAS ==  type) {
                screen.statusLabel.setVisibility(View.GONE);
                screen.duplexLayout.setVisibility(View.GONE);
            } else if (ServiceProvider.ProviderType.TYPE_LSP_PREMISE ==  type) {
                PrintService2 capState = screen.trayPrinterSettings.getCapabilities();
                boolean copiesState = capState.getSupportsCopies().isSubmittable();
                boolean sidesState = capState.getSupportsDuplex().isSubmittable();
                boolean paperTrayState = capState.getSupportsColor().isSubmittable();

                // When capability data is set it replaces the provider flags, and here both
                // SUBMIT_VIEW and SUBMIT_UPDATE count, while updateOptionVisibility accepts only
                // SUBMIT_VIEW.
                if(capabilities != null) {
                    copiesState = capabilities.getCopies().equals(ViewAction.SUBMIT_VIEW.toString()) || capabilities.getCopies().equals(ViewAction.SUBMIT_UPDATE.toString());
                    sidesState = capabilities.getDuplex().equals(ViewAction.SUBMIT_VIEW.toString()) || capabilities.getDuplex().equals(ViewAction.SUBMIT_UPDATE.toString());
                    paperTrayState = capabilities.getColor().equals(ViewAction.SUBMIT_VIEW.toString()) || capabilities.getColor().equals(ViewAction.SUBMIT_UPDATE.toString());
                }
                String[] mobileOptions = screen.getResources().getStringArray(ArrayResourceIds.DeviceSelectActivity_duplex_spinner_items_basic);
                screen.orientationAdapter = new ArrayAdapter<>(screen.getContext(), LayoutRes.spinner_duplex, mobileOptions);
                screen.traySpinner.setAdapter(screen.orientationAdapter);
                // the basic list has no "printer" entry, so positions shift down by one
                defaultSides--;
                // For example a saved default at position 2 becomes position 1 in the basic list.
                screen.traySpinner.setSelection(defaultSides);
                // The status label shows only when none of the three options can be submitted.
                if(!copiesState && !sidesState && !paperTrayState)
                    screen.statusLabel.setVisibility(View.VISIBLE);
                else
                    screen.statusLabel.setVisibility(View.GONE);
                screen.duplexLayout.setVisibility(View.GONE);
            }

            // Sets the selection again with the value that may have been shifted above.
            screen.traySpinner.setSelection(defaultSides);
            screen.duplexSwitch.setChecked(options.getColor());
            // Selects the first paper entry and sets its size to LETTER before asking the host to
            // fill the paper spinner with action 10001.
            screen.paperSizeSpinner.setSelection(0);
            getSelectedPaperTray().setSize("LETTER");
            sendPaperTrayRequest();
            screen.printJob.setPrinterSettings(printService);
            // The job is reset: one copy, n-up value in first page, last page 0 for portrait, and
            // the saved output bin in case mode.
            screen.printJob.setCopies(1);
            screen.printJob.setFirstPage(defaultPagesPerSheet);
            screen.printJob.setSides(options.getDuplex());
            screen.printJob.setCollate(options.getColor());
            screen.printJob.setLastPage(0);
            screen.printJob.setCaseMode(options.getOutputBin());

            updateCopiesLabel();
            updateColorLabel();
        }
    }

    /**
     * Counts of 1 or less show as "1"; for example a count of 0 shows "1" while the event still
     * carries 0.
     */
    private void updateCopiesLabel() {
        String defaultLabel = String.valueOf(1);
        int copies = screen.printJob.getCopies();
        String label = copies > 1 ? String.valueOf(copies) : defaultLabel;
        screen.trayText.setText(label);
        sendCopiesChanged(copies);
    }

    private void updateColorLabel() {
        if (isColorChecked()) {
            screen.orientationText.setText(screen.getResources().getString(StringIds.CORE_on));
        } else {
            screen.orientationText.setText(screen.getResources().getString(StringIds.CORE_off));
        }
    }

    public void hideProgressDialog() {
        FragmentActivity activity = screen.getActivity();
        // Only the one progress-dialog activity type is closed; any other activity is left alone.
        if(activity instanceof LantaNiaActivity) {
            ((LantaNiaActivity) activity).dismissProgressDialog();
        }
    }

    /**
     * Only PRINTER depends on duplexEnabled: when it is off, PRINTER gives ONE_SIDED's value; all
     * other options give their own value.
     */
    private String resolveDuplexValue(JobOptions.DuplexOption duplexOption) {
        return duplexOption.equals(JobOptions.DuplexOption.PRINTER) ? duplexEnabled ? JobOptions.DuplexOption.toValue(duplexOption) : JobOptions.DuplexOption.toValue(JobOptions.DuplexOption.ONE_SIDED) : JobOptions.DuplexOption.toValue(duplexOption);
    }

    /**
     * Finds the option whose map entry equals the spinner position; the first match wins, and
     * ONE_SIDED is returned when none matches.
     */
    private JobOptions.DuplexOption getSelectedDuplexOption() {
        JobOptions.DuplexOption duplexOption = JobOptions.DuplexOption.ONE_SIDED;
        Spinner traySpinner = screen.traySpinner;
        for(Map.Entry<JobOptions.DuplexOption, Integer> duplexModeEntry : PrintOptionsFragment.duplexModeMap.entrySet()) {
            if(traySpinner.getSelectedItemPosition() == duplexModeEntry.getValue().intValue()) {
                duplexOption = duplexModeEntry.getKey();
                break;
            }
        }
        return duplexOption;
    }

    /**
     * Saves the job options to the provider; the accounting code argument is written to the
     * hole-punch option. A failed save is printed and ignored.
     */
    private void applyOptionsToService(Integer copies, boolean isColor, Integer pagesPerSheet, JobOptions.DuplexOption duplexOption, String accountingCode) {
        ServiceProvider provider = screen.trayPrinterSettings;
        provider.getOptions().getEditor().setCopies(copies);
        provider.getOptions().getEditor().setNup(pagesPerSheet);
        provider.getOptions().getEditor().setColor(isColor);
        provider.getOptions().getEditor().setDuplex(duplexOption);
        provider.getOptions().getEditor().setHolePunch(accountingCode);
        try {
            provider.getOptions().getBinder().save(screen.getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 1060, only when the screen and its listener exist.
     */
    private void notifyJobFailed() {
        if(screen != null && screen.listener != null) {
            ActionEvent toSend = new ActionEvent();
            toSend.setAction(1060);
            ((BaseFragment) screen).listener.handleEvent(PrintOptionsFragment.TAG, toSend);
        }
    }

    /**
     * Same task setup as printNonPwgFile, but for a converted file at a local path, turned into a
     * file URI, with the MIME type fixed to PWG raster and no format checks.
     */
    private void printPwgFile(String downloadPath, Integer copies, boolean isColor, Integer pagesPerSheet, JobOptions.DuplexOption duplex, String accountingId, PaperTrayItem trayItem) {
        FileLogger.logPlain(TAG, "printing pwg file...");
        Uri uri = Uri.fromFile(new File(downloadPath));
        ServiceProvider provider = screen.trayPrinterSettings;
        String source = screen.source;
        int pages = screen.pageCount;
        Integer orientation = screen.getPrintJob().getLastPage();

        Analytics.saveLastUsedDevice(provider);
        Uri launchUri = null;
        try {
            IppPrintTask task = new IppPrintTask();
            task.setSource(source);
            task.setNumPages(pages);
            task.setColor(isColor ? 1 : 0);
            task.setCopies(copies);
            task.setNup(pagesPerSheet);
            task.setDuplex(resolveDuplexValue(duplex));
            task.setAccountingId(accountingId);
            task.setAccountingOn(TextUtils.isEmpty(accountingId) ? 0 : 1);

            String paperSource = trayItem.getTray();
            String paperSize = trayItem.getSize();
            task.setPaperSource(paperSource);
            task.setPaperSize(paperSize);
            task.setStaple(screen.printJob.getBannerMode());

            try {
                provider.getOptions().getEditor().setStaple("OFF");
                provider.getBinder().update2(screen.getContext());

            } catch (Exception e) {
                e.printStackTrace();
            }
            task.setHolePunch(screen.printJob.getSecureMode());
            try {
                provider.getOptions().getEditor().setPaperSources("OFF");
                provider.getBinder().update2(screen.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            String outResourceValue = screen.printJob.getCaseMode();
            task.setOutputBin(outResourceValue);
            try {
                provider.getOptions().getEditor().setPaperSize(outResourceValue);
                provider.getBinder().update2(screen.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (orientation == 0) {
                task.setOrientation("PORTRAIT");
            }
            else
            {
                task.setOrientation("LANDSCAPE");
            }
            task.setServiceId((int) provider.getId());
            if(jobTitle != null && !jobTitle.isEmpty())
                task.setTitle(jobTitle);
            task.setProgress(-1);
            task.setMimetype("image/pwg-raster");
            String name = provider.getName();
            String desc = provider.getDescription();
            task.setDestinationName(TextUtils.isEmpty(name) ? desc : name);
            // Insert a row into the data provider that gives us a record and URI to download data from later...
            launchUri = TaskManager.getInstance().insertTask(screen.getActivity(), task);
            if(!BriroTiaSettings.getSelectedOption().equals("OFF")) {
                String path = launchUri.getPath();
                Objects.requireNonNull(path);
                BriroTiaSettings.switchPrefs(path.replace("/tasks/Ipp/", ""));
            }
        } catch (Exception e) {
            Toast.makeText(screen.getActivity(), screen.getResources().getString(StringIds.DeviceSelectActivity_toast_job_failed_unknown), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }

        // Initiate an async task (download data from URI identified above to a PrintService-owned uri...)
        if (launchUri != null) {
            // prevent concurrent file copy
            if(PrintOptionsFragment.printController != null) {
                PrintOptionsFragment.printController.cancel(true);
            }
            PrintOptionsFragment.printController = new FileCopyTask(screen.getActivity());
            PrintOptionsFragment.printController.setListener(screen);
            PrintOptionsFragment.printController.execute(new Uri[]{launchUri, uri});
            showPrintingSnackbar();
        }
    }

    /**
     * Converts a document to PWG raster and prints the result. An empty tray size is filled from
     * the printer's PAPER and LPAPERSOURCE values, which are written into the tray item so the
     * print step sees them too. CUSTOM or OTHERENVELOPE sizes take custom dimensions; other sizes
     * go to setPageRange. Rotation comes from getDuplexIndex, and the color flag sets auto-rotate.
     */
    private void convertPdfAndPrint(Context context, Uri uri, String mimeType, Integer copies, boolean isColor, Integer pagesPerSheet, JobOptions.DuplexOption duplex, String accountingId, PaperTrayItem trayItem) {
        ConversionParams.ParamsBuilder builder = new ConversionParams.ParamsBuilder(uri, mimeType);
        FileLogger.logPlain(TAG, "converting pdf to pwg...");
        String accountingCode = trayItem.getSize();
        trayItem.getTray();

        if(accountingCode.isEmpty()) {
            String pageSize = printSettings.getValue("PAPER");
            trayItem.setTray(printSettings.getValue("LPAPERSOURCE"));
            trayItem.setSize(pageSize);
            if(pageSize.equalsIgnoreCase("CUSTOM") || pageSize.equalsIgnoreCase("OTHERENVELOPE")) {
                builder = applyCustomPaperSize(builder);
            }
            else {
                builder.setPageRange(pageSize);
            }
        } else {
            builder.setPageRange(accountingCode);
        }

        int rotation = getDuplexIndex(duplex);

        builder.setRotation(rotation);
        builder.setAutoRotate(isColor);

        ConversionParams params = builder.build();
        pdfConverter.startConversion(context, params, new ImagingClient.ConversionListener() {

            @Override
            public void onSuccess(String s) {
                hideProgressDialog();
                // The converter's result string is used as the local path of the file to print.
                printPwgFile(s, copies, isColor, pagesPerSheet, duplex, accountingId, trayItem);
            }

            @Override
            public void onError(String s) {
                hideProgressDialog();
                // A conversion error closes the progress dialog and shows only the unknown-failure
                // toast.
                Toast.makeText(screen.getActivity(), screen.getResources().getText(StringIds.DeviceSelectActivity_toast_job_failed_unknown), Toast.LENGTH_LONG).show();
            }
        });
    }

    private String getFileExtension(Uri uri) {
        ContentResolver cR = screen.getActivity().getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // Maps the resolver's MIME type to an extension; an unknown type gives "".
        String type = mime.getExtensionFromMimeType(cR.getType(uri));
        return type != null ? type : "";
    }

    /**
     * Applies custom height, width and units from printer attributes; each is used only when
     * non-empty, and a value that doesn't parse as a number is skipped. The attributes must return
     * non-null strings.
     */
    private ConversionParams.ParamsBuilder applyCustomPaperSize(ConversionParams.ParamsBuilder builder) {
        String sheetLength = printSettings.getValue("LCUSTOMPAPERHEIGHT");
        String sheetWidth = printSettings.getValue("LCUSTOMPAPERWIDTH");
        String pageSize = printSettings.getValue("LCUSTOMPAPERUNITS");
        if(!sheetLength.isEmpty()) {
            try { builder.setCustomHeight(Double.parseDouble(sheetLength)); } catch (Exception e) { /* do nothing */ }
        }
        if(!sheetWidth.isEmpty()) {
            try { builder.setCustomWidth(Double.parseDouble(sheetWidth)); } catch (Exception e) { /* do nothing */ }
        }
        if(!pageSize.isEmpty()) {
            builder.setPassword(pageSize);
        }
        return builder;
    }

    /**
     * Maps one-sided to 0, long edge to 1 and short edge to 2; any other value, such as PRINTER,
     * falls back to the printer's BINDING setting.
     */
    private int getDuplexIndex(JobOptions.DuplexOption duplex) {
        String value = JobOptions.DuplexOption.toValue(duplex);
        FileLogger.logDebug(TAG, "duplex value : " + value);
        switch (value) {
            case "one-sided":
                return 0;
            case "two-sided-short-edge":
                return 2;
            case "two-sided-long-edge":
                return 1;
            default:
                return getBindingFromSettings(duplexEnabled);
        }
    }

    /**
     * Returns 0 when duplex is disabled or no attributes are set; otherwise LONGEDGE gives 1 and
     * SHORTEDGE gives 2, ignoring case, and any other binding gives 0. BINDING must return a
     * non-null value.
     */
    private int getBindingFromSettings(boolean duplex) {
        if(!duplex) return 0;
        if(printSettings == null) return 0;
        int value = 0;
        String binding = printSettings.getValue("BINDING");
        if (binding.equalsIgnoreCase("LONGEDGE")) {
            value = 1;
        } else if (binding.equalsIgnoreCase("SHORTEDGE")) {
            value = 2;
        }
        return value;
    }

    private void sendJobDismissed() {
        ActionEvent toSend = new ActionEvent();
        // Sends action 10002, which both the job-added and unsupported snackbars send when
        // dismissed.
        toSend.setAction(10002);
        ((BaseFragment) screen).listener.handleEvent(PrintOptionsFragment.TAG, toSend);
    }

    private void showJobAddedSnackbar() {
        String mssg = screen.getResources().getText(StringIds.DeviceSelectActivity_toast_job_added).toString();
        // Built on rootView, so bindViews must have run; dismissing it sends action 10002.
        Snackbar.make(rootView, mssg, Snackbar.LENGTH_LONG)
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        sendJobDismissed();
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                    }
                }).setActionTextColor(androidx.core.content.ContextCompat.getColor(screen.getActivity(), ColorResources.colorAccent))
                .setAction("Action", null)
                .show();
    }

    private void showPrintingSnackbar() {
        // create the options to display for the snack bar
        Snackbar.Callback callback = new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
            }

            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
            }
        };

        Resources res = screen.getResources();
        String source = getSourceLabel(res, screen.source);

        // The message takes the document name and the source label; an unknown source leaves the
        // label empty.
        String message = String.format(res.getString(StringIds.printing_file_from_printsource), documentName, source);

        showSnackbar(message, callback);
    }

    private void showUnsupportedSnackbar() {
        String mssg = screen.getString(StringIds.CORE_file_type_not_supported_by_the_device1);
        // A short snackbar; its dismissal sends action 10002 like the job-added one.
        Snackbar.make(rootView, mssg, Snackbar.LENGTH_SHORT)
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        sendJobDismissed();
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                    }
                }).setActionTextColor(androidx.core.content.ContextCompat.getColor(screen.getActivity(), ColorResources.colorAccent))
                .setAction("Action", null)
                .show();
    }

    private void showSendingSnackbar() {
        Resources res = screen.getResources();
        String source = getSourceLabel(res, screen.source);
        String message = String.format(res.getString(StringIds.sending_file_from_printsource), documentName, source);
        // Unlike the printing snackbar this one is built on rootView directly and sends no event
        // when dismissed.
        Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                    }
                }).setActionTextColor(androidx.core.content.ContextCompat.getColor(screen.getActivity(), ColorResources.colorAccent))
                .setAction("Action", null)
                .show();
    }

    private String getSourceLabel(Resources res, String source) {
        String label = "";
        // "" is returned early when either argument is null. An unknown source gives "" too.
        if(res == null || source == null) {
            return "";
        }
        // Both callers pass screen.source, so the null check on source covers the comparisons made
        // on screen.source.
        if (screen.source.equals("Photos")) {
            label = res.getString(StringIds.label_photos);
        } else if (screen.source.equals("Camera")) {
            label = res.getString(StringIds.label_camera);
        } else if (screen.source.equals("Web")) {
            label = res.getString(StringIds.label_web);
        } else if (screen.source.equals("Clipboard")) {
            label = res.getString(StringIds.label_clipboard);
        } else if (screen.source.equals("Print Release")) {
            label = res.getString(StringIds.CORE_print_release);
        } else if (screen.source.equals("Share")) {
            label = res.getString(StringIds.share_title);
        }
        return label;
    }

    private void sendServiceSelected(ServiceProvider settings) {
        ActionEvent toSend = new ActionEvent();
        // Action 10003 carries the selected provider's id.
        toSend.setAction(10003);
        toSend.setId(settings.getId());
        ((BaseFragment) screen).listener.handleEvent(PrintOptionsFragment.TAG, toSend);
    }

    private void sendPrintDone() {
        ActionEvent toSend = new ActionEvent();
        // Action 10004 carries no data.
        toSend.setAction(10004);
        ((BaseFragment) screen).listener.handleEvent(PrintOptionsFragment.TAG, toSend);
    }

    private void sendServiceSelectDone() {
        ActionEvent toSend = new ActionEvent();
        // Action 10005 carries no data.
        toSend.setAction(10005);
        ((BaseFragment) screen).listener.handleEvent(PrintOptionsFragment.TAG, toSend);
    }

    private void sendServiceRemoved(ServiceProvider settings) {
        ActionEvent toSend = new ActionEvent();
        // Action 10006 carries the removed provider's id.
        toSend.setAction(10006);
        toSend.setId(settings.getId());
        ((BaseFragment) screen).listener.handleEvent(PrintOptionsFragment.TAG, toSend);
    }

    private void sendCopiesChanged(int value) {
        ActionEvent toSend = new ActionEvent();
        // Action 9000 carries the copy count, plus whether the copies row is visible (FALSE only
        // when it is GONE).
        toSend.setAction(9000);
        toSend.setValue(value);
        if(screen.optionsLayout.getVisibility() == View.GONE){
            toSend.setData(Boolean.FALSE);
        }
        else {
            toSend.setData(Boolean.TRUE);
        }
        ((BaseFragment) screen).listener.handleEvent(PrintOptionsFragment.TAG, toSend);
    }

    private void sendServiceUpdate(ServiceProvider settings) {
        ActionEvent toSend = new ActionEvent();
        // Action 8000 carries the reloaded provider itself.
        toSend.setAction(8000);
        toSend.setData(settings);
        ((BaseFragment) screen).listener.handleEvent(PrintOptionsFragment.TAG, toSend);
    }

    private void sendPaperTrayRequest() {
        ActionEvent toSend = new ActionEvent();
        // Action 10001 is also sent for the color switch; the spinner's view id in the value tells
        // the two apart.
        toSend.setAction(10001);
        toSend.setValue(ViewIds.spPaperTray);
        ((BaseFragment) screen).listener.handleEvent(PrintOptionsFragment.TAG, toSend);
    }

    /**
     * Reverse lookup of the job's first-page value, which holds the n-up value, in the
     * pages-per-sheet map; 1 is returned when nothing matches.
     */
    private int getNupIndex() {
        for (Map.Entry<Integer, Integer> pageEntry : PrintOptionsFragment.pagesPerSheetMap.entrySet()) {
            if(screen.printJob.getFirstPage() == pageEntry.getValue())
                return pageEntry.getKey();
        }
        return 1;
    }

    private void openMoreOptions() {
        ActionEvent toSend = new ActionEvent();
        // Action 1090 carries a list with the provider at index 0 and the job at index 1.
        toSend.setAction(1090);

        List values = new ArrayList<>();
        values.add(0, screen.trayPrinterSettings);
        values.add(1, screen.printJob);

        toSend.setData(values);
        ((BaseFragment) screen).listener.handleEvent(PrintOptionsFragment.TAG, toSend);
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void onPrint() {
        // Marks the fragment for refresh, then sends more than one URI through printSelection and
        // everything else through printCurrentJob.
        screen.pendingRefresh = true;
        if(screen.selectedUris != null && screen.selectedUris.size() > 1) {
            printSelection();
        } else {
            printCurrentJob();
        }
    }

    public void setFileUris(List<Uri> uris) { screen.selectedUris = uris; }

    public boolean isAutoFit() {
        return autoFit;
    }

    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    public void addServiceByHost(ServiceProvider service) {
        // Adds the provider by description and name; the next provider callback then skips its
        // reload.
        suppressNextUpdate = true;
        addProviderByHost(service.getDescription(), service.getName(), true);
    }

    public void setPrintSettings(InfoVariables printSettings) {
        this.printSettings = printSettings;
    }

    public void setPageCount(int pages) {
        screen.pageCount = pages;
    }

    public void setSourceName(String source) {
        screen.source = source;
    }

    public void setQueuedJobs(ArrayList<PrintJob2> queue) {
        screen.printerInfoList = queue;
    }

    public boolean hasLspOptions() {
        return moreOptionsVisible;
    }

    public void setService(ServiceProvider service) {
        screen.trayPrinterSettings = service;
    }

    public void setCapabilities(PrinterCapabilities capabilities) {
        this.capabilities = capabilities;
    }

    public void setDocumentName(String imageName) {
        this.documentName = imageName;
    }

    public void setPaperTrayAdapter(SpinnerAdapter adapter) {
        // Hides the paper tray row while swapping in the new adapter.
        screen.duplexLayout.setVisibility(View.GONE);
        screen.paperSizeSpinner.setAdapter(adapter);
    }

    public void sendPrintRelease(Uri uri) {
        // Picks the first queued job as the single job extra when the list is non-empty; the list
        // itself must be set.
        if(screen.printerInfoList.size() > 0)
        {
            screen.printerInfo = screen.printerInfoList.get(0);
        }
        Intent intent = new Intent();
        intent.putExtra("EXTRA_PRINT_RELEASE_TASK_URI", uri);
        intent.putParcelableArrayListExtra("EXTRA_QUEUE_JOBS", screen.printerInfoList);
        intent.putExtra("EXTRA_QUEUE_JOB", screen.printerInfo);
        intent.putExtra("EXTRA_PRINT_RELEASE_TASK_DELETABLE", isDeleteFromQueueChecked());

        ActionEvent toSend = new ActionEvent();
        // Action 5000 carries the intent with the task URI, the queued jobs, the single job and
        // the delete-from-queue choice.
        toSend.setAction(5000);
        toSend.setData(intent);
        ((BaseFragment) screen).listener.handleEvent(PrintOptionsFragment.TAG, toSend);
    }

    public void setMoreOptionsVisibility(int visibility) {
        ServiceProvider printerSettings = screen.trayPrinterSettings;
        // Only LSP premise providers let callers change the more-options item.
        if(printerSettings != null && ServiceProvider.ProviderType.TYPE_LSP_PREMISE == printerSettings.getType()) {
            screen.orientationLayout.setVisibility(visibility);
        }
    }

    public PaperTrayItem getSelectedPaperTray() {
        int counter = screen.paperSizeSpinner.getSelectedItemPosition();
        Object item = screen.paperSizeSpinner.getItemAtPosition(counter);
        // A String entry, as in a plain list, yields a fresh PaperTrayItem("AUTO") on every call;
        // otherwise the entry must be a PaperTrayItem.
        if(item instanceof String)
            return new PaperTrayItem("AUTO");
        return (PaperTrayItem) item;
    }

    public void onClick(View v) {
        // Minus and plus change copies by one; the color switch sends action 10001 and refreshes
        // its label; the more-options button sends action 1090.
        if(v.getId() == ViewIds.ivNegative) {
            adjustCopies(false);
        } else if(v.getId() == ViewIds.ivPositive) {
            adjustCopies(true);
        } else if(v.getId() == ViewIds.swColor) {
            // send the color change to the listener
            ActionEvent toSend = new ActionEvent();
            toSend.setAction(10001);
            toSend.setValue(ViewIds.swColor);
            ((BaseFragment) screen).listener.handleEvent(PrintOptionsFragment.TAG, toSend);
            updateColorLabel();
        } else if(v.getId() != ViewIds.spPaperTray && v.getId() == ViewIds.buttonMoreOptions) {
            openMoreOptions();
        }
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public void setFileUri(Uri uri) { screen.fileUri = uri; }

    public void toggleTrayVisibility() {
        // The paper tray row is shown exactly when the status label is not visible.
        if(screen.statusLabel.getVisibility() == View.VISIBLE) {
            screen.duplexLayout.setVisibility(View.GONE);
        }
        else {
            screen.duplexLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    @Override
    public Activity getActivity() {
        return screen.getActivity();
    }

    // rethrows checked exceptions without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so the original throwable leaves as is, and
        // the RuntimeException return type lets callers write a throw statement the compiler
        // accepts.
        throw (T) thrown;
    }
}
