package com.dranotia.imaging.mobile.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.capture.result.OperationResult;

/**
 * Base class to unpack a document from images
 */
public class BaseResult extends OperationResult {

    /**
     * dummy constructor
     */
    public BaseResult() {
    }

    /**
     * Method which will return selected string values from this image's result data.
     * @param key key of the string of interest
     * @return String with the value or null if key not found
     */
    public String getTuningValue(String key) {
        String result = null;
        JSONObject json = getJSON();
        if (json.has(key)) {
            result = json.optString(key);
        }
        return result;
    }

    /**
     * Internal object creation. Select a single image result from the document.
     * @param docRes See {@link OperationResult}
     * @param imageIndex index of the requested Image
     * @throws ArrayIndexOutOfBoundsException if the requested index is higher than the maximum index
     */
    public BaseResult(OperationResult docRes, int imageIndex) {
        // Index equal to imageCount is not rejected here; the array access below may then throw.
        if (imageIndex > docRes.imageCount) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // Zero or one image means the whole result is the image itself.
        if (docRes.imageCount < 2) {
            jsonResult = docRes.jsonResult;
        } else {
            try {
                JSONArray resultArray = (JSONArray)docRes.jsonResult.get("images");
                if (imageIndex > resultArray.length()) {
                    throw new ArrayIndexOutOfBoundsException();
                }
                jsonResult = resultArray.getJSONObject(imageIndex);
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing or wrongly typed "images" entry is reported as an index error.
                throw new ArrayIndexOutOfBoundsException();
            }
        }
        rc = docRes.rc;
        statusStr = docRes.statusStr;
    }

    /**
     * Getter for the key "currentType" of {@link #jsonResult}
     * @return the current type or an empty string if not found
     */
    public String getCurrentType() {
        return jsonResult.optString("currentType");
    }
}
