/*
 * Mutable holder of print job options, filled through setters and read through getters. Defaults
 * give one collated, one-sided copy with no media size, banner and secure modes "OFF" and case
 * mode "UPPER".
 */
package printer.info;

import android.net.Uri;

import app.print.adapters.PaperTrayItem;

import com.dranotia.mobile.print.mobileprintcore.model.services.JobOptions;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

public class PrintSettings {

    /**
     * Setters store values as given with no range or null check, so copies may become null or
     * zero.
     */
    private Integer copies = 1;
    private PaperTrayItem mediaSize = null;
    private boolean collate = true;
    private JobOptions.DuplexOption sides = JobOptions.DuplexOption.ONE_SIDED;
    /**
     * jobName starts empty rather than null.
     */
    private String jobName = "";
    /**
     * 0 for both page bounds is the starting state; nothing here ties firstPage to lastPage.
     */
    private Integer firstPage = 0;
    private Integer lastPage = 0;
    /**
     * The modes are free strings; only these defaults appear in this class.
     */
    private String bannerMode = "OFF";
    private String secureMode = "OFF";
    private String caseMode = "UPPER";
    private String keyword = "";
    private Uri previewUri = null;
    private String prefix = "";
    /**
     * Both providers stay null until set, so their getters may return null.
     */
    private ServiceProvider printerSettings = null;
    private ServiceProvider deviceSettings = null;


    public Integer getCopies() {
        return copies;
    }

    public String getSecureMode() {
        return secureMode;
    }

    public Integer getFirstPage() {
        return firstPage;
    }

    public Integer getLastPage() {
        return lastPage;
    }

    public String getCaseMode() {
        return caseMode;
    }

    public ServiceProvider getPrinterSettings() {
        return printerSettings;
    }

    public String getBannerMode() {
        return bannerMode;
    }

    public ServiceProvider getDeviceSettings() {
        return deviceSettings;
    }


    public void setCollate(boolean collate) {
        this.collate = collate;
    }

    public void setCopies(Integer copies) {
        this.copies = copies;
    }

    public void setDeviceSettings(ServiceProvider deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    public void setSides(JobOptions.DuplexOption sides) {
        this.sides = sides;
    }

    public void setSecureMode(String secureMode) {
        this.secureMode = secureMode;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setFirstPage(Integer firstPage) {
        this.firstPage = firstPage;
    }

    public void setLastPage(Integer lastPage) {
        this.lastPage = lastPage;
    }

    public void setCaseMode(String caseMode) {
        this.caseMode = caseMode;
    }

    public void setPrinterSettings(ServiceProvider printerSettings) {
        this.printerSettings = printerSettings;
    }

    public void setBannerMode(String bannerMode) {
        this.bannerMode = bannerMode;
    }

    public void setPreviewUri(Uri previewUri) {
        this.previewUri = previewUri;
    }
}
