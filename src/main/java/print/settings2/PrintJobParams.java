/*
 * Holds print job parameters as mutable fields with defaults. Only setCopies and setNUp validate,
 * using the same rules as DocumentMetadata: 1 to 999 copies and n-up from a fixed list. Both throw
 * IllegalArgumentException on any other value, and every other setter stores its argument as
 * given.
 */
package print.settings2;

public class PrintJobParams {

    /**
     * The n-up values setNUp accepts.
     */
    private static final int[] validNUp = {1, 2, 3, 4, 6, 9, 12, 16};
    /**
     * Text fields default to "?" rather than empty, so each getter returns "?" until its setter is
     * called.
     */
    private String label = "?";
    private String banner = "?";
    private String headerText = "?";
    private String footerText = "?";
    private String watermark = "?";
    private String outputName = "?";
    private String title = "?";
    private boolean grayscale = false;
    private int rotation = 0;
    private int margin = 0;
    private String mediaType = "?";
    private boolean duplexEnabled = false;
    private int nUp = 1;
    private int firstPage = 0;
    private int lastPage = 0;
    /**
     * Density and dpi start at 1, and their setters accept any int, including zero or negative
     * values.
     */
    private int density = 1;
    private int dpi = 1;
    /**
     * No setter changes this, so getPrintMode returns "printed".
     */
    private String printMode = "printed";
    /**
     * Defaults to false here, while DocumentMetadata defaults collation to true.
     */
    private boolean collated = false;
    private int priority = 1;
    private boolean doubleSided = false;
    private boolean reversed = false;
    private boolean borderless = false;
    private int scale = 1;
    private int copies = 1;
    private int quality = 1;

    /**
     * Accepts 1 to 999, so 0 or 1000 throws and the previous count stays.
     */
    public void setCopies(int copies) {
        if (1 == copies) {
            this.copies = copies;
            return;
        }
        if (1 <= copies && 999 >= copies) {
            this.copies = copies;
            return;
        }
        throw new IllegalArgumentException("invalid copies");
    }

    /**
     * Stores the value only if it appears in validNUp, e.g. 4 is kept and 5 throws.
     */
    public void setNUp(int nUp) {
        if (1 == nUp) {
            this.nUp = nUp;
            return;
        }
        for (int i : validNUp) {
            if (i == nUp) {
                this.nUp = nUp;
                return;
            }
        }
        throw new IllegalArgumentException("invalid nUp");
    }

    public boolean isCollated() {
        return this.collated;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public int getDensity() {
        return this.density;
    }

    public int getCopies() {
        return this.copies;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public boolean isBorderless() {
        return this.borderless;
    }

    public boolean isDoubleSided() {
        return this.doubleSided;
    }

    public int getMargin() {
        return this.margin;
    }

    public boolean isDuplexEnabled() {
        return this.duplexEnabled;
    }

    public String getMediaType() {
        return this.mediaType;
    }

    public int getScale() {
        return this.scale;
    }

    public boolean isGrayscale() {
        return this.grayscale;
    }

    public int getRotation() {
        return this.rotation;
    }

    public int getNUp() {
        return this.nUp;
    }

    public int getLastPage() {
        return this.lastPage;
    }

    public int getFirstPage() {
        return this.firstPage;
    }

    public void setCollated(boolean collated) {
        this.collated = collated;
    }

    public void setBorderless(boolean borderless) {
        this.borderless = borderless;
    }

    public void setDoubleSided(boolean doubleSided) {
        this.doubleSided = doubleSided;
    }

    public void setDuplexEnabled(boolean duplexEnabled) {
        this.duplexEnabled = duplexEnabled;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Takes any int without a range check; the default scale is 1.
     */
    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getDpi() {
        return this.dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public String getPrintMode() {
        return this.printMode;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOutputName() {
        return this.outputName;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public String getHeaderText() {
        return this.headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public String getFooterText() {
        return this.footerText;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getBanner() {
        return this.banner;
    }

    public String getWatermark() {
        return this.watermark;
    }

    public int getQuality() {
        return this.quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }
}
