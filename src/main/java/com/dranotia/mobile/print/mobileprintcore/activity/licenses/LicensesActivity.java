/*
 * Hosts the licenses screen by reading an optional header title from the launching intent and then
 * handing setup to a LicensesPresenter, which creates the content fragment, shows it and
 * configures the action bar. Action-bar clicks arrive through onClickCustomComp and are forwarded
 * to the same presenter.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.licenses;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

import app.drawables.LayoutRes;

import app.screens.LicensesFragment;

import events.ActionEvent;

public class LicensesActivity extends BaseActivity implements ViewCustomComp.CustomCompClickListener {

    protected LicensesFragment contentFragment;
    protected String headerTitle;
    private LicensesPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_base);
        getSupportActionBar().hide();
        readHeaderTitle();
        // The presenter must exist before initContent, and initContent must run before
        // showContentFragment, which uses the fragment it creates.
        presenter = new LicensesPresenter(this);
        presenter.initContent();
        presenter.showContentFragment();
    }

    @Override
    public void handleEvent(String eventName, ActionEvent actionEvent) {

    }

    private void readHeaderTitle() {
        Intent intent = getIntent();
        if (intent != null) {
            headerTitle = intent.getStringExtra("EXTRA_HEADER_TITLE");
        }
    }

    @Override
    public void onClickCustomComp(View view) {
        presenter.onClickCustomComp(view);
    }
}
