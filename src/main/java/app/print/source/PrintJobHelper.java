/*
 * Wraps the Context-dependent work that PremisePrintSource needs: resolving a URI to a service
 * provider, turning a PrintJob2 into a PrintReleaseTask, storing it through TaskManager, starting
 * PrintService, and reading or writing the last manual IP in Prefs under one fixed key.
 */
package app.print.source;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dranotia.mobile.print.mobileprintcore.core.print.PrintService;
import com.dranotia.mobile.print.mobileprintcore.model.provider.tasks.TasksContract;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.PrintReleaseTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;
import prefs.Prefs;

public class PrintJobHelper {

    private Context context;

    public PrintJobHelper(Context context) {
        this.context = context;
    }

    public boolean isPremise(Uri uri) {
        ServiceProviderRegistry serviceProviderRegistry = ServiceProviderRegistry.getInstance();
        ServiceProvider provider = serviceProviderRegistry.loadProvider(context, uri);
        // The null check means a URI that loads no provider yields false rather than throwing.
        return provider != null && provider.getType() == ServiceProvider.ProviderType.TYPE_LSP_PREMISE;
    }

    public PrintReleaseTask createTask(Uri uri, String destinationName, PrintJob2 job) {
        ServiceProviderRegistry serviceProviderRegistry = ServiceProviderRegistry.getInstance();
        // Unlike isPremise, the provider is not null-checked, so this expects a URI that isPremise
        // has already accepted.
        ServiceProvider provider = serviceProviderRegistry.loadProvider(context, uri);

        PrintReleaseTask prt = new PrintReleaseTask();
        // Color is stored as an int flag: true becomes 1 and false becomes 0.
        prt.setColor(job.getColor() ? 1 : 0);
        prt.setDocumentId(job.getId());
        // The provider id is narrowed to int and used as both the service id and the source id.
        prt.setServiceId((int) provider.getId());
        prt.setSourceId((int) provider.getId());
        prt.setTitle(job.getFilename());
        prt.setProgress(-1);
        prt.setMimetype(job.getMimeType());
        prt.setStatus(1);
        prt.setDeletable(false);

        prt.setOwner(job.getOwner());
        prt.setDestinationName(destinationName);
        prt.setSource(job.getSource());

        return prt;
    }

    public void saveTask(PrintReleaseTask task) {
        Uri uri = TaskManager.getInstance().insertTask(context, task);
        String pathSegment = uri.toString();
        // The new task's id is the last path segment of the inserted row's URI
        long taskId = Long.valueOf(pathSegment.substring(pathSegment.lastIndexOf("/") + 1));
        TasksContract.getLspReleaseFinishedUri(context, taskId);
    }

    public void startPrintService() {
        context.startService(new Intent(context, PrintService.class));
    }

    public String getLastManualIp() {
        Prefs.init();
        return Prefs.getString("LAST_USE_MANUAL_IP", "");
    }

    public void setLastManualIp(String ip) {
        Prefs.init();
        Prefs.putString("LAST_USE_MANUAL_IP", ip);
    }
}
