/*
 * Page width and height, plus a check for the default-size placeholder.
 */
package com.dranotia.imaging.mobile.activities;

public interface PageSize {
    public float getHeight();
    public float getWidth();
    public boolean isDefaultSize();
}
