/*
 * Reads three TXT properties from an mDNS service record at construction and answers yes-or-no
 * capability queries from them; a missing property gives false.
 */
package printer.info;

import javax.jmdns.ServiceInfo;

public class DeviceCapabilities {

    private String colorSetting;
    private String productName;
    private String scanSetting;

    public DeviceCapabilities(ServiceInfo mdnsInfo) {
        this.colorSetting = mdnsInfo.getPropertyString("Color");
        this.productName = mdnsInfo.getPropertyString("product");
        this.scanSetting = mdnsInfo.getPropertyString("Scan");
    }

    public boolean isPrintManagement() {
        boolean isPrintManagement = false;

        if (productName != null) {
            // Case-sensitive substring match against a fixed product string.
            isPrintManagement = productName.contains("Fabrikam Job Hub");
        }

        return isPrintManagement;
    }

    public boolean isColorEnabled() {
        boolean colorEnabled = false;

        if (colorSetting != null) {
            // Only "T" or "t" counts as enabled, so "true" or "1" gives false.
            colorEnabled = colorSetting.equalsIgnoreCase("T");
        }

        return colorEnabled;
    }

    public boolean isScanEnabled() {
        boolean scanEnabled = false;

        if (scanSetting != null) {
            scanEnabled = scanSetting.equalsIgnoreCase("T");
        }

        return scanEnabled;
    }
}
