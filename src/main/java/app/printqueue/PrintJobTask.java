/*
 * Builds one queue task for each selected print job, inserts each through the task manager on a
 * background thread, and hands the Uri of the last one to a listener on the main thread.
 * doInBackground loads the provider for fileUri and continues only for on-premise or SaaS LSP
 * provider types. Each job is stored in the shared document field and then turned into a
 * PrintReleaseTask, so document must be set before createPrintJob runs. The destination's
 * capabilities decide whether each requested setting is passed through or a fixed fallback is
 * written.
 */
package app.printqueue;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.print.adapters.PaperTrayItem;
import app.print.source.PrintJob2;
import capability.ViewAction;

import com.dranotia.mobile.print.mobileprintcore.model.provider.tasks.TasksContract;
import com.dranotia.mobile.print.mobileprintcore.model.services.JobOptions;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.PrintReleaseTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;

import java.util.ArrayList;

/**
 * The single execute argument is a list of jobs; no progress is published, and the result is the
 * Uri of the last submitted job.
 */
public class PrintJobTask extends AsyncTask<ArrayList<PrintJob2>, Void, Uri>
{
    /**
     * Called on the main thread with doInBackground's result, which is null when nothing was
     * submitted.
     */
    public interface JobListener
    {
        void onJobSubmitted(Uri uri);
    }

    /**
     * Of these fields, doInBackground reads only deleteAfter, paperTray and outputBin, and
     * createPrintJob reads duplexEnabled; copies, color, n-up, duplex option, paper size, staple
     * and hole punch are taken from each PrintJob2 instead.
     */
    public static class PrintOptions
    {
        public Integer copies = null;
        public boolean color = false;
        public Integer nUp = null;
        public JobOptions.DuplexOption duplexOption = null;
        public boolean deleteAfter = false;
        public PaperTrayItem paperTray = null;
        public String paperSize = null;
        public String staple = null;
        public String holePunch = null;
        public String outputBin = null;
        public boolean duplexEnabled = false;

        public PrintOptions(Integer copies, boolean color, Integer nUp, JobOptions.DuplexOption duplexOption, boolean deleteAfter,
                            PaperTrayItem paperTray, String paperSize, String staple, String holePunch, String outputBin, boolean duplexEnabled)
        {
            this.copies = copies;
            this.color = color;
            this.nUp = nUp;
            this.duplexOption = duplexOption;
            this.deleteAfter = deleteAfter;
            this.paperTray = paperTray;
            this.paperSize = paperSize;
            this.staple = staple;
            this.holePunch = holePunch;
            this.outputBin = outputBin;
            this.duplexEnabled = duplexEnabled;
        }
    }

    /**
     * Printer whose capabilities gate each setting and whose id and name go into the task, unlike
     * the provider loaded from fileUri, which supplies the service and source ids.
     */
    private ServiceProvider destination = null;
    private Uri fileUri = null;
    private Context context = null;
    private JobListener listener = null;
    private PrintOptions options = null;
    private boolean wifiDirect = false;
    private boolean deletable = false;
    /**
     * Reassigned on every loop pass in doInBackground and read by createPrintJob.
     */
    private PrintJob2 document = null;
    private boolean localCopy;
    private String destinationName;

    public PrintJobTask(ServiceProvider provider, Uri uri, Context context, PrintOptions options, boolean wifiDirectOn, boolean deletable)
    {
        this.destination = provider;
        this.fileUri = uri;
        this.context = context;
        this.options = options;
        this.wifiDirect = wifiDirectOn;
        this.deletable = deletable;
        this.localCopy = false;
    }

    /**
     * Unsupported settings get fixed fallbacks: color 0, copies 1, n-up 1, and "NS" for staple and
     * hole punch. For example, a document asking for 3 copies on a destination whose copies
     * capability is UNAVAILABLE is queued with 1 copy.
     */
    private PrintReleaseTask createPrintJob (
            Integer copies,
            boolean color,
            Integer nUp,
            JobOptions.DuplexOption duplexOption,
            boolean deletable,
            PaperTrayItem paperTray,
            String paperSize,
            String staple,
            String holePunch,
            String outputBin,
            int numPages,
            String source)
    {
        ServiceProvider provider = ServiceProviderRegistry.getInstance().loadProvider(context, fileUri);
        PrintReleaseTask task = new PrintReleaseTask();

        // paperTray must be non-null whenever the destination supports trays, because getTray is
        // called on it; otherwise no paper source is set.
        if (destination.getCapabilities().getSupportsPaperTray()) {
            task.setPaperSource(paperTray.getTray());
        }
        // Color, copies and n-up use ViewAction values, and any value other than UNAVAILABLE lets
        // the requested setting through.
        if (!destination.getCapabilities().getSupportsColor().equals(ViewAction.UNAVAILABLE)) {
            task.setColor(color == true ? 1 : 0);
        }
        else {
            task.setColor(0);
        }
        if (!destination.getCapabilities().getSupportsCopies().equals(ViewAction.UNAVAILABLE)) {
            task.setCopies (copies);
        }
        else {
            task.setCopies(1);
        }
        if (!destination.getCapabilities().getSupportsNUp().equals(ViewAction.UNAVAILABLE)) {
            task.setNup(nUp);
        }
        else {
            task.setNup(1);
        }
        // duplexOption must be non-null. PRINTER is kept only when options.duplexEnabled is set
        // and otherwise becomes ONE_SIDED; every other option passes unchanged.
        if (duplexOption.equals(JobOptions.DuplexOption.PRINTER)) {
            if (options.duplexEnabled)
                task.setDuplex(JobOptions.DuplexOption.toValue(duplexOption));
            else
                task.setDuplex(JobOptions.DuplexOption.toValue(JobOptions.DuplexOption.ONE_SIDED));
        } else {
            task.setDuplex(JobOptions.DuplexOption.toValue(duplexOption));
        }
        if (destination.getCapabilities().getSupportsStaple()) {
            task.setStaple (staple);
        }
        else {
            task.setStaple ("NS");
        }
        if (destination.getCapabilities().getSupportsHolePunch()) {
            task.setHolePunch(holePunch);
        }
        else {
            task.setHolePunch ("NS");
        }
        // Output bin and paper size are written without any capability check.
        task.setOutputBin(outputBin);
        task.setPaperSize(paperSize);
        task.setDocumentId(document.getId());
        // Service and source ids both come from the fileUri provider, narrowed from long to int.
        task.setServiceId((int) provider.getId());
        task.setSourceId((int) provider.getId());
        task.setDestinationId((int) destination.getId());
        task.setTitle(document.getFilename());
        task.setProgress(-1);
        task.setMimetype(document.getMimeType());
        task.setStatus(1);
        task.setDeletable(deletable);
        task.setOwner(document.getOwner());
        // This local variable shadows the field and falls back to the description when the name is
        // null or empty.
        String destinationName = destination.getName();
        String description = destination.getDescription();
        if (TextUtils.isEmpty(destinationName)) {
            destinationName = description;
        }
        task.setDestinationName(destinationName);

        if (wifiDirect) {
            task.setWifiDirectOn(1);
        }
        else {
            task.setWifiDirectOn(0);
        }

        task.setNumPages(numPages);
        task.setSource(source);
        return task;
    }

