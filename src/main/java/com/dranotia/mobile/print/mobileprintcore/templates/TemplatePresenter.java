/*
 * Drives the views of MyActivity: it wires the toolbar click listener, creates the activity's
 * content fragment, and later commits that fragment into its container and fills in the toolbar.
 * The presenter writes straight into the activity's fields, so setupViews must be called before
 * showContentFragment.
 */
package com.dranotia.mobile.print.mobileprintcore.templates;

import android.content.Context;

import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivityController;
import app.drawables.DrawableIds;
import app.drawables.ViewIds;
import fragments.ContentFragment;

public class TemplatePresenter extends BaseActivityController {

    // =============================================================================
    // Context and Activity References
    // =============================================================================

    private final MyActivity activity;


    // =========================================================================================
    // Constructor
    // =========================================================================================

    public TemplatePresenter(Context context) {
        super(context);
        // The context must be a MyActivity; any other context makes this cast throw
        // ClassCastException.
        activity = (MyActivity) super.context;
    }


    // =========================================================================================
    // Methods
    // =========================================================================================

    public void setupViews() {

        // initializes base activity
        activityHelper.initActivity(activity);

        // configure action bar
        activity.actionBar.setOnClickListenerCustomComp( activity);

        // create the content fragment and attach it to the activity
        activity.contentFragment = new ContentFragment();
        // The activity reference is passed to the fragment here, before any transaction adds it.
        activity.contentFragment.attachActivity(activity);

    }

    /**
     * When the current layout has no frag_content_container view, nothing happens, including the
     * toolbar setup.
     */
    public void showContentFragment() {

        // show the content fragment in its container
        if (activity.findViewById(ViewIds.frag_content_container) != null){
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Uses the fragment that setupViews created.
            transaction.q(ViewIds.frag_content_container, activity.contentFragment);
            transaction.h();
            configureToolbar();
        }
    }


    // ===========================================================================
    // Toolbar

    private void configureToolbar() {
        // Start and center are hidden, and the end component is hidden yet enabled; the texts and
        // icons are still set regardless of visibility.
        activity.actionBar.setStartVisible(false);
        activity.actionBar.setCenterVisible(false);
        activity.actionBar.setEndComponentHidden(true);
        activity.actionBar.setTextStart("Back");
        activity.actionBar.setTextCenter("Title Here");
        activity.actionBar.setTextEnd("Next");
        activity.actionBar.getEndComponent().setEnabled(true);
        activity.actionBar.setDrawableIconStart(DrawableIds.ic_keyboard_arrow_left_white_36dp);
        activity.actionBar.setDrawableIconEnd(DrawableIds.ic_transparent);
    }

}
