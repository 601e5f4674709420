/*
 * Parses one print setting's modifiable flag and policy string from JSON, defaulting to modifiable
 * and an empty policy when a key is missing or null.
 */
package app.print.source;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintSetting {
    private boolean modifiable;
    private String policy;

    public PrintSetting(JSONObject printSetting) {
        parseModifiable(printSetting);
        parsePolicy(printSetting);
    }

    public void parseModifiable(JSONObject printSetting) {
        if (!printSetting.isNull("modifiable")) {
            // Set before the read, so a value that fails to parse as a boolean still leaves the
            // default true.
            modifiable = true;
            try {
                modifiable = printSetting.getBoolean("modifiable");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            modifiable = true;
        }
    }

    public void parsePolicy(JSONObject printSetting) {
        if (!printSetting.isNull("policy")) {
            policy = "";
            try {
                policy = printSetting.getString("policy");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            policy = "";
        }
    }


    public PrintSetting() {
        modifiable = true;
        policy = "";
    }

    public boolean isLocked() {
        // Locked only when both conditions hold: modifiable false with policy "mono" is locked,
        // while modifiable false with an empty policy is not.
        return !modifiable && !policy.isEmpty();
    }
}
