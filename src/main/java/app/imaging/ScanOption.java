/*
 * Catalogues scan settings as options grouped by SettingKey. Each option holds a label resource, a
 * default flag and the wire value to send for each printer family. optionsFor lists the options a
 * family supports for a key, and findOption maps a value coming back from the UI or device to its
 * option. A null family value marks an option as unsupported by that family, so both lookups skip
 * it.
 */
package app.imaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.Logger;

import app.drawables.StringIds;

/**
 * Scan options for imaging
 */
public enum ScanOption {
    /**
     * Each group with a label resource marks exactly one default: auto source, no duplex, PDF,
     * 1.5, portrait, Letter, color and 150.
     */
    SOURCE_AUTO("SOURCE_AUTO", SettingKey.SOURCE, StringIds.scan_source_auto, "any", "2", true),
    SOURCE_ADF("SOURCE_ADF", SettingKey.SOURCE, StringIds.scan_source_adf, "adf", "0", false),
    SOURCE_FLATBED("SOURCE_FLATBED", SettingKey.SOURCE, StringIds.scan_source_flatbed, "flatbed", "1", false),

    DUPLEX_NO("DUPLEX_NO",SettingKey.DUPLEX,StringIds.duplex_off,"simplex","SINGLE",true),
    DUPLEX_LONG_EDGE("DUPLEX_LONG_EDGE",SettingKey.DUPLEX,StringIds.duplex_long_edge,"longedge","BOTH",false),
    /**
     * The null second value leaves short-edge duplex unsupported on every family except MOJA.
     */
    DUPLEX_SHORT_EDGE("DUPLEX_SHORT_EDGE",SettingKey.DUPLEX,StringIds.duplex_short_edge,"shortedge",null,false),

    FILE_FORMAT_JPEG("FILE_FORMAT_JPEG", SettingKey.FILE_FORMAT, StringIds.file_format_jpeg, "JPEG", "JPEG", false),
    FILE_FORMAT_PDF("FILE_FORMAT_PDF", SettingKey.FILE_FORMAT, StringIds.file_format_pdf, "PDF", "PDF", true),
    FILE_FORMAT_TIFF("FILE_FORMAT_TIFF", SettingKey.FILE_FORMAT, StringIds.file_format_tiff, "TIFF", "TIFF", false),

    PDF_VERSION_1_3("PDF_VERSION_1_3", SettingKey.PDF_VERSION, StringIds.pdf_version_1_3, "1.3", "1", false),
    PDF_VERSION_1_4("PDF_VERSION_1_4", SettingKey.PDF_VERSION, StringIds.pdf_version_1_4, "1.4", "2", false),
    PDF_VERSION_1_5("PDF_VERSION_1_5", SettingKey.PDF_VERSION, StringIds.pdf_version_1_5, "1.5", "3", true),
    PDF_VERSION_1_6("PDF_VERSION_1_6", SettingKey.PDF_VERSION, StringIds.pdf_version_1_6, "1.6", "4", false),
    PDF_VERSION_1_7("PDF_VERSION_1_7", SettingKey.PDF_VERSION, StringIds.pdf_version_1_7, "1.7", "5", false),

    ORIENTATION_LANDSCAPE("ORIENTATION_LANDSCAPE", SettingKey.ORIENTATION, StringIds.orientation_landscape, "landscape", "LANDSCAPE", false),
    ORIENTATION_PORTRAIT("ORIENTATION_PORTRAIT", SettingKey.ORIENTATION, StringIds.orientation_portrait, "portrait", "PORTRAIT", true),

    MEDIA_SIZE_LETTER("MEDIA_SIZE_LETTER", SettingKey.MEDIA_SIZE, StringIds.media_size_letter, "Letter", "LETTER", true),
    MEDIA_SIZE_LEGAL("MEDIA_SIZE_LEGAL", SettingKey.MEDIA_SIZE, StringIds.media_size_legal, "Legal", "LEGAL", false),
    MEDIA_SIZE_OFICIO("MEDIA_SIZE_OFICIO", SettingKey.MEDIA_SIZE, StringIds.media_size_oficio, "Oficio", "OFICIO", false),
    MEDIA_SIZE_TABLOID("MEDIA_SIZE_TABLOID", SettingKey.MEDIA_SIZE, StringIds.media_size_tabloid, "Tabloid", "TABLOID", false),
    MEDIA_SIZE_A3("MEDIA_SIZE_A3", SettingKey.MEDIA_SIZE, StringIds.media_size_a3, "A3", "A3", false),
    MEDIA_SIZE_A4("MEDIA_SIZE_A4", SettingKey.MEDIA_SIZE, StringIds.media_size_a4, "A4", "A4", false),
    MEDIA_SIZE_A5("MEDIA_SIZE_A5", SettingKey.MEDIA_SIZE, StringIds.media_size_a5, "A5", "A5", false),
    MEDIA_SIZE_A6("MEDIA_SIZE_A6", SettingKey.MEDIA_SIZE, StringIds.media_size_a6, "A6", "A6", false),

