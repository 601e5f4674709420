package com.googlecode.leptonica.android;

/**
 * Stand-in for two members of the leptonica wrapper the imaging library was built with, which
 * tess-two lacks: a public Box(long) constructor and Pix.isRecycled().
 */
public class LeptCompat {
    public static Box wrap(long nativeBox) {
        return new Box(nativeBox);
    }

    public static boolean isRecycled(Pix pix) {
        try {
            pix.getNativePix(); // tess-two refuses a recycled Pix
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }
}
