/*
 * Controls CustomTabsLogoutActivity. It installs LoginFragment3, styles the action bar, opens the
 * logout URI in a Custom Tab, and converts the tab's return into the activity's result. It uses
 * the activity's fragment, fragmentRequestor and actionBar fields and the static provider, so init
 * must come before showFragment and the provider must be resolved before any result is built.
 * There is no fallback sign-out path. Without a Custom Tabs package it finishes at once with the
 * same result that handleResult would produce.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivityController;

import app.printer.AppMetadata;

import app.screens.LoginFragment3;

import com.dranotia.mobile.print.mobileprintuilib.component.CompActionBar;

import app.drawables.DrawableIds;
import app.drawables.StringIds;
import app.drawables.ViewIds;

import app.customtabs.CustomTabsHelper;

public class CustomTabsLogoutPresenter extends BaseActivityController {

    /**
     * The constructor casts the context, so only a CustomTabsLogoutActivity can create this
     * presenter.
     */
    private final CustomTabsLogoutActivity activity;

    public CustomTabsLogoutPresenter(Context context) {
        super(context);
        activity = (CustomTabsLogoutActivity) super.context;
    }

    private void openLogoutPage(CustomTabsIntent customTabsIntent, Uri uri, int requestCode) {
        String packageName = CustomTabsHelper.getPackageNameToUse(activity);

        // With no Custom Tabs package, the activity finishes immediately with the same extras and
        // RESULT_CANCELED code as handleResult, and the logout page is not opened.
        if (packageName == null) {
            final Intent finish = new Intent();
            finish.putExtra("INTENT_RESULT", Activity.RESULT_OK);
            finish.putExtra("INTENT_EXTRA_PROVIDER_ID", CustomTabsLogoutActivity.provider.getId());
            finish.putExtra("INTENT_EXTRA_FRAGMENT_REQUESTOR", activity.fragmentRequestor);
            activity.setResult(Activity.RESULT_CANCELED, finish);
            activity.finish();
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.intent.setData(uri);
            activity.startActivityForResult(customTabsIntent.intent, requestCode);
        }
    }

    private void configureActionBar() {

        final CompActionBar bar = activity.actionBar;
        if (bar != null) {
            bar.setStartComponentHidden(false);
            bar.setCenterContainerHidden(true);
            bar.setEndComponentHidden(true);
            activity.actionBar.setTextStart(activity.getResources().getString(StringIds.CORE_logout));
            activity.actionBar.setDrawableIconStart(DrawableIds.ic_keyboard_arrow_left_white_36dp);
        }
    }

    public void launchLogout(Uri uri) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();

        // This check uses AppMetadata.isPluginPackage, while the login presenter matches on the
        // package name. Plugin builds launch with NO_HISTORY only, and other builds add NEW_TASK.
        if (AppMetadata.isPluginPackage(activity.getApplicationContext())) {
            customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
            customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // 889 separates the logout request from the login code 888. handleResult does not check
        // it.
        openLogoutPage(customTabsIntent, uri, 889);
    }

    public void init() {
        activity.actionBar.setOnClickListenerCustomComp(activity);

        activity.fragment = new LoginFragment3();
        // LoginFragment3 receives the activity through setListener, not setParentListener as in
        // the login presenter.
        activity.fragment.setListener(activity);
    }

    public void showFragment() {
        if (activity.findViewById(ViewIds.frag_content_container) != null) {
            final FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.replace(ViewIds.frag_content_container, activity.fragment);
            trans.commit();

        }
        // The action bar is configured whether or not the fragment was attached.
        configureActionBar();
    }

    /**
     * The arguments are not read. The activity always finishes with RESULT_CANCELED and passes the
     * provider id and requestor back to the caller.
     */
    public void handleResult(int request, int result, Intent data) {
        final Intent finish = new Intent();
        finish.putExtra("INTENT_RESULT", Activity.RESULT_OK);
        finish.putExtra("INTENT_EXTRA_PROVIDER_ID", CustomTabsLogoutActivity.provider.getId());
        finish.putExtra("INTENT_EXTRA_FRAGMENT_REQUESTOR", activity.fragmentRequestor);
        activity.setResult(Activity.RESULT_CANCELED, finish);
        activity.finish();
    }
}
