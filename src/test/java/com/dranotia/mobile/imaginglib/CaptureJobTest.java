/*
 * Drives a document capture end to end under Robolectric: it paints a test photo, starts a capture
 * through the controller the app creates for a host screen, and clicks through the crop screen. It
 * then feeds the captured image into a PDF imaging job and checks the written page's proportions
 * with the pdfinfo tool. Both steps report through callbacks that write into a shared two-slot
 * array, which is read only after ImagingJobsTest.play has run the started screens to completion.
 */
package com.dranotia.mobile.imaginglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dranotia.imaging.mobile.api.AdvancedImagingActivity;
import com.dranotia.imaging.mobile.api.CaptureOptions;
import com.dranotia.imaging.mobile.api.ImageDocument;
import com.dranotia.imaging.mobile.api.ImageResult;
import com.dranotia.imaging.mobile.api.ImagingJob;
import com.dranotia.imaging.mobile.api.PdfJobHandler;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.drawables.ViewIds;

/** A capture from a given image: auto-cropped on the crop screen, rotated there, then saved as PDF. */
@RunWith(RobolectricTestRunner.class)
public class CaptureJobTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The crop screen enables its buttons once its overlay has been drawn. */
    static void draw(Activity a) {
        // Runs pending main-looper tasks first so the window is laid out and has a size before it
        // is drawn; Bitmap.createBitmap rejects a width or height of zero.
        shadowOf(Looper.getMainLooper()).idle();
        View d = a.getWindow().getDecorView();
        // Nothing renders the window under Robolectric, so drawing the decor view into an
        // offscreen bitmap is what makes the overlay draw.
        d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void captureIsCroppedRotatedAndSavedAsPdf() throws Exception {
        File photo = tmp.newFile("doc.jpg");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(800, 800, java.awt.image.BufferedImage.TYPE_INT_RGB);
        img.getGraphics().fillRect(250, 300, 300, 200); // a white 3:2 sheet on black
        javax.imageio.ImageIO.write(img, "jpg", photo);
        Activity host = ImagingJobsTest.host();
        PdfJobHandler controller = ((ImagingApp) host.getApplication()).createController((AdvancedImagingActivity) host);
        // Slot 0 receives the capture result and slot 1 the PDF job result; an array is used
        // because lambdas can only capture effectively final locals.
        ImageResult[] out = new ImageResult[2];
        CaptureOptions options = controller.createCaptureOptions(photo.getPath());
        options.setCallback(r -> out[0] = r);
        controller.startCapture(options);
        // The second draw follows the rotation, so the overlay is redrawn before the finish click.
        ImagingJobsTest.play(host, crop -> {
            draw(crop);
            crop.findViewById(ViewIds.crop_rotate_90cw).performClick();
            draw(crop);
            crop.findViewById(ViewIds.crop_finish).performClick();
        });
        // The status string is the assertion message, so a failed capture shows its reason.
        assertTrue(out[0].statusStr, out[0].isComplete());

        ImagingJob job = controller.createImagingJob();
        job.setFormat("pdf");
        job.setAbsoluteOutputPath(new File(tmp.getRoot(), "doc.pdf").getPath());
        ImageDocument document = new ImageDocument();
        document.addImage(out[0]);
        job.addDocument(document);
        job.setCallback(r -> out[1] = r);
        controller.startJob(job);
        // With no user action, play only runs the screens the job starts and passes their results
        // back to the host.
        ImagingJobsTest.play(host);
        assertTrue(out[1].isComplete());

        // Needs pdfinfo on the PATH; the \A delimiter makes Scanner.next() return the whole output
        // at once.
        Process p = new ProcessBuilder("pdfinfo", out[1].getDocumentUri().getPath()).start();
        try (InputStream in = p.getInputStream()) {
            String info = new Scanner(in).useDelimiter("\\A").next();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("Page size:\\s+([\\d.]+) x ([\\d.]+)").matcher(info);
            // pdfinfo prints width x height in points; a 300×200 crop turned a quarter gives 200 /
            // 300 ≈ 0.667, and the 0.05 tolerance absorbs a few pixels of crop edge.
            assertTrue(info, m.find());
            // the 3:2 sheet alone, turned a quarter: 2:3
            assertEquals(0.667, Double.parseDouble(m.group(1)) / Double.parseDouble(m.group(2)), 0.05);
        }
    }
}
