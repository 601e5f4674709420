/*
 * Named page sizes that store width and height as numeric strings, looked up by name without
 * regard to case or built from a custom size given in millimetres or inches. The getters parse the
 * strings back into doubles on each call.
 */
package app.imaging2;

import app.logging2.FileLogger;

public class PaperSize {

    PaperSize(String name, String x, String y) {
        this.name = name;
        width = x;
        height = y;
    }

    private String name;
    private String width;
    private String height;

    private static PaperSize[] SIZES = {
            new PaperSize("A3", "842", "1191"),
            new PaperSize("A4", "595", "842"),
            new PaperSize("A5", "420", "595"),
            new PaperSize("A6", "297", "420"),
            new PaperSize("JISB5", "516", "729"),
            new PaperSize("HAGAKI", "284", "420"),
            new PaperSize("LETTER", "612", "792"),
            new PaperSize("LEGAL", "612", "1008"),
            new PaperSize("LEDGER", "1224", "792"),
            new PaperSize("EXECUTIVE", "522", "756"),
            new PaperSize("FOLIO", "612", "936"),
            new PaperSize("STATEMENT", "396", "612"),
            new PaperSize("TABLOID", "792", "1224"),
            new PaperSize("OFICIO", "612", "965"),
            new PaperSize("MONARCH", "279", "540"),
            new PaperSize("COM9", "270", "639"),
            new PaperSize("COM10", "297", "684"),
            new PaperSize("DL", "312", "624"),
            new PaperSize("C5", "459", "649"),
            new PaperSize("B5", "499", "708")
    };



    /**
     * Converts to units of 1/72 inch, e.g. 210 millimetres gives 210*72/25.4 = 595.2755, stored as
     * 595.28. 8.5 inches is first turned into 215.9 mm and ends as 612.0. Any other units string
     * leaves both sides at -1.0.
     */
    public static PaperSize custom(double width, double height, String units) {
        double w = -1.0;
        double h = -1.0;
        if (units.equalsIgnoreCase("millimeters")) {
            h = height*72/25.4;
            w = width*72/25.4;
        } else if (units.equalsIgnoreCase("inches")) {
            width *= 25.4;
            height *= 25.4;
            h = height*72/25.4;
            w = width*72/25.4;
        }
        // Multiplying by 100, rounding and then dividing by 100.0 keeps two decimals, and -1.0
        // passes through unchanged.
        w = Math.round(100*w)/100.0;
        h = Math.round(100*h)/100.0;

        FileLogger.logDebug("ImagingTable", "pixel w : " + w);
        FileLogger.logDebug("ImagingTable", "pixel h : " + h);



        return new PaperSize("CUSTOM", String.valueOf(w), String.valueOf(h));
    }

    public static PaperSize fromName(String name) {
        if (name == null) {
            return null;
        }
        PaperSize ret = null;
        for (PaperSize ps : SIZES) {
            // Both sides are lowercased, so "a4" matches "A4"; an unknown name returns null, just
            // as a null name does.
            if (ps.name.toLowerCase().equals(name.toLowerCase())) {
                ret = ps;
                break;
            }
        }
        return ret;
    }

    public double getHeight() {
        return Double.parseDouble(height);
    }

    public double getWidth() {
        return Double.parseDouble(width);
    }


}
