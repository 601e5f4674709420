package com.dranotia.imaging.mobile.api;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import app.capture.result.CheckResult;
import app.capture.result.OperationResult;
import app.capture.result.PassportResult;

/**
 * encapsulate the result JSON object to more specific fields
 */
public class ImageResult extends BaseResult implements Parcelable {
    /** suffix of images when encrypted */
    final static String ENCRYPT_SUFFIX = ".enc";


    private ThumbnailInfo thumbnailInfo = null;

    /**
     * Internal constructor
     * @param res as base object, unpack for specific document if needed.
     * @param imageIndex zero based index of the image to unpack.
     */
    public ImageResult(OperationResult res, int imageIndex) {
        super(res, imageIndex);
    }

    public CheckResult getCheckData() {
        CheckResult result;
        try {
            // A missing "checkDataObj" yields an empty CheckResult instead of null.
            String passportDataStr = getJSON().getString("checkDataObj");
            result = new CheckResult(passportDataStr);
        } catch (JSONException jsonException) {
            Log.d("JSONException", "" + jsonException);
            result = new CheckResult();
        }
        return result;
    }

    /**
     * Specific version for document mode
     * @return the result uri or null if failed
     */
    public Uri getDocumentUri() {
        String s = getDocumentUriString();
        // optString yields "" for a missing "docUri", which maps to null.
        return s.equals("") ? null : Uri.parse(s);
    }

    public PassportResult getPassportData() {
        PassportResult result;
        try {
            String passportDataStr = getJSON().getString("passportDataObj");
            result = new PassportResult(passportDataStr);
        } catch (JSONException jsonException) {
            Log.d("JSONException", "" + jsonException);
            result = new PassportResult();
        }
        return result;
    }

