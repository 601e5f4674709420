/*
 * Runs a document capture as a command-line program by wrapping a single Robolectric test: main
 * stores the arguments in a system property, runs the test class through JUnitCore and exits with
 * 0 or 1. The test sends the capture command to ImagingCommandHandler. ImagingJobsTest.play then
 * starts each screen the host requests, hands it to user, which acts as the person at the phone,
 * and routes its result back to the handler, replacing the stored OperationResult. If the last
 * result is complete, its images go into one imaging job whose output is named after the first
 * photo, with the format as its extension.
 */
package com.dranotia.mobile.imaginglib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dranotia.imaging.mobile.activities.ImagingCommandHandler;
import com.dranotia.imaging.mobile.api.AdvancedImagingActivity;
import com.dranotia.imaging.mobile.api.ImageResult;
import com.dranotia.imaging.mobile.api.ImagingJob;
import com.dranotia.imaging.mobile.api.PdfJobHandler;
import com.dranotia.imaging.mobile.capture.CaptureActivity;
import com.dranotia.imaging.mobile.crop.CropActivity;
import com.dranotia.imaging.mobile.whitebalance.LabWheel;
import com.dranotia.imaging.mobile.whitebalance.WhiteBalanceActivity;

import java.io.File;

import app.capture.result.OperationResult;
import app.drawables.ViewIds;
import app.start.Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An app that uses the imaging library's document capture (see README): it sends the capture command with its
 * arguments (JSON) to the library's command handler; the phone's camera takes the pictures named in CAMERA (more
 * than one: in batch mode); on the crop screen the user keeps the found corners and turns the page a quarter
 * clockwise, on the white balance screen touches the wheel at WHITE (Lab a,b); then the app has the images
 * finalized as one document in FORMAT and prints the file written.
 * Usage: CAMERA=PHOTO[,PHOTO...] [WHITE=A,B] start FORMAT [CAPTURE-ARGUMENTS]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageFileCamera.class)
public class CaptureStart {
    public static void main(String[] args) {
        // Joined with NUL so arguments that contain spaces or commas survive the trip through one
        // property and split back apart in run.
        System.setProperty("capture.args", String.join("\0", args));
        // Robolectric needs its test runner to set up the Android environment, so the work runs as
        // a test rather than directly in main.
        Result result = new JUnitCore().run(Request.aClass(CaptureStart.class));
        result.getFailures().forEach(f -> System.out.println("The capture stopped: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // a[0] is the output format and a[1] the optional capture arguments as JSON; with no
        // arguments the split yields one empty string, so a[0] is "".
        String[] a = System.getProperty("capture.args", "").split("\0");
        // With CAMERA unset the list holds one empty name.
        String[] photos = System.getenv().getOrDefault("CAMERA", "").split(",");
        // Granted before any screen starts, so the capture screen finds the camera permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AdvancedImagingActivity host = ImagingJobsTest.host();
        ImagingCommandHandler handler = new ImagingCommandHandler(host);
        // One-element array so the result receiver below can replace it; the default JSON asks for
        // a camera document capture with white balance, written in the unquoted form org.json
        // accepts.
        OperationResult[] capture = {handler.execute2("capture", new JSONObject(a.length > 1 ? a[1] : "{source: camera, type: document, enableWhitebalance: true}"))};
        // This receiver replaces the default delivery to the host: each screen's result goes to
        // the handler, and the OperationResult it returns becomes the current state, so only the
        // last screen's result decides whether the capture completed.
        ImagingJobsTest.play(host, screen -> user(screen, photos), (request, screen) -> {
            System.out.println("[" + screen.getClass().getSimpleName() + "] " + (shadowOf(screen).getResultCode() == Activity.RESULT_OK ? "done" : "cancelled"));
            capture[0] = handler.onActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        });
        if (!capture[0].isComplete()) {
            System.out.println("capture: error " + capture[0].statusStr);
            return;
        }
        PdfJobHandler controller = ((ImagingApp) host.getApplication()).createController(host);
        ImagingJob job = controller.createImagingJob();
        job.setFormat(a[0]);
        // The regex strips the last dot and everything after it, e.g. photo "page.jpg" with format
        // pdf gives "page.pdf".
        job.setAbsoluteOutputPath(Phone.file(photos[0].replaceAll("\\.[^.]*$", "") + "." + a[0]).toString());
        // Math.max keeps at least one image, so a result with imageCount 0 still adds image 0;
        // with 3 it adds images 0, 1 and 2.
        for (int i = 0; i < Math.max(1, capture[0].imageCount); i++) {
            ImageResult image = new ImageResult(capture[0], i);
            job.addImage(image);
            System.out.println("image " + (i + 1) + ": " + image.getJSON());
        }
        ImageResult[] document = new ImageResult[1];
        job.setCallback(r -> document[0] = r);
        controller.startJob(job);
        // Runs whatever screens the job starts; the callback has filled document[0] by the time
        // play returns.
        ImagingJobsTest.play(host);
        System.out.println(document[0].isComplete() ? "wrote " + new File(document[0].getDocumentUri().getPath()) : "finalize: error " + document[0].statusStr);
    }

    /** The user on each screen. */
    static void user(Activity screen, String[] photos) {
        // With more than one photo, batch mode is switched on before the first shot and Finish is
        // clicked after the last.
        if (screen instanceof CaptureActivity) {
            if (photos.length > 1) screen.findViewById(ViewIds.batch_capture_button).performClick();
            for (String photo : photos) {
                // The camera reads the static ImageFileCamera.image at each shot, so it is set
                // before every one.
                ImageFileCamera.image = Phone.file(photo).toFile();
                CaptureActivityTest.shoot(screen);
            }
            if (photos.length > 1) screen.findViewById(ViewIds.finish).performClick();
        } else if (screen instanceof CropActivity) {
            // Same gestures as CaptureJobTest: keep the found corners, turn 90° clockwise, finish.
            CaptureJobTest.draw(screen);
            screen.findViewById(ViewIds.crop_rotate_90cw).performClick();
            CaptureJobTest.draw(screen);
            screen.findViewById(ViewIds.crop_finish).performClick();
        } else if (screen instanceof WhiteBalanceActivity) {
            if (System.getenv("WHITE") != null) {
                CaptureJobTest.draw(screen);
                ViewGroup wheels = screen.findViewById(ViewIds.RelativeLayoutlabWheel);
                // The wheel is taken to be the layout's last child.
                LabWheel wheel = (LabWheel) wheels.getChildAt(wheels.getChildCount() - 1);
                String[] ab = System.getenv("WHITE").split(",");
                // the wheel's point for a, b: 2 drawable pixels a unit from its centre, b upwards
                float[] at = {wheel.getRadius() + 2 * Float.parseFloat(ab[0]), wheel.getRadius() - 2 * Float.parseFloat(ab[1])};
                // The point is in the drawable's own pixels, so the image matrix maps it to view
                // coordinates for the touch, e.g. radius 100 with WHITE=10,-5 gives (120, 110)
                // before mapping.
                wheel.getImageMatrix().mapPoints(at);
                long now = SystemClock.uptimeMillis();
                // A down and an up at the same place and time make a tap.
                wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
                wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0], at[1], 0));
            }
            // OK is clicked whether or not the wheel was touched, so without WHITE the screen's
            // initial setting is accepted.
            screen.findViewById(ViewIds.ok_button).performClick();
        }
    }
}
