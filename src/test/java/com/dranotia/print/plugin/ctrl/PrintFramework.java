/*
 * Implements the client side of the print service binder, so tests can drive DranotiaPrintService
 * the way the print spooler would. The constructor binds the service and registers this object as
 * its client. discover, advancedOptions and print then call the service and wait with settle,
 * while the callbacks fill the printers and jobs maps these methods read back. settle also runs
 * any service the app started, since Robolectric only records them. All state lives in this
 * instance's maps, so each test builds its own.
 */
package com.dranotia.print.plugin.ctrl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ParceledListSlice;
import android.content.pm.Signature;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.*;
import android.printservice.IPrintService;
import android.printservice.IPrintServiceClient;
import android.printservice.PrintService;
import android.widget.Spinner;
import com.dranotia.print.plugin.R;
import com.dranotia.print.plugin.activity.AdvancedPrintOptionsActivity;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadow.api.Shadow;

/**
 * Android's print framework as a print service sees it (the spooler's part): binds the service, opens a discovery
 * session, tracks each printer it reports, queues jobs with their document, and keeps the state the service gives each
 * job. Services the plug-in starts (the core print service) are run as the system would.
 */
class PrintFramework extends IPrintServiceClient.Stub {
    /**
     * Keyed by printer id in first-report order; a later report for the same id replaces its info
     * in place.
     */
    final Map<PrinterId, PrinterInfo> printers = new LinkedHashMap<>();
    /**
     * Jobs queued by print; the service changes their state and status through setPrintJobState.
     */
    final Map<PrintJobId, PrintJobInfo> jobs = new LinkedHashMap<>();
    /**
     * The file behind each job, copied out when the service asks for the job's data.
     */
    final Map<PrintJobId, File> documents = new HashMap<>();
    final IPrintService service;

    PrintFramework() throws Exception {
        // An installed app is signed (not with the debug key); Robolectric's package has no signatures.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[0];
        DranotiaPrintService s = Robolectric.buildService(DranotiaPrintService.class).create().get();
        // onBind with the print service action returns the binder the framework would receive,
        // wrapped for direct calls.
        service = IPrintService.Stub.asInterface(s.onBind(new Intent("android.printservice.PrintService")));
        // setClient must come before any other call, since every result arrives through this
        // object's callbacks.
        service.setClient(this);
        // One second lets the service finish its startup work.
        settle(1);
    }

    /** Opens a discovery session and tracks every printer it reports until each has capabilities or a status. */
    Collection<PrinterInfo> discover(int seconds) throws Exception {
        service.createPrinterDiscoverySession();
        service.startPrinterDiscovery(new ArrayList<>());
        settle(seconds);
        // The keys are copied because tracking can add or replace entries in the map during the
        // loop.
        for (PrinterId id : new ArrayList<>(printers.keySet())) {
            service.startPrinterStateTracking(id);
            // Each printer gets up to 20 one-second rounds, ending early once it has capabilities
            // or is unavailable, so one slow printer can add 20 seconds.
            for (int i = 0; i < 20 && printers.get(id).getCapabilities() == null && printers.get(id).getStatus() != PrinterInfo.STATUS_UNAVAILABLE; i++) settle(1);
            service.stopPrinterStateTracking(id);
        }
        return printers.values();
    }

    /**
     * Opens the service's advanced options screen for a job on the printer as the print dialog does, picks the pages per
     * side, leaves it and returns the advanced options it set on the job.
     */
    Bundle advancedOptions(PrinterInfo printer, String pagesPerSide) throws Exception {
        Intent in = new Intent().setClassName(RuntimeEnvironment.getApplication(), AdvancedPrintOptionsActivity.class.getName())
                .putExtra(PrintService.EXTRA_PRINT_JOB_INFO, job(printer.getId(), "document")).putExtra(PrintService.EXTRA_PRINTER_INFO, printer);
        Activity screen = Robolectric.buildActivity(AdvancedPrintOptionsActivity.class, in).setup().get();
        Spinner nup = screen.findViewById(R.id.spinner_nup);
        // Items are compared with equals against the string; with no match the selection stays
        // where the screen put it.
        for (int i = 0; i < nup.getCount(); i++) if (pagesPerSide.equals(nup.getItemAtPosition(i))) nup.setSelection(i);
        screen.onBackPressed();
        // The options come from the result the screen set when left with back.
        return shadowOf(screen).getResultIntent().<PrintJobInfo>getParcelableExtra(PrintService.EXTRA_PRINT_JOB_INFO).getAdvancedOptions();
    }

