package net.ixletra;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.imaging.PrinterFamily;
import app.imaging.ScanOption;
import app.imaging.SettingKey;
import app.imaging3.BitmapUtils;
import util.JsonUtil;
import util.Logger;
import util.OptionBuilder;
import elnezo.ImageResult;
import elnezo.ItemGroup;
import elnezo.SlotHolder;

public class NetworkScanDevice implements ScanDevice {

    private HttpClient httpClient = null;
    private ScanCollector session = null;
    private List<File> scannedFiles = null;

    public NetworkScanDevice(String baseUrl) {
        this.baseUrl = baseUrl;
        this.httpClient = new HttpClient();
        this.session = new ScanCollector();
    }

    private String baseUrl;

    /**
     * Prepares the item group for the scan request
     *
     * @param options The options for the start scan request body
     * @param group   the item group to add to the options
     */
    private void putOption(Map<String, Object> options, ItemGroup group) {
        // The current label of each group becomes the JSON value, keyed by the group's name.
        CharSequence val = group.getCurrentLabel();
        options.put(group.getName(), val);
    }

    /**
     * Sends the start scan to the MFP with the given slots
     *
     * @param slots the slots to use in the scan request
     * @return 0 - success, 1 - HTTP 500 from the device, 2 - any other error status
     */
    @Override
    public int startScan(SlotHolder slots) {
        Logger.logEntry();
        //Prep body
        String body;
        // HashMap gives no key order, so the JSON field order is not fixed; slot 6 (color) is not
        // sent here.
        Map<String, Object> startScanOptions = new HashMap<String, Object>();

        //Set slots
        putOption(startScanOptions, slots.getSlot13()); //doContinue
        putOption(startScanOptions, slots.getSlot1()); //ScanSource
        putOption(startScanOptions, slots.getSlot2()); //Duplex
        putOption(startScanOptions, slots.getSlot3()); //AppendInfo
        putOption(startScanOptions, slots.getSlot4()); //Orientation
        putOption(startScanOptions, slots.getSlot5()); //MediaSize
        putOption(startScanOptions, slots.getSlot7()); //AutoCrop
        putOption(startScanOptions, slots.getSlot8()); //Resolution
        putOption(startScanOptions, slots.getSlot9()); //Sharpening
        putOption(startScanOptions, slots.getSlot10()); //Contrast
        putOption(startScanOptions, slots.getSlot11()); //BackgroundClean
        putOption(startScanOptions, slots.getSlot12()); //AutoDeskew
        putOption(startScanOptions, slots.getSlot14()); //JobSource
        body = JsonUtil.toJsonString(startScanOptions);

        // The device signals success with 204 No Content; any other status, including -1 from a
        // connection failure, counts as an error.
        HttpResponse startScanHTTPResponse = httpClient.put(baseUrl + "webservices/netscan/v1/startScan", body);
        //error check
        if (startScanHTTPResponse.getStatusCode() == 500) {
            Logger.logExitCode(1);
            return 1;
        } else if (startScanHTTPResponse.getStatusCode() != 204) {
            Logger.logExitCode(2);
            return 2;
        }
        Logger.logExitCode(0);
        return 0;
    }

    /**
     * cancels the scan session
     */
    @Override
    public void cancel() {
        // Disconnecting first aborts a blocking HTTP call before the collector is cancelled.
        httpClient.disconnect();
        session.cancel();
    }

    /**
     * get all information about the current device, does not have capabilities
     *
     * @return <code>ImageResult</code> containing the information of the current device
     */
    @Override
    public ImageResult getDeviceInfo() {
        HttpResponse healthCheck = httpClient.get(baseUrl + "webservices/netscan/v1/info/scannersupport");
        if (healthCheck.getStatusCode() == 501) {
            Logger.debug("Device does not have a scanner");
            return new ImageResult(false, PrinterFamily.MOJA);
        } else if (healthCheck.getStatusCode() != 200) {
            Logger.error("Failed to detect isMfp. HTTP Status: " + healthCheck.getStatusCode());
            return null;
        }
        return new ImageResult(true, PrinterFamily.MOJA);
    }

