/*
 * Holds the settings for one conversion, filled once through the nested builder and then read by
 * the converter. The builder's constructor gives every option a default, its setters change a few
 * of them, and build copies all builder fields into the private constructor. Three path fields are
 * not part of the builder: the caller in this package fills the input path, output path and temp
 * dir through the protected setters after resolving files, so they stay null until then.
 */
package app.imaging2;

import android.net.Uri;

import java.util.ArrayList;

public class ConversionParams {

    /**
     * This is the only way to get an instance; fields are copied one by one, so reassigning
     * builder fields later does not change an object that was already built.
     */
    private ConversionParams(ParamsBuilder builder) {
        this.inputUri = builder.inputUri;
        this.inputUris = builder.inputUris;
        this.name = builder.name;
        this.copies = builder.copies;
        this.pageRange = builder.pageRange;
        this.autoRotate = builder.autoRotate;
        this.rotation = builder.rotation;
        this.sides = builder.sides;
        this.orientation = builder.orientation;
        this.pageSize = builder.pageSize;
        this.author = builder.author;
        this.title = builder.title;
        this.subject = builder.subject;
        this.keywords = builder.keywords;
        this.creator = builder.creator;
        this.customWidth = builder.customWidth;
        this.customHeight = builder.customHeight;
        this.password = builder.password;
        this.jobId = builder.jobId;
    }

    //required
    private Uri inputUri;
    /**
     * Holds the single input URI added by the builder constructor; nothing shown adds more
     * entries.
     */
    private ArrayList<Uri> inputUris;
    private String name;

    //optional
    private final int copies;
    private final String pageRange;
    private final boolean autoRotate;
    private final int sides;
    private final int rotation;
    private final String orientation;
    private final String pageSize;
    private final String author;
    private final String title;
    private final String subject;
    private final String keywords;
    private final String creator;
    private double customWidth;
    private double customHeight;
    private String password;
    private final String jobId;

    /**
     * ImagingClient.startConversion fills this after build through the protected setter; it is
     * null on a freshly built object.
     */
    private String outputPath;
    private String tempDir;
    private String inputPath;


    public boolean isAutoRotate() {
        return autoRotate;
    }

    public String getName() {
        return name;
    }

    public int getRotation() {
        return rotation;
    }

    public String getOutputPath() {
        return outputPath;
    }

    protected void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public static class ParamsBuilder {
        private Uri inputUri;
        private ArrayList<Uri> inputUris;
        private String name;

        private int copies;
        private String pageRange;
        private boolean autoRotate;
        private int sides;
        private int rotation;
        private String orientation;
        private String pageSize;
        private String author;
        private String title;
        private String subject;
        private String keywords;
        private String creator;
        private double customWidth;
        private double customHeight;
        private String password;
        private String jobId;

        /**
         * The required URI and name come in here, and the URI also becomes the sole element of
         * inputUris, even when it is null. Only autoRotate, rotation, pageRange, password and the
         * custom width and height have setters, so every other option keeps the default assigned
         * below.
         */
        public ParamsBuilder(Uri uri, String name) {
            this.inputUri = uri;
            this.name = name;
            this.inputUris = new ArrayList<>();
            this.inputUris.add(inputUri);
            //set defaults
            copies = 1;
            pageRange = "";
            pageSize = "";
            autoRotate = true;
            rotation = 0;
            sides = 1;
            orientation = "PORTRAIT";
            author = "";
            title = "";
            subject = "";
            keywords = "";
            creator = "";
            // The custom sizes stay at -1.0 until setCustomWidth or setCustomHeight replaces them.
            customWidth = -1.0;
            customHeight = -1.0;
            password = "";
            jobId = "";
        }

        /**
         * Each call creates a new ConversionParams from the builder's current values, so one
         * builder can produce several objects.
         */
        public ConversionParams build() {
            return new ConversionParams(this);
        }

        public ParamsBuilder setAutoRotate(boolean autoRotate) {
            this.autoRotate = autoRotate;
            return this;
        }

        public ParamsBuilder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public ParamsBuilder setCustomHeight(double h) {
            this.customHeight = h;
            return this;
        }
        public ParamsBuilder setPageRange(String s) {
            this.pageRange = s;
            return this;
        }

        public ParamsBuilder setPassword(String password) {
            this.password = password;
            return this;
        }


        public ParamsBuilder setCustomWidth(double w) {
            this.customWidth = w;
            return this;
        }

    }

    public String getPageSize() {
        return pageSize;
    }

    public Uri getInputUri() {
        return inputUri;
    }

    public double getCustomHeight() {
        return customHeight;
    }

    public String getPageRange() {
        return pageRange;
    }

    public String getPassword() {
        return password;
    }

    public double getCustomWidth() {
        return customWidth;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getJobId() {
        return jobId;
    }

    public String getTempDir() {
        return tempDir;
    }

    /**
     * Protected, so only this package and subclasses can change it; ImagingClient sets it only
     * when an external files directory is available.
     */
    protected void setTempDir(String tempDir) {
        this.tempDir = tempDir;
    }

    public String getInputPath() {
        return inputPath;
    }

    protected void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }
}
