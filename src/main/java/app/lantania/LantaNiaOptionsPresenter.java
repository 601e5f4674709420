/*
 * Collects a print job's extra options on the more-options screen and returns them to the calling
 * activity as a result Intent. initView builds a PrintMoreOptionsFragment, takes its
 * JobOptionsPresenter and sets up the toolbar; showContentFragment then puts that fragment on
 * screen. Every setter and applyJobSettings writes into that presenter, and onCleanup reads the
 * chosen values back and finishes the activity. initView must run before any other method that
 * touches optionsPresenter, because that field is null until then.
 */
package app.lantania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivityController;
import app.drawables.DrawableIds;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import events.ActionEvent;
import app.brirotia.BriroTiaSettings;
import app.screens.JobOptionsPresenter;
import app.screens.PrintMoreOptionsFragment;
import app.screens.PrintOptionsFragment;

import com.dranotia.mobile.print.mobileprintcore.activity.lantania.LantaNiaMoreOptionsActivity;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

/**
 * Presenter for the direct-print "more options" screen; it only works when hosted by
 * LantaNiaMoreOptionsActivity, since the constructor casts the context to that type.
 */
public class LantaNiaOptionsPresenter extends BaseActivityController  {
    private LantaNiaMoreOptionsActivity activity;
    /**
     * Owned by the fragment in activity.optionsState and only borrowed here; stays null until
     * initView runs.
     */
    private JobOptionsPresenter optionsPresenter;


    public LantaNiaOptionsPresenter(Context context) {
        super(context);
        super.context = context;
        this.activity = (LantaNiaMoreOptionsActivity) context;
    }

    /**
     * Leaves only the start side of the action bar visible, with a left arrow and the "more
     * options" title; the centre and end parts are hidden and their texts emptied.
     */
    private void setupToolbar() {
        Resources resources = activity.getResources();
        LinearLayout endComponent = activity.actionBar.getEndComponent();

        activity.actionBar.setCenterContainerHidden(true);
        activity.actionBar.setStartComponentHidden(false);
        activity.actionBar.setStartIconVisible(true);

        activity.actionBar.setTextStart(resources.getString(StringIds.more_options));

        activity.actionBar.setTextCenter("");
        activity.actionBar.setTextEnd("");

        // The end component is enabled but then hidden, so it takes no taps while this screen is
        // shown.
        endComponent.setEnabled(true);
        activity.actionBar.setEndComponentHidden(true);
        activity.actionBar.setDrawableIconStart(DrawableIds.ic_keyboard_arrow_left_white_36dp);

    }



    private void checkContentFragment() {

        Fragment currentFragment = fragmentManager.findFragmentById(ViewIds.frag_content_container);

        if (currentFragment instanceof PrintOptionsFragment) {
        }
    }

    /**
     * Does nothing for a null printer or before initView, so an early call is dropped rather than
     * failing.
     */
    public void setPrinter(ServiceProvider printer) {
        if(printer != null && optionsPresenter != null){
            optionsPresenter.setPrinter(printer);
        }
    }


    @Override
    public void onClickCustomComp(View v) {
        // A tap counts as "back" only when it hits the start container while the more-options
        // fragment fills the content container; every other tap is ignored.
        int id = v.getId();

        Fragment currentFragment = fragmentManager.findFragmentById(ViewIds.frag_content_container);

        if (currentFragment instanceof PrintMoreOptionsFragment && id == ViewIds.rlStartContainer) {
            activity.onBackPressed();
        }

    }

    /**
     * The flag goes to the presenter's read-only setting; like every setter below, it dereferences
     * optionsPresenter unchecked, so initView must have run.
     */
    public void setStaple(boolean b) {
        optionsPresenter.setReadOnly(b);
    }

    @Override
    public void handleEvent(String eventId, ActionEvent event) {

    }

