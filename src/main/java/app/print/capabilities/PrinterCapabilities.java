/*
 * Holds a printer's capability document, fetched through ProviderRequest with GetInfo or rebuilt
 * from saved JSON, and answers questions about its settings. Both constructors parse root,
 * capabilities, serverSettings, printSettings and api, with every object starting empty so the
 * getters never see null. Each getter falls back to a default, false or ViewAction.UNAVAILABLE
 * text, when its key is absent, JSON null or of the wrong type.
 */
package app.print.capabilities;

import android.content.Context;

import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.printer.AppConfig;
import app.printer.ProviderRequest;
import capability.ViewAction;
import print.api.GetInfo;

public class PrinterCapabilities {

    private String rawJson;
    private JSONObject root;
    private JSONObject capabilities;
    private JSONObject serverSettings;
    private JSONObject printSettings;
    private JSONObject api;

    private boolean emptySettings = false;

    public PrinterCapabilities(Context context, LspsaasService printer) throws Exception {
        ProviderRequest request = new ProviderRequest(context, printer);
        AppConfig config = AppConfig.getInstance();
        request.setClientId(config.getClientId());
        request.setClientSecret(config.getClientSecret());

        rawJson = (String) request.execute(new GetInfo());

        root = new JSONObject();
        capabilities = new JSONObject();
        serverSettings = new JSONObject();
        printSettings = new JSONObject();
        api = new JSONObject();

        // An empty response marks the object empty for isEmpty and leaves all sections as empty
        // objects.
        if (rawJson.isEmpty()) {
            emptySettings = true;
            return;
        }
        try {
            // A JSONException stops the chain where it occurs: if printSettings is missing, root,
            // capabilities and serverSettings are kept while printSettings and api stay empty.
            root = (JSONObject) new JSONTokener(rawJson).nextValue();
            capabilities = root.getJSONObject("capabilities");
            serverSettings = capabilities.getJSONObject("serverSettings");
            printSettings = capabilities.getJSONObject("printSettings");
            api = root.getJSONObject("api");

        } catch (JSONException e) {}
    }

    /**
     * Rebuilds an object from saved text such as getRawJson output; isEmpty stays false here, even
     * for text that fails to parse.
     */
    public PrinterCapabilities(String json) {
        this.rawJson = json;

        root = new JSONObject();
        capabilities = new JSONObject();
        serverSettings = new JSONObject();
        printSettings = new JSONObject();
        api = new JSONObject();

        try {
            root = (JSONObject) new JSONTokener(rawJson).nextValue();
            capabilities = root.getJSONObject("capabilities");
            serverSettings = capabilities.getJSONObject("serverSettings");
            printSettings = capabilities.getJSONObject("printSettings");
            api = root.getJSONObject("api");

        } catch (JSONException e) {}
    }

    public boolean isEmpty() {
        return emptySettings;
    }

    public boolean isPoliciesEnabled() {
        boolean result = false;
        // isNull is true for a missing key or a JSON null, and both give false.
        if (!serverSettings.isNull("policiesEnabled")) {
            try {
                // getBoolean also accepts the strings "true" and "false"; any other value throws
                // and leaves false.
                result = serverSettings.getBoolean("policiesEnabled");
            } catch (JSONException e) {}
        }
        return result;
    }

    public boolean isServerReleaseEnabled() {
        boolean result = false;
        if (!serverSettings.isNull("serverReleaseEnabled")) {
            try {
                result = serverSettings.getBoolean("serverReleaseEnabled");
            } catch (JSONException e) {}
        }
        return result;
    }

    public String getColor() {
        // UNAVAILABLE's text is returned when the printer gives no color setting.
        String result = ViewAction.UNAVAILABLE.toString();
        if (!printSettings.isNull("color")) {
            try {
                result = printSettings.getString("color");
            } catch (JSONException e) {}
        }
        return result;
    }

    public String getCopies() {
        String result = ViewAction.UNAVAILABLE.toString();
        if (!printSettings.isNull("copies")) {
            try {
                // getString turns non-string values into text, so a numeric copies value of 3
                // comes back as "3".
                result = printSettings.getString("copies");
            } catch (JSONException e) {}
        }
        return result;
    }

    public String getDuplex() {
        String result = ViewAction.UNAVAILABLE.toString();
        if (!printSettings.isNull("duplex")) {
            try {
                result = printSettings.getString("duplex");
            } catch (JSONException e) {}
        }
        return result;
    }

    public String getNup() {
        String result = ViewAction.UNAVAILABLE.toString();
        if (!printSettings.isNull("nup")) {
            try {
                result = printSettings.getString("nup");
            } catch (JSONException e) {}
        }
        return result;
    }

    /**
     * Returns the text as received, or as passed to the String constructor, for storage and later
     * rebuilding.
     */
    public String getRawJson() {
        return rawJson;
    }
}
