/*
 * Picks the path by the task's runtime type. The server provider is looked up in the registry by
 * the task's service id on both paths. For a release, PrintJobSubmitter runs three steps in order
 * against that server and the target printer: the quota check, the job send and the page count.
 * Every refusal ends in an exception, so the caller learns of failure only by catching it.
 */
package app.printer;

import android.content.Context;

import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.LspPrintTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.PrintReleaseTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskInfo;

import java.io.InputStream;

import print.api.UploadDocument;
import print.settings2.DocumentMetadata;

/**
 * Sends one queued print-release task for PrintService: an LSP_PRINT document is uploaded to its
 * server, which holds it; an LSP_PRINT_RELEASE task releases a held document to its printer when
 * the quota allows (a saved printer, or one given by address), and the pages are then counted against the quota.
 */
public class ServerTaskSender {

    public static void send(Context context, TaskInfo task) throws Exception {
        ServiceProviderRegistry registry = ServiceProviderRegistry.getInstance();
        LspsaasService server = (LspsaasService) registry.getProvider(context, task.getServiceId());
        if (task instanceof LspPrintTask) {
            // try-with-resources closes the content stream after the upload, even when the upload
            // throws.
            try (InputStream in = context.getContentResolver().openInputStream(task.getUri(context))) {
                DocumentMetadata metadata = PrintOptionMapper.toPrintJob(context, server, (LspPrintTask) task);
                metadata.setFilename(task.getTitle());
                metadata.setMimeType(task.getMimetype());
                new ProviderRequest(context, server).execute(new UploadDocument(in, metadata));
            }
            // This return keeps an upload from falling through into the release path.
            return;
        }
        // Any task that is not an LspPrintTask must be a PrintReleaseTask, or this cast throws
        // ClassCastException.
        PrintReleaseTask release = (PrintReleaseTask) task;
        IppDirectService printer;
        if (release.getDestinationId() != null) {
            printer = (IppDirectService) registry.getProvider(context, release.getDestinationId());
        } else { // a quick release names its printer by address only
            // A temporary provider with only its address set; nothing here registers it.
            printer = new IppDirectService();
            ((IppDirectService.IppDirectEditorContract) printer.getEditor()).setAddress(release.getDestinationName());
        }
        PrintJobSubmitter submitter = new PrintJobSubmitter(context, server, printer);
        int quota = submitter.checkQuota(release);
        // Only quota results 1 and 2 let the release go, and with any other value sendPrintJob is
        // never called. A refused quota or a failed send throws before sendPageCount, so pages are
        // counted only for a released job.
        if ((quota != 1 && quota != 2) || !submitter.sendPrintJob(release, printer, server.getType())) {
            throw new Exception("release refused");
        }
        submitter.sendPageCount(release);
    }
}
