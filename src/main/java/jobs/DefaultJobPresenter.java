/*
 * Mediates between a JobView and a DelegatingPrintSource model for the print-job screen. The
 * constructor registers itself with the view, and after that the view calls into it for lifecycle
 * events, text filtering, quota formatting, print submission and selection handling. Most methods
 * turn a user action into a sequence of view calls. submitPrint also hands a PrintRequest to the
 * model, and the view's job list is refreshed only when the model's submit callback reports
 * completion. One NameFilter is created lazily and shared between filter and isNameAllowed.
 */
package jobs;

import android.net.Uri;

import app.print.source.DelegatingPrintSource;
import app.print.source.PrintJob2;
import app.print.source.PrintRequest;
import app.print.source.PrintSource;
import app.printer.NameFilter;

import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.model.quota.QuotaInfo;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

import java.util.ArrayList;

public class DefaultJobPresenter implements JobPresenter {
    private JobView view;
    private DelegatingPrintSource model;
    /**
     * Created on first use by filter or isNameAllowed, whichever runs first, and reused after
     * that.
     */
    private NameFilter filter;

    public DefaultJobPresenter(JobView view, DelegatingPrintSource model) {
        this.view = view;
        this.model = model;

        // Registration happens in the constructor, so the view holds this presenter as soon as it
        // exists.
        view.setPresenter(this);
    }

    @Override
    public void onStart() {
        view.showEmptyState();
        view.refreshList();
    }

    @Override
    public void onStop() {
        view.hideProgress();
        view.hideListMessage();
    }

    @Override
    public void deleteJobs(ArrayList<PrintJob2> jobs) {
        for (int i = 0, n = jobs.size(); i < n; i++) {
            model.addDocument(jobs.get(i));
        }
    }

    @Override
    public void onCancel() {
        view.hideProgress();
        view.showIpPrint();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, CharSequence dest, int dstart, int dend) {
        // The list is refreshed on every filter call, before the input is checked, so the refresh
        // happens even for edits the filter changes or rejects.
        view.refreshList();

        if (filter == null) {
            filter = new NameFilter();
        }

        return filter.filter(source, start, end, dest, dstart, dend);
    }

    @Override
    public String formatQuota(QuotaInfo info, boolean format) {
        // With format true, the color quota is shown, or 0 when color is not allowed; with format
        // false, the total quota is shown. The number is then capped for display: -1 becomes the
        // infinity sign and anything above 999 becomes 999+. For example, 1500 gives 999+ and 42
        // gives 42.
        int quota = 0;

        if (format) {
            if (info.isAllowColor()) {
                quota = info.getColorQuota();
            } else {
                quota = 0;
            }
        } else {
            quota = info.getTotalQuota();
        }

        String value = String.valueOf(quota);

        //-1 is Infinite
        if (quota == -1) {
            value = "\u221E";
        } else if (quota > 999) {
            value = "999+";
        }

        return value;
    }


    @Override
    public void submitPrint(Uri uri, String name, ArrayList<PrintJob2> jobs, boolean nameCheck, boolean persist) {
        // When nameCheck is false, every name passes and goes straight to submission; otherwise
        // NameFilter.isValid decides.
        boolean isNameAllowed = nameCheck ? isNameAllowed(name) : true;

        if (isNameAllowed) {
            PrintRequest request = new PrintRequest(uri, name, jobs);

            // These view updates run before the job is handed to the model, so the UI is already
            // locked and showing progress while the submission runs.
            view.showBusy();
            view.hideKeyboard();
            view.clearSelection();
            view.lockActions();
            view.showProgress();
            view.hideBanner();
            view.resetSelection();

            // The job list is cleared and reloaded only inside the completion callback, after the
            // model reports the submission done.
            model.submitJob(request, new PrintSource.SubmitCallback() {

                @Override
                public void onComplete() {
                    view.clearJobs();
                    view.reloadJobs();
                    view.updateCount();
                }

            });

            // The name is stored as the last IP only after submission has started, and only when
            // persist is set.
            if (persist) {
                model.setLastIp(name);
            }
        } else {
            // A rejected name submits nothing; the only view change is the error.
            view.showPrintError();
        }
    }

    @Override
    public void handleSelection(ArrayList<PrintJob2> jobs, ServiceProvider provider) {
        // Printing is restricted if any one of isFeatureEnabled, isPremise or
        // supportsServerRelease returns false.
        boolean restricted = !model.isFeatureEnabled()
                || !model.isPremise(provider)
                || !model.supportsServerRelease(provider);

        if (restricted) {
            view.showPrintRestricted(jobs);
        } else {
            // Otherwise the configured quick-print release type picks the dialog, compared
            // case-insensitively: IP, QR, or any other value for the default dialog.
            String name = AppConfig.ConfigFlags.quickPrintReleaseType;

            if ("IP".equalsIgnoreCase(name)) {
                view.showIpPrint();
            } else if (name.equalsIgnoreCase("QR")) {
                view.showQrPrint();
            } else {
                view.showDefaultPrint();
            }
        }
    }

    @Override
    public void onQueryChanged(String query) {
        // A query of only whitespace counts as empty and shows all jobs.
        if (query.trim().isEmpty()) {
            view.showAllJobs();
        } else {
            view.showFilteredJobs();
        }
    }



    public boolean isNameAllowed(String name) {
        boolean allowed = false;
        if (filter == null) {
            filter = new NameFilter();
        }

        allowed = filter.isValid(name);

        return allowed;
    }

    @Override
    public String getServiceName() {
        return model.getServiceName();
    }

    @Override
    public void reload() {
        // Reload only clears the model; this method does not tell the view to refresh.
        model.clear();
    }

    @Override
    public ArrayList<PrintJob2> getJobs() {
        return model.getDocuments();
    }
}
