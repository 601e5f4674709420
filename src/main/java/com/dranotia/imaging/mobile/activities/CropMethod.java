/*
 * Two crop kinds with their option names; fromName returns RECTANGULAR only for "rectangular" in
 * any case, and PERSPECTIVE for anything else, null included.
 */
package com.dranotia.imaging.mobile.activities;

/**
 * How an image is cropped; toString gives the name stored in the "cropMethod" tuning option.
 */
public enum CropMethod {
    PERSPECTIVE("perspective"),
    RECTANGULAR("rectangular");

    private final String name;

    CropMethod(String name) {
        this.name = name;
    }

    public static CropMethod fromName(String name) {
        return RECTANGULAR.name.equalsIgnoreCase(name) ? RECTANGULAR : PERSPECTIVE;
    }

    @Override
    public String toString() {
        return name;
    }
}