    /**
     * use this to determine the ids to use with getSelectionResult
     * @return the Vector of strings
     */
    public Vector<String> getSelectionIds() {
        Vector<String> result = new Vector<String>();
        Iterator<?> keys = jsonResult.keys();
        while (keys.hasNext()) {
            Object curObj = keys.next();
            if (curObj instanceof String) {
                String curKey = (String) curObj;
                if (curKey.startsWith("selection_")) {
                    int lastInd = curKey.lastIndexOf("_uri");
                    // "selection_" is 10 characters, so an index above 10 means a non-empty id:
                    // "selection_a1_uri" gives "a1".
                    if (lastInd > 10) {
                        String selId = curKey.substring(10, lastInd);
                        result.add(selId);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Create {@link SelectionResult} from {@link ImageResult} with given str
     * @param selectId the id to use
     * @return {@link SelectionResult} or null if a value is missing
     */
    public SelectionResult getSelectionResult(String selectId) {
        SelectionResult result;
        String prefix = "selection_";
        String uriStr = prefix + selectId + "_uri";
        String widthStr = prefix + selectId + "_width";
        String heightStr = prefix + selectId + "_height";
        String promptStr = prefix + selectId + "_prompt";
        String helpStr = prefix + selectId + "_help";
        String cropStr = prefix + selectId + "_crop";
        String textStr = prefix + selectId + "_textvalue";
        try {
            JSONObject json = getJSON();
            // All keys, including the shared "thumbScale", must exist or the whole result is null.
            result = new SelectionResult(json.getString(uriStr), json.getString(widthStr),
                    json.getString(heightStr),json.getString("thumbScale"), json.getString(cropStr),
                    json.getString(promptStr), json.getString(helpStr), json.getString(textStr));
        } catch (JSONException jsonException) {
            Log.d("JSONException", "" + jsonException);
            result = null;
        }
        return result;
    }

    /**
     * lazy initialized
     * @return {@link ThumbnailInfo}
     */
    public ThumbnailInfo getThumbnailInfo() {
        // When a required key is missing the field stays null and parsing is retried on the next
        // call.
        if (null == thumbnailInfo) {
            try {
                thumbnailInfo = new ThumbnailInfo(
                        jsonResult.getString("thumbUri"),
                        jsonResult.getString("thumbHeight"),
                        jsonResult.getString("thumbWidth"),
                        jsonResult.optString("estOutputHeight", null),
                        jsonResult.optString("estOutputWidth", null),
                        jsonResult.getString("thumbScale"));
            } catch (JSONException e) {
                Log.d("JSONException", "getThumbnailInfo()" + e.toString());
            }
        }
        return thumbnailInfo;
    }

    /**
     * get given tuning value as float
     * @param key to look for
     * @param defaultVal return if not found or not a number
     * @return the float
     */
    public float getTuningFloat(String key, float defaultVal) {
        float result = defaultVal;
        String vStr = getTuningValue(key);
        if (null != vStr) {
            try {
                // Unparsable text quietly keeps the default.
                result = Float.parseFloat(vStr);
            }
            catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public int getTuningInt(String key, int defaultVal) {
        int result = defaultVal;
        String vStr = getTuningValue(key);
        if (null != vStr) {
            try {
                result = Integer.parseInt(vStr);
            }
            catch (NumberFormatException e) {
            }
        }
        return result;
    }

    /**
     * method which does more specific direct access to values as the generic getJSON()
     * @param key to look for
     * @return the string, null if not found
     */
    @Override
    public String getTuningValue(String key) {
        String result = null;
        JSONObject json = getJSON();
        if (json.has(key)) {
            result = json.optString(key);
        }
        return result;
    }

    public boolean isEncrypted() {
        boolean result = false;
        // Needs "thumbUri" with a dot in it; otherwise the result is false.
        String uriStr = getTuningValue("thumbUri");
        if (null == uriStr || uriStr.lastIndexOf(".") < 0) {
            return result;
        }
        String suffix = uriStr.substring(uriStr.lastIndexOf("."), uriStr.length());
        // The suffix is matched as a regex, where "." matches any character, so ".enc" also
        // matches e.g. "xenc".
        if (suffix.matches(ENCRYPT_SUFFIX)) {
            result = true;
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(statusStr);
        // The ordinal is written; the enum order must stay the same between writing and reading a
        // parcel.
        out.writeInt(rc.ordinal());
        out.writeString(jsonResult.toString());
    }

    /**
     * internal constructor of this object
     */
    protected ImageResult(Parcel in) {
        statusStr = in.readString();
        rc = OperationResult.ResultCode.values()[in.readInt()];
        try {
            String jsonResultStr = in.readString();
            jsonResult = new JSONObject(jsonResultStr);
        }
        catch (JSONException jsonException) {
            // Unparsable JSON leaves an empty object while status and code stay as read.
            jsonResult = new JSONObject();
        }
    }

    /**
     * internal constructor of this object
     * @param imageResultJSONStr the result as JSON string
     */
    public ImageResult(String imageResultJSONStr) {
        this.rc = OperationResult.ResultCode.OK;
        this.imageCount = 1;
        statusStr = null;
        try {
            jsonResult = new JSONObject(imageResultJSONStr);
        }
        catch (JSONException jsonException) {
            // On bad JSON the code becomes ERROR and the message the status; jsonResult stays
            // unset here.
            rc     = OperationResult.ResultCode.ERROR;
            statusStr = jsonException.getMessage();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCacheUri() {
        return jsonResult.optString("cachedir");
    }

    /**
     * get the content of the key "currentType" in {@link #jsonResult}
     * @return the String, empty if key not found
     */
    @Override
    public String getCurrentType() {
        return jsonResult.optString("currentType");
    }

    public String getDocumentUriString() {
        return jsonResult.optString("docUri");
    }

    /**
     * getter for {@link #jsonResult} as String
     * @return the JSON as String
     */
    public String getSaveString() {
        return jsonResult.toString();
    }


    public static final Creator<ImageResult> CREATOR = new Creator<ImageResult>() {
        @Override
        public ImageResult createFromParcel(Parcel in) {
            return new ImageResult(in);
        }

        @Override
        public ImageResult[] newArray(int size) {
            return new ImageResult[size];
        }
    };


    /**
     * abstraction of a thumbnail pic
     */
    public class ThumbnailInfo {
        ThumbnailInfo(String uriStr, String heightStr, String widthStr, String estHeightStr, String estWidthStr, String scaleStr) {
            try {
                // Fields are reset one by one so a parse failure keeps earlier values and leaves
                // later ones at 0.
                uri = null;
                if (null != uriStr) {
                    uri = Uri.parse(uriStr);
                }
                height = 0;
                if (null != heightStr) {
                    height = Integer.parseInt(heightStr);
                }
                width = 0;
                if (null != widthStr) {
                    width = Integer.parseInt(widthStr);
                }
                estWidth = 0;
                if (null != estWidthStr) {
                    estWidth = Integer.parseInt(estWidthStr);
                }
                estHeight = 0;
                if (null != estHeightStr) {
                    estHeight = Integer.parseInt(estHeightStr);
                }
                scale = 0.0f;
                if (null != scaleStr) {
                    scale = Float.parseFloat(scaleStr);
                }
            }
            catch(NumberFormatException e) {
                Log.d("NumberFormatException", "ThumbnailInfo(..): " +e.toString());
            }

            // fall back to the scaled size when no estimate was given
            if (0 == estHeight) {
                // With height 1000 and scale 0.25 the estimate is 250; the cast truncates toward
                // zero.
                estHeight = (int)(height * scale);
            }
            if (0 == estWidth) {
                estWidth = (int)(width * scale);
            }
        }
        public Uri   uri;       //result location
        public int   height;    //result height
        public int   width;     //result width
        public int   estWidth;  // estimated output width.
        public int   estHeight; // estimated output height.
        @Deprecated
        public float scale;
    }

    /**
     * abstraction of a selection rectangle with some more information related
     */
    public class SelectionResult extends ThumbnailInfo {
        SelectionResult(String uriStr, String widthStr, String heightStr, String scaleStr,
                        String cropStr, String promptStr, String helpStr, String textStr) {
            // Selections have no estimate, so the size always falls back to height or width times
            // scale.
            super(uriStr, heightStr, widthStr, null, null, scaleStr);
            crop = cropStr;
            prompt = promptStr;
            help = helpStr;
            textValue = textStr;
        }
        public String crop;    //crop selection
        public String prompt;  //prompt entry
        public String help;    //help entry
        public String textValue; //text value entry
    }
}
