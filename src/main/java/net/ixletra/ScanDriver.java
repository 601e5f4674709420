/*
 * Drives a network scan on a device by combining HTTP calls with a socket-based data collector.
 * Each capability query fetches a key=value properties document from the device. getDeviceInfo and
 * getCapabilities map its numeric FAMILY value through PrinterType to a PrinterFamily, and
 * getCapabilities then filters scan options into a SlotHolder. startScan deletes any stale
 * profile, posts the chosen slot values as form parameters and records the returned shortcut.
 * runScan then hands the incoming connection to ScanCollector, maps its outcome to this
 * interface's result codes and keeps the received files. cancel stops both the HTTP client and the
 * collector.
 */
package net.ixletra;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import androidx.annotation.Nullable;

import app.imaging.PrinterFamily;
import app.imaging.ScanOption;
import app.imaging.SettingKey;
import app.printer.UrlHelper;
import util.Logger;
import util.OptionBuilder;
import elnezo.ImageResult;
import elnezo.ItemGroup;
import elnezo.SlotHolder;

public class ScanDriver implements ScanDevice {
    /**
     * Set only when startScan gets RESULT 0 from the device; getFamilyId returns this value.
     */
    @Nullable private Integer shortcut = null;
    /**
     * Used as a raw prefix for every URL, so it must already contain everything that comes before
     * "netscan/", including any trailing slash.
     */
    @Nullable private String address = null;

    /**
     * Stays null until a runScan call completes successfully.
     */
    @Nullable private List<File> scannedFiles = null;

    @Nullable private HttpClient httpClient = null;
    @Nullable private ScanCollector collector = null;
    public ScanDriver(String host) {
        collector = new ScanCollector();
        address = host;
        httpClient = new HttpClient();
    }

    /**
     * Appends one "name=label" pair and adds "&" before every pair except the first; for example,
     * two calls give "A=x&B=y". Both name and label are appended as they are.
     */
    private void appendParam(StringBuilder result, ItemGroup item) {
        String key = item.getName();
        CharSequence currentLabel = item.getCurrentLabel();
        if (result.length() > 0)
            result.append("&");

        result.append(key);
        result.append("=");
        result.append(currentLabel);
    }

    /**
     * Sends a delete request for the named profile. A non-200 status is only logged, so startScan
     * continues and creates its own profile anyway.
     */
    private void deleteProfile(CharSequence profileName, PrinterFamily printerFamily) {
        ItemGroup slot9 = OptionBuilder.createSingleItemJob(ScanOption.PROFILE_DELETE.getValue(printerFamily), SettingKey.PROFILE_TYPE, printerFamily);
        ItemGroup slot10 = OptionBuilder.createSingleItemJob(profileName, SettingKey.PROFILE_NAME, printerFamily);
        StringBuilder result = new StringBuilder();
        appendParam(result, slot9);
        appendParam(result, slot10);

        HttpResponse response = this.httpClient.post(this.address + "netscan/post", result.toString());
        if (response.getStatusCode() != 200)
            Logger.warn("Failed to delete profile: " + profileName);
    }

    /**
     * Fetches the device's capability document and parses it as Java properties. It returns null
     * on a non-200 status or on any exception, and every caller treats null as "device info
     * unavailable".
     */
    @Nullable
    private Properties fetchCapabilities() {
        try {
            String url = this.address + "netscan/capabilites";
            HttpResponse response = this.httpClient.get(url);
            if (response.getStatusCode() != 200) {
                Logger.error("Failed to detect isMfp. HTTP Status: " + response.getStatusCode());
                return null;
            }

            String body = response.getBody();
            // Only the text before the first "<" is parsed, so any markup that follows the
            // key=value lines is dropped.
            int end = body.indexOf("<");
            String bodyWithoutTags = end != -1 ? body.substring(0, end) : body;

            Properties data = new Properties();
            data.load(new ByteArrayInputStream(bodyWithoutTags.getBytes("UTF-8")));
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.errorWithException("Could not get scanner support", e);
            return null;
        }
    }

