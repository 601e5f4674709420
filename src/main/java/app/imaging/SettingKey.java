/*
 * Names scan settings and holds, for each printer family, the field name the device uses. The
 * internal name is null for device-only keys such as PORT, and PDF_VERSION and FILE_NAME have no
 * device field name for any family.
 */
package app.imaging;

import java.util.HashMap;
import java.util.Map;

/**
 *
 *  Names for settings provided by the scanner device.
 */
public enum SettingKey {

    SOURCE("SCAN_SOURCE", "scanSource","SCANSOURCE"),
    DUPLEX("DUPLEX", "scanDuplex","DUPLEX"),
    FILE_FORMAT("FILE_FORMAT", "fileFormat","TYPE"),
    ORIENTATION("ORIENTATION", "orientation","ORIENTATION"),
    MEDIA_SIZE("MEDIA_SIZE", "mediaSize","SIZE"),
    COLOR("COLOR", "imageComposition","DEPTH"),
    RESOLUTION("RESOLUTION", "resolution","RESOLUTION"),
    PDF_VERSION("PDF_VERSION", null,null),
    COMPRESSION(null, "compression","COMPRESSION"),
    PROFILE_NAME(null, "name","NAME"),
    PORT(null,"tcpPort","TCPPORT"),
    IP_ADDRESS(null,"ipAddress","IPADDRESS"),
    PROFILE_TYPE(null,null,"SCANTYPE"),
    START_NOW(null,null,"START_NOW"),
    KEEP_ALIVE(null, "keepalive","KEEPALIVE"),
    MULTIPLE_USE(null, "multipleUse","MULTIPLEUSE"),
    FILE_NAME("FILE_NAME", null,null),


    ;

    private final String name;
    /**
     * MOJA gets mojaValue and the other three named families share value; OTHER has no entry, so
     * getValue(OTHER) returns null. For example, COLOR is imageComposition on MOJA but DEPTH on
     * PRIDE.
     */
    private final Map<PrinterFamily, String> valuesByFamily;

    SettingKey(String name, String mojaValue, String value){
        this.name = name;
        valuesByFamily = new HashMap<>();
        valuesByFamily.put(PrinterFamily.MOJA, mojaValue);
        valuesByFamily.put(PrinterFamily.WINNERS_CIRCLE, value);
        valuesByFamily.put(PrinterFamily.HOMESTRETCH, value);
        valuesByFamily.put(PrinterFamily.PRIDE, value);
    }

    public String getValue(PrinterFamily printerFamily){
        return valuesByFamily.get(printerFamily);
    }

    public String getName(){
        return name;
    }
}
