/*
 * A mutable x/y pair, plus helpers that parse and write comma-separated coordinate lists and
 * rotate unit points by quarter turns. The fields are public and are changed in place, for
 * instance by AutoCropQuad's clamping.
 */
package com.dranotia.imaging.mobile.activities;

/**
 * A corner of a crop quad or rect; quad and rect strings list the values as "x,y,x,y...".
 */
public class CornerPoint {
    public float x;
    public float y;

    public CornerPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Null for an empty string. */
    public static CornerPoint[] parseCorners(String str) {
        if (str == null || str.trim().isEmpty())
            return null;
        String[] vals = str.split(",");
        // Values are paired in order. An odd trailing value is dropped, and a non-numeric one
        // makes Float.parseFloat throw NumberFormatException.
        CornerPoint[] pts = new CornerPoint[vals.length / 2];
        for (int i = 0; i < pts.length; i++) {
            pts[i] = new CornerPoint(Float.parseFloat(vals[2 * i].trim()), Float.parseFloat(vals[2 * i + 1].trim()));
        }
        return pts;
    }

    public static String serialize(CornerPoint[] pts) {
        StringBuilder sb = new StringBuilder();
        for (CornerPoint pt : pts) {
            if (sb.length() > 0)
                sb.append(',');
            // Floats print in Java's form, so (0,1) becomes "0.0,1.0".
            sb.append(pt.x).append(',').append(pt.y);
        }
        return sb.toString();
    }

    /** Turns a unit (0..1) point counter-clockwise by 90, 180 or 270 degrees, as the picture rotation does. */
    public static CornerPoint rotate(CornerPoint pt, int deg) {
        switch (deg) {
            case 90:
                // At 90 degrees, (0.2, 0.1) becomes (0.1, 0.8).
                return new CornerPoint(pt.y, 1.0f - pt.x);
            case 180:
                return new CornerPoint(1.0f - pt.x, 1.0f - pt.y);
            case 270:
                return new CornerPoint(1.0f - pt.y, pt.x);
            default:
                // Any other angle, including 0 and negative values, returns an unchanged copy.
                return new CornerPoint(pt.x, pt.y);
        }
    }
}
