/*
 * Signs the user out of the identity provider by opening a logout page in a Custom Tab, following
 * the same steps as the login activity. onCreate sets up a CustomTabsLogoutPresenter with a
 * LoginFragment3 and reads the requestor and provider id from the launching intent. It resolves
 * the provider into the static provider field and builds a logout URI, either the ADFS one or the
 * gateway address plus logoutUrlSuffix and a callback scheme. When the tab returns,
 * onActivityResult passes control to the presenter, which closes this activity with a result that
 * names the provider and requestor.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

import app.printer.AppMetadata;
import app.printer.AuthHelper;

import app.drawables.LayoutRes;

import app.screens.LoginFragment3;

import app.sso.AdfsUrls;

import events.ActionEvent;

/**
 * Custom Tabs Logout Activity.
 */
public class CustomTabsLogoutActivity extends BaseActivity implements ViewCustomComp.CustomCompClickListener {
    protected LoginFragment3 fragment;

    private CustomTabsLogoutPresenter presenter;
    public String fragmentRequestor = null;
    /**
     * Static and read by the presenter. Each onCreate that receives extras overwrites it.
     */
    public static LspsaasService provider = null;
    /**
     * Appended to the IdP gateway base, with the callback URI concatenated after redirect_uri= as
     * is. The result is the gateway, then this suffix, then the callback scheme.
     */
    private final String logoutUrlSuffix = "/auth/users/sign_out?bypass_saml_redirect=true&client_id=YOUR_CLIENT_ID&redirect_uri=";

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
        // Every return is passed on, and the presenter finishes the activity whatever the tab
        // reports.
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

        presenter = new CustomTabsLogoutPresenter(this);

        presenter.init();
        presenter.hideTabBar();
        // The fragment is shown before the extras are read, so it appears even when the method
        // returns early below.
        presenter.showFragment();

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fragmentRequestor = extras.getString("INTENT_EXTRA_FRAGMENT_REQUESTOR");
        } else {
            // With no extras, no provider is resolved and the logout page is never opened.
            return;
        }

        final long serviceId = extras.getLong("INTENT_EXTRA_PROVIDER_ID");
        try {
            provider = (LspsaasService) ServiceProviderRegistry.getInstance().getProvider(this, serviceId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Plugin builds use the ADFS logout URI for on-premise providers when an SSO URL is set.
        // Every other case uses the gateway sign-out path, and the cases differ only in the
        // callback scheme.
        if (AppMetadata.isPluginPackage(getApplicationContext())) {
            if (provider.getType() == ServiceProvider.ProviderType.TYPE_LSP_PREMISE &&
                    !com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig.Sso.ssoUrl.isEmpty()) {
                Uri uri = AdfsUrls.getLogoutUri();
                presenter.launchLogout(uri);
            } else {
                Uri uri = Uri.parse(AuthHelper.getIdpGateway() + logoutUrlSuffix + "lxkmobileplugin://callback");
                presenter.launchLogout(uri);
            }
        } else {
            Uri uri = Uri.parse(AuthHelper.getIdpGateway() + logoutUrlSuffix + "lxkmobile://callback");
            presenter.launchLogout(uri);
        }
    }
}
