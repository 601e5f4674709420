/*
 * Contract between the job screen and its presenter. The view forwards lifecycle events, search
 * queries, input filtering, print submission and job selection to it, and asks it for formatted
 * quota, the service name and the job list.
 */
package jobs;

import android.net.Uri;

import app.print.source.PrintJob2;

import com.dranotia.mobile.print.mobileprintcore.model.quota.QuotaInfo;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

import java.util.ArrayList;

public interface JobPresenter {
    
    public String getServiceName();
    
    public void onStop();
    
    public void onQueryChanged(String query);
    
    public void onStart();
    
    public void deleteJobs(ArrayList<PrintJob2> jobs);
    
    public void onCancel();
    
    public CharSequence filter(
            CharSequence source, int start, int end, CharSequence dest, int dstart, int dend);
    
    public String formatQuota(QuotaInfo info, boolean format);
    
    /**
     * In DefaultJobPresenter, nameCheck turns on name validation and persist stores the name as
     * the last IP.
     */
    public void submitPrint(Uri uri, String name,  ArrayList<PrintJob2> jobs, boolean nameCheck, boolean persist);
    
    public void handleSelection(ArrayList<PrintJob2> jobs, ServiceProvider provider);
    
    public void reload();
    
    public ArrayList<PrintJob2> getJobs();
}
