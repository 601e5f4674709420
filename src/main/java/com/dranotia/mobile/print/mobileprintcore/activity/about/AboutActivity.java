/*
 * Shows the About screen under the base layout, with the window's own action bar hidden. The
 * presenter creates and shows the fragment, and custom-component clicks and action events are
 * passed straight on to it.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.about;

import android.os.Bundle;
import android.view.View;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintuilib.component.CompActionBar;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

import app.about.ui.AboutPresenter;
import app.drawables.LayoutRes;
import app.screens.AboutFragment;
import events.ActionEvent;

/**
 * Hosts the About screen (AboutFragment) under the app's header; the header's back control closes it.
 */
public class AboutActivity extends BaseActivity implements ViewCustomComp.CustomCompClickListener {
    public CompActionBar header;
    public AboutFragment aboutFragment;
    private AboutPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_base);
        hideActionBar();
        presenter = new AboutPresenter(this);
        // header refers to the base activity's bar and is assigned before the presenter sets up
        // the fragment.
        header = actionBar;
        presenter.initFragment();
        presenter.showFragment();
    }

    @Override
    public void onClickCustomComp(View view) {
        presenter.onClickCustomComp(view);
    }

    @Override
    public void handleEvent(String source, ActionEvent actionEvent) {
        presenter.handleEvent(source, actionEvent);
    }
}
