package com.dranotia.imaging.mobile.api;

import android.net.Uri;
import android.util.Log;

import com.dranotia.imaging.mobile.activities.MrcArgs;

import java.util.Arrays;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to define an AdvancedImaging job.
 * An AdvancedImaging job references previously generated and saved ImageResult based
 * document data and other output specific members which define the requested
 * resulting output.
 */
public class ImagingJob {
    private final String logTag = "AdvancedImagingJob";
    private JSONObject jobSettings;
    private Vector<ImageResult> images;
    private Vector<Uri> cloneImages;
    private ImageCallback callback = null;
    private JSONObject output;
    private String jobId;
    private boolean disableFinalizeProgressDialog = false;
    private boolean pdfParsingEnabled = false;

    /**
     * Create a new, empty ImagingJob.
     */
    public ImagingJob() {
        // Create unique Job ID.
        jobId = UUID.randomUUID().toString();

        try {
            /// Create empty object for later use.
            jobSettings = new JSONObject();
            // Defaults: JPEG format written to "myOutput.jpg" unless changed.
            jobSettings.put("format", "jpg");
            images = new Vector<ImageResult>();
            cloneImages = new Vector<Uri>();
            output = new JSONObject();
            output.put("outputUri", "myOutput.jpg");
        } catch (JSONException jsonException) {
            Log.d(logTag, "JSONException: " + jsonException);
        }
    }

    /**
     * Add the images of an ImageDocument as source for the job.
     * @param document A set of stored images; null is ignored.
     */
    public void addDocument(ImageDocument document) {
        if (document == null) {
            return;
        }
        Vector<ImageResult> imageResults = document.getImages();
        for (int i =  0 ; i < imageResults.size() ; i++) {
            addImage(imageResults.get(i));
        }
    }

    /**
     * Build the job description.
     * @return JSONObject for an imaging job.
     */
    public JSONObject getJob2() {
        JSONObject job = new JSONObject();
        JSONArray jsonImages = new JSONArray();

        try {
            for (int i = 0; i < this.images.size(); i++) {
                // Each image's JSON is placed by reference, so later changes to an image show up
                // in the job.
                jsonImages.put(i, this.images.elementAt(i).getJSON());
            }
            job.put("jobSettings", jobSettings);
            job.put("images", jsonImages);
            job.put("output", output);
            job.put("disableFinalizeProgressDialog", disableFinalizeProgressDialog);
            // The key is sent only when enabled, never as false.
            if(pdfParsingEnabled)
                job.put("enablePdfParsing", true);

            if (cloneImages.size() > 0) {
                JSONArray jsonCloneImages = new JSONArray();
                for (Uri uri: cloneImages) {
                    JSONObject jsonUri = new JSONObject();

                    // Only the path of each uri is sent; scheme and authority are dropped.
                    jsonUri.put("uri", uri.getPath());
                    jsonCloneImages.put(jsonUri);
                }
                job.put("cloneImages", jsonCloneImages);
            }
        } catch (JSONException jsonException) {
            Log.d("JSONException", "getJob() " + jsonException);
        }
        return(job);
    }

    public void setFormat(final String format) {
        try {
            this.jobSettings.put("format", format);
        } catch (JSONException jsonException) {
            Log.d("JSONException", "" + jsonException);
        }
    }

    public void setOutputUri(final String outputUri) {
        try {
            this.output.put("outputUri", outputUri);
        } catch (JSONException jsonException) {
            Log.d("JSONException", "" + jsonException);
        }
    }

    /**
     * Set the  title for the PDF file.
     * @param pdfTitle Title for the PDF file.
     */
    public void setPdfTitle(final String pdfTitle) {
        try {
            this.jobSettings.put("pdfTitle", pdfTitle);
        } catch (JSONException jsonException) {
            Log.d("JSONException", "" + jsonException);
        }
    }

    /**
     * Check the PDF version and set it; unsupported versions are ignored.
     * @param pdfVersion Version of the PDF
     */
    public void setPdfVersion(final String pdfVersion) {
        try {
            String version = MrcArgs.findPdfVersion(pdfVersion);
            if (version != null) {
                // Stores the caller's string, not the found version object.
                this.jobSettings.put("pdfVersion", pdfVersion);
            } else {
                Log.e(logTag, "Unsupported PDF version. ignoring");
            }
        } catch (JSONException jsonException) {
              Log.d("JSONException", "" + jsonException);
        }
    }

    /**
     * Set the output filenames for PDF parsing.
     * @param filenames  Array of strings with the filenames.
     */
    public void setPdfParseOutputFilenames(final String[] filenames) {
        try {
            // A null array throws NullPointerException, which this catch does not handle.
            JSONArray jsonFilenames = new JSONArray(Arrays.asList(filenames));
            output.put("pdfParseOutputFilenames", jsonFilenames);
        } catch (JSONException jsonException) {
              Log.d("JSONException", "" + jsonException);
        }
    }

    /**
     * Set the PDF page nums for PDF parsing.
     * @param pageNums Array of integers with page numbers.
     */
    public void setPdfParsePageNums(final int[] pageNums) {
        try {
            JSONArray jsonPageNums = new JSONArray();
            for (int pageNum : pageNums) {
                jsonPageNums.put(pageNum);
            }
            output.put("pdfParsePageNums", jsonPageNums);
        } catch (JSONException jsonException) {
              Log.d("JSONException", "" + jsonException);
        }
    }

    /**
     * Set the source PDF filename.
     * @param filename The file which is being read.
     */
    public void setPdfSrcFilename(final String filename) {
        try {
            this.jobSettings.put("pdfSrcFilename", filename);
        } catch (JSONException jsonException) {
              Log.d("JSONException", "" + jsonException);
        }
    }

    /**
     * Add a single ImageResult to the job.
     * @param img Image information as ImageResult
     */
    public void addImage(ImageResult img) {
        if (img != null) {
            this.images.add(img);
        }
    }

    public ImageCallback getCallback() {
        return callback;
    }
    /**
     * Set an absolute output path.
     * @param path the absolute output path
     */
    public void setAbsoluteOutputPath(final String path) {
        // The "absolute:" prefix tells the receiver the path is absolute; it replaces any earlier
        // output uri.
        setOutputUri("absolute:" + path);
    }
    public void setCallback(ImageCallback callback) {
        this.callback = callback;
    }

    /**
     * Set true to disable progress bar.
     * @param flag Disables progress bar if set to true.
     */
    public void setDisableFinalizeProgressDialog(boolean flag) {
        this.disableFinalizeProgressDialog = flag;
    }
    public void setPdfParsingEnabled(boolean b ){
        this.pdfParsingEnabled = b;

    }
}
