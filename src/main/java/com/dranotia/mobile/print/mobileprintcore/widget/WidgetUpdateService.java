/*
 * Counts the pending print jobs of the default printer's user and delegators on a background
 * worker, then reports the result to AppWidget by broadcast. Each request first announces that
 * retrieval has started. If the printer qualifies, the service queries the provider and sends the
 * total; otherwise only the start notice goes out. The count comes from one provider call whose
 * JSON is read in one of three shapes and summed per user.
 */
package com.dranotia.mobile.print.mobileprintcore.widget;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.printer.AppConfig;
import app.printer.DefaultPrinters;
import app.printer.ProviderRequest;
import print.api.GetDelegators;
import print.api.request.UserInfoRequest;

/**
 * Widget update service.
 * <p>
 * This intent service retrieves the pending job count in background
 * when the widget is updating.
 * </p>
 */
public class WidgetUpdateService extends IntentService {

    /**
     * Counting total pending jobs of the user and delegators.
     *
     * @param provider {@link LspsaasService}
     * @return total pending jobs, 0 on error
     */
    private int countPendingJobs(final LspsaasService provider) {
        // Stays null for any version other than 1.0, 1.1 or 2.0, so the parsing below fails and
        // the method returns 0.
        String jobsJson = null;
        // Keyed by userId, so a user listed twice is counted once, with the last count put.
        Map<String, Integer> userJobs = new HashMap<String, Integer>();

        try {
            int totalPendingJobs = 0;

            // The endpoint and client id come from the shared AppConfig, not from the provider.
            ProviderRequest accessProvider = new ProviderRequest(this, provider);

            AppConfig appCfg = AppConfig.getInstance();
            accessProvider.setBaseUrl(appCfg.getBaseUrl());
            accessProvider.setClientId(appCfg.getApiKey());

            if (provider.getCurrentVersion().equals("2.0")) {
                jobsJson = (String) accessProvider.execute(new UserInfoRequest());
            } else if (provider.getCurrentVersion().equals("1.0") || provider.getCurrentVersion().equals("1.1")) {
                jobsJson = (String) accessProvider.execute(new GetDelegators());
            }

            JSONObject jsonResponse = new JSONObject(jobsJson);

            JSONArray delegatorsJson = new JSONArray();

            // Three response shapes are handled: an _embedded.users array; a full user record,
            // whose own documents count is added alongside delegators.users; or a plain delegators
            // array. Anything else leaves the list empty and the total at 0.
            if (jsonResponse.has("_embedded")) {
                delegatorsJson = jsonResponse.getJSONObject("_embedded").getJSONArray("users");

            } else if (jsonResponse.has("userId") && jsonResponse.has("documents")
                    && jsonResponse.has("quotas") && jsonResponse.has("delegators")
                    && jsonResponse.has("_links")) {

                JSONArray jobs = jsonResponse.getJSONArray("documents");
                userJobs.put(jsonResponse.getString("userId"), jobs.length());
                delegatorsJson = jsonResponse.getJSONObject("delegators").getJSONArray("users");
            } else if (jsonResponse.has("delegators")) {
                delegatorsJson = jsonResponse.getJSONArray("delegators");
            }

            int size = delegatorsJson.length();
            // Each entry must carry userId and jobCount, or getString/getInt throws and the whole
            // method returns 0.
            for (int i = 0; i < size; i++) {
                JSONObject currentDelegatorJson = delegatorsJson.getJSONObject(i);

                userJobs.put(
                        currentDelegatorJson.getString("userId"),
                        currentDelegatorJson.getInt("jobCount"));
            }

            // Example: 3 own documents plus delegators with jobCount 2 and 5 give a total of 10.
            for (Integer value : userJobs.values()) {
                totalPendingJobs += value;
            }

            return totalPendingJobs;
        } catch (Exception e) {
            // Any exception is printed and the method falls through to return 0.
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Notify widget update pending jobs is started.
     */
    private void broadcastRetrievingJob() {
        Intent i = new Intent(AppContext.getInstance(), AppWidget.class);
        // This is an explicit component intent, so only AppWidget.onReceive receives it.
        i.setAction("com.dranotia.mobile.print.mobileprintcore.widget.WidgetMgr.RETRIEVING_JOB");
        sendBroadcast(i);
    }

    /**
     * Notify widget update pending jobs is completed.
     *
     * @param jobCount job count number
     */
    private void broadcastJobCount(final int jobCount) {
        Intent i = new Intent(AppContext.getInstance(), AppWidget.class);
        // The count travels in EXTRA_JOB_COUNT alongside the update action.
        i.putExtra("EXTRA_JOB_COUNT", jobCount);
        i.setAction("com.dranotia.mobile.print.mobileprintcore.widget.WidgetMgr.UPDATE_JOB_COUNT");
        sendBroadcast(i);
    }

    /**
     * Handles widget update intent.
     *
     * @param intent {@link Intent}
     */
    private void handleWidgetIntent(final Intent intent) {
        // loading...
        broadcastRetrievingJob();

        // Intents without the EXTRA_WIDGET bundle get only the start broadcast.
        Bundle bundle = intent.getBundleExtra("EXTRA_WIDGET");
        if (bundle != null) {
            ServiceProvider dp = DefaultPrinters.getDefaultPrinter(this);

            if (dp != null) {
                ServiceProvider.ProviderType type = dp.getType();

                // Only the two LSP provider types that the registry reports available are queried;
                // the cast requires both to be LspsaasService instances.
                if ((ServiceProvider.ProviderType.TYPE_LSPSAAS == type
                        || ServiceProvider.ProviderType.TYPE_LSP_PREMISE == type)
                        && ServiceProviderRegistry.getInstance().
                        isProviderAvailable(this, dp.getId())) {

                    int totalPendingJobs = countPendingJobs((LspsaasService) dp);
                    broadcastJobCount(totalPendingJobs);
                }
            }
        }
    }

    /**
     * {@link IntentService}.
     */
    public WidgetUpdateService() {
        // The name labels the worker thread that IntentService creates.
        super(WidgetUpdateService.class.getName());
    }

    /**
     * Handle incoming intent.
     *
     * @param intent {@link Intent}
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // Runs on IntentService's worker thread, one intent at a time, so countPendingJobs never
        // runs on the main thread.
        handleWidgetIntent(intent);
    }

}
