package com.dranotia.imaging.mobile.api;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import app.capture.result.ActivityLauncher;

/**
 * Activity that obtains a {@link PdfJobHandler} from the application
 * and forwards activity results to it.
 */
public class AdvancedImagingActivity extends AppCompatActivity implements ActivityLauncher {

    private PdfJobHandler controller = null;

    /**
     * Creates the controller for this Activity through the application's {@link ControllerFactory}.
     * @return the instance {@link PdfJobHandler} in context of this Activity
     */
    protected PdfJobHandler getController() {
        // A new controller is created on every call and replaces the previous one; the application
        // must implement ControllerFactory or this cast fails.
        controller = ((ControllerFactory)getApplication()).createController(this);
        return controller;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Creates a fresh controller before launching, so the result arrives at a controller bound
        // to this Activity.
        getController();
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public Activity getActivity() {
        getController();
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to a newly created controller, not to the one used when the request was
        // started.
        getController().onActivityResult(requestCode, resultCode, data);
    }
}
