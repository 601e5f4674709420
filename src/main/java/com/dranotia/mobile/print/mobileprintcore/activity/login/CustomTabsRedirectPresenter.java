/*
 * Prepares the redirect screen. loadRedirect builds a LoginFragment from the authorization code
 * and sets the activity as its host. showFragment places that fragment in the content container
 * and styles the action bar with the login title and a back-arrow icon.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.login;

import android.content.Context;

import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivityController;

import app.screens.LoginFragment;

import com.dranotia.mobile.print.mobileprintuilib.component.CompActionBar;

import app.drawables.DrawableIds;
import app.drawables.StringIds;
import app.drawables.ViewIds;

public class CustomTabsRedirectPresenter extends BaseActivityController {

    private final CustomTabsRedirectActivity activity;

    /**
     * Protected, so only this package or a subclass can create it. The context must be a
     * CustomTabsRedirectActivity for the cast to succeed.
     */
    protected CustomTabsRedirectPresenter(final Context context) {
        super(context);
        activity = (CustomTabsRedirectActivity) super.context;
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

    /**
     * Replaces the activity's fragment field and passes the code, even a null one, straight to the
     * LoginFragment constructor.
     */
    public void loadRedirect(String redirectCode) {
        activity.fragment = new LoginFragment(redirectCode);
        activity.fragment.setHost(activity);
    }

    public void showFragment() {
        // Without the container view the fragment is not attached, but the action bar is still
        // configured.
        if (activity.findViewById(ViewIds.frag_content_container) != null) {
            final FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.replace(ViewIds.frag_content_container, activity.fragment);
            trans.commit();

        }
        configureActionBar();
    }

    /**
     * Empty; the activity calls it on every onResume.
     */
    public void resume() {
    }

}
