/*
 * Maps the lowercase strings "landscape", "portrait" and "autorotate" to constants through a table
 * keyed by toString(). fromValue returns AUTO_ROTATE for null or unknown input, and matching is
 * case-sensitive, so "Portrait" also yields AUTO_ROTATE.
 */
package com.dranotia.imaging.mobile.activities;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Orientation {
    LANDSCAPE("landscape"),
    PORTRAIT("portrait"),
    AUTO_ROTATE("autorotate");

    private String value;
    private static final Map<String, Orientation> lookupByValue = new HashMap<String, Orientation>();

    static {
        for (Orientation orientation : EnumSet.allOf(Orientation.class)) {
            Orientation.lookupByValue.put(orientation.toString(), orientation);
        }
    }

    Orientation(String value) {
       this.value = value;
    }

    public static Orientation fromValue(String value) {
        Orientation orientation = AUTO_ROTATE;
        if (value != null && lookupByValue.get(value) != null) {
            orientation = lookupByValue.get(value);
        }

        return orientation;
    }

    @Override
    public String toString() {
        return value;
    }
}
