/*
 * Reports to its caller whether any registered service provider has stored credentials, then
 * closes at once without showing anything. onCreate calls hasCredentials, puts the answer in the
 * boolean extra LOGIN_STATUS, sets RESULT_OK and finishes. hasCredentials walks the providers in
 * order and returns true at the first one whose service URI has credentials in CredentialStore; an
 * exception for one provider is logged and the walk moves on to the next.
 */
package com.dranotia.print.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

import java.util.ArrayList;

import app.logging2.FileLogger;

import app.printer.CredentialStore;

public class LoginStatusActivity extends Activity
{
    private final static String TAG = "LoginStatusActivity";

    private boolean hasCredentials()
    {
        ServiceProviderRegistry registry = ServiceProviderRegistry.getInstance();
        ArrayList<ServiceProvider> providers = registry.getProviders(this);
        int providerCount = providers.size();
        boolean loggedIn = false;
        for (int i = 0; i < providerCount; i++)
        {
            ServiceProvider provider = providers.get(i);
            Uri serviceUri = provider.getServiceUri(this);
            try
            {
                boolean hasCredentials = CredentialStore.hasCredentials(getApplication(), serviceUri);
                if (hasCredentials)
                {
                    FileLogger.logDebug(TAG, "Has credentials. Setting loggedIn to true");
                    // Returns at the first provider with credentials, so the remaining providers
                    // are not checked.
                    return true;
                }
                else
                {
                    FileLogger.logDebug(TAG, "Has NO credentials.");
                }
            }
            catch (Exception e)
            {
                FileLogger.logDebug(TAG, "error checking login status: " + e.getMessage());
            }
        }
        // loggedIn is never changed, so reaching here means false, including for an empty provider
        // list.
        return loggedIn;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent();
        // The check runs inside onCreate, before setResult and finish.
        intent.putExtra("com.dranotia.print.plugin.LOGIN_STATUS", hasCredentials());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
