/*
 * Lists named paper sizes in inches, stored portrait-style with width no larger than height, plus
 * two negative sentinel entries. fromName looks names up case-insensitively and wraps unknown
 * names in a WebUtils page size, so it never returns null. getPageDimensions turns a paper name or
 * a "w,h" string into a width and height pair, swapping the axes according to orientation.
 */
package com.dranotia.imaging.mobile.activities;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum PaperSize implements PageSize {
    // paper size name with width and height in inches
    eLETTER("letter", 8.5f, 11.0f),
    eLEGAL("legal", 8.5f, 14.0f),
    eTABLOID("tabloid", 11.0f, 17.0f),
    eA3("a3", 11.69f, 16.54f),
    eA4("a4", 8.27f, 11.69f),
    eA5("a5", 5.83f, 8.27f),
    eA6("a6", 4.13f, 5.83f),
    eJISB4("jisb4", 10.12f, 14.33f),
    eJISB5("jisb5", 7.2f, 10.1f),
    eSTATEMENT("statement", 5.5f, 8.5f),
    eEXECUTIVE("executive", 7.25f, 10.5f),
    eFOLIO("folio", 8.5f, 13),
    eOFICIO("oficio", 8.5f, 13.4f),
    eDL_Envelope("dl_envelope", 4.33f, 8.66f),
    eMONARCH_Envelope("monarch_envelope", 3.875f, 7.5f),
    eCOM9_Envelope("com9_envelope", 3.875f, 8.875f),
    eCOM10_Envelope("com10_envelope", 4.125f, 9.5f),
    eB5_Envelope("b5_envelope", 6.93f, 9.84f),
    eC5_Envelope("c5_envelope", 6.38f, 9.01f),
    /**
     * Negative sentinels; isDefaultSize matches only the -1 by -1 pair, so the -2 autosize entry
     * is not treated as the default.
     */
    eAUTOSIZE("fromtile", -2.0f, -2.0f),
    eDEFAULT("default", -1.0f, -1.0f);

    private String name;
    private float width;
    private float height;

    // quick look-up
    private static final Map<String, PaperSize> lookupByName = new HashMap<String, PaperSize>();

    static {
        for (PaperSize paper : EnumSet.allOf(PaperSize.class)) {
            PaperSize.lookupByName.put(paper.toString(), paper);
        }
    }

    PaperSize(String name, float width, float height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public static PageSize fromName(String name) {
        if (name == null) {
            return PaperSize.eDEFAULT;
        } else {
            // The English locale keeps lowercasing stable across device locales, so "A4" finds
            // eA4.
            PaperSize paper = lookupByName.get(name.toLowerCase(Locale.ENGLISH));
            if (paper != null) {
                return paper;
            } else {
                return new WebUtils(name);
            }
        }
    }
    @Override
    public boolean isDefaultSize () {
        return (getWidth() == PaperSize.eDEFAULT.getWidth() && getHeight() == PaperSize.eDEFAULT.getHeight());
    }
    @Override
    public float getHeight() {
        return height;
    }
    @Override
    public float getWidth() {
        return width;
    }
    @Override
    public String toString() {
        return name;
    }

    public static float[] getPageDimensions(String paper, boolean swap, Orientation orientation) {
        float width = -1.0f;
        float height = -1.0f;

        // paper must be non-null. Custom sizes ignore orientation: "8.5,11" gives 8.5 by 11,
        // "8.5,x" leaves height at -1, and "8.5," splits to one entry and gives -1 by -1.
        if (paper.contains(",")) {
            // We are dealing with custom page sizes
            String[] wh = paper.split(",");
            if (wh.length > 1) {
                try {
                    width = Float.parseFloat(wh[0]);
                    height = Float.parseFloat(wh[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else {
            PageSize pageSize = PaperSize.fromName(paper);
            if (pageSize != null) {
                boolean autoRotate = (orientation == null || orientation == Orientation.AUTO_ROTATE);
                boolean isPortrait = (orientation != null && orientation == Orientation.PORTRAIT);

                // Table sizes are kept as listed for PORTRAIT, or for null or AUTO_ROTATE
                // orientation when swap is set. Otherwise the axes are exchanged, so "a4" with
                // LANDSCAPE gives 11.69 by 8.27.
                if ((autoRotate && swap) || isPortrait) {
                    width = pageSize.getWidth();
                    height = pageSize.getHeight();
                } else {
                    // otherwise width and height are swapped
                    width = pageSize.getHeight();
                    height = pageSize.getWidth();
                }
            }
        }
        return new float[] {width, height};
    }
}
