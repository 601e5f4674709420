/*
 * Implements PrintSource for on-premise release: documents live in the process-wide
 * ProviderRegistry, and submitJob does its work off the main thread. On the worker it checks that
 * the request's URI resolves to a premise provider, then builds and saves one release task per
 * item through PrintJobHelper. It then posts back to the main thread to start the print service
 * and fire the callback. The last manual IP is kept in preferences through the same helper.
 */
package app.print.source;

import android.content.Context;
import android.net.Uri;

import app.concurrent.BackgroundExecutor;
import app.concurrent.MainThreadExecutor;
import app.printqueue.ProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.PrintReleaseTask;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;

import java.util.ArrayList;

/**
 * Premise release source: keeps documents in the shared ProviderRegistry and turns each submitted job
 * into a stored release task.
 */
public class PremisePrintSource implements PrintSource {

    private MainThreadExecutor mainThread;
    private BackgroundExecutor workerThread;
    private PrintJobHelper jobHelper;

    private static PremisePrintSource instance;

    /**
     * Built once from the first call's context and executors; later calls ignore their arguments
     * and get that instance.
     */
    public static PremisePrintSource getInstance(Context context, MainThreadExecutor mainThread, BackgroundExecutor workerThread) {
        if (instance == null) {
            instance = new PremisePrintSource(context, mainThread, workerThread);
        }
        return instance;
    }

    private PremisePrintSource(Context context, MainThreadExecutor mainThread, BackgroundExecutor workerThread) {
        this.mainThread = mainThread;
        this.workerThread = workerThread;
        jobHelper = new PrintJobHelper(context);
    }

    @Override
    public String getLastIp() {
        return jobHelper.getLastManualIp();
    }

    @Override
    public void setLastIp(String lastIp) {
        jobHelper.setLastManualIp(lastIp);
    }

    @Override
    public boolean isPremise(ServiceProvider provider) {
        return provider.getType() == ServiceProvider.ProviderType.TYPE_LSP_PREMISE;
    }

    @Override
    public boolean supportsServerRelease(ServiceProvider provider) {
        // Casts without a type check, so the provider must be an LspsaasService; any other type
        // throws ClassCastException.
        return ((LspsaasService) provider).getCapabilities().getSupportsServerRelease();
    }
    
    @Override
    public boolean isFeatureEnabled() {
        // Read on each call, so a change to the flag is seen without rebuilding the source.
        return AppConfig.ConfigFlags.quickPrintRelease;
    }

    @Override
    public ArrayList<PrintJob2> getDocuments() {
        ArrayList<PrintJob2> printJobs = ProviderRegistry.getInstance().getItems();
        // Hand out a copy so callers can't change the queue's own list
        return (ArrayList<PrintJob2>) printJobs.clone();
    }

    @Override
    public void addDocument(PrintJob2 doc) {
        ProviderRegistry.getInstance().addProvider(doc);
    }

    @Override
    public void clear() {
        ProviderRegistry.getInstance().clear();
    }

    @Override
    public void submitJob(final PrintRequest request, final SubmitCallback callback) {
        workerThread.execute(new Runnable() {
            @Override
            public void run() {
                Uri uri = request.getUri();
                // If the URI does not resolve to a premise provider, nothing is saved and the
                // callback is never called.
                if (jobHelper.isPremise(uri)) {
                    String destinationName = request.getDestinationName();
                    for (PrintJob2 job : request.getItems()) {
                        PrintReleaseTask task = jobHelper.createTask(uri, destinationName, job);
                        enqueueTask(task);
                    }
                    // Posting after the loop means the print service starts only once every task
                    // for this request is saved, and onComplete runs on the main thread.
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            finishTasks();
                            callback.onComplete();
                        }
                    });
                }
            }
        });
    }

    public void enqueueTask(PrintReleaseTask task) {
        jobHelper.saveTask(task);
    }

    public void finishTasks() {
        jobHelper.startPrintService();
    }

    @Override
    public String getServiceName() {
        return AppConfig.ConfigFlags.serviceName;
    }

}
