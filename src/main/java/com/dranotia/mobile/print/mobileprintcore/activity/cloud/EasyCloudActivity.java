/*
 * Hosts an EasyCloudFragment in a full-screen layout and hands its setup and header clicks to an
 * EasyCloudPresenter.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.cloud;

import android.os.Bundle;
import android.view.View;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

import events.ActionEvent;

import app.drawables.LayoutRes;

import app.screens.EasyCloudFragment;

public class EasyCloudActivity
    extends BaseActivity implements ViewCustomComp.CustomCompClickListener {

    private EasyCloudPresenter presenter;
    /**
     * Created by the presenter's setup and read in onPause, so setup must have run before the
     * activity can pause.
     */
    protected EasyCloudFragment easyCloudFragment;

    @Override
    public void handleEvent(String action, ActionEvent event) {
    }

    @Override
    public void onClickCustomComp(View view) {
        this.presenter.onClickCustomComp(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        super.setContentView(LayoutRes.activity_base);
        if (super.getSupportActionBar() != null) {
            super.getSupportActionBar().hide();
        }

        this.presenter = new EasyCloudPresenter(this);
        // setup creates the fragment that attachFragment then places in the container, so this
        // order is required.
        this.presenter.setup();
        this.presenter.hideTabBar();
        this.presenter.attachFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Discovery is stopped on every pause, and only when the fragment's presenter reports it
        // running.
        if (this.easyCloudFragment.getPresenter().isDiscoveryRunning()) {
            this.easyCloudFragment.getPresenter().onStop();
        }

    }
}
