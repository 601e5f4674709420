package com.dranotia.imaging.mobile.api;

import android.util.Log;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Capture options, serialized to the JSON arguments by {@link #getArgs2()}.
 */

public class CaptureOptions {
    private String cacheDir = "";
    private String type = "receipt";
    private String source;
    private String sourceDetail;
    private boolean initialBatchState = false;  //initial state of batch capture, false==off
    private boolean showControlBatchCapture = false;
    private boolean cropEnabled = true;
    private boolean autocropEnabled = false;
    private boolean analysisOnlyEnabled = false;
    private boolean selectionEnabled = false;
    private boolean whitebalanceEnabled = false;
    private boolean glareCalcEnabled;
    private boolean sharpnessCalcEnabled;
    private String sharpnessMode;
    /**
     * The default of -1 is sent unless setRotate runs after the source became a handle.
     */
    private int rotate = -1; // only applied when source=="handle"
    private JSONObject tuning = new JSONObject();
    private Vector<String> selectionIds = new Vector<String>();
    private ImageCallback callback;
    private ImageDataCallback dataCallback;
    private DocumentCallback documentCallback = null;
    private boolean disklessMode = false;
    private boolean disableProgressDialog = false;

    /**
     * Camera is the default source; setUriSource and setHandleSource replace it.
     */
    public CaptureOptions() {source = "camera"; sourceDetail = "sourceDetail";}

    /**
     * A failed put is only logged, so the returned object may hold just the keys written before
     * the failure.
     */
    JSONObject getArgs2() {
        JSONObject args = new JSONObject();
        try {
            args.put("cachedir", cacheDir);
            args.put("type", type);
            args.put("source", source);
            args.put("sourceDetail", sourceDetail);
            args.put("initialState_batchCapture", initialBatchState);
            args.put("showControl_batchCapture", showControlBatchCapture);
            args.put("enableCrop", cropEnabled);
            args.put("enableAutocrop", autocropEnabled);
            args.put("enableAnalysisOnly", analysisOnlyEnabled);
            args.put("rotate", rotate);
            args.put("tuning", tuning);
            args.put("enableSelection", selectionEnabled);
            args.put("enableWhitebalance", whitebalanceEnabled);
            args.put("enableGlareCalc", glareCalcEnabled);
            args.put("enableSharpnessCalc", sharpnessCalcEnabled);
            // When sharpnessMode was never set, org.json put with a null value removes the key, so
            // "sharpnessMode" is then absent.
            args.put("sharpnessMode", sharpnessMode);
            args.put("enableDisklessMode", disklessMode);
            // One flag drives both the finalize and background dialog keys.
            args.put("disableFinalizeProgressDialog", disableProgressDialog);
            args.put("disableBackgroundProgressDialog", disableProgressDialog);
            // Selection ids are sent only while selection is enabled; otherwise the key is absent.
            if (selectionEnabled) {
                JSONArray ids = new JSONArray();
                for (String id : selectionIds) {
                    ids.put(id);
                }
                args.put("selectionIds", ids);
            }
        } catch (JSONException jsonException) {
            Log.d("JSONException", "Error while trying to execute getArgs() " + jsonException);
        }
        return args;
    }

    /** internal getter for the document callback */
    DocumentCallback getDocumentCallback() {
        return documentCallback;
    }

    /**
     * @return the registered image callback
     */
    public ImageCallback getCallback() {
        return callback;
    }

    /** internal getter for the image data callback */
    ImageDataCallback getDataCallback() {
        return dataCallback;
    }

    /**
     * This function will set the cache directory for images that are saved to cache.
     * Ignored when the source is a handle.
     * @param cacheDir A string of the cache directory to be included.
     */

    public void setCacheDir(String cacheDir) {
        // This compares references, not content, so it relies on source holding the same "handle"
        // literal that setHandleSource assigns.
        if (source != "handle") // disable changing the cachedir on handles
            this.cacheDir = cacheDir;
    }

    /**
     * Sets the "cropMethod" tuning option.
     * Only "rectangular", "perspective" and "default" are accepted; any other string is ignored.
     * @param method The method wanted.
     */

    public void setCropMethod(String method) {
        // The check ignores case, but the value is stored as given, so "Perspective" is kept with
        // its capital letter.
        if (method.equalsIgnoreCase("rectangular") || method.equalsIgnoreCase("perspective") ||
                method.equalsIgnoreCase("default"))
            setTuningKey2("cropMethod", method);
    }

    /**
     * Uses the handle of the given {@link ImageResult} as source and takes over its cache directory.
     * Resets the type and previously set tuning values.
     * @param image Input image whose handle is taken as the source.
     */
    public void setHandleSource(ImageResult image) {
        try {
            // Source is switched before reading the JSON, so a missing "handle" key leaves source
            // as "handle" with the old sourceDetail.
            source = "handle";
            JSONObject json = image.getJSON();
            sourceDetail = json.getString("handle");
            cacheDir =  json.optString("cachedir", "");
            type = "";
            // Tuning is cleared, so crop method and other tuning keys must be set after this call.
            tuning = new JSONObject(); /* reset possible previous set values */
        } catch (JSONException e) {
            Log.d("JSONException", "error while trying execute setHandleSource. " + e.toString());
        }
    }

    /** Sets the rotation; only applied when the source is a handle. */
    public void setRotate(int rotate) {
        // Call after setHandleSource; with any other source the value is dropped.
        if (source.equals("handle"))
            this.rotate = rotate;
    }

    /**
     * Sets an option in the tuning object.
     * @param key    The key of the object to be set.
     * @param string The value of the key to be set.
     */

    public void setTuningKey2(String key, String string) {
        try {
            tuning.put(key, string);
        } catch (JSONException jsonException) {
            Log.d("JSONException", "Error while trying to execute setTuningKey(key, value) " +  jsonException.toString());
        }
    }

    /**
     * Sets a uri as the source of the image; the camera is used by default.
     * @param uri the source uri
     */

    public void setUriSource(String uri) {
        source = "uri";
        sourceDetail = uri;
    }

    public void setCallback(ImageCallback callback) {
        this.callback = callback;
    }

    /**
     * Set to true to enable image cropping.
     * @param flag Set to true for cropping.
     */
    public void setCropEnabled(boolean flag) {
        this.cropEnabled = flag;
    }

    public void setDisableProgressDialog(boolean flag) {
        this.disableProgressDialog = flag;
    }

    /**
     * sets the type of the calculation.
     * @param type the type
     */

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Sets white-balance for calculation.
     * @param flag Set to true for enabling image to have a white-balance.
     */
    public void setWhitebalanceEnabled(boolean flag)
    {this.whitebalanceEnabled  = flag;}
}
