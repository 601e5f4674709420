/*
 * Checks that ImagingActivity, started with request code 2 and no input files, gives up during
 * create with RESULT_FIRST_USER and "Missing parameters" in ERROR_MSG.
 */
package com.dranotia.mobile.imaginglib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImagingActivityTest {
    @Test
    public void imagesToPdfWithoutInputFilesReportsMissingParameters() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagingActivity.class);
        intent.putExtra("REQUEST_CODE", 2);
        // Only create() runs, so the result is already set before start or resume.
        ImagingActivity activity = Robolectric.buildActivity(ImagingActivity.class, intent).create().get();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_FIRST_USER, shadow.getResultCode());
        assertEquals("Missing parameters", shadow.getResultIntent().getStringExtra("ERROR_MSG"));
    }
}
