/*
 * Hosts the sign-in flow that opens an authorization page in a Custom Tab. onCreate builds a
 * CustomTabsLoginPresenter, which installs a LoginFragment2 and styles the action bar. It then
 * reads the requestor and provider id from the launching intent, resolves the provider into the
 * static provider field, and picks an authorization URI to launch. When the tab returns,
 * onActivityResult hands control to the presenter, which finishes this activity with a result that
 * carries the provider id and requestor. The presenter reads the static provider, so it has to be
 * set before launchLogin or handleResult run.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

import app.printer.AppMetadata;
import app.printer.AuthHelper;

import app.drawables.LayoutRes;

import app.screens.LoginFragment2;

import app.sso.AdfsUrls;

import events.ActionEvent;

/**
 * Custom Tabs Login Activity.
 */
public class CustomTabsLoginActivity extends BaseActivity implements ViewCustomComp.CustomCompClickListener {
    protected LoginFragment2 fragment;

    private CustomTabsLoginPresenter presenter;
    /**
     * Sent back to the caller in the result intent so it can tell which screen asked for sign-in.
     */
    public String fragmentRequestor = null;
    /**
     * Static so the presenter can read it through the class. It holds the provider last resolved
     * by any instance of this activity.
     */
    public static LspsaasService provider = null;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClickCustomComp(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result ends this activity through the presenter, whatever its request or result
        // code.
        presenter.handleResult(requestCode, resultCode, data);
    }

    @Override
    public void handleEvent(String eventId, ActionEvent event) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_base);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }

        presenter = new CustomTabsLoginPresenter(this);

        // init must run before showFragment, because showFragment commits the fragment that init
        // creates.
        presenter.init();
        presenter.hideTabBar();
        presenter.showFragment();

        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            fragmentRequestor = extras.getString("INTENT_EXTRA_FRAGMENT_REQUESTOR");
        } else {
            // Without extras no provider is resolved and no login page is launched, so the
            // activity only shows the fragment.
            return;
        }

        final long serviceId = extras.getLong("INTENT_EXTRA_PROVIDER_ID");
        try {
            provider = (LspsaasService) ServiceProviderRegistry.getInstance().getProvider(this, serviceId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Plugin builds use the ADFS authorize URI for on-premise providers when an SSO URL is
        // configured. Otherwise they use an authorize URL whose redirect_uri is the plugin
        // callback scheme. Non-plugin builds always use the standard callback.
        if (AppMetadata.isPluginPackage(getApplicationContext())) {
            if (provider.getType() == ServiceProvider.ProviderType.TYPE_LSP_PREMISE &&
                    !AppConfig.Sso.ssoUrl.isEmpty()) {
                Uri uri = AdfsUrls.getAuthorizeUri();
                presenter.launchLogin(uri);
            } else {
                Uri uri = Uri.parse(AuthHelper.buildAuthorizeUrl("redirect_uri=lxkmobileplugin://callback"));
                presenter.launchLogin(uri);
            }
        } else {
            Uri uri = Uri.parse(AuthHelper.buildAuthorizeUrl("redirect_uri=lxkmobile://callback"));
            presenter.launchLogin(uri);
        }
    }
}
