/*
 * Maps the PDF_VERSION scan options to version strings. fromOption scans the constants in order,
 * comparing by identity, and falls back to 1.5 with a warning when none matches, for example for a
 * null or non-PDF option.
 */
package app.imaging;

import util.Logger;

public enum PdfVersion {
    V_1_3(ScanOption.PDF_VERSION_1_3,"1.3"),
    V_1_4(ScanOption.PDF_VERSION_1_4,"1.4"),
    V_1_5(ScanOption.PDF_VERSION_1_5,"1.5"),
    V_1_6(ScanOption.PDF_VERSION_1_6,"1.6"),
    V_1_7(ScanOption.PDF_VERSION_1_7,"1.7");


    private final ScanOption option;
    private final String version;


    PdfVersion(ScanOption option, String version){
        this.option = option;
        this.version = version;
    }

    public static PdfVersion fromOption(ScanOption option){
        for(PdfVersion pdfVersion : PdfVersion.values()){
            if(pdfVersion.getOption() == option){
                return pdfVersion;
            }
        }
        Logger.warn("Could not find pdf version type for " + option + " Returning default of 1.5");
        return V_1_5;
    }
    /**
     * Private, so only fromOption reads the option link.
     */
    private ScanOption getOption() {
        return option;
    }

    public String getVersion() {
        return version;
    }
}
