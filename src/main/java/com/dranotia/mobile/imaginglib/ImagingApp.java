/*
 * Keeps one PdfJobHandler for the process. The first createController call builds it around the
 * given launcher, and later calls reuse that same handler, only pointing its listener at the
 * newest launcher. onCreate stores the Application in a static field.
 */
package com.dranotia.mobile.imaginglib;

import android.app.Application;
import android.util.Log;

import com.dranotia.imaging.mobile.api.ControllerFactory;
import com.dranotia.imaging.mobile.api.ImageDocument;
import com.dranotia.imaging.mobile.api.PdfJobHandler;

import app.capture.result.ActivityLauncher;

public class ImagingApp extends Application implements ControllerFactory {
    private static ImagingApp instance;

    private PdfJobHandler engine = null;
    private ImageDocument imagingOptions = null;

    @Override
    public PdfJobHandler createController(ActivityLauncher activity) {
        if (engine == null)
            engine = new PdfJobHandler(activity);
        else
            engine.setListener(activity);
        return engine;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ImagingApp", "onCreate");
        instance = this;
    }
}