    /**
     * gets the supported capabilities supported by the current device
     *
     * @return <code>SlotHolder</code> containing all the capabilities of the current device
     */
    @Override
    public SlotHolder getCapabilities() {
        Logger.logEntry();
        HttpResponse request = httpClient.get(baseUrl + "webservices/netscan/v1/info/scannersupport");
        if (request.getStatusCode() != 200) {
            Logger.warn("Failed to get scanner support from MFP. HTTP Status: " + request.getStatusCode());
            return null;
        }

        String body = request.getBody();
        SlotHolder slotHolder = new SlotHolder();
        PrinterFamily printerFamily = PrinterFamily.MOJA;

        List<Map<String, Object>> resolutions = JsonUtil.getObjectList(body, "supportedResolutions");

        List<String> resValues = new ArrayList<String>();
        for (int i = 0; i < resolutions.size(); i++) {
            Map<String, Object> res = resolutions.get(i);
            // Assumes each entry has integer xres and yres; a missing key throws
            // NullPointerException on unboxing.
            int x = (Integer) res.get("xres");
            int y = (Integer) res.get("yres");

            // Only square resolutions are offered, so 300x300 becomes "300" and 300x600 is
            // dropped.
            if (x == y) {
                resValues.add(Integer.toString(x));
            }
        }

        // Slot 8: Resolution
        slotHolder.setSlot8(OptionBuilder.createJobFromStrings(resValues, SettingKey.RESOLUTION, printerFamily));

        // Slot 1: Source
        List<String> sources = JsonUtil.getKeys(body, "supportedScanSources");
        slotHolder.setSlot1(OptionBuilder.createJobFromStrings(sources, SettingKey.SOURCE, printerFamily));

        // Slot 5: Paper Size
        List<String> mediaSizes = JsonUtil.getKeys(body, "supportedMediaSizes", "adf");
        slotHolder.setSlot5(OptionBuilder.createJobFromStrings(mediaSizes, SettingKey.MEDIA_SIZE, printerFamily));

        // Slot 6: Color
        boolean isColorSupported = JsonUtil.getBoolean2(body, "color");
        List<String> colorTypes = new ArrayList<String>();
        for (ScanOption option : ScanOption.optionsFor(PrinterFamily.MOJA, SettingKey.COLOR)) {
            // Without color support only the non-color options remain.
            if (!isColorSupported && option == ScanOption.COLOR_COLOR) {
                continue;
            }

            colorTypes.add(option.getValue(PrinterFamily.MOJA));
        }
        slotHolder.setSlot6(OptionBuilder.createJobFromStrings(colorTypes, SettingKey.COLOR, printerFamily));

        // Slot 2: Duplex
        boolean isDuplexSupported = JsonUtil.getBoolean2(body, "duplex");
        List<String> duplexTypes = new ArrayList<String>();
        for (ScanOption option : ScanOption.optionsFor(PrinterFamily.MOJA, SettingKey.DUPLEX)) {
            // Without duplex support only DUPLEX_NO is offered.
            if (!isDuplexSupported && option != ScanOption.DUPLEX_NO) {
                continue;
            }
            duplexTypes.add(option.getValue(PrinterFamily.MOJA));
        }
        slotHolder.setSlot2(OptionBuilder.createJobFromStrings(duplexTypes, SettingKey.DUPLEX, printerFamily));

        // Slot 4: Orientation
        List<String> orientationTypes = new ArrayList<String>();
        for (ScanOption option : ScanOption.optionsFor(PrinterFamily.MOJA, SettingKey.ORIENTATION)) {
            orientationTypes.add(option.getValue(PrinterFamily.MOJA));
        }
        slotHolder.setSlot4(OptionBuilder.createJobFromStrings(orientationTypes, SettingKey.ORIENTATION, printerFamily));

        Logger.logExit();
        return slotHolder;
    }

    /**
     * Runs the scan for the MFP that started the scan
     *
     * @param callback    the callback passed on to the scan session
     * @param server      the server socket the scan data is received on
     * @param strScanName the name of the scan
     * @return 3 - success; 4, 5 or 6 - the scan did not complete
     */
    @Override
    public int runScan(Callback callback, ServerSocket server, String strScanName) {
        try {
            Logger.logEntry();

            //Run through the scan session
            int collectStatus = session.collectScan(strScanName, callback, server);
            // Maps the collector statuses 1, 3 and 2 to 4, 5 and 6; any other value falls through
            // as success.
            switch (collectStatus) {
                case 1:
                    Logger.logExitCode(4);
                    return 4;
                case 3:
                    Logger.logExitCode(5);
                    return 5;
                case 2:
                    Logger.logExitCode(6);
                    return 6;
            }

            List<File> scannedFiles = session.getFiles();
            List<String> infoBlocks = session.getInfoBlocks();

            // Rotate each scanned file according to the ROTATE entry of its info block
            for (int i = 0; i < scannedFiles.size(); i++) {
                File scannedFile = scannedFiles.get(i);
                // Assumes one info block per file at the same index; a shorter list throws and
                // returns 4.
                String fileInfo = infoBlocks.get(i);

                Map<String, String> rotationDict = new HashMap<String, String>();

                String[] info = fileInfo.split("&");
                for (String pair : info) {
                    // Each pair needs an "=" with text after it; otherwise keyValue[1] throws and
                    // the scan returns 4.
                    String[] keyValue = pair.split("=");
                    rotationDict.put(keyValue[0], keyValue[1]);
                }

                String rotationInformation = rotationDict.get("ROTATE");

                int aspectRatio = 0;
                // A missing ROTATE key gives null here and the switch throws, caught as 4.
                switch (rotationInformation) {
                    case "0":
                        aspectRatio = 0;
                        break;
                    case "90":
                        // Device angles 90 and 270 are swapped, so the rotation applied is the
                        // opposite direction to the reported one, such as 90 to 270.
                        aspectRatio = 270;
                        break;
                    case "180":
                        aspectRatio = 180;
                        break;
                    case "270":
                        aspectRatio = 90;
                        break;
                    default:
                        Logger.logExitBoolean("Unrecognized rotation type.", false);
                        // An earlier file may already be rotated, and scannedFiles is not updated
                        // on this path.
                        return 4;
                }

                if (aspectRatio != 0)
                    BitmapUtils.rotateJpeg(scannedFile, aspectRatio);
            }

            // Set only on full success; after a failure getScannedFiles returns the previous list
            // or null.
            this.scannedFiles = scannedFiles;
            Logger.logExitCode(3);
            return 3;
        } catch (Exception e) {
            Logger.errorWithException("Failed to gather scan data", e);
            return 4;
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public List<File> getScannedFiles() {
        return this.scannedFiles;
    }

    @Override
    public Integer getFamilyId() {
        return null;
    }
}