    /** Queues the document as a job on the printer, with the advanced options the service's options screen returned. */
    PrintJobInfo print(PrinterId printer, File document, Bundle advancedOptions) throws Exception {
        PrintJobInfo job = job(printer, document.getName());
        // The given options replace any the job had; an empty Bundle means none.
        job.setAdvancedOptions(advancedOptions);
        jobs.put(job.getId(), job);
        documents.put(job.getId(), document);
        // Discovery is stopped before the job is queued, as when the dialog closes.
        service.stopPrinterDiscovery(); // the print dialog has closed
        service.onPrintJobQueued(job);
        // Waits up to 30 one-second rounds while the state is below STATE_COMPLETED; completed,
        // failed and cancelled are the highest constants, so any of them ends the wait.
        for (int i = 0; i < 30 && jobs.get(job.getId()).getState() < PrintJobInfo.STATE_COMPLETED; i++) settle(1);
        return jobs.get(job.getId());
    }

    /**
     * Builds a queued single-copy job with letter size, color, no duplex, 600 dpi and no margins,
     * and a new id on each call.
     */
    static PrintJobInfo job(PrinterId printer, String name) {
        PrintJobInfo job = new PrintJobInfo();
        job.setId(new PrintJobId());
        job.setLabel(name);
        job.setPrinterId(printer);
        job.setState(PrintJobInfo.STATE_QUEUED);
        job.setCopies(1);
        job.setAttributes(new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR).setDuplexMode(PrintAttributes.DUPLEX_MODE_NONE)
                .setResolution(new PrintAttributes.Resolution("600", "600 dpi", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build());
        job.setDocumentInfo(new PrintDocumentInfo.Builder(name).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build());
        return job;
    }

    /** Runs the main looper and the services the app started, for about the given seconds. */
    static void settle(int seconds) throws InterruptedException {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        // Each of the seconds*10 rounds advances the main looper 100 ms and also sleeps 100 ms of
        // real time, so looper work and background threads both move on; settle(2) runs 20 rounds.
        for (int i = 0; i < seconds * 10; i++) {
            main.idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            // Every service started since the last round is created and given one start command;
            // services those start are picked up by the same loop.
            for (Intent in; (in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                try {
                    // The Intent must name a component whose class is a Service subclass;
                    // otherwise lookup or the cast throws.
                    Robolectric.buildService(Class.forName(in.getComponent().getClassName()).asSubclass(Service.class), in).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Override public List<PrintJobInfo> getPrintJobInfos() { return new ArrayList<>(jobs.values()); }
    @Override public PrintJobInfo getPrintJobInfo(PrintJobId id) { return jobs.get(id); }

    @Override
    public boolean setPrintJobState(PrintJobId id, int state, String error) {
        // The error text becomes the job's status string.
        jobs.get(id).setState(state);
        jobs.get(id).setStatus(error);
        return true;
    }

    @Override public boolean setPrintJobTag(PrintJobId id, String tag) { jobs.get(id).setTag(tag); return true; }

    @Override
    public void writePrintJobData(ParcelFileDescriptor fd, PrintJobId id) {
        // The stream closes the descriptor when done, so the reading side sees end of file.
        try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(fd)) {
            Files.copy(documents.get(id).toPath(), out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Progress and status updates are ignored; tests read only the state and error given to
     * setPrintJobState.
     */
    @Override public void setProgress(PrintJobId id, float progress) {}
    @Override public void setStatus(PrintJobId id, CharSequence status) {}
    @Override public void setStatusRes(PrintJobId id, int res, CharSequence pkg) {}

    @Override
    public void onPrintersAdded(ParceledListSlice list) {
        // The slice holds untyped objects, so each is cast to PrinterInfo and stored under its id.
        for (Object p : list.getList()) printers.put(((PrinterInfo) p).getId(), (PrinterInfo) p);
    }

    @Override
    public void onPrintersRemoved(ParceledListSlice list) {
        for (Object id : list.getList()) printers.remove((PrinterId) id);
    }

    @Override public void onCustomPrinterIconLoaded(PrinterId id, Icon icon) {}
}