    @Override
    public void onCleanup() {
        checkContentFragment();
        Intent resultIntent = new Intent();

        // Each extra is read from the presenter at exit time, so it holds whatever the user last
        // chose on the fragment.
        resultIntent.putExtra("EXTRA_JOB_NAME", optionsPresenter.getJobName());
        resultIntent.putExtra("EXTRA_PAGES_PER_SIDE", optionsPresenter.getPagesPerSidePosition());
        resultIntent.putExtra("EXTRA_ORIENTATION", optionsPresenter.getOrientationPosition());
        resultIntent.putExtra("EXTRA_STAPLE", optionsPresenter.getStaple());
        resultIntent.putExtra("EXTRA_HOLE_PUNCH", optionsPresenter.getHolePunch());
        resultIntent.putExtra("EXTRA_OUTPUT_BIN", optionsPresenter.getOutputBin());
        // The held-job values come from the static BriroTiaSettings, not from the presenter.
        resultIntent.putExtra("EXTRA_HELD_SELECTED_OPTION", BriroTiaSettings.getSelectedOption());
        resultIntent.putExtra("EXTRA_HELD_JOB_USERNAME", BriroTiaSettings.getUsername());
        resultIntent.putExtra("EXTRA_HELD_JOB_PIN", BriroTiaSettings.getPin());

        // The positions are compared with those the activity started with: orientation 0 at launch
        // and 1 chosen now puts the flag in; when they match, the extra is left out rather than
        // set to false.
        if (activity.orientation != optionsPresenter.getOrientationPosition()){
            resultIntent.putExtra("EXTRA_ORIENTATION_CHANGED", true);
        }
        if (activity.pagesPerSide != optionsPresenter.getPagesPerSidePosition()) {
            resultIntent.putExtra("EXTRA_PAGES_PER_SIDE_CHANGED", true);
        }

        // The result must be set before finish() so the caller receives it.
        activity.setResult(Activity.RESULT_OK, resultIntent);

        activity.finish();
    }

    public void initView() {
        activity.actionBar.setOnClickListenerCustomComp(activity);

        // The fragment's constructor already creates its presenter, so it can be fetched at once,
        // before the fragment is attached.
        activity.optionsState = new PrintMoreOptionsFragment();
        activity.optionsState.setListener(activity);
        optionsPresenter = activity.optionsState.getOptionsPresenter();
        setupToolbar();
    }

    public void onPause(){
    }

    public void onResume(){
    }

    /**
     * Skips silently when the layout has no content container; replace() swaps out whatever
     * fragment was there.
     */
    public void showContentFragment() {
        if (activity.findViewById(ViewIds.frag_content_container) != null) {
            FragmentTransaction fm = fragmentManager.beginTransaction();
            fm.replace(ViewIds.frag_content_container, activity.optionsState);
            fm.commit();
        }
    }

    /**
     * Seeds the presenter's defaults; the fragment must exist already, so call after initView.
     */
    public void applyJobSettings(String jobName, Integer pagesPerSide, Integer orientation, String staple, String holePunch, String outputBin) {
        optionsPresenter.setDefaultJobName(jobName);
        optionsPresenter.setPagesPerSideDefault(pagesPerSide);
        optionsPresenter.setOrientationDefault(orientation);
        optionsPresenter.setStapleDefault(staple);
        optionsPresenter.setHolePunchDefault(holePunch);
        optionsPresenter.setOutputBinDefault(outputBin);
    }

    /**
     * Despite the name, the flag reaches the presenter's pages-per-side display setting.
     */
    public void setHolePunch(boolean visibility) {
        optionsPresenter.setShowPagesPerSide(visibility);
    }

    public void setJobName(String jobName) {
        optionsPresenter.setJobNameSuffix(jobName);
    }

    /**
     * The int is passed to the job-name visibility setting.
     */
    public void setPagesPerSide(int isVisible) {
        optionsPresenter.setJobNameVisibility(isVisible);
    }

    /**
     * Controls the presenter's compact mode.
     */
    public void setDuplex(boolean isVisible) {
        optionsPresenter.setCompactMode(isVisible);
    }

    /**
     * Controls whether the pages-per-side row is visible.
     */
    public void setCollate(boolean isVisible) {
        optionsPresenter.setPagesPerSideVisible(isVisible);
    }
}
