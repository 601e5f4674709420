/*
 * Controller for EasyCloudActivity. It makes the activity the click listener of its custom header,
 * creates the fragment, places it in the content container, and sets the header to a back arrow
 * with a title. Header clicks return through onClickCustomComp.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.cloud;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivityController;

import app.drawables.DrawableIds;
import app.drawables.StringIds;
import app.drawables.ViewIds;

import app.screens.EasyCloudFragment;

public class EasyCloudPresenter extends BaseActivityController {

    private final EasyCloudActivity activity;

    @Override
    public void onClickCustomComp(View view) {
        int id = view.getId();
        // The start component acts as back only while an EasyCloudFragment is the container's
        // current fragment.
        if (this.activity.getSupportFragmentManager().findFragmentById(ViewIds.frag_content_container) instanceof EasyCloudFragment && id == ViewIds.rlStartContainer) {
            this.activity.onBackPressed();
        }

    }

    public void setup() {
        this.activity.actionBar.setOnClickListenerCustomComp(this.activity);
        // Must run before attachFragment, which commits this instance.
        this.activity.easyCloudFragment = new EasyCloudFragment();
    }

    public void attachFragment() {
        // When the layout has no container, no fragment is added, but the header is still
        // configured.
        if (this.activity.findViewById(ViewIds.frag_content_container) != null) {
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            transaction.replace(ViewIds.frag_content_container, this.activity.easyCloudFragment);
            transaction.commit();
        }

        this.configureHeader();
    }

    private void configureHeader() {
        this.activity.actionBar.setEndComponentHidden(true);
        this.activity.actionBar.setStartTextVisible(true);
        this.activity.actionBar.setStartIconVisible(true);
        this.activity.actionBar.setTextStart(this.activity.getResources().getString(StringIds.easy_cloud_header));
        this.activity.actionBar.setDrawableIconStart(DrawableIds.ic_keyboard_arrow_left_white_36dp);
    }

    public EasyCloudPresenter(Context context) {
        super(context);
        // The cast requires the context to be an EasyCloudActivity; any other context throws
        // ClassCastException here.
        this.activity = (EasyCloudActivity)super.context;
    }
}
