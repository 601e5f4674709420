/*
 * Runs the library's capture screen under Robolectric with the ImageFileCamera shadow, whose
 * picture must match the bytes of ImageFileCamera.image. Each case starts capture from the host
 * activity, builds the capture screen from the intent the host queued, and drives its controls. It
 * then hands the screen's result back to the host and checks which activity the host starts next.
 * ImageFileCamera's static fields and Robolectric's camera info outlive a case, so tearDown resets
 * them.
 */
package com.dranotia.mobile.imaginglib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dranotia.imaging.mobile.activities.ImageParms;
import com.dranotia.imaging.mobile.activities.ImagingCommandHandler;
import com.dranotia.imaging.mobile.api.AdvancedImagingActivity;
import com.dranotia.imaging.mobile.api.CaptureOptions;
import com.dranotia.imaging.mobile.capture.CaptureActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import app.drawables.DrawableIds;
import app.drawables.ViewIds;

/** The camera screen: pictures of a given image, with the flash chosen there, handed on to crop or, as a batch, to background processing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageFileCamera.class)
public class CaptureActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    AdvancedImagingActivity host;
    /**
     * These are the JPEG's bytes, compared byte for byte with the original that the next screen
     * receives.
     */
    byte[] photo;

    @Before
    public void setUp() throws Exception {
        // This is an 800 by 600 JPEG made by ImagingJobsTest.jpeg in the test's temporary folder.
        ImageFileCamera.image = ImagingJobsTest.jpeg(tmp.newFile("doc.jpg"), 800, 600);
        photo = Files.readAllBytes(ImageFileCamera.image.toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host = ImagingJobsTest.host();
    }

    @After
    public void tearDown() {
        // frontCamera is static, so a case that sets it would otherwise leak a second camera into
        // later cases.
        ImageFileCamera.frontCamera = false;
        ShadowCamera.clearCameraInfo(); // the cameras' settings, which Robolectric keeps from case to case
    }

    /** Starts the camera screen the host asked for. */
    Activity camera() {
        // peek leaves the request in the host's queue, so handOn can still take it as the request
        // the result answers.
        return Robolectric.buildActivity(CaptureActivity.class, shadowOf(host).peekNextStartedActivityForResult().intent).setup().get();
    }

    static void shoot(Activity camera) {
        camera.findViewById(ViewIds.cam_button1).performClick();
        // On Robolectric's paused main looper, idleFor advances the fake clock, so the six seconds
        // pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // focus, then the 5 s steadiness wait
    }

    /** Hands the camera screen's result to the host; returns what the host starts next. */
    Intent handOn(Activity camera) {
        // The first queued request is the capture itself. Its result is delivered against it, and
        // the next queued request is what the host started in reply.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    byte[] orig(ImageParms parms) throws Exception {
        // The original's URI is a file URI, so its path is read directly from disk.
        return Files.readAllBytes(new File(parms.getOrigUri().getPath()).toPath());
    }

    @Test
    public void pictureWithChosenFlashGoesToCrop() throws Exception {
        CaptureOptions options = new CaptureOptions();
        options.setTuningKey2("showControl_flash", "true");
        ((ImagingApp) host.getApplication()).createController(host).startCapture(options);
        Activity camera = camera();
        ((ListView) camera.findViewById(ViewIds.flashList)).performItemClick(null, 1, 1); // auto, on, off
        shoot(camera);
        assertEquals("on", ImageFileCamera.flashAtPicture);

        Intent crop = handOn(camera);
        assertEquals("com.dranotia.imaging.mobile.crop.CropActivity", crop.getComponent().getClassName());
        assertArrayEquals(photo, orig(crop.getParcelableExtra("parms")));
    }

    @Test
    public void chosenFlashShowsItsIcon() throws Exception {
        // With only on and off supported, position 0 selects on, and the icon is checked by the
        // resource it was created from.
        shadowOf(Camera.open(0).getParameters()).setSupportedFlashModes("on", "off"); // a camera without automatic flash
        CaptureOptions options = new CaptureOptions();
        options.setTuningKey2("showControl_flash", "true");
        ((ImagingApp) host.getApplication()).createController(host).startCapture(options);
        Activity camera = camera();
        ((ListView) camera.findViewById(ViewIds.flashList)).performItemClick(null, 0, 0); // on, off
        ImageButton flash = camera.findViewById(ViewIds.flash_icon);
        assertEquals(DrawableIds.device_access_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void switchToCameraWithFewerFlashModesKeepsTheScreen() throws Exception {
        // frontCamera lets the shadow report camera 1 beside camera 0, so the screen can switch
        // between them.
        ImageFileCamera.frontCamera = true;
        shadowOf(Camera.open(0).getParameters()).setSupportedFlashModes("auto", "on", "off", "torch");
        shadowOf(Camera.open(1).getParameters()).setSupportedFlashModes("on", "off"); // the front camera has fewer
        CaptureOptions options = new CaptureOptions();
        options.setTuningKey2("showControl_flash", "true");
        options.setTuningKey2("showControl_cameraSelection", "true");
        ((ImagingApp) host.getApplication()).createController(host).startCapture(options);
        Activity camera = camera();
        ListView flashList = camera.findViewById(ViewIds.flashList);
        // Torch is position 3, and the front camera lacks it. After the switch, the list must hold
        // just the front camera's two modes, with the screen still running.
        flashList.performItemClick(null, 3, 3); // torch, on the back camera
        camera.findViewById(ViewIds.cam_switch_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, flashList.getAdapter().getCount()); // the front camera's on and off
    }

    @Test
    public void batchOfTwoGoesToBackgroundProcessing() throws Exception {
        // This case starts capture through the command handler with JSON options instead of the
        // controller.
        new ImagingCommandHandler(host).execute2("capture", new JSONObject("{source: camera, showControl_batchCapture: true}"));
        Activity camera = camera();
        // Batch mode keeps the screen open across both shots until finish is pressed.
        camera.findViewById(ViewIds.batch_capture_button).performClick();
        shoot(camera);
        shoot(camera);
        camera.findViewById(ViewIds.finish).performClick();

        Intent background = handOn(camera);
        assertEquals("com.dranotia.imaging.mobile.activities.BackgroundProcessActivity", background.getComponent().getClassName());
        ArrayList<ImageParms> list = background.getParcelableArrayListExtra("parmList");
        assertEquals(2, list.size());
        // Both shots come from the same file, so the second image's original must also equal the
        // photo.
        assertArrayEquals(photo, orig(list.get(1)));
    }

    @Test
    public void captureWithACameraFacingTheDeviceLacksIsCancelled() throws Exception {
        CaptureOptions options = new CaptureOptions();
        // frontCamera is false here, so only a back camera exists. The screen must finish at once
        // with RESULT_CANCELED.
        options.setTuningKey2("initialState_cameraSelection", "front"); // the phone has a back camera only
        ((ImagingApp) host.getApplication()).createController(host).startCapture(options);
        Activity camera = camera();

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }
}
