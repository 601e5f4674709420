/*
 * Holds the settings of one document print job as mutable fields with defaults. Several setters
 * validate against fixed rules: copies 1 to 999, n-up from a fixed list, description and filename
 * up to 255 characters, duplex strings from a fixed list, and the MIME type from a built-in set.
 * Invalid values throw IllegalArgumentException and leave the field unchanged, while the remaining
 * setters assign without checks.
 */
package print.settings2;

import java.util.HashSet;

public class DocumentMetadata {

    /**
     * The n-up values setNUp accepts.
     */
    private static final int[] validNUp = {1, 2, 3, 4, 6, 9, 12, 16};
    private static HashSet<String> mimeTypeSet = null;
    /**
     * Builds the set on the first call and returns a new copy each time, so a caller that changes
     * the result does not change the stored set.
     */
    private static HashSet<String> supportedMimeTypes() {
        if (mimeTypeSet == null) {
            mimeTypeSet = new HashSet<>();
            mimeTypeSet.add("application/vnd.oasis.opendocument.text");
            mimeTypeSet.add("application/vnd.oasis.opendocument.spreadsheet");
            mimeTypeSet.add("application/vnd.oasis.opendocument.presentation");
            mimeTypeSet.add("application/vnd.oasis.opendocument.graphics");
            mimeTypeSet.add("application/vnd.ms-excel");
            mimeTypeSet.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            mimeTypeSet.add("application/vnd.ms-powerpoint");
            mimeTypeSet.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
            mimeTypeSet.add("text/html");
            mimeTypeSet.add("text/plain");
            mimeTypeSet.add("text/rtf");
            mimeTypeSet.add("text/csv");
            mimeTypeSet.add("text/comma-separated-values");
            mimeTypeSet.add("application/msword");
            mimeTypeSet.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            mimeTypeSet.add("image/gif");
            mimeTypeSet.add("image/jpeg");
            mimeTypeSet.add("image/tiff");
            mimeTypeSet.add("application/pdf");
            mimeTypeSet.add("application/postscript");
            mimeTypeSet.add("application/vnd.hp-PCL");
            mimeTypeSet.add("application/vnd.hp-PCLXL");
        }
        return new HashSet<>(mimeTypeSet);
    }

    public void setCollate(boolean collate) {
        this.collate = collate;
    }
    private String title = "";
    private String userId;
    private boolean color;
    private String email = "";
    private int priority = 0;

    /**
     * Stores its argument as userId, which getUserId returns; there is no separate user-name
     * field.
     */
    public void setUserName(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setColor(boolean color) {
        this.color = color;
    }

    public boolean getColor() {
        return color;
    }

    public String getTitle() {
        return title;
    }

    public String getEmail() {
        return email;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Returns a constant; no field backs this value.
     */
    public String getAsynchronous() {
        return "true";
    }
    private String filename = "";

    /**
     * Accepts 1 to 999 inclusive, so 0, negatives and 1000 throw and the previous count stays.
     */
    public void setCopies(int copies) throws IllegalArgumentException {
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
     * Up to 255 characters is allowed: a 255-character description is kept and a 256-character one
     * throws. A null argument throws NullPointerException from length().
     */
    public void setDescription(String description) throws IllegalArgumentException {
        if (255 < description.length()) {
            throw new IllegalArgumentException("invalid description");
        }
        this.description = description;
    }

    /**
     * Matching uses case-sensitive equals, so "Off" or "shortedge" is rejected, and a null
     * argument throws NullPointerException.
     */
    public void setDuplex(String duplex) throws IllegalArgumentException {
        if (duplex.equals("off")) {
            this.duplex = duplex;
            return;
        }
        if (duplex.equals("off")) {
            this.duplex = duplex;
            return;
        }
        if (duplex.equals("Printer")) {
            this.duplex = duplex;
            return;
        }
        if (duplex.equals("Simplex")) {
            this.duplex = duplex;
            return;
        }
        if (duplex.equals("short")) {
            this.duplex = duplex;
            return;
        }
        if (duplex.equals("long")) {
            this.duplex = duplex;
            return;
        }
        if (duplex.equals("ShortEdge")) {
            this.duplex = duplex;
            return;
        }
        if (duplex.equals("LongEdge")) {
            this.duplex = duplex;
            return;
        }
        throw new IllegalArgumentException("invalid duplex");
    }

    /**
     * Takes the same strings as setDuplex but stores them in duplexType, which defaults to
     * "Simplex" while duplex defaults to "off".
     */
    public void setDuplexType(String duplexType) throws IllegalArgumentException {
        if (duplexType.equals("off")) {
            this.duplexType = duplexType;
            return;
        }
        if (duplexType.equals("off")) {
            this.duplexType = duplexType;
            return;
        }
        if (duplexType.equals("Printer")) {
            this.duplexType = duplexType;
            return;
        }
        if (duplexType.equals("Simplex")) {
            this.duplexType = duplexType;
            return;
        }
        if (duplexType.equals("short")) {
            this.duplexType = duplexType;
            return;
        }
        if (duplexType.equals("long")) {
            this.duplexType = duplexType;
            return;
        }
        if (duplexType.equals("ShortEdge")) {
            this.duplexType = duplexType;
            return;
        }
        if (duplexType.equals("LongEdge")) {
            this.duplexType = duplexType;
            return;
        }
        throw new IllegalArgumentException("invalid duplexType");
    }

    /**
     * Uses the same 255-character limit and null behaviour as setDescription.
     */
    public void setFilename(String filename) throws IllegalArgumentException {
        if (255 < filename.length()) {
            throw new IllegalArgumentException("invalid filename");
        }
        this.filename = filename;
    }

    /**
     * Membership uses exact string equality, so "TEXT/PLAIN" or "text/plain; charset=utf-8" is
     * rejected. A null argument is not in the set, so it throws as well.
     */
    public void setMimeType(String mimeType) {
        if (supportedMimeTypes().contains(mimeType)) {
            this.mimeType = mimeType;
            return;
        }
        throw new IllegalArgumentException("invalid mimetype");
    }

    /**
     * Accepts only entries of validNUp, e.g. 9 is stored and 5 throws.
     */
    public void setNUp(int nUp) throws IllegalArgumentException {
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
    private String jobName = "";
    private String description = "";

    public String getEnabled() {
        return this.enabled;
    }
    private String footer = "";
    private String header = "";
    private String subject = "";

    public boolean isCollate() {
        return this.collate;
    }
    private String duplex = "off";

    public int getCopies() {
        return this.copies;
    }
    private String duplexType = "Simplex";
    private String mimeType = "";

    public String getDescription() {
        return this.description;
    }
    private String enabled = "true";
    private int rotation = 0;

    public String getDuplex() {
        return this.duplex;
    }
    private long sizeBytes = 0L;
    private int pageCount = 0;

    public String getHeader() {
        return this.header;
    }
    private int nUp = 1;

    public String getFilename() {
        return this.filename;
    }
    /**
     * Collation is on unless setCollate(false) is called.
     */
    private boolean collate = true;
    private int copies = 1;

    public String getMimeType() {
        return this.mimeType;
    }

    public int getNUp() {
        return this.nUp;
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public String getJobName() {
        return this.jobName;
    }

    public String getFooter() {
        return this.footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}
