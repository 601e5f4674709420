/*
 * Drives CustomTabsLoginActivity. It creates and shows the login fragment, styles the action bar,
 * launches the authorization URI in a Custom Tab, and turns the tab's return into the activity's
 * final result. It works directly on the activity's fragment, fragmentRequestor and actionBar
 * fields and on the activity's static provider. For that reason the activity must call init before
 * showFragment, and must resolve the provider before launchLogin or handleResult run.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivityController;

import app.login.LoginLauncher;

import app.screens.LoginFragment2;

import com.dranotia.mobile.print.mobileprintuilib.component.CompActionBar;

import app.drawables.DrawableIds;
import app.drawables.StringIds;
import app.drawables.ViewIds;

import app.customtabs.CustomTabsHelper;

public class CustomTabsLoginPresenter extends BaseActivityController {

    /**
     * Cast from the constructor's context, so this presenter can only be built with a
     * CustomTabsLoginActivity.
     */
    private final CustomTabsLoginActivity activity;

    public CustomTabsLoginPresenter(Context context) {
        super(context);
        activity = (CustomTabsLoginActivity) super.context;
    }

    private void openLoginPage(CustomTabsIntent customTabsIntent, Uri uri, int requestCode) {
        String packageName = CustomTabsHelper.getPackageNameToUse(activity);

        // When CustomTabsHelper reports no package to use, login falls back to LoginLauncher with
        // the provider and fragment, and no tab is opened.
        if (packageName == null) {
            new LoginLauncher(CustomTabsLoginActivity.provider, activity.fragment).startLogin(activity);
        } else {
            // Setting the package sends the intent to that browser only. Its return arrives in the
            // activity's onActivityResult under the given request code.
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
            activity.actionBar.setTextStart(activity.getResources().getString(StringIds.CORE_login));
            activity.actionBar.setDrawableIconStart(DrawableIds.ic_keyboard_arrow_left_white_36dp);
        }
    }

    public void launchLogin(Uri uri) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();

        // Any application id that contains "plugin" counts as a plugin build. Those builds launch
        // with NO_HISTORY only, while all other builds also add NEW_TASK.
        if (activity.getApplicationContext().getPackageName().contains("plugin")) {
            customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        } else {
            customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // 888 is the request code that reaches handleResult, which does not check it.
        openLoginPage(customTabsIntent, uri, 888);
    }

    public void init() {
        activity.actionBar.setOnClickListenerCustomComp(activity);

        activity.fragment = new LoginFragment2();
        activity.fragment.setParentListener(activity);
    }

    public void showFragment() {
        if (activity.findViewById(ViewIds.frag_content_container) != null) {
            final FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.replace(ViewIds.frag_content_container, activity.fragment);
            trans.commit();

        }
        // The action bar is configured even when the container is missing and no fragment is
        // shown.
        configureActionBar();
    }

    /**
     * request, result and data are not read. The activity always finishes with RESULT_CANCELED,
     * and the extras carry the provider id and requestor to the caller.
     */
    public void handleResult(int request, int result, Intent data) {
        final Intent finish = new Intent();
        finish.putExtra("INTENT_RESULT", Activity.RESULT_OK);
        finish.putExtra("INTENT_EXTRA_PROVIDER_ID", CustomTabsLoginActivity.provider.getId());
        finish.putExtra("INTENT_EXTRA_FRAGMENT_REQUESTOR", activity.fragmentRequestor);
        activity.setResult(Activity.RESULT_CANCELED, finish);
        activity.finish();
    }
}
