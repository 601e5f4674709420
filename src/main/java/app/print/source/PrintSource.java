/*
 * Declares the operations a print source offers: a remembered last IP, feature and provider
 * checks, a document list, job submission that reports completion through SubmitCallback, and a
 * service name.
 */
package app.print.source;

import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

import java.util.ArrayList;

public interface PrintSource {
    String getLastIp();
    boolean isFeatureEnabled();
    boolean supportsServerRelease(ServiceProvider provider);
    boolean isPremise(ServiceProvider provider);
    ArrayList<PrintJob2> getDocuments();
    void addDocument(PrintJob2 doc);
    void clear();
    void submitJob(PrintRequest printJobSetter, SubmitCallback callback);
    void setLastIp(String lastIp);
    interface SubmitCallback {
        void onComplete();
    }
    String getServiceName();
}
