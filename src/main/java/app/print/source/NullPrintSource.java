/*
 * Supplies a do-nothing PrintSource, held as one lazily created shared instance: every query
 * answers with an empty string or false, and every command is ignored.
 */
package app.print.source;

import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

import java.util.ArrayList;

public class NullPrintSource implements PrintSource {

    private static NullPrintSource instance;

    public static NullPrintSource getInstance() {
        if (instance == null) {
            instance = new NullPrintSource();
        }
        return instance;
    }

    private NullPrintSource() {
    }

    @Override
    public String getLastIp() {
        return "";
    }

    @Override
    public void setLastIp(String lastIp) {
    }

    @Override
    public boolean isPremise(ServiceProvider provider) {
        return false;
    }

    @Override
    public boolean supportsServerRelease(ServiceProvider provider) {
        return false;
    }

    @Override
    public boolean isFeatureEnabled() {
        return false;
    }

    @Override
    public ArrayList<PrintJob2> getDocuments() {
        // Unlike the other empty answers, this returns null rather than an empty list, so callers
        // of getDocuments must check for null before iterating.
        return null;
    }

    @Override
    public void addDocument(PrintJob2 doc) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void submitJob(PrintRequest request, SubmitCallback callback) {
    }

    @Override
    public String getServiceName() {
        return "";
    }
}
