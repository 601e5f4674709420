/*
 * Maps the string values of the forceColorDepth option to constants, matching case-insensitively
 * and falling back to DEPTH_DEFAULT.
 */
package com.dranotia.imaging.mobile.activities;

/**
 * Values of the "forceColorDepth" tuning option.
 */
public enum ColorDepth {
    DEPTH_DEFAULT("default"),
    DEPTH_AUTO("auto"),
    DEPTH_COLOR("forcecolor"),
    DEPTH_COLOR_MAX16("forcecolormax16"),
    DEPTH_COLOR_MAX64("forcecolormax64"),
    DEPTH_COLOR_MAX256("forcecolormax256"),
    DEPTH_BW("forcebw"),
    DEPTH_MONO("forcemono"),
    DEPTH_GRAY_2BPP("forcegray2bpp"),
    DEPTH_GRAY_4BPP("forcegray4bpp"),
    DEPTH_GRAY_6BPP("forcegray6bpp");

    private final String value;

    ColorDepth(String value) {
        this.value = value;
    }

    public static ColorDepth fromString(String str) {
        for (ColorDepth depth : values()) {
            // e.g. "ForceBW" gives DEPTH_BW; null matches no value.
            if (depth.value.equalsIgnoreCase(str))
                return depth;
        }
        return DEPTH_DEFAULT;
    }
}
