package com.dranotia.print.plugin.activity.login;

import android.net.Uri;
import android.os.Bundle;

import app.screens.LoginFragment;
import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.print.plugin.R;
import events.ActionEvent;

/**
 * This class allows to get the response oauth
 */
public class CustomTabsRedirectActivity extends BaseActivity {

    /**
     * This is the prefix of the response so we can remove them.
     */
    private final String callbackPrefix = "lxkmobileplugin://callback?code=";
    /**
     * Url of response.
     */
    private final String callbackUrl = "lxkmobileplugin://callback";
    /**
     * Empty string.
     */
    private final String blank = "";

    private String authCode = null;
    private LoginPresenter presenter;
    protected LoginFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Get uri.
        Uri uri = getIntent().getData();
        if (uri != null) {
            // Get code by removing the prefix of the response.
            authCode = uri.toString().replace(callbackPrefix, blank);
        }
        // If the response carried no code, finish.
        if (callbackUrl.equals(authCode)) {
            // finish() does not return from onCreate, so the presenter steps below still run after
            // it.
            finish();
        }
        // Show the fragment.
        presenter = new LoginPresenter(this);
        presenter.createFragment(authCode);
        presenter.hideTabBar();
        presenter.showFragment();

    }


    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    public void handleEvent(String s, ActionEvent e) {
    }
}
