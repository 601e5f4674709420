package net.ixletra;

import app.imaging.PrinterFamily;
import app.printer.AppConfig;
import app.printer.UrlHelper;
import util.Logger;

public class ScanDeviceFactory {

    /**
     * Creates one of the 2 network scan devices depending on the HTTP status code returned from calling the first device check url for a 200 success or not
     *
     * @param host the printer address; its scan web services are on the web port
     * @return the created device if it was successful. null, if the creation of the device failed
     */
    public static ScanDevice create(String host) {
        String baseUrl = baseUrl(host);
        HttpClient httpClient = new HttpClient();
        // Probe order matters: a 200 here selects ScanDriver; only otherwise is the second
        // endpoint tried.
        HttpResponse httpResponse = httpClient.get(baseUrl + "netscan/capabilites");
        if (httpResponse.getStatusCode() != 200) {
            httpResponse = httpClient.get(baseUrl + "webservices/netscan/v1/info/scannersupport");
            // 501 is accepted because the device reports 501 when it has no scanner, yet it is
            // still a NetworkScanDevice.
            if (httpResponse.getStatusCode() != 200 && httpResponse.getStatusCode() != 501) {
                Logger.error("Failed to get MFP.");
                return null;
            }
            return new NetworkScanDevice(baseUrl);
        } else {
            return new ScanDriver(baseUrl);
        }
    }


    /**
     * Picks the implementation from a known family id without any network probe; unknown ids
     * return null.
     */
    public static ScanDevice createForFamily(String host, int familyId) {
        String baseUrl = baseUrl(host);
        PrinterFamily printerFamily = PrinterFamily.fromId(familyId);
        if (printerFamily == null) {
            return null;
        }

        switch (printerFamily) {
            case WINNERS_CIRCLE:
            case HOMESTRETCH:
            case PRIDE:
                return new ScanDriver(baseUrl);
            case MOJA:
                return new NetworkScanDevice(baseUrl);
            default:
                Logger.error("Failed to get MFP. Family ID is " + familyId);
                return null;
        }
    }

    private static String baseUrl(String host) {
        UrlHelper urls = UrlHelper.getInstance();
        return "http://" + urls.getHost(urls.removeScheme(host)) + ":" + AppConfig.getInstance().getWebPort() + "/";
    }
}