    /**
     * Copies only identity, color, title, MIME type, owner and source from the job; no destination
     * id, copies, duplex or finishing options are set, and the task is never deletable.
     */
    private PrintReleaseTask createLocalJob(String destinationName, PrintJob2 printJob2) {
        ServiceProvider provider = ServiceProviderRegistry.getInstance().loadProvider(context, fileUri);
        PrintReleaseTask task = new PrintReleaseTask();
        task.setColor(printJob2.getColor() == true ? 1 : 0);
        task.setDocumentId(printJob2.getId());
        task.setServiceId((int) provider.getId());
        task.setSourceId((int) provider.getId());
        task.setTitle(printJob2.getFilename());
        task.setProgress(-1);
        task.setMimetype(printJob2.getMimeType());
        task.setStatus(1);
        task.setDeletable(false);
        task.setOwner(printJob2.getOwner());
        task.setDestinationName(destinationName);
        task.setSource(printJob2.getSource());
        return task;
    }

    /**
     * Takes the last path segment of the inserted row's Uri as the job id; for example, a Uri
     * ending in "/42" yields the finished-release Uri for id 42. A non-numeric segment makes
     * Long.valueOf throw.
     */
    private Uri submitJob(PrintReleaseTask printTask)
    {
        Uri uri = TaskManager.getInstance().insertTask(context, printTask);
        String jobUri = uri.toString();
        // the inserted task's id is the last path segment
        String jobId = jobUri.substring(jobUri.lastIndexOf("/") + 1);
        uri = TasksContract.getLspReleaseFinishedUri(context, Long.valueOf(jobId));

        return uri;
    }

    @Override
    protected Uri doInBackground(ArrayList<PrintJob2>... documents)
    {
        Uri uri = null;

        // Only the first list passed to execute is read.
        ArrayList<PrintJob2> docsToPrint = documents[0];

        ServiceProvider provider = ServiceProviderRegistry.getInstance().loadProvider(context, fileUri);

        // A null provider or any other provider type skips submission, so the listener receives
        // null.
        if ((provider != null) && ((ServiceProvider.ProviderType.TYPE_LSP_PREMISE == provider.getType()) || (ServiceProvider.ProviderType.TYPE_LSPSAAS == provider.getType()))) {
                for (PrintJob2 doc : docsToPrint) {
                    PrintReleaseTask printTask = null;
                    document = doc;
                    if (localCopy == true) {
                        printTask = createLocalJob(destinationName, document);
                    } else {
                        // deleteAfter, the user's choice to delete the job from the queue after
                        // printing, is passed as the deletable argument. The wifi-direct flag on
                        // the task comes from the wifiDirect field.
                        printTask = createPrintJob(
                                document.getCopies(),
                                document.getColor(),
                                document.getNUp(),
                                document.getDuplexOption(),
                                options.deleteAfter,
                                options.paperTray,
                                document.getPaperSize(),
                                document.getStaple(),
                                document.getHolePunch(),
                                options.outputBin,
                                document.getNumPages(),
                                document.getSource());
                    }
                    // uri is overwritten on each pass, so only the last job's Uri is returned; an
                    // empty list returns null.
                    uri = submitJob(printTask);
                }
            }
        return uri;
    }

    @Override
    protected void onPostExecute(Uri uri)
    {
        super.onPostExecute(uri);

        // The null check lets clearListener detach a caller before the result arrives.
        if (listener != null) {
            listener.onJobSubmitted(uri);
        }
    }

    public synchronized void clearListener()
    {
        listener = null;
    }

    public synchronized void setListener(JobListener listener)
    {
        this.listener = listener;
    }
}
