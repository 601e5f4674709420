/*
 * Holds quality figures and recognised fields of a captured passport and moves them between a
 * CropInfo, a JSON object and validity tests. The fields fill in three levels: detection quality;
 * then checksum, distance ratio, dates and document number when recognition ran; then type, sex,
 * names, countries and their correlations when reco_param exceeds 1. toJson writes the quality
 * whenever there is data, and the recognised fields only when passportRecoValid is true; the
 * String constructor reads that JSON back.
 */
package app.capture.result;

import com.dranotia.imaging.mrc.CropInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportResult {
    private boolean hasData = false;
    private float passportQuality;
    private float passportCorrelation;
    private int checksum;
    private float distanceRatio;

    private String birthDate;
    private String expirationDate;
    private String documentNumber;

    private String documentType;
    private String sex;
    private String surname;
    private String givenName;
    private String nationality;
    private String issuingCountry;

    /**
     * -1 marks a correlation that was not recognised; toJson omits it then and the JSON reader
     * falls back to -1.
     */
    private float nameCorrelation = -1;
    private float countryCorrelation = -1;
    private boolean passportRecoValid = false;

    public PassportResult(CropInfo ci) {
        // Without the passport flag every field is reset; with it but a detection parameter of
        // zero or less, fields keep their initial values and hasData stays false.
        if (ci.passport_set) {
            if (ci.detect_quality_param > 0) {
                passportQuality = ci.detect_quality;
                hasData = true;
                if (ci.reco_param > 0) {
                    passportCorrelation = ci.reco_quality;
                    checksum = ci.check_sum;
                    distanceRatio = ci.transitRatio();
                    birthDate = ci.birth_date;
                    expirationDate = ci.exp_date;
                    documentNumber = ci.doc_number;
                    // passportRecoValid comes from the CropInfo flag, not from reco_param, so
                    // recognised fields taken here are written by toJson only if that flag is set.
                    passportRecoValid = ci.passport_reco_set;

                    // Only a reco_param of 2 or more supplies the extended fields; at exactly 1
                    // they stay null and the correlations stay -1.
                    if (1 < ci.reco_param) {
                        documentType = ci.doc_type;
                        sex = ci.sex;
                        surname = ci.surname;
                        givenName = ci.given_names;
                        nationality = ci.nationality;
                        issuingCountry = ci.issu_cntry;
                        nameCorrelation = ci.name_corr;
                        countryCorrelation = ci.cntry_corr;
                    }
                }
            }
        } else {
            reset();
        }
    }

    public PassportResult() {
        reset();
    }

    public PassportResult(String jsonText) {
        try {
            loadJson(new JSONObject(jsonText));
        } catch (JSONException e) {
            e.printStackTrace();
            reset();
        }
    }

    private void reset() {
        passportQuality = 0;
        passportCorrelation = 0;
        distanceRatio = 0;
        // 1 is a failing checksum value, since isChecksumValid accepts only 0.
        checksum = 1;

        documentType = null;
        birthDate = null;
        expirationDate = null;
        documentNumber = null;
        sex = null;
        surname = null;
        givenName = null;
        nationality = null;
        issuingCountry = null;
        nameCorrelation = -1;
        countryCorrelation = -1;

        hasData = false;
        passportRecoValid = false;
    }


    private void loadJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            reset();
            return;
        }
        passportQuality = Float.parseFloat(jsonObject.optString("passportQuality", "0.0"));
        passportRecoValid = jsonObject.optBoolean("passportInfoRecoValid", false);
        // Recognised fields are read only when the JSON says recognition was valid, mirroring
        // toJson, which writes them only in that case.
        if (passportRecoValid) {
            passportCorrelation = Float.parseFloat(jsonObject.optString("passportCorrelation", "0.0"));
            // optString gives text for a stored number, so the integer 0 written by toJson comes
            // back as "0" and parses to 0.
            checksum = Integer.parseInt(jsonObject.optString("passportChecksum", "1"));
            distanceRatio = Float.parseFloat(jsonObject.optString("passportDistanceRatio", "0.0"));

            birthDate = jsonObject.optString("birthDate", null);
            expirationDate = jsonObject.optString("expirationDate", null);
            documentNumber = jsonObject.optString("documentNumber", null);

            // Missing keys yield null, which toJson then skips, as it only writes non-null
            // extended fields.
            documentType = jsonObject.optString("documentType", null);
            sex = jsonObject.optString("sex", null);
            surname = jsonObject.optString("surname", null);
            givenName = jsonObject.optString("givenName", null);
            nationality = jsonObject.optString("nationality", null);
            issuingCountry = jsonObject.optString("issuingCountry", null);
            nameCorrelation = Float.parseFloat(jsonObject.optString("nameCorrelation", "-1.0"));
            countryCorrelation = Float.parseFloat(jsonObject.optString("countryCorrelation", "-1.0"));
        }
        // An object without passportQuality, such as the empty one an invalid result writes, has
        // no data.
        hasData = jsonObject.has("passportQuality");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // With no data the output is an empty object, which loadJson reads back as hasData
            // false.
            if (hasData) {
                json.put("passportQuality", passportQuality);
                if (passportRecoValid) {
                    json.put("passportCorrelation", passportCorrelation);
                    json.put("passportChecksum", checksum);
                    json.put("passportChecksumValid", isChecksumValid());
                    json.put("passportDistanceRatio", distanceRatio);
                    json.put("passportDistanceRatioValid", isDistanceRatioValid());
                    json.put("birthDate", birthDate);
                    json.put("expirationDate", expirationDate);
                    json.put("documentNumber", documentNumber);
                    json.put("passportInfoRecoValid", passportRecoValid);

                    // Extended fields are optional: a result recognised at reco_param 1 writes
                    // none of them.
                    if (null != documentType)
                        json.put("documentType", documentType);
                    if (null != sex)
                        json.put("sex", sex);
                    if (null != surname)
                        json.put("surname", surname);
                    if (null != givenName)
                        json.put("givenName", givenName);
                    if (null != nationality)
                        json.put("nationality", nationality);
                    if (null != issuingCountry)
                        json.put("issuingCountry", issuingCountry);
                    // Correlations are stored as strings; loadJson parses them back with
                    // Float.parseFloat, so 0.9 round-trips as "0.9".
                    if (-1 != nameCorrelation)
                        json.put("nameCorrelation", Float.toString(nameCorrelation));
                    if (-1 != countryCorrelation)
                        json.put("countryCorrelation", Float.toString(countryCorrelation));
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

    public float getDistanceRatio() {
        return distanceRatio;
    }

    public boolean isDistanceRatioValid() {
        float ratio = getDistanceRatio();
        // Accepts 0.66 to 0.80 inclusive: 0.70 is valid, 0.85 is not.
        return (0.660f <= ratio && 0.80f >= ratio);
    }

    /**
     * check passport checksum status,
     *
     * @return true when the checksum is 0, false otherwise
     */
    public boolean isChecksumValid() {
        return checksum == 0;
    }

}
