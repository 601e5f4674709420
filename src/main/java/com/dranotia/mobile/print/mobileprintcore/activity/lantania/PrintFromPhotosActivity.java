/*
 * Hosts the print-from-photos screen, with PhotosPresenter doing the work. onCreate asks the
 * presenter to open the photo picker, lay out the screen and run its resume logic once. Picker
 * results, permission results for request code 3, events and clicks are forwarded to it.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.lantania;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

import events.ActionEvent;
import app.lantania.PhotosPresenter;
import app.drawables.LayoutRes;

public class PrintFromPhotosActivity extends BaseActivity implements ViewCustomComp.CustomCompClickListener
{
    private PhotosPresenter presenter;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_base);

        hideActionBar();

        presenter = new PhotosPresenter(this);
        presenter.openPhotoPicker();
        presenter.prepareLayout();
        // The presenter's onResume is called directly here; this activity does not override
        // onResume.
        presenter.onResume();


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Each result reaches the base class first and then the presenter, whatever its request
        // code.
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 3 goes to the presenter; other codes go back to the base class.
        switch (requestCode)
        {
            case 3:
                presenter.onPermissionsResult(requestCode, permissions, grantResults);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void handleEvent(String eventName, ActionEvent event)
    {
        presenter.handleEvent(eventName, event);

    }

    @Override
    public void onClickCustomComp(View view)
    {

        presenter.onClickCustomComp(view);

    }

}
