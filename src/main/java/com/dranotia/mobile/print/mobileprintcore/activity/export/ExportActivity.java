/*
 * Collects the app's configuration, serializes it as JSON strings and hands it back to the caller
 * as this activity's result, without showing any UI. onCreate calls seven builders: providers,
 * feature settings, network ports, premise SSO values, SaaS gateway preferences, data center and
 * import behavior. Each builder writes one extra on the launching intent, which then goes back
 * with RESULT_OK before the activity finishes. Each builder catches its own JSONException, so a
 * failed put only leaves that section partly filled. Builders that read Prefs call Prefs.init()
 * first.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.export;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig.ConfigFlags;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig.Capabilities;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig.Sso;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.printer.AppConfig;
import app.printer.DataCenterManager;

import prefs.Prefs;

public class ExportActivity extends AppCompatActivity {
    private final String logTag = "ExportActivity";
    
    /**
     * Maps one provider to a flat object. The "address" key holds the provider's description, and
     * "auto-discover" is written as true for every provider whatever its state.
     */
    private JSONObject providerToJson(ServiceProvider provider) {
        JSONObject output = new JSONObject();
        try {
            output.put("name", provider.getName());
            output.put("address", provider.getDescription());
            output.put("providerType", provider.getType().toString());
            output.put("auto-discover", true);
        } catch (JSONException ex) {
            Log.e(logTag, "failed to create provider json", ex);
            ex.printStackTrace();
        }
        return output;
    }

    /**
     * Reads the "import-configList" preference and falls back to "merge" when it is unset.
     */
    private JSONObject behaviorToJson() {
        Log.i(logTag, "Getting Behavior");
        JSONObject output = new JSONObject();
        try {
            Prefs.init();
            output.put("import-configList", Prefs.getString("import-configList", "merge"));
        } catch(JSONException ex) {
            Log.e(logTag, "failed to create behavior config json", ex);
            ex.printStackTrace();
        }
        return output;
    }

    /**
     * Wraps the current data center from DataCenterManager in an object under the single key
     * "data-center".
     */
    private JSONObject cloudConfigToJson() {
        Log.i(logTag, "Getting Cloud Config");
        JSONObject output = new JSONObject();
        try {
            Prefs.init();
            output.put("data-center", DataCenterManager.getDataCenter());
        } catch(JSONException ex) {
            Log.e(logTag, "failed to create cloud config json", ex);
            ex.printStackTrace();
        }
        return output;
    }

    /**
     * Copies the five port values from the AppConfig singleton. None of them comes from Prefs, so
     * no Prefs.init() is needed here.
     */
    private JSONObject networkPortsToJson() {
        Log.i(logTag, "Getting Network Ports");
        JSONObject output = new JSONObject();
        try {
            AppConfig config = AppConfig.getInstance();
            output.put("printer-capabilities-data-port", config.getCapabilitiesDataPort());
            output.put("web-port", config.getWebPort());
            output.put("direct-printing-port", config.getDirectPrintingPort());
            output.put("secure-print-release-port", config.getSecurePrintReleasePort());
            output.put("premise-server-ssl-port", config.getPremiseServerSslPort());
        } catch(JSONException ex) {
            Log.e(logTag, "failed to create networkports json", ex);
            ex.printStackTrace();
        }
        return output;
    }

    /**
     * Reads the static Sso fields directly. With org.json, putting a null value removes the key,
     * so an unset SSO field is absent from the output rather than written as null.
     */
    private JSONObject premiseConfigToJson() {
        Log.i(logTag, "Getting Premise Config");
        JSONObject output = new JSONObject();
        try {
            output.put("sso-url", Sso.ssoUrl);
            output.put("sso-client-id", Sso.ssoClientId);
            output.put("sso-resource", Sso.ssoResource);
        } catch(JSONException ex) {
            Log.e(logTag, "failed to create premise confic json", ex);
            ex.printStackTrace();
        }
        return output;
    }

    /**
     * Builds the array in the registry's list order, one providerToJson object per provider. An
     * empty registry list yields "[]", not a missing extra.
     */
    private JSONArray providersToJsonArray() {
        List<ServiceProvider> providers = ServiceProviderRegistry.getInstance().getProviders(getApplicationContext());
        Log.i(logTag, "Getting Providers");
        JSONArray providerArray = new JSONArray();
        for (ServiceProvider provider : providers) {
            providerArray.put(providerToJson(provider));
        }
        return providerArray;
    }

    /**
     * Missing gateway preferences are written as "NOT_FOUND" so the reader can tell them apart
     * from real values. A missing "auth-url" falls back to an empty string instead.
     */
    private JSONObject saasConfigToJson() {
        Log.i(logTag, "Getting Saas Config");
        JSONObject output = new JSONObject();
        try {
            Prefs.init();
            output.put("idp-gateway", Prefs.getString("idp-gateway", "NOT_FOUND"));
            output.put("api-gateway", Prefs.getString("api-gateway", "NOT_FOUND"));
            output.put("lpm-gateway", Prefs.getString("lpm-gateway", "NOT_FOUND"));
            output.put("auth-url", Prefs.getString("auth-url", ""));
        } catch(JSONException ex) {
            Log.e(logTag, "failed to create saas config json", ex);
            ex.printStackTrace();
        }
        return output;
    }

    /**
     * Flattens the ConfigFlags and Capabilities statics into one "settings" object. Only
     * "ignore-printer-state" is read from Prefs, with false as the default.
     */
    private JSONObject settingsToJson() {
        Log.i(logTag, "Getting Settings");
        JSONObject output = new JSONObject();
        try {
            output.put("add-providers", ConfigFlags.addProviders);
            output.put("delete-providers", ConfigFlags.deleteProviders);
            output.put("supports-web", ConfigFlags.supportsWeb);
            output.put("supports-clipboard", ConfigFlags.supportsClipboard);
            output.put("supports-camera", ConfigFlags.supportsCamera);
            output.put("supports-photos", ConfigFlags.supportsPhotos);
            output.put("supports-jobs", ConfigFlags.supportsJobs);
            output.put("supports-ble", ConfigFlags.supportsBle);
            output.put("supports-manual-add", Capabilities.manualAdd);
            output.put("supports-qrcode", Capabilities.qrCode);
            output.put("supports-network-search", Capabilities.networkSearch);
            output.put("supports-nfc", Capabilities.nfc);
            output.put("supports-scan", ConfigFlags.supportsScan);
            output.put("easy-saas", ConfigFlags.easySaas);
            output.put("quick-print-release", ConfigFlags.quickPrintRelease);
            output.put("quick-print-release-type", ConfigFlags.quickPrintReleaseType);
            output.put("supports-secure-window", ConfigFlags.supportsSecureWindow);
            output.put("pjl-default", ConfigFlags.pjlDefault);
            output.put("allow-cert-issuers", ConfigFlags.allowCertIssuers);
            output.put("hide-logout", ConfigFlags.hideLogout);
            output.put("enable-log", ConfigFlags.enableLog);
            // Prefs must be initialized before the one preference this section reads; everything
            // above comes from static fields.
            Prefs.init();
            output.put("ignore-printer-state", Prefs.getBoolean("ignore-printer-state", false));
        } catch(JSONException ex) {
            Log.e(logTag, "failed to create settings json", ex);
            ex.printStackTrace();
        }
        return output;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Extras go onto the intent that started this activity, so any extras the caller sent
            // come back along with these seven keys.
            getIntent().putExtra("providers", providersToJsonArray().toString());
            getIntent().putExtra("settings", settingsToJson().toString());
            getIntent().putExtra("network", networkPortsToJson().toString());
            getIntent().putExtra("premise-server-config", premiseConfigToJson().toString());
            getIntent().putExtra("saas-server-config", saasConfigToJson().toString());
            getIntent().putExtra("cloud-config", cloudConfigToJson().toString());
            getIntent().putExtra("behavior", behaviorToJson().toString());
            // This runs only if every builder returned. An exception escaping a builder skips it,
            // and the caller then gets Android's default result, RESULT_CANCELED.
            setResult(Activity.RESULT_OK, getIntent());
        } catch (Exception ex) {
            Log.e(logTag, "Failed to export data.", ex);
        }
        // The activity always finishes here, whether or not the export succeeded, so it never
        // stays on screen.
        finish();
    }
}
