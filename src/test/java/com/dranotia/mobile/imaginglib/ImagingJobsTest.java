/*
 * Runs ImagingActivity with a request code in its REQUEST_CODE extra and checks the files it
 * reports back. It also holds helpers that CaptureActivityTest shares. play walks the chain of
 * screens a host starts for a result: it builds each one, lets it work, delivers its result to the
 * host and repeats. It stops when the host finishes or starts nothing more. jpeg writes test
 * images, host builds an AppCompat-themed AdvancedImagingActivity, and request builds the starting
 * intent.
 */
package com.dranotia.mobile.imaginglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import com.dranotia.imaging.mobile.api.AdvancedImagingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The print app's headless imaging: request code 2 (images → one PDF) and 3 (PDF → JPEG previews). */
@RunWith(RobolectricTestRunner.class)
public class ImagingJobsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the activities the host starts for a result, one after the other, until the host has finished. */
    static ShadowActivity play(Activity host) throws Exception {
        return play(host, a -> { });
    }

    /** Same, handing each started activity to the user once it is up. */
    static ShadowActivity play(Activity host, java.util.function.Consumer<Activity> user) throws Exception {
        // The default receiver delivers the child's result code and intent to the host, for the
        // request that started the child, as the framework would.
        return play(host, user, (request, child) -> shadowOf(host).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent()));
    }

    /** Same, each activity's result going to the receiver (the host's onActivityResult above). */
    static ShadowActivity play(Activity host, java.util.function.Consumer<Activity> user,
            java.util.function.BiConsumer<ShadowActivity.IntentForResult, Activity> receiver) throws Exception {
        ShadowActivity shadow = shadowOf(host);
        ShadowActivity.IntentForResult next;
        // The loop ends once the host is finishing, which makes its result final, or when its
        // queue is empty. getNextStartedActivityForResult removes the request, so each started
        // screen is built once.
        while (!host.isFinishing() && (next = shadow.getNextStartedActivityForResult()) != null) {
            // The class comes from the intent's explicit component. asSubclass throws
            // ClassCastException for a class that is not an Activity.
            Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity child = Robolectric.buildActivity(cls, next.intent).setup().get();
            // Gives the child up to about one second (20 rounds of 50 ms) to start its work or
            // close itself before the user callback runs.
            idle(child, 20);
            if (!child.isFinishing()) user.accept(child); // a screen that closed itself has gone
            // Then waits up to about 30 seconds (600 rounds of 50 ms), stopping as soon as the
            // child finishes, for background work to set its result.
            idle(child, 600);
            receiver.accept(next, child);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadow;
    }

    /**
     * Sleeps as well as idles so work on other threads can post back to the main looper. It stops
     * early once the activity is finishing, and 0 rounds does nothing.
     */
    static void idle(Activity a, int rounds) throws Exception {
        for (int i = 0; i < rounds && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** An app screen that uses the library's command API (the capture screens need an AppCompat theme with an action bar). */
    static AdvancedImagingActivity host() {
        org.robolectric.android.controller.ActivityController<AdvancedImagingActivity> built = Robolectric.buildActivity(AdvancedImagingActivity.class);
        // The theme must be set on the activity before setup runs onCreate, which is why the
        // controller is kept and setup is called afterwards.
        built.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        return built.setup().get();
    }

    static File jpeg(File f, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Fills the middle of the image with the default graphics colour, so the picture is not
        // one flat field. For example, 800 by 600 gives a 400 by 300 block at 200, 150.
        img.getGraphics().fillRect(w / 4, h / 4, w / 2, h / 2);
        ImageIO.write(img, "jpg", f);
        return f;
    }

    static Intent request(int code) {
        // Only the request code is set here; each case adds its own inputs.
        return new Intent(RuntimeEnvironment.getApplication(), ImagingActivity.class).putExtra("REQUEST_CODE", code);
    }

    @Test
    public void twoPhotosBecomeOnePdf() throws Exception {
        ArrayList<String> files = new ArrayList<>();
        files.add(jpeg(tmp.newFile("a.jpg"), 400, 300).getPath());
        // The first image is landscape and the second portrait, so the PDF receives pages of both
        // orientations.
        files.add(jpeg(tmp.newFile("b.jpg"), 300, 400).getPath());
        Intent intent = request(2).putStringArrayListExtra("INPUT_FILES", files).putExtra("OUTPUT_NAME", "two");
        ShadowActivity shadow = play(Robolectric.buildActivity(ImagingActivity.class, intent).setup().get());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        File pdf = new File(shadow.getResultIntent().getStringExtra("output_file"));
        assertEquals(2, shadow.getResultIntent().getIntExtra("page_count", 0));
        // ISO-8859-1 maps each byte to one char, so binary PDF content survives as text for the
        // search.
        String text = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(text.startsWith("%PDF"));
        // Counts page objects: /Type /Page followed by a char other than s, so the /Pages node is
        // excluded. split leaves one more piece than there are matches, hence the minus one.
        assertEquals(2, text.split("/Type\\s*/Page[^s]").length - 1);
    }

    @Test
    public void pdfGivesOnePreviewPerPage() throws Exception {
        File pdf = tmp.newFile("in.pdf");
        // Needs Ghostscript on the path. Three showpage operators with no drawing produce a blank
        // three-page PDF.
        Process p = new ProcessBuilder("gs", "-q", "-dNOPAUSE", "-dBATCH", "-sDEVICE=pdfwrite", "-o", pdf.getPath(),
                "-c", "showpage showpage showpage").start();
        assertEquals(0, p.waitFor());
        Intent intent = request(3).putExtra("INPUT_FILE", Uri.fromFile(pdf)).putExtra("NUM_OF_PAGES", 0);
        ShadowActivity shadow = play(Robolectric.buildActivity(ImagingActivity.class, intent).setup().get());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String[] previews = shadow.getResultIntent().getStringArrayExtra("output_files");
        assertEquals(3, previews.length);
        // Each preview must decode as an image of nonzero width.
        for (String f : previews)
            assertTrue(ImageIO.read(new File(f)).getWidth() > 0);
    }
}
