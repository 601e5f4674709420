/*
 * Shows the extra print options for one printer. onCreate sets up LantaNiaOptionsPresenter and its
 * content fragment first. If the intent carries extras, it looks up the printer by the
 * EXTRA_PROVIDER id in ServiceProviderRegistry. It then hands the printer, the job settings and
 * the capability flags to the presenter. Lifecycle, event and click callbacks are forwarded to the
 * presenter, guarded against a null presenter except for clicks.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.lantania;

import android.os.Bundle;
import android.view.View;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

import events.ActionEvent;
import app.lantania.LantaNiaOptionsPresenter;
import app.drawables.LayoutRes;
import app.screens.PrintMoreOptionsFragment;

public class LantaNiaMoreOptionsActivity extends BaseActivity implements ViewCustomComp.CustomCompClickListener
{
    public PrintMoreOptionsFragment optionsState;
    /**
     * Pages per side and orientation as received in the extras. With no extras both stay null, and
     * a missing key gives 0.
     */
    public Integer pagesPerSide;
    public Integer orientation;
    private boolean resumed = true;
    private LantaNiaOptionsPresenter presenter;

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        resumed = true;
    }


    @Override
    public void handleEvent(String eventName, ActionEvent event)
    {
        if (presenter != null)
        {
            presenter.handleEvent(eventName, event);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Presenter cleanup runs before the base class handles back, which may finish the
        // activity.
        if (presenter != null)
        {
            presenter.onCleanup();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_base);

        hideActionBar();
        presenter = new LantaNiaOptionsPresenter(this);
        presenter.initView();
        presenter.hideTabBar();
        presenter.showContentFragment();

        final Bundle extras = getIntent().getExtras();

        // Without extras, the screen keeps the presenter's defaults and no printer is set.
        if (extras == null)
        {
            return;
        }

        // Missing keys give 0 for the id and ints and false for booleans, so an absent
        // EXTRA_PROVIDER asks the registry for id 0.
        final long id = extras.getLong("EXTRA_PROVIDER");
        final int jobNameVisibility = extras.getInt("EXTRA_JOB_NAME_VISIBILITY");
        final ServiceProvider printer = ServiceProviderRegistry.getInstance().getProvider(this, id);
        final String jobName = extras.getString("EXTRA_JOB_NAME");
        final Integer iPagesPerSide = extras.getInt("EXTRA_PAGES_PER_SIDE");
        final Integer iOrientation = extras.getInt("EXTRA_ORIENTATION");
        final String staple = extras.getString("EXTRA_STAPLE");
        final String holePunch = extras.getString("EXTRA_HOLE_PUNCH");
        final String outputBin = extras.getString("EXTRA_OUTPUT_BIN");

        final String jobExtension = extras.getString("EXTRA_JOB_EXTENSION");
        final boolean isPrintReleaseCapable = extras.getBoolean("EXTRA_IS_PRINT_RELEASE");
        final boolean isStableCapable = extras.getBoolean("EXTRA_SOURCE_IS_PREMISE");
        final boolean isDuplexEnabled = extras.getBoolean("EXTRA_SOURCE_PROVIDER_SERVER_RELEASE");
        final boolean isCollate = extras.getBoolean("EXTRA_SOURCE_PROVIDER_HAS_PAGES_PER_SIDE");
        this.orientation = iOrientation;
        this.pagesPerSide = iPagesPerSide;

        // The printer is set before the job settings and capability flags that follow.
        presenter.setPrinter(printer);
        presenter.applyJobSettings(jobName, iPagesPerSide, iOrientation, staple, holePunch, outputBin);
        presenter.setPagesPerSide(jobNameVisibility);
        presenter.setJobName(jobExtension);

        presenter.setHolePunch(isPrintReleaseCapable);
        presenter.setStaple(isStableCapable);
        presenter.setDuplex(isDuplexEnabled);
        presenter.setCollate(isCollate);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (presenter != null)
        {
            // The presenter's onPause runs at destroy time; this activity's own onPause does not
            // call it.
            presenter.onPause();
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        resumed = true;
        if (presenter != null)
        {
            presenter.onResume();
        }
    }


    @Override
    public void onClickCustomComp(View view)
    {
        presenter.onClickCustomComp(view);
    }

}
