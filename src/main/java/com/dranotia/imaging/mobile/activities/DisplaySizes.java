/*
 * getSize and scaleForDisplay give the full physical screen through getRealSize; getDisplaySize
 * gives the area left to the app after system decorations.
 */
package com.dranotia.imaging.mobile.activities;

import android.graphics.Point;
import android.view.Display;

/**
 * Fills a Point with the size of the screen.
 */
public class DisplaySizes {
    public static void getSize(Display display, Point size) {
        display.getRealSize(size);
    }

    public static void getDisplaySize(Display display, Point size) {
        display.getSize(size);
    }

    public static void scaleForDisplay(Display display, Point size) {
        display.getRealSize(size);
    }
}