    /**
     * Returns 0 when the scan was accepted (and stores the shortcut), 1 when the device answers
     * RESULT 91, and 2 for every other failure. It makes at least three HTTP requests: device
     * info, profile delete and the final post, plus another through isReady.
     */
    @Override
    public int startScan(SlotHolder scanSlots) {
        Logger.logEntry();
        ImageResult imageResult = this.getDeviceInfo();
        if (imageResult == null) {
            Logger.warn("Unable to acquire metadata, cannot scam");
            return 2;
        }
        PrinterFamily printerFamily = imageResult.getImage();

        //Delete any existing profile with this name on the device
        ItemGroup slot9 = scanSlots.getSlot9();
        // Slot 9's label is the profile name, so any existing profile with that name is removed
        // before the same name is sent again below.
        deleteProfile(slot9.getCurrentLabel(), printerFamily);

        StringBuilder result = new StringBuilder();
        appendParam(result, scanSlots.getSlot13());
        appendParam(result, scanSlots.getSlot1());
        appendParam(result, scanSlots.getSlot2());
        appendParam(result, scanSlots.getSlot3());
        appendParam(result, scanSlots.getSlot4());
        appendParam(result, scanSlots.getSlot5());
        appendParam(result, scanSlots.getSlot7());
        appendParam(result, scanSlots.getSlot8());
        appendParam(result, scanSlots.getSlot9());
        appendParam(result, scanSlots.getSlot10());
        appendParam(result, scanSlots.getSlot11());
        appendParam(result, scanSlots.getSlot12());
        appendParam(result, scanSlots.getSlot14());
        appendParam(result, OptionBuilder.createJobFromEntry(ScanOption.PROFILE_CREATE_TEMP, SettingKey.PROFILE_TYPE, printerFamily));

        // isReady queries the device again. When that query fails, isReady returns true, so
        // START_NOW is still added.
        if (isReady()) {
            appendParam(result, OptionBuilder.createJobFromEntry(ScanOption.START_NOW_YES, SettingKey.START_NOW, printerFamily));
        }

        HttpResponse response = this.httpClient.post(this.address + "netscan/post", result.toString());
        if (response.getStatusCode() != 200) {
            Logger.logExitBoolean("Failed to start scan. HTTP Status: " + response.getStatusCode(), false);
            return 2;
        }

        // The reply is CRLF-separated KEY=VALUE lines; for example, "RESULT=0\r\nSHORTCUT=12"
        // gives result 0 and stores shortcut 12.
        String[] data = response.getBody().split("\r\n");
        Map<String, String> backMap = new HashMap<>();
        for (String pair : data) {
            String[] pieces = pair.split("=");
            backMap.put(pieces[0], pieces[1]);
        }
        int backResult = Integer.parseInt(backMap.get("RESULT"));
        switch (backResult) {
            case 91: {
                return 1;
            }
            case 0: {
                this.shortcut = Integer.parseInt(backMap.get("SHORTCUT"));
                return 0;
            }
            default: {
                return 2;
            }
        }
    }

    /**
     * Returns false only for the HOMESTRETCH and PRIDE families. startScan uses the result to
     * decide whether to ask the device to start the job immediately.
     */
    @Override
    public boolean isReady() { //We want to know if supports auto-scan
        ImageResult meta = this.getDeviceInfo();
        if (meta == null) {
            Logger.warn("Unable to acquire metadata, do not know if supports autoscan");
            // When the family can't be determined, the device is treated as able to start
            // automatically.
            return true;
        }

        //Homestretch and Pride printers are not started automatically
        PrinterFamily family = meta.getImage();
        return family != PrinterFamily.HOMESTRETCH && family != PrinterFamily.PRIDE;
    }

    /**
     * The HTTP client is disconnected first, and then the collector's listening socket is closed,
     * so a runScan blocked in accept returns 6.
     */
    @Override
    public void cancel() {
        this.httpClient.disconnect();
        this.collector.cancel();
    }

    /**
     * Returns null when the capabilities can't be fetched, FAMILY is not an integer, or no
     * PrinterType has that id; otherwise it returns the type's MFP flag and family.
     */
    @Override
    @Nullable
    public ImageResult getDeviceInfo() {
        Properties data = fetchCapabilities();
        if (data == null) {
            Logger.error("Could not get scanner support for metadata");
            return null;
        }

        String strFamilyId = data.getProperty("FAMILY");
        // A missing FAMILY property also ends up on this path, assuming isInteger rejects null.
        if (!UrlHelper.isInteger(strFamilyId)) {
            Logger.error("Invalid value for SUPPORT_KEY_FAMILY");
            return null;
        }

        PrinterType printerType = PrinterType.fromId(Integer.parseInt(strFamilyId));
        if (printerType == null) {
            Logger.error("Did not recognize printerType for metadata");
            return null;
        }

        return new ImageResult(printerType.isMfp(), printerType.getFamily());
    }

