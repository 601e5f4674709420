package com.dranotia.mobile.print.mobileprintcore.activity.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.drawables.StringIds;
import app.drawables.ViewIds;
import com.dranotia.mobile.print.mobileprintcore.activity.lantania.LantaNiaActivity;
import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import prefs.Prefs;
import stubs.printer.StandInPrinter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/** Scanning on the stand-in MFP (127.0.0.1) from the capture screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanOnPrinterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Started fresh in setUp and stopped in tearDown, so each test gets its own scanner state:
     * queued pages, busy flag and last job.
     */
    StandInPrinter printer;
    /**
     * Row id of the stored device, parsed from the insert Uri; open() writes it to the preferences
     * so the screen selects this device.
     */
    long deviceId;

    @Before public void setUp() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // a selection is reported once, at layout, as on a phone
        printer = new StandInPrinter(tmp.newFolder("jobs"));
        printer.start(0, 0);
        Prefs.init(context);
        Prefs.putString("web-port", String.valueOf(printer.scanner.getPort()));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        IppDirectService device = new IppDirectService();
        IppDirectService.IppDirectEditorContract editor = (IppDirectService.IppDirectEditorContract) device.getEditor();
        editor.setAddress("127.0.0.1");
        editor.setName("Office MFP");
        editor.setProductName("Stand-in Laser Printer");
        editor.setMfp(true);
        editor.setFamily(4);
        // ContentUris.parseId takes the trailing number of the inserted row's Uri.
        deviceId = ContentUris.parseId(device.getBinder().insert2(context));
    }

    @After public void tearDown() throws Exception {
        // The property is global to the JVM, so it is cleared before later tests run.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        printer.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms looper time plus 20 ms real sleep, about 10 s of real time,
        // so background threads can finish their network calls between rounds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Fails the test if the condition never held within the rounds; the first true check ends
        // the loop early.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads every adapter item of a spinner as text, in adapter order, whether or not it is on
     * screen.
     */
    static List<String> shown(Activity activity, int spinnerId) {
        Spinner spinner = activity.findViewById(spinnerId);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) items.add(spinner.getItemAtPosition(i).toString());
        return items;
    }

    /** Opens the capture screen with the scanner chosen before, once its scan options show. */
    CapturePrinterActivity open() throws Exception {
        Prefs.putLong("FIRST_RECENT_SCANNER_ID", deviceId);
        CapturePrinterActivity activity = Robolectric.buildActivity(CapturePrinterActivity.class).setup().get();
        // The scan settings view is waited on until shown, so tests only start once the options
        // are on screen.
        waitFor(() -> activity.findViewById(ViewIds.scan_settings).isShown());
        return activity;
    }

    /** Opens the capture screen and starts a scan. */
    CapturePrinterActivity scan() throws Exception {
        CapturePrinterActivity activity = open();
        // The tap opens a confirmation dialog, and its positive button is what starts the scan;
        // getLatestDialog assumes no other dialog opened after it.
        activity.findViewById(ViewIds.scan_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return activity;
    }

    @Test public void pickingTheScannerShowsTheOptionsItReports() throws Exception {
        CapturePrinterActivity capture = open();
        // The stored device comes first, followed by the option for all scanners.
        assertEquals(List.of("Office MFP", context.getString(StringIds.all_scanners_spinner_option)), shown(capture, ViewIds.scannerSpinner));
        assertEquals(List.of(context.getString(StringIds.resolution_150), context.getString(StringIds.resolution_200),
                context.getString(StringIds.resolution_300)), shown(capture, ViewIds.resolution_spinner));
        assertEquals(List.of(context.getString(StringIds.duplex_off), context.getString(StringIds.duplex_long_edge)), shown(capture, ViewIds.duplex_spinner));
        // Only counts are checked for colour types and scan sources, not their labels.
        assertEquals(3, shown(capture, ViewIds.color_type_spinner).size());
        assertEquals(3, shown(capture, ViewIds.scan_source_spinner).size());
        // A3 must be absent from the media sizes offered.
        assertTrue(!shown(capture, ViewIds.media_size_spinner).contains(context.getString(StringIds.media_size_a3)));
    }

    @Test public void twoScannedPagesReachThePreview() throws Exception {
        for (int i = 0; i < 2; i++) {
            // Widths 40 and 41 make the two JPEG files differ, so the byte comparison below also
            // proves the pages arrive in order.
            File page = tmp.newFile("page" + i + ".jpg");
            ImageIO.write(new BufferedImage(40 + i, 60, BufferedImage.TYPE_INT_RGB), "jpg", page);
            printer.scanner.pages.add(page);
        }
        CapturePrinterActivity activity = scan();
        // Peeking leaves the intent queued so getNextStartedActivity can take it next.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(LantaNiaActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(2, preview.getIntExtra("EXTRA_PAGE_COUNT", 0));
        ArrayList<Uri> uris = preview.getParcelableArrayListExtra("EXTRA_URIS");
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(Files.readAllBytes(printer.scanner.pages.get(i).toPath()), Files.readAllBytes(new File(uris.get(i).getPath()).toPath()));
        }
        assertEquals("24", printer.scanner.lastJob.get("DEPTH"));
        assertEquals("1", printer.scanner.lastJob.get("START_NOW"));
    }

    @Test public void aBusyScannerSaysSo() throws Exception {
        // With the scanner flagged busy, the app must answer with the not-ready message instead of
        // delivering pages.
        printer.scanner.busy = true;
        scan();
        // The null check keeps polling while the latest dialog has no message view, which avoids a
        // NullPointerException on getText.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && context.getString(StringIds.scan_not_ready_msg).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
    }
}
