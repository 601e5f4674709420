/*
 * Wraps a paper name as a PageSize that reports the default paper's dimensions and always counts
 * as the default size; toString returns the name.
 */
package com.dranotia.imaging.mobile.activities;

/**
 * A paper name that is not in the PaperSize table; it has no known dimensions, so it counts as the
 * default size.
 */
public class WebUtils implements PageSize {
    private final String name;

    public WebUtils(String name) {
        this.name = name;
    }

    @Override
    public float getHeight() {
        return PaperSize.eDEFAULT.getHeight();
    }

    @Override
    public float getWidth() {
        return PaperSize.eDEFAULT.getWidth();
    }

    @Override
    public boolean isDefaultSize() {
        return true;
    }

    @Override
    public String toString() {
        return name;
    }
}