    /**
     * Builds the scan options the device allows. Source and orientation come straight from the
     * family, while color, duplex, resolution and media size are filtered by capability
     * properties. Slots that are not set here are left at SlotHolder's defaults.
     */
    @Override
    @Nullable
    public SlotHolder getCapabilities() {
        SlotHolder result = new SlotHolder();
        Properties data = fetchCapabilities();
        if (data == null) {
            Logger.warn("Could not get scanner support for scan settings");
            return null;
        }

        String strFamilyId = data.getProperty("FAMILY");
        if (!UrlHelper.isInteger(strFamilyId)) {
            Logger.error("Invalid value for SUPPORT_KEY_FAMILY");
            return null;
        }

        PrinterType printerType = PrinterType.fromId(Integer.parseInt(strFamilyId));
        if (printerType == null) {
            Logger.error("Did not recognize printerType for metadata");
            return null;
        }

        PrinterFamily printerFamily = printerType.getFamily();
        result.setSlot1(OptionBuilder.createJobFromSource(SettingKey.SOURCE, printerFamily));
        result.setSlot4(OptionBuilder.createJobFromSource(SettingKey.ORIENTATION, printerFamily));

        // COLOR_COLOR is offered only when the COLOR property is exactly "COLOR"; every other
        // color option is always kept.
        boolean supportsColor = data.getProperty("COLOR").equals("COLOR");
        List<String> optionsAllowed = new ArrayList<>();
        for (ScanOption option : ScanOption.optionsFor(printerFamily, SettingKey.COLOR)) {
            if (!supportsColor && option == ScanOption.COLOR_COLOR)
                continue;

            optionsAllowed.add(option.getValue(printerFamily));
        }
        result.setSlot6(OptionBuilder.createJobFromStrings(optionsAllowed, SettingKey.COLOR, printerFamily));

        // Boolean.valueOf is true only for "true" in any letter case; for any other value, only
        // DUPLEX_NO remains.
        boolean supportsDuplex = Boolean.valueOf(data.getProperty("DUPLEX"));
        optionsAllowed = new ArrayList<>();
        for (ScanOption option : ScanOption.optionsFor(printerFamily, SettingKey.DUPLEX)) {
            if (!supportsDuplex && option != ScanOption.DUPLEX_NO)
                continue;

            optionsAllowed.add(option.getValue(printerFamily));
        }
        result.setSlot2(OptionBuilder.createJobFromStrings(optionsAllowed, SettingKey.DUPLEX, printerFamily));

        String strMinRes = data.getProperty("MINRES");
        String strMaxRes = data.getProperty("MAXRES");
        // Both limits must be present and numeric, because parseInt throws otherwise, and that
        // exception is not caught here.
        int minRes = Integer.parseInt(strMinRes);
        int maxRes = Integer.parseInt(strMaxRes);

        optionsAllowed = new ArrayList<>();
        for (ScanOption option : ScanOption.optionsFor(printerFamily, SettingKey.RESOLUTION)) {
            String optionValue = option.getValue(printerFamily);
            int res = Integer.parseInt(optionValue);
            // The range is inclusive; for example, with MINRES 150 and MAXRES 600, the options
            // 150, 300 and 600 are kept and 75 and 1200 are dropped.
            if (res <= maxRes && res >= minRes)
                optionsAllowed.add(optionValue);
        }
        result.setSlot8(OptionBuilder.createJobFromStrings(optionsAllowed, SettingKey.RESOLUTION, printerFamily));

        // A WIDTH_FORMAT of "0" removes the A3 and tabloid sizes; any other value keeps every
        // media size.
        boolean supportsTabloidPaper = !data.getProperty("WIDTH_FORMAT").equals("0");
        optionsAllowed = new ArrayList<>();
        for (ScanOption option : ScanOption.optionsFor(printerFamily, SettingKey.MEDIA_SIZE)) {
            boolean isTabloidOption = (option == ScanOption.MEDIA_SIZE_A3 || option == ScanOption.MEDIA_SIZE_TABLOID);
            if (supportsTabloidPaper || !isTabloidOption)
                optionsAllowed.add(option.getValue(printerFamily));
        }
        result.setSlot5(OptionBuilder.createJobFromStrings(optionsAllowed, SettingKey.MEDIA_SIZE, printerFamily));

        return result;
    }

