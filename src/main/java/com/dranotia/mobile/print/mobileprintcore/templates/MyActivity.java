/*
 * Hosts one content fragment under a toolbar and hands all view setup to a TemplatePresenter. The
 * toolbar is set up first, then the presenter wires the views, creates the fragment and shows it.
 */
package com.dranotia.mobile.print.mobileprintcore.templates;

import android.os.Bundle;
import android.view.View;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

import fragments.ContentFragment;
import events.ActionEvent;

/**
 * Template activity showing a single content fragment below a configurable toolbar.
 */

public class MyActivity extends BaseActivity implements ViewCustomComp.CustomCompClickListener {

    // Activity presenter
    private TemplatePresenter presenter;

    // Content layers
    protected ContentFragment contentFragment;


    // ===========================================================================
    // BaseActivity methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize the UI
        getActionBarHelper().setupToolbar();

        // ACTIVITY PRESENTER
        presenter = new TemplatePresenter(this);
        // setupViews must run first: it creates contentFragment, which showContentFragment then
        // places in the layout, and it registers this activity as the toolbar's click listener.
        presenter.setupViews();
        presenter.initBottomToolbar();
        presenter.hideTabBar();
        presenter.showContentFragment();

    }

    /**
     * Events and custom component clicks reach this activity but are not acted on.
     */
    @Override
    public void handleEvent(String eventCode, ActionEvent event) {

    }

    // ===========================================================================
    // Listeners

    @Override
    public void onClickCustomComp(View v) {
    }
}
