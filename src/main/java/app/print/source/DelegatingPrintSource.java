/*
 * Wraps two print sources and forwards every PrintSource call unchanged to the second one,
 * returning its results as they are. One shared instance is built on the first getInstance call,
 * so callers reach whichever concrete source was passed as the secondary argument through this
 * single object.
 */
package app.print.source;

import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

import java.util.ArrayList;

public class DelegatingPrintSource implements PrintSource {

    // Kept but never consulted; every call goes to the delegate
    private final PrintSource primarySource;
    private final PrintSource delegate;
    private static DelegatingPrintSource instance;

    /**
     * Only the first call's arguments take effect; every later call returns that same instance and
     * ignores the sources it is given, so the delegate cannot be swapped after creation.
     */
    public static DelegatingPrintSource getInstance(PrintSource primarySource, PrintSource secondarySource) {
        if (instance == null) {
            instance = new DelegatingPrintSource(primarySource, secondarySource);
        }
        return instance;
    }

    private DelegatingPrintSource(PrintSource primarySource, PrintSource secondarySource) {
        this.primarySource = primarySource;
        // The secondary argument becomes the delegate for all forwarded calls.
        this.delegate = secondarySource;
    }

    @Override
    public String getLastIp() {
        return delegate.getLastIp();
    }

    @Override
    public void setLastIp(String lastIp) {
        delegate.setLastIp(lastIp);
    }

    @Override
    public boolean isPremise(ServiceProvider provider) {
        return delegate.isPremise(provider);
    }

    @Override
    public boolean supportsServerRelease(ServiceProvider provider) {
        return delegate.supportsServerRelease(provider);
    }

    @Override
    public boolean isFeatureEnabled() {
        return delegate.isFeatureEnabled();
    }

    @Override
    public ArrayList<PrintJob2> getDocuments() {
        return delegate.getDocuments();
    }

    @Override
    public void addDocument(PrintJob2 doc) {
        delegate.addDocument(doc);
    }

    @Override
    public void clear() {
        delegate.clear();
    }

    @Override
    public void submitJob(PrintRequest request, SubmitCallback callback) {
        delegate.submitJob(request, callback);
    }

    @Override
    public String getServiceName() {
        return delegate.getServiceName();
    }

}
