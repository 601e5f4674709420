/*
 * Reads the color and duplex entries of a print-options JSON object into two PrintSetting values.
 * Each one defaults to an unrestricted setting when its key is absent or null, and the options
 * count as restricted when either setting is locked.
 */
package app.print.source;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintOptions {
    private PrintSetting color;
    private PrintSetting duplex;

    public PrintOptions(JSONObject printOptions) {
        parseColor(printOptions);
        parseDuplex(printOptions);
    }

    public void parseColor(JSONObject printOptions) {
        if (!printOptions.isNull("color")) {
            try {
                JSONObject colorObj = printOptions.getJSONObject("color");
                color = new PrintSetting(colorObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            color = new PrintSetting();
        }
    }

    public void parseDuplex(JSONObject printOptions) {
        if (!printOptions.isNull("duplex")) {
            try {
                JSONObject duplexObj = printOptions.getJSONObject("duplex");
                duplex = new PrintSetting(duplexObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            duplex = new PrintSetting();
        }
    }

    public PrintSetting getColor() {
        return color;
    }

    public PrintSetting getDuplex() {
        return duplex;

    }

    /**
     * True if either setting is locked; for example, a missing color key gives an unlocked
     * default, so only duplex decides the result.
     */
    public boolean isRestricted() {
        return color.isLocked() || duplex.isLocked();
    }
}