    COLOR_COLOR("COLOR_COLOR", SettingKey.COLOR, StringIds.color_color, "RGB24BIT", "24", true),
    COLOR_GRAY("COLOR_GRAY", SettingKey.COLOR, StringIds.color_gray, "GRAY8BIT", "8", false),
    COLOR_BW("COLOR_BW", SettingKey.COLOR, StringIds.color_bw, "BW1BIT", "1", false),

    RESOLUTION_150("RESOLUTION_150", SettingKey.RESOLUTION, StringIds.resolution_150, "150", "150", true),
    RESOLUTION_200("RESOLUTION_200", SettingKey.RESOLUTION, StringIds.resolution_200, "200", "200", false),
    RESOLUTION_300("RESOLUTION_300", SettingKey.RESOLUTION, StringIds.resolution_300, "300", "300", false),
    RESOLUTION_400("RESOLUTION_400", SettingKey.RESOLUTION, StringIds.resolution_400, "400", "400", false),

    /**
     * The options from here on have no constant name or label resource, so getName and
     * getNativeCode return null for them.
     */
    COMPRESSION_JPEG(null,SettingKey.COMPRESSION,null,"JPEG","JPEG",false),

    /**
     * The PROFILE options give MOJA a null value, so optionsFor and findOption skip them for that
     * family.
     */
    PROFILE_DELETE(null,SettingKey.PROFILE_TYPE, null,null,"4", false),
    PROFILE_CREATE_TEMP(null,SettingKey.PROFILE_TYPE,null,null,"2", false),


    KEEP_ALIVE_NO(null, SettingKey.KEEP_ALIVE, null,"false", "0",false),
    MULTIPLE_USE_NO(null, SettingKey.MULTIPLE_USE, null,"false", "0",false),

    START_NOW_YES(null, SettingKey.START_NOW, null,null, "1",false),
    ;



    private final boolean isDefault;
    private final String constantName;
    private final SettingKey settingKey;
    /**
     * Holds one entry for each family except OTHER, so getValue(OTHER) always returns null and
     * OTHER gets no options.
     */
    private final Map<PrinterFamily, String> valuesByFamily;
    /**
     * Boxed so that options declared without a label resource can hold null.
     */
    private final Integer nativeCode;

    /**
     * valueMoja goes to MOJA, and value is shared by WINNERS_CIRCLE, HOMESTRETCH and PRIDE; either
     * may be null.
     */
    ScanOption(String constantName, SettingKey key, Integer nativeCode, String valueMoja, String value, boolean isDefault) {
        this.constantName = constantName;
        this.settingKey = key;
        this.nativeCode = nativeCode;
        this.isDefault = isDefault;

        valuesByFamily = new HashMap<>();
        valuesByFamily.put(PrinterFamily.MOJA, valueMoja);
        valuesByFamily.put(PrinterFamily.WINNERS_CIRCLE, value);
        valuesByFamily.put(PrinterFamily.HOMESTRETCH, value);
        valuesByFamily.put(PrinterFamily.PRIDE, value);
    }

    /**
     * Returns a new list in declaration order. For example, for PRIDE and DUPLEX it holds
     * DUPLEX_NO and DUPLEX_LONG_EDGE, while for OTHER it is empty for any key.
     */
    public static List<ScanOption> optionsFor(PrinterFamily printerFamily, SettingKey settingKey) {
        List<ScanOption> scanOptionList = new ArrayList<>();
        for (ScanOption actionName : values()) {
            if (settingKey == actionName.getSettingKey() && actionName.getValue(printerFamily) != null)
                scanOptionList.add(actionName);
        }
        return scanOptionList;
    }

    /**
     * Returns the first option in declaration order whose key matches and whose family value
     * equals the text by content, or null after a debug log. The key separates shared values: for
     * PRIDE, "1" is SOURCE_FLATBED under SOURCE but COLOR_BW under COLOR.
     */
    public static ScanOption findOption(PrinterFamily family, CharSequence uiResponseValue, SettingKey settingKey) {
        for (ScanOption actionName : values()) {
            // hasValueFor guards the contentEquals call from a null value.
            if (settingKey == actionName.getSettingKey() && actionName.hasValueFor(family) && uiResponseValue != null && actionName.getValue(family).contentEquals(uiResponseValue)) {
                return actionName;
            }
        }
        Logger.debug("Setting " + uiResponseValue + " is not supported on family id " + family.getId());
        return null;
    }

    private SettingKey getSettingKey() {
        return settingKey;
    }

    /**
     * Performs the same null test that optionsFor makes through getValue.
     */
    private boolean hasValueFor(PrinterFamily printerFamily) {
        return valuesByFamily.get(printerFamily) != null;
    }

    public String getValue(PrinterFamily printerFamily) {
        return valuesByFamily.get(printerFamily);
    }

    /**
     * Null for options declared without a label resource.
     */
    public Integer getNativeCode(){
        return nativeCode;
    }

    /**
     * Null for options declared without a constant name; it is not derived from the enum
     * constant's name.
     */
    public String getName(){
        return constantName;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
