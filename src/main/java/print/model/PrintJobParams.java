/*
 * Carries one job's user, printer identity, device capabilities and page counts as a plain bean.
 * The submitter calls the setters, and the release requests read the getters. The getters are
 * named after the request fields rather than the setters, so several of them read a field with a
 * different name. Nothing is checked or derived: each getter returns the last value set, the
 * field's default or a fixed constant.
 */
package print.model;

/**
 * Printer and accounting details of one released job, as PrintJobSubmitter fills them in and the
 * release requests send them. Values that are not known stay "?".
 */
public class PrintJobParams {
    /**
     * Has no default, unlike the text fields below, so getUserId returns null until setUserName is
     * called.
     */
    private String userName;
    private String printerName = "?";
    /**
     * hostName backs both getPrinterIpAddress and getAddress, so the two always return the same
     * value.
     */
    private String hostName = "?";
    /**
     * getPrinterHostName returns this label, not hostName.
     */
    private String hostLabel = "?";
    private String domainName = "?";
    private String macAddress = "?";
    private String applicationName = "?";
    private boolean mfp;
    private boolean colorSupported;
    private boolean duplexSupported;
    private boolean color;
    private boolean duplex;
    /**
     * copies and nUp start at 1, so a job where neither is set reports one copy and one page per
     * side; the counts below start at 0.
     */
    private int copies = 1;
    private int nUp = 1;
    private int totalPages;
    private int totalSheets;
    private int totalImpressions;
    private int billablePages;
    private int colorPages;

    public void setUserName(String userName) { this.userName = userName; }
    public void setPrinterName(String printerName) { this.printerName = printerName; }
    public void setHostName(String hostName) { this.hostName = hostName; }
    public void setHostLabel(String hostLabel) { this.hostLabel = hostLabel; }
    public void setDomainName(String domainName) { this.domainName = domainName; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }
    public void setApplicationName(String applicationName) { this.applicationName = applicationName; }
    public void setMfp(boolean mfp) { this.mfp = mfp; }
    public void setColorSupported(boolean colorSupported) { this.colorSupported = colorSupported; }
    public void setDuplexSupported(boolean duplexSupported) { this.duplexSupported = duplexSupported; }
    public void setColor(boolean color) { this.color = color; }
    public void setDuplex(boolean duplex) { this.duplex = duplex; }
    public void setCopies(int copies) { this.copies = copies; }
    public void setNup(int nUp) { this.nUp = nUp; }
    public void setTotalPages(int totalPages) { this.totalPages = totalPages; }
    public void setTotalSheets(int totalSheets) { this.totalSheets = totalSheets; }
    public void setTotalImpressions(int totalImpressions) { this.totalImpressions = totalImpressions; }
    public void setBillablePages(int billablePages) { this.billablePages = billablePages; }
    public void setColorPages(int colorPages) { this.colorPages = colorPages; }

    public String getUserId() { return userName; }
    public String getPrinterModelName() { return printerName; }
    public String getPrinterIpAddress() { return hostName; }
    public String getAddress() { return hostName; }
    public String getPrinterMacAddress() { return macAddress; }
    /**
     * The serial number, MFP id, device type and paper ids are fixed at "?", and isEna at false;
     * no setter changes them.
     */
    public String getPrinterSerialNo() { return "?"; }
    public String getPrinterHostName() { return hostLabel; }
    public String getPrinterDomainName() { return domainName; }
    public boolean isEna() { return false; }
    public String getMfpId() { return "?"; }
    public String getDeviceType() { return "?"; }
    public String getEsfAppName() { return applicationName; }
    public boolean getDuplex() { return duplex; }
    public int getNUp() { return nUp; }
    public String getPaperTypeId() { return "?"; }
    public String getPaperSizeId() { return "?"; }
    /**
     * The physical page count is the sheet total. getImpressions reports billable pages,
     * getTotalImpressions the impression total and getColorImpressions the colour page count.
     */
    public int getPhysicalPageCount() { return totalSheets; }
    public int getCopyCount() { return copies; }
    /**
     * Every job is reported as printed, whatever its counts hold.
     */
    public String getPrintedState() { return "printed"; }
    public boolean getColor() { return color; }
    public boolean getDeviceMfp() { return mfp; }
    public boolean getDeviceColor() { return colorSupported; }
    public boolean getDeviceDuplex() { return duplexSupported; }
    public int getImpressions() { return billablePages; }
    public int getTotalImpressions() { return totalImpressions; }
    public int getColorImpressions() { return colorPages; }
}
