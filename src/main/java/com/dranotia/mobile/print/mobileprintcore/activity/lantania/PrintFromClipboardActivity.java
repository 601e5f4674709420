/*
 * Hosts the print-from-clipboard screen and delegates setup, events, clicks and permission results
 * to ClipboardPrintController. As a WebCaptureListener, it maps capture outcomes onto the
 * controller's preview callbacks: success goes to onPreviewReady, an Exception to onPreviewFailure
 * and an Error to onPreviewError.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.lantania;

import android.os.Bundle;
import android.view.View;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintcore.core.web.WebCaptureListener;
import com.dranotia.mobile.print.mobileprintcore.core.web.WebPageCapture;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

import events.ActionEvent;
import app.drawables.LayoutRes;
import app.screens.ClipboardPrintFragment;
import app.screens.PrintFromClipboardFragment;

public class PrintFromClipboardActivity extends BaseActivity implements ViewCustomComp.CustomCompClickListener, WebCaptureListener
{
    protected PrintFromClipboardFragment clipboardData;
    protected ClipboardPrintFragment clipboardOptions;

    private ClipboardPrintController presenter;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Cleanup runs after the base class handles back.
        presenter.onCleanup();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_base);

        hideActionBar();

        // The controller must exist before the calls below. It builds the fragments, then the
        // bottom toolbar, then shows the fragment.
        presenter = new ClipboardPrintController(this);
        presenter.setupFragments();
        presenter.initBottomToolbar();
        presenter.showFragment();

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        presenter.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The preview is started again on every resume, not only on first launch.
        this.presenter.onPreviewStarted();
    }

    /**
     * Capture start and finish need no action on this screen.
     */
    @Override
    public void onCaptureStarted()
    {
    }

    @Override
    public void onException(final Exception ex)
    {
        this.presenter.onPreviewFailure(ex);
    }

    @Override
    public void handleEvent(String eventName, ActionEvent event)
    {
        presenter.handleEvent(eventName, event);

    }

    @Override
    public void onError(final Error ex)
    {
        this.presenter.onPreviewError(ex);
    }

    @Override
    public void onClickCustomComp(View view)
    {

        presenter.onClickCustomComp(view);

    }

    @Override
    public void onComplete(final WebPageCapture result)
    {
        this.presenter.onPreviewReady(result);
    }

    @Override
    public void onFinish()
    {

    }

}
