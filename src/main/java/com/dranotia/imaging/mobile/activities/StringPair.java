package com.dranotia.imaging.mobile.activities;

/**
 * Mutable string pair whose fields start empty rather than null.
 */
public class StringPair {
    public String first = "";
    public String second = "";
}
