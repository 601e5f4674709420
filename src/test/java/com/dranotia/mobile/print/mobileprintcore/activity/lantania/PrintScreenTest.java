package com.dranotia.mobile.print.mobileprintcore.activity.lantania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.drawables.StringIds;
import app.drawables.ViewIds;
import com.dranotia.mobile.print.mobileprintcore.activity.InitActivity;
import com.dranotia.mobile.print.mobileprintcore.core.print.PrintService;
import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prefs.Prefs;
import stubs.printer.StandInPrinter;

/** A document shared to the app, printed from the print screen to the stand-in printer. */
@RunWith(RobolectricTestRunner.class)
public class PrintScreenTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A minimal one-page PDF with catalog, pages tree and one page of 612 by 792 points, ending in
     * %%EOF; it is written as ISO-8859-1 so each character is one byte.
     */
    private static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]>>endobj\n"
            + "trailer<</Root 1 0 R>>\n%%EOF\n";
    private final Context app = RuntimeEnvironment.getApplication();
    private File jobs;
    private StandInPrinter printer;

    @Before
    public void setUp() throws Exception {
        jobs = tmp.newFolder("jobs");
        printer = new StandInPrinter(jobs);
        printer.start(0, 0);
        Prefs.init(app);
        Prefs.putString("printer-capabilities-data-port", String.valueOf(printer.getRawPort()));
        Prefs.putString("direct-printing-port", String.valueOf(printer.getIppPort()));
        Prefs.putBoolean("IS_EULA_ACCEPTED", true);
        // Every permission the manifest requests is granted up front, so no permission request
        // interrupts the screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /**
     * Has no assertion: it returns once the condition holds or after 200 rounds (20 s of looper
     * time, about 4 s real), and callers check state themselves.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Shares the file to the app; returns the intent the app starts. */
    private Intent share(String name, String type) throws Exception {
        // The file always holds the PDF bytes whatever name or type is given; only the declared
        // MIME type changes what the app does.
        File file = tmp.newFile(name);
        Files.write(file.toPath(), PDF.getBytes(StandardCharsets.ISO_8859_1));
        Intent send = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // InitActivity receives the share as ACTION_SEND with the file Uri in EXTRA_STREAM.
        Activity init = Robolectric.buildActivity(InitActivity.class, send).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Null if InitActivity started nothing, as when it only shows a toast.
        return shadowOf(init).getNextStartedActivity();
    }

    /** Runs each screen the activity starts for a result (act works the first one) and hands back its result. */
    private void follow(Activity from, Consumer<Activity> act) throws Exception {
        // After the first pass act becomes a no-op, so the callback only ever runs on the first
        // screen; the loop ends when from has no pending started-for-result intent left.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(from).getNextStartedActivityForResult()) != null; act = screen -> { }) {
            // The screen class is loaded from the intent's component name, so whatever screen the
            // app starts can be run.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(started.intent.getComponent()
                    .getClassName()).asSubclass(Activity.class), started.intent).setup();
            Activity screen = c.get();
            act.accept(screen);
            // Waits until the screen finishes or starts a screen of its own; the recursive call
            // answers nested screens first, then this screen is waited on until it finishes.
            waitFor(() -> screen.isFinishing() || shadowOf(screen).peekNextStartedActivity() != null);
            follow(screen, next -> { });
            waitFor(screen::isFinishing);
            // Takes the screen through pause, stop and destroy, then hands its result code and
            // data back to from.
            c.pause().stop().destroy();
            shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            // The condition is never true, so this always runs all 200 rounds, giving from time to
            // act on the result before the next pending intent is read.
            waitFor(() -> false);
        }
    }

    /** Lets the app work, answering the screens it starts for a result, until done. */
    private void runUntil(Activity screen, BooleanSupplier done) throws Exception {
        // Up to 300 rounds, each answering any pending screens and then advancing the looper 100
        // ms and sleeping 20 ms.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            follow(screen, next -> { });
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Shares a PDF to the app and picks the stand-in printer on the print screen it opens. */
    private LantaNiaActivity printScreen(String name) throws Exception {
        IppDirectService device = new IppDirectService();
        ((IppDirectService.IppDirectEditorContract) device.getEditor()).setName("Stand-in");
        ((IppDirectService.IppDirectEditorContract) device.getEditor()).setProductName("Dranotia Laser 500");
        ((IppDirectService.IppDirectEditorContract) device.getEditor()).setAddress("http://127.0.0.1:" + printer.getIppPort() + "/");
        // This row id is matched against the popup's item ids below to pick the device.
        long deviceId = ContentUris.parseId(device.getBinder().insert2(app));

        Intent print = share(name, "application/pdf");
        assertEquals(LantaNiaActivity.class.getName(), print.getComponent().getClassName());
        LantaNiaActivity screen = Robolectric.buildActivity(LantaNiaActivity.class, print).setup().get();
        // The preview counts as ready once the options list has checked items and no started
        // screen is waiting to be answered.
        BooleanSupplier previewReady = () -> !screen.printOptions.getCheckedItems().isEmpty()
                && shadowOf(screen).peekNextStartedActivity() == null;
        runUntil(screen, previewReady);

        screen.findViewById(ViewIds.ivSpinnerIcon).performClick();
        ListView printers = (ListView) screen.popupWindow.getContentView();
        for (int i = 0; i < printers.getCount(); i++) {
            // Clicks by position, passing the device's id as the item id, as a tap on that row
            // would report.
            if (printers.getItemIdAtPosition(i) == deviceId) printers.performItemClick(null, i, deviceId);
        }
        // The wait repeats after the choice and now also requires the Print button to be shown.
        runUntil(screen, () -> screen.findViewById(ViewIds.fabPrint).isShown() && previewReady.getAsBoolean());
        return screen;
    }

    /** Taps Print, runs the print service the screen started and returns the job the stand-in printer received. */
    private String print(LantaNiaActivity screen) throws Exception {
        screen.findViewById(ViewIds.fabPrint).performClick();
        // Waits until TaskManager holds the print task the tap created.
        runUntil(screen, () -> !TaskManager.getInstance().queryTasks(app, null, null).isEmpty());
        // Status 1 is expected before PrintService runs; 5 is what the wait below looks for after
        // it runs.
        assertEquals(1, (int) TaskManager.getInstance().queryTasks(app, null, null).get(0).getStatus());
        // The service was only recorded as started, so it is built and given its start command
        // here.
        Robolectric.buildService(PrintService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> TaskManager.getInstance().queryTasks(app, null, null).get(0).getStatus() == 5);

        assertEquals(5, (int) TaskManager.getInstance().queryTasks(app, null, null).get(0).getStatus());
        waitFor(() -> jobs.listFiles().length > 0);
        // Only the first file in the jobs folder is read; ISO-8859-1 maps each byte to one char,
        // so the PDF text and the escape byte compare as written.
        return new String(Files.readAllBytes(jobs.listFiles()[0].toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void printsSharedPdfWithCopiesTwoSidedAndJobName() throws Exception {
        LantaNiaActivity screen = printScreen("report.pdf");
        // One tap on ivPositive is what the COPIES=2 check below relies on.
        screen.findViewById(ViewIds.ivPositive).performClick();
        ((Spinner) screen.findViewById(ViewIds.spTwoSided)).setSelection(2);
        // More options opens a screen for a result; follow sets the job name on it and backs out,
        // which returns its result to the print screen.
        screen.findViewById(ViewIds.buttonMoreOptions).performClick();
        follow(screen, options -> {
            ((EditText) options.findViewById(ViewIds.etJobName)).setText("Quarterly");
            options.onBackPressed();
        });

        String job = print(screen);
        // The job name carries the .pdf extension of the shared file after the name typed in.
        assertTrue(job, job.contains("@PJL SET JOBNAME=\"Quarterly.pdf\"\n"));
        // Two-sided index 2 is the choice that must yield DUPLEX=ON with long-edge binding.
        assertTrue(job, job.contains("@PJL SET COPIES=2\n@PJL SET DUPLEX=ON\n@PJL SET BINDING=LONGEDGE\n"));
        // (?s) lets dots span lines; the PDF must follow a newline, and the job must end with
        // %%EOF, optional whitespace and the PJL universal exit sequence ESC%-12345X.
        assertTrue(job, job.matches("(?s).*\n%PDF-.*%%EOF\\s*\u001B%-12345X"));
    }

    /** A confidential held job, 2 pages per side, landscape, chosen in more options: OK waits for the PIN. */
    @Test
    public void printsHeldJobWithUserNameAndPin() throws Exception {
        LantaNiaActivity screen = printScreen("memo.pdf");
        screen.findViewById(ViewIds.buttonMoreOptions).performClick();
        follow(screen, options -> {
            // One second of looper time lets the options screen finish loading before its spinners
            // are changed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ((Spinner) options.findViewById(ViewIds.spPagesPerSide)).setSelection(1);
            ((Spinner) options.findViewById(ViewIds.spOrientation)).setSelection(1);
            // spBriroTia must be visible before index 1 is selected, which opens the held-job
            // dialog.
            assertTrue(options.findViewById(ViewIds.spBriroTia).isShown());
            ((Spinner) options.findViewById(ViewIds.spBriroTia)).setSelection(1);
            // Lets the dialog open so getLatestDialog returns it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AlertDialog held = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) held.findViewById(ViewIds.et_held_job_username)).setText("amy");
            // With only a user name entered OK stays disabled; it is enabled once the PIN is set.
            assertFalse(held.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
            ((EditText) held.findViewById(ViewIds.et_held_job_pin)).setText("1234");
            held.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            options.onBackPressed();
        });

        String job = print(screen);
        // User name, hold, private hold type and the PIN as hold key must appear as consecutive
        // lines in this order.
        assertTrue(job, job.contains("@PJL SET USERNAME=\"amy\"\n@PJL SET HOLD=ON\n@PJL SET HOLDTYPE=PRIVATE\n@PJL SET HOLDKEY=\"1234\"\n"));
        // Pages-per-side index 1 must yield 2UP, together with a LONGEDGE view line.
        assertTrue(job, job.contains("@PJL SET LMULTIPAGEPRINT=2UP\n") && job.contains("@PJL SET LMULTIPAGEVIEW=LONGEDGE\n"));
    }

    @Test
    public void unsupportedSharedTypeShowsToast() throws Exception {
        // The returned intent is ignored; sharing a zip must end in the unsupported-type toast.
        share("notes.zip", "application/zip");
        assertEquals(app.getString(StringIds.error_unsupported_mime_type), ShadowToast.getTextOfLatestToast());
    }
}
