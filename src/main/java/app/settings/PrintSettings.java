/*
 * Holds four imaging options as plain strings with no checks or defaults, so each getter returns
 * null until its setter is called. The setters use the screen's words, while the getters are named
 * for the tuning key each value feeds: colorMode feeds colour depth and scaling feeds physical
 * size.
 */
package app.settings;

/**
 * The imaging options for printing photos and images: colour mode, scaling, paper size and
 * orientation, read by the imaging pipeline as its MRC tuning keys.
 */
public class PrintSettings {
    private String colorMode;
    private String scaling;
    private String paperSize;
    private String orientation;

    public void setColorMode(String colorMode) {
        this.colorMode = colorMode;
    }

    public void setScaling(String scaling) {
        this.scaling = scaling;
    }

    public void setPaperSize(String paperSize) {
        this.paperSize = paperSize;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    /** forceColorDepth */
    public String getColorDepth() {
        return colorMode;
    }

    /** imagePhysicalSize */
    public String getPhysicalSize() {
        return scaling;
    }

    /** pdfMediaSize */
    public String getMediaSize() {
        return paperSize;
    }

    /** pdfMediaOrientation */
    public String getMediaOrientation() {
        return orientation;
    }
}
