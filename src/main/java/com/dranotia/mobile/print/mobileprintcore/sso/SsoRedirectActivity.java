/*
 * Receives the sign-in redirect, stores the authorization code carried in its URI in Prefs, then
 * closes itself after one second while a loading layout is shown.
 */
package com.dranotia.mobile.print.mobileprintcore.sso;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;

import app.drawables.LayoutRes;
import events.ActionEvent;
import prefs.Prefs;

public class SsoRedirectActivity extends BaseActivity {

    private static final String TAG = "SsoRedirectActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.empty_loading);

        Intent intent = getIntent();
        Uri data = intent.getData();

        if (data != null) {
            // Stripping this prefix leaves only the code: data "<baseUrl>/?code=XYZ" yields "XYZ",
            // while a URI without the prefix is stored whole.
            String splitRegex = AppConfig.Endpoints.baseUrl + "/?code=";
            String authCode = data.toString().replace(splitRegex, "");
            Prefs.load();
            Prefs.putString("com.dranotia.mobile.print.mobileprintcore.sso.AUTH_CODE", authCode);
            Log.d(TAG,"auth code is received");
        }
        finishAfterDelay();
    }



    private void finishAfterDelay() {
        // The Handler is bound to the looper of the thread running onCreate, so finish() runs
        // there after 1000 ms, whether or not a code arrived.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000L);
    }



    @Override
    public void handleEvent(String actionCode, ActionEvent event) {

    }

}
