/*
 * Turns the printer attributes of an IPP response into a status snapshot. parse looks up four
 * attributes by name, reads their values by position and fills marker levels, state code, the
 * first state reason and color support. A missing attribute or index falls back to -1, an empty
 * string or false, and setStateCode keeps only codes 3 to 5. An exception inside parse is logged
 * and the partly filled object is returned.
 */
package printer.info;

import android.util.Log;

import printer.ipp.ErrorResponse;

import ipp.attribute.Attribute;
import ipp.attribute.BooleanAttribute;
import ipp.attribute.EnumAttribute;
import ipp.attribute.IntegerAttribute;
import ipp.attribute.KeywordAttribute;

import java.util.List;

public class PrinterInfo2 {
    private String model = "";
    private String statusText = "";
    private MarkerLevels markerLevels = new MarkerLevels();
    private Boolean colorSupported = false;
    private Integer stateCode = -1;

    /**
     * 3, 4 and 5 are the IPP printer-state values idle, processing and stopped; anything outside
     * becomes -1.
     */
    private final static Integer minLevel = 3;
    private final static Integer maxLevel = 5;


    public static PrinterInfo2 parse(ErrorResponse errorResponse) {
        // getGroup returns null for any attribute it cannot fetch, which the checks below treat as
        // absent.
        final KeywordAttribute printerState = (KeywordAttribute) getGroup(errorResponse, "printer-state-reasons");
        final IntegerAttribute markeLevels = (IntegerAttribute) getGroup(errorResponse, "marker-levels");
        final EnumAttribute stateCode = (EnumAttribute) getGroup(errorResponse, "printer-state");
        final BooleanAttribute colorSupported = (BooleanAttribute) getGroup(errorResponse, "color-supported");
        MarkerLevels marks = new MarkerLevels();
        PrinterInfo2 pi = new PrinterInfo2();
        try {
            if (markeLevels != null && markeLevels.getValues() != null) {
                List<Integer> values = markeLevels.getValues();
                // A single marker level is taken as the only cartridge and stored as black, with
                // cyan, magenta and yellow set to 0. For example [80] gives 80,0,0,0.
                if (values.size() == 1) {
                    marks.setBlack(getIntOrMinusOne(values, 0));
                    marks.setCyan(0);
                    marks.setMagenta(0);
                    marks.setYellow(0);
                } else {
                    // Values are read in black, cyan, magenta, yellow order: [60, 40] gives 60,
                    // 40, -1, -1, values past the fourth are ignored, and an empty list gives all
                    // -1.
                    marks.setBlack(getIntOrMinusOne(values, 0));
                    marks.setCyan(getIntOrMinusOne(values, 1));
                    marks.setMagenta(getIntOrMinusOne(values, 2));
                    marks.setYellow(getIntOrMinusOne(values, 3));
                }
            } else {
                // No marker-levels data: all four become -1, unlike the 0 defaults of a new
                // MarkerLevels.
                marks.setBlack(-1);
                marks.setCyan(-1);
                marks.setMagenta(-1);
                marks.setYellow(-1);
            }
            pi.setMarkerLevels(marks);

            if (stateCode != null && stateCode.getValues() != null) {
                List<Integer> values = stateCode.getValues();
                // Only the first value counts; a reported 7 or an empty list ends up as -1 via
                // setStateCode.
                pi.setStateCode(getIntOrMinusOne(values, 0));
            } else {
                pi.setStateCode(-1);
            }

            if (printerState != null && printerState.getValues() != null) {
                List<String> states = printerState.getValues();
                pi.setStatusText(getStringOrEmpty(states, 0));
            } else {
                pi.setStatusText("");
            }

            if (colorSupported != null && colorSupported.getValues() != null) {
                List<Boolean> values = colorSupported.getValues();
                pi.setColorSupported(getBooleanOrFalse(values, 0));
            } else {
                pi.setColorSupported(false);
            }
        } catch (Exception e) {
            // Fields set before the exception keep their values; later ones keep their initial
            // defaults.
            Log.d("PrinterInfo parse", e.getMessage());
        }
        return pi;
    }

    /**
     * Returns the first attribute found under the name, or null if the lookup or get(0) throws,
     * for example on an empty list result.
     */
    private static Attribute getGroup(ErrorResponse errorResponse, String printerStateReasons) {
        Attribute out = null;
        try {
            out = (Attribute) errorResponse.findPrinterAttributes(printerStateReasons).get(0);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ipp operation", "exception");
        }
        return out;
    }

    /**
     * Only an out-of-range index, negative included, is replaced by the default; a null element is
     * returned as null, and the two sibling helpers below work the same way.
     */
    public static Boolean getBooleanOrFalse(List<Boolean> values, int id) {
        Boolean out;
        try {
            out = values.get(id);
        } catch (IndexOutOfBoundsException c) {
            out = false;
        }
        return out;
    }

    public static Integer getIntOrMinusOne(List<Integer> values, int id) {
        Integer out;
        try {
            out = values.get(id);
        } catch (IndexOutOfBoundsException c) {
            out = -1;
        }
        return out;
    }

    public static String getStringOrEmpty(List<String> values, int id) {
        String out;
        try {
            out = values.get(id);
        } catch (IndexOutOfBoundsException c) {
            out = "";
        }
        return out;
    }

    public Integer getStateCode() {
        return stateCode;
    }

    public void setStateCode(Integer stateCode) {
        // null, 2 or 6 all store -1, so getStateCode never returns null.
        if (stateCode != null && stateCode >= minLevel && stateCode <= maxLevel) {
            this.stateCode = stateCode;
        } else {
            this.stateCode = -1;
        }
    }

    public String getStatusText() {
        return statusText;
    }

    public MarkerLevels getMarkerLevels() {
        return markerLevels;
    }

    public boolean isColorSupported() {
        return colorSupported;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setColorSupported(boolean colorSupported) {
        this.colorSupported = colorSupported;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setMarkerLevels(MarkerLevels markerLevels) {
        this.markerLevels = markerLevels;
    }
}
