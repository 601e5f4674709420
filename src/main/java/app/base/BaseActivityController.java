/*
 * Base for controllers bound to a host activity. The constructor casts the given Context to
 * BaseActivity, takes its fragment manager, creates one tab bar fragment and binds the activity's
 * header view as its action bar. handleEvent turns tab bar action codes into calls to
 * finishActivity or to the navigate and dismiss hooks, which are empty here for subclasses to
 * override. initBottomToolbar and hideTabBar both do nothing unless the current layout contains
 * the tab bar container.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranotia.mobile.print.mobileprintcore.activity.dashboard.DashboardActivity;
import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintuilib.component.CompActionBar;

import app.drawables.ViewIds;

import app.screens.TabBarFragment;

import events.ActionEvent;

public abstract class BaseActivityController extends BaseController {
    private final BaseActivity activity;
    protected Context context;
    protected final FragmentManager fragmentManager;
    protected final TabBarFragment tabBarFragment;

    protected BaseActivityController(Context ctx) {
        Log.d("BaseActivityController", "contructor");
        this.context = ctx;
        // The context must be a BaseActivity; any other Context throws ClassCastException here.
        this.activity = (BaseActivity) this.context;
        this.fragmentManager = this.activity.getSupportFragmentManager();
        this.tabBarFragment = new TabBarFragment();
        // findViewById returns null until the activity's content view is set, so the controller
        // has to be built after that or the action bar is null.
        this.activity.actionBar = (CompActionBar) this.activity.findViewById(ViewIds.customHeader);
    }

    /**
     * Only events whose source equals TabBarFragment.TAG are acted on: code 100 finishes, 200
     * navigates and 300 dismisses, and other codes are ignored. The source must be non-null.
     */
    public void handleEvent(String source, ActionEvent actionEvent) {
        int action = actionEvent.getAction();
        if (source.equals(TabBarFragment.TAG)) {
            switch (action) {
                case 100:
                    finishActivity();
                    return;
                case 200:
                    onNavigateRequested();
                    return;
                case 300:
                    onDismissRequested();
                    return;
                default:
                    return;
            }
        }
    }

    public void onClickCustomComp(View view) {
    }

    protected void onDismissRequested() {
    }

    protected void onNavigateRequested() {
    }

    public void onCleanup() {
    }

    public void initBottomToolbar() {
        Log.d("BaseActivityController", "initBottomToolbar");
        if (this.activity.findViewById(ViewIds.frag_tabbar_container) != null) {
            FragmentTransaction beginTransaction = this.fragmentManager.beginTransaction();
            // replace removes any fragment already in the container, so calling this twice still
            // leaves only one tab bar.
            beginTransaction.replace(ViewIds.frag_tabbar_container, this.tabBarFragment);
            beginTransaction.commit();
        }
    }

    public void hideTabBar() {
        if (this.activity.findViewById(ViewIds.frag_tabbar_container) != null) {
            // 8 is View.GONE, so the container is hidden and takes no layout space.
            this.activity.findViewById(ViewIds.frag_tabbar_container).setVisibility(8);
        }
    }

    // The dashboard is the root screen and is never closed here.
    protected void finishActivity() {
        Activity host = this.activity;
        if (!(host instanceof DashboardActivity)) {
            host.finish();
        }
    }

    /**
     * When no view has focus, the window token passed is null.
     */
    protected void hideKeyboard() {
        ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.activity.getCurrentFocus() == null ? null : this.activity.getCurrentFocus().getWindowToken(), 0);
    }
}
