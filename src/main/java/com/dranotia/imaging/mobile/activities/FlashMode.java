/*
 * Pairs each flash setting's option name with the flash parameter the camera takes.
 */
package com.dranotia.imaging.mobile.activities;

/**
 * Flash setting of the capture camera; the "initialState_flash" tuning option names it ("flashAuto",
 * "flashOn", "flashOff", "torchOn") and getParameter gives the Camera.Parameters flash mode.
 */
public enum FlashMode {
    eFLASH_AUTO("flashAuto", "auto"),
    eFLASH_ON("flashOn", "on"),
    eFLASH_OFF("flashOff", "off"),
    eTORCH_ON("torchOn", "torch");

    private final String name;
    private final String parameter;

    FlashMode(String name, String parameter) {
        this.name = name;
        this.parameter = parameter;
    }

    /** Unknown names give the flash off. */
    public static FlashMode fromName(String name) {
        // Matching ignores case, so "FLASHON" gives eFLASH_ON; null matches no name.
        for (FlashMode f : values()) {
            if (f.name.equalsIgnoreCase(name))
                return f;
        }
        return eFLASH_OFF;
    }

    public String getParameter() {
        return parameter;
    }
}
