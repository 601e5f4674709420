/*
 * Holds quality figures for one side of a captured check and moves them between a CropInfo, a JSON
 * object and validity tests. A front side carries MICR quality and, when recognition ran, transit
 * ratio, routing checksum and correlation; a back side carries a signature ratio. toJson writes
 * only the keys of the side held, and the String constructor reads such JSON back, taking the side
 * from which keys are present.
 */
package app.capture.result;

import com.dranotia.imaging.mrc.CropInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckResult {
    private boolean valid = false;
    private boolean hasTransit = false;
    private boolean backOfCheck = false;

    private float signatureRatio;

    private float micrQuality;
    private float transitRatio;
    private float routingCorrelation;
    private int checkSum;

    public CheckResult(CropInfo ci) {
        // Both the check flag and a positive detection parameter are needed; otherwise the result
        // stays invalid with zero figures.
        if (ci.check_set && ci.detect_quality_param > 0) {
            valid = true;
            if (ci.back_of_check) {
                backOfCheck = true;
                signatureRatio = ci.signatureRatio();
            }else{
                micrQuality = ci.micrQuality();
                // Transit figures are only taken when reco_param is positive; without them toJson
                // writes no routing keys.
                if (ci.reco_param > 0) {
                    hasTransit = true;
                    transitRatio = ci.transitRatio();
                    checkSum = ci.check_sum;
                    routingCorrelation = ci.reco_quality;
                }
            }
        }
    }

    public CheckResult() {
        reset();
    }

    public CheckResult(String jsonText) {
        try {
            loadJson(new JSONObject(jsonText));
        } catch (JSONException e) {
            e.printStackTrace();
            reset();
        }
    }

    private void reset() {
        valid = false;
        hasTransit = false;
        micrQuality = 0;
        signatureRatio = 0;
        transitRatio = 0;
        routingCorrelation = 0;
        // A nonzero checksum makes isChecksumValid false, so a reset result never reports a valid
        // checksum.
        checkSum = 1;
    }

    private void loadJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            reset();
            return;
        }
        // optString turns a stored number into text, so values written by toJson, such as 0.28,
        // parse back to the same float.
        micrQuality = Float.parseFloat(jsonObject.optString("checkMicrQuality", "0.0"));
        signatureRatio = Float.parseFloat(jsonObject.optString("signatureQuadRatio", "0.0"));
        checkSum = jsonObject.optInt("checkRoutingChecksum", 1);
        routingCorrelation = Float.parseFloat(jsonObject.optString("checkRoutingCorrelation", "0.0"));
        transitRatio = Float.parseFloat(jsonObject.optString("checkTransitRatio", "0.0"));
        // A stored signature ratio marks a back-side result; an object holding neither side's
        // key is invalid.
        backOfCheck = jsonObject.has("signatureQuadRatio");
        valid = backOfCheck || jsonObject.has("checkMicrQuality");
        // hasTransit is inferred from a nonzero transit ratio, since toJson writes no separate
        // flag for it.
        if (transitRatio != 0) {
            hasTransit = true;
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (valid) {
                if (backOfCheck) {
                    json.put("signatureQuadRatio", signatureRatio);
                    json.put("signatureQuadRatioValid", isSignatureValid());
                } else {
                    json.put("checkMicrQuality", micrQuality);
                    if (hasTransit) {
                        json.put("checkRoutingChecksum", checkSum);
                        json.put("checkRoutingChecksumValid", isChecksumValid());
                        json.put("checkRoutingCorrelation", routingCorrelation);
                        json.put("checkTransitRatio", transitRatio);

                        json.put("checkTransitRatioValid", isTransitValid());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public float getSignatureRatio() {
        return signatureRatio;
    }

    public float getTransitRatio() {
        return transitRatio;
    }

    public boolean isChecksumValid() {
        // Zero is the only valid checksum; the default of 1 counts as invalid.
        return checkSum == 0;
    }

    public boolean isSignatureValid() {
        return 0.250f <= getSignatureRatio();
    }

    /**
     * Accepts 0.26 to 0.32 inclusive: 0.29 is valid, 0.33 is not.
     */
    public boolean isTransitValid() {
        final float ratio = getTransitRatio();
        return 0.26f <= ratio && 0.32f >= ratio;
    }
}