    /**
     * Maps the collector's outcome to this interface's codes: ERROR gives 4, TIMED_OUT gives 5,
     * CANCELLED gives 6, and COLLECT_COMPLETE gives 3.
     */
    @Override
    public int runScan(Callback listener, ServerSocket serverSocket, String destinationLocation) {
        int result = this.collector.collectScan(destinationLocation, listener, serverSocket);
        if (result == ScanCollector.ERROR) {
            Logger.logExitCode(4);
            return 4;
        } else if (result == ScanCollector.TIMED_OUT) {
            Logger.logExitCode(5);
            return 5;
        } else if (result == ScanCollector.CANCELLED) {
            Logger.logExitCode(6);
            return 6;
        } else {
            // The file list is stored only on completion, so after a failed run getScannedFiles
            // still returns the files from the last successful run, or null.
            scannedFiles = collector.getFiles();
            Logger.logExitCode(3);
            return 3;
        }
    }

    /**
     * Returns the shortcut recorded by the last successful startScan, or null if there hasn't been
     * one.
     */
    @Override
    @Nullable
    public Integer getFamilyId() {
        return this.shortcut;
    }

    @Override
    @Nullable
    public List<File> getScannedFiles() {
        return this.scannedFiles;
    }

    /**
     * Maps the device's numeric FAMILY value to a PrinterFamily and an MFP flag. Several ids share
     * one family, so the family alone can't be turned back into an id.
     */
    private enum PrinterType {
        OPTRA_IMAGE(0, PrinterFamily.OTHER, false),
        MACON(1, PrinterFamily.OTHER, false),
        GN(2, PrinterFamily.OTHER, false),
        BE(3, PrinterFamily.OTHER, false),
        SHAFT(4, PrinterFamily.OTHER, false),
        MB(5, PrinterFamily.OTHER, false),
        LEDO(6, PrinterFamily.OTHER, false),
        PRIDE_MFP(7, PrinterFamily.PRIDE, true),
        MONTANA(8, PrinterFamily.OTHER, false),
        PRIDE_SFP(9, PrinterFamily.PRIDE, false),
        SUPER_JOPLIN(10, PrinterFamily.OTHER, false),
        HOMESTRECH_4_LINE_SFP(11, PrinterFamily.HOMESTRETCH, false),
        HOMESTETCH_4_3_SFP(12, PrinterFamily.HOMESTRETCH, false),
        HOMESTRETCH_MFP(13, PrinterFamily.HOMESTRETCH, true),
        REBEL(14, PrinterFamily.OTHER, false),
        EAGLE(15, PrinterFamily.OTHER, false),
        WINNERS_CIRCLE_4_3_SFP(16, PrinterFamily.WINNERS_CIRCLE, false),
        WINNERS_CIRCLE_4_3_MFP(17, PrinterFamily.WINNERS_CIRCLE, true),
        WINNERS_CIRCLE_7_10_SFP(18, PrinterFamily.WINNERS_CIRCLE, false),
        WINNERS_CIRCLE_7_10_MFP(19, PrinterFamily.WINNERS_CIRCLE, true),
        WINNERS_CIRCLE_2_4_SFP(20, PrinterFamily.WINNERS_CIRCLE, false),
        WINNERS_CIRCLE_2_4_MFP(21, PrinterFamily.WINNERS_CIRCLE, true),
        WINNERS_CIRCLE_2_LINE_SFP(22, PrinterFamily.WINNERS_CIRCLE, false);

        private final int id;
        private final PrinterFamily family;
        private final boolean mfp;

        PrinterType(int id, PrinterFamily family, boolean mfp) {
            this.id = id;
            this.family = family;
            this.mfp = mfp;
        }

        /**
         * A linear search over all constants; an id outside 0 to 22 is logged and returns null,
         * which both callers treat as unrecognized.
         */
        @Nullable
        public static PrinterType fromId(int id) {
            for (PrinterType e : values())
                if (e.getId() == id)
                    return e;
            Logger.error("Could not find printer type with id: " + id);
            return null;
        }

        public PrinterFamily getFamily() {
            return family;
        }

        public int getId() {
            return this.id;
        }

        public boolean isMfp() {
            return mfp;
        }
    }
}
