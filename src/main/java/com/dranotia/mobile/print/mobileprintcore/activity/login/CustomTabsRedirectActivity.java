/*
 * Receives the browser's redirect after sign-in and strips the callback prefix from the incoming
 * URI to get the authorization code. It hands that code to a CustomTabsRedirectPresenter, which
 * builds a LoginFragment around it and shows the fragment under a login-titled action bar.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;

import app.drawables.LayoutRes;

import app.screens.LoginFragment;

import events.ActionEvent;

/**
 * Custom Tabs Redirect Activity.
 */
public class CustomTabsRedirectActivity extends BaseActivity {
    protected LoginFragment fragment;

    private CustomTabsRedirectPresenter presenter;
    private String redirectCode = null;
    /**
     * For an incoming URI of the callback followed by ?code=abc, the replace below leaves "abc".
     */
    private final String redirectPrefix = "lxkmobile://callback?code=";
    private final String redirectUri = "lxkmobile://callback";
    private final String emptyString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_base);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }

        Intent intent = getIntent();
        Uri data = intent.getData();

        if (data != null) {
            redirectCode = data.toString().replace(redirectPrefix, emptyString);
        }
        // A bare callback URI with no code is left unchanged by the replace, so it equals
        // redirectUri and finish is requested. finish only schedules the close, so the setup below
        // still runs in this call.
        if (redirectUri.equals(redirectCode)) {
            finish();
        }

        presenter = new CustomTabsRedirectPresenter(this);
        // loadRedirect must come before showFragment, which commits the fragment it creates. When
        // the intent has no data, the code passed here is null.
        presenter.loadRedirect(redirectCode);
        presenter.hideTabBar();
        presenter.showFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    public void handleEvent(String eventId, ActionEvent event) {
    }
}
