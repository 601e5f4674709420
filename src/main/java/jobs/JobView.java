/*
 * Passive view for the job screen. Every method is a UI command, and only showPrintRestricted
 * takes an argument, the jobs concerned. The presenter drives it and is attached through
 * setPresenter, inherited from MvpView.
 */
package jobs;

import app.print.source.PrintJob2;

import app.mvp.MvpView;

import java.util.ArrayList;

public interface JobView extends MvpView<JobPresenter> {
    public void resetSelection();
    public void refreshList();
    public void showDefaultPrint();
    public void showIpPrint();
    public void showQrPrint();
    public void updateCount();
    public void showBusy();
    public void hideProgress();
    public void showEmptyState();
    public void hideListMessage();
    public void clearSelection();
    public void clearJobs();
    public void lockActions();
    public void showPrintError();
    public void hideBanner();
    public void showProgress();
    public void hideKeyboard();
    public void showPrintRestricted(ArrayList<PrintJob2> jobs);
    public void reloadJobs();
    public void showAllJobs();
    public void showFilteredJobs();
}
