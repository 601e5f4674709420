/*
 * Drives the licenses screen for its LicensesActivity. initContent registers the activity as the
 * action-bar click listener and creates a LicensesFragment. showContentFragment points that
 * fragment at notice_files.html, places it in the content container and sets up the header. A
 * click acts only when it hits the start component while the licenses fragment is showing, and it
 * goes back.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.licenses;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivityController;
import app.drawables.DrawableIds;
import app.drawables.StringIds;
import app.drawables.ViewIds;

import app.screens.LicensesFragment;

public class LicensesPresenter extends BaseActivityController {

    private LicensesActivity activity;

    private static String noticeFileName = "notice_files.html" ;

    public LicensesPresenter(Context context) {
        super(context);
        // The context must be a LicensesActivity; any other type fails this cast.
        this.activity = (LicensesActivity) super.context;
    }

    private void configureHeader() {
        activity.actionBar.setEndComponentHidden(true);
        activity.actionBar.setStartComponentHidden(false);
        activity.actionBar.setTextStart(activity.getResources().getString(StringIds.licenses));
        activity.actionBar.setDrawableIconStart(DrawableIds.ic_keyboard_arrow_left_white_36dp);
    }

    @Override
    public void onClickCustomComp(View view) {
        int id = view.getId();
        if (activity.getSupportFragmentManager().findFragmentById(ViewIds.frag_content_container) instanceof LicensesFragment) {
            if (id == ViewIds.rlStartContainer) {
                activity.onBackPressed();
            }
        }
    }

    public void initContent() {
        activity.actionBar.setOnClickListenerCustomComp(activity);
        this.activity.contentFragment = new LicensesFragment();
    }

    public void showContentFragment() {
        // The fragment transaction runs only when the container view exists, but the header is
        // configured either way; the asset path is set before the fragment is committed.
        if (activity.findViewById(ViewIds.frag_content_container) != null) {
            showNoticeFiles();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(ViewIds.frag_content_container, this.activity.contentFragment);
            ft.commit();
        }
        configureHeader();
    }

    private void showNoticeFiles() {
        activity.contentFragment.setAssetPath(noticeFileName);
    }


}
