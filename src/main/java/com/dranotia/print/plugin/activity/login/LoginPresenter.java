/*
 * Builds and shows the login screen for the redirect activity. createFragment stores a
 * LoginFragment carrying the authorization code on the activity, and showFragment then places that
 * stored fragment into the content container and sets up the action bar, so createFragment must
 * run first.
 */
package com.dranotia.print.plugin.activity.login;

import android.content.Context;

import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivityController;
import app.screens.LoginFragment;
import com.dranotia.mobile.print.mobileprintuilib.component.CompActionBar;
import com.dranotia.print.plugin.R;

public class LoginPresenter extends BaseActivityController {

    /**
     * Field initializers run after the superclass constructor, so this reads super.context as that
     * constructor left it; a context that is not a CustomTabsRedirectActivity makes construction
     * fail with a ClassCastException.
     */
    private final CustomTabsRedirectActivity activity = (CustomTabsRedirectActivity) super.context;

    protected LoginPresenter(Context context) {
        super(context);
    }

    public void createFragment(String code) {
        // Create fragment.
        activity.fragment = new LoginFragment(code);
        activity.fragment.setHost(activity);
    }

    public void showFragment() {
        // Without the container view the fragment is not attached, but the action bar is still
        // configured.
        if (activity.findViewById(R.id.frag_content_container) != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frag_content_container,activity.fragment);
            fragmentTransaction.commit();
        }
        configureActionBar();
    }

    private void configureActionBar() {
        // show the start component only, with the login title and back arrow
        CompActionBar actionBar = activity.actionBar;
        if (actionBar != null) {
            actionBar.setStartComponentHidden(false);
            actionBar.setCenterContainerHidden(true);
            actionBar.setEndComponentHidden(true);
            actionBar.setTextStart(activity.getResources().getString(R.string.CORE_login));
            actionBar.setDrawableIconStart(R.drawable.ic_keyboard_arrow_left_white_36dp);
        }
    }

    public void resume() {
    }

}
