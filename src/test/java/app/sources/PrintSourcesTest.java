/*
 * Checks that each way into printing ends in an intent for LantaNiaActivity that carries the pages
 * in EXTRA_URIS and the source name in EXTRA_IMAGE_SOURCE. The sources covered are a picked photo,
 * clipboard text, a web page and a camera picture taken from the dashboard. Each test builds the
 * screen itself and plays the outside parts by hand: the picker result, the camera's file, the
 * page load and the script alert. It then reads the next started activity from the Robolectric
 * shadow. printScreen waits for the sources whose capture finishes later, and newRun clears the
 * static AppConfig.isSetupComplete flag that the web test sets.
 */
package app.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.GridView;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;

import com.dranotia.mobile.print.mobileprintcore.activity.dashboard.DashboardActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.lantania.LantaNiaActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.lantania.PrintFromClipboardActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.lantania.PrintFromPhotosActivity;
import com.dranotia.mobile.print.mobileprintcore.activity.lantania.PrintFromWebActivity;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import app.bookmark.BookmarkStore;
import app.drawables.ViewIds;
import app.screens.PrintFromPhotosFragment;

/** The print sources: photos, clipboard and web each hand their pages to the print screen. */
@RunWith(RobolectricTestRunner.class)
public class PrintSourcesTest {
    /**
     * Taken when each test instance is made, and used for the clipboard, content resolver and
     * bookmark store.
     */
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        // Granted before every test so the photo and camera flows go straight to their picker and
        // camera intents instead of stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void newRun() {
        // The flag is static, so without this reset the value set by the web test would carry into
        // whichever test runs next.
        AppConfig.isSetupComplete = false; // a new run: setup ends on the dashboard
    }

    /** Runs the main looper until the activity starts the print screen (the capture works in the background). */
    static Intent printScreen(Activity a) throws InterruptedException {
        // At most 1200 rounds of 50 ms looper time, each followed by 50 ms of real sleep, which is
        // about two minutes of wall time; the sleep gives background work the chance to post back
        // to the main looper.
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(a).getNextStartedActivity();
            // Returns the first started activity only; any later ones stay queued on the shadow.
            if (next != null) return next;
            Thread.sleep(50);
        }
        // Null means nothing started in time, and the caller then fails on its first use of the
        // intent.
        return null;
    }

    @Test
    public void pickedPhotoGoesToPrintScreen() throws Exception {
        // setup() runs create, start and resume, so the fragment is in place and its pick request
        // has already been sent.
        PrintFromPhotosActivity a = Robolectric.buildActivity(PrintFromPhotosActivity.class).setup().get();
        assertTrue(a.getSupportFragmentManager().findFragmentById(ViewIds.frag_content_container) instanceof PrintFromPhotosFragment);
        // The pick intent is kept and passed back to receiveResult so the result matches the
        // request it answers.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real, empty temp file gives a file URI; only the URI itself is compared, so its
        // contents don't matter.
        Uri photo = Uri.fromFile(File.createTempFile("photo", ".jpg"));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // No looper time is needed here: the print screen is started as soon as the result
        // arrives.
        Intent print = shadowOf(a).getNextStartedActivity();
        assertEquals(LantaNiaActivity.class.getName(), print.getComponent().getClassName());
        // The picked URI must come through unchanged as the first page.
        assertEquals(photo, print.<Uri>getParcelableArrayListExtra("EXTRA_URIS").get(0));
        assertEquals("Photos", print.getStringExtra("EXTRA_IMAGE_SOURCE"));
    }

    @Test
    public void emptyClipboardShowsMessage() throws Exception {
        PrintFromClipboardActivity a = clipboardScreen();
        // With an empty clipboard the message shows and the print button is gone, so no print can
        // be started.
        assertEquals(View.VISIBLE, a.findViewById(ViewIds.tvClipboardEmptyMsg).getVisibility());
        assertEquals(View.GONE, a.findViewById(ViewIds.fabPrintClipboard).getVisibility());
    }

    @Test
    public void clipboardTextIsCapturedIntoPages() throws Exception {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", "Hello printer"));
        PrintFromClipboardActivity a = clipboardScreen();
        assertEquals(View.GONE, a.findViewById(ViewIds.tvClipboardEmptyMsg).getVisibility());
        // The click only starts the capture; its outcome is collected by printScreen's polling.
        a.findViewById(ViewIds.fabPrintClipboard).performClick();
        Intent print = printScreen(a);
        assertEquals("Clipboard", print.getStringExtra("EXTRA_IMAGE_SOURCE"));
        ArrayList<Uri> pages = print.getParcelableArrayListExtra("EXTRA_URIS");
        // The page count must equal the number of URIs; a missing extra would read as 0 and fail
        // against a non-empty list.
        assertEquals(pages.size(), print.getIntExtra("EXTRA_PAGE_COUNT", 0));
        // A non-empty first file shows that the text was rendered and written, not only named.
        assertTrue(new File(pages.get(0).getPath()).length() > 0);
    }

    @Test
    public void webPageIsBookmarkedRememberedAndPrinted() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below; the handler returns
        // the same small page for every path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> { byte[] b = "<html><body>Hi</body></html>".getBytes(); x.sendResponseHeaders(200, b.length); x.getResponseBody().write(b); x.close(); });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page.html";
        // Marks setup as done for this test only; newRun clears it afterwards.
        AppConfig.isSetupComplete = true;
        // An ACTION_SEND with the address as its text opens the web screen on that address, as the
        // loaded-URL check confirms.
        PrintFromWebActivity a = Robolectric.buildActivity(PrintFromWebActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, url)).setup().get();
        WebView web = a.findViewById(ViewIds.web_view_print);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        // The renderer's part: the page loads.
        shadow.getWebViewClient().onPageStarted(web, url, null);
        // The shadow never calls its WebViewClient, so the test calls onPageStarted and
        // onPageFinished itself to let the screen see a finished load.
        shadow.getWebViewClient().onPageFinished(web, url);
        a.findViewById(ViewIds.buttonOverflow).performClick();
        // Idling runs the posted work that shows the overflow popup, so that getLatestPopupWindow
        // finds it.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(ViewIds.menuItemBookmarkIcon).performClick();
        // The bookmark is checked in the app-wide store, not only in the popup's state.
        assertTrue(BookmarkStore.getInstance(app).hasBookmark(url));
        // With the server stopped here, the print steps below must succeed without reaching it.
        server.stop(0);
        a.findViewById(ViewIds.fab).performClick();
        // The renderer's part: the script that removes floating elements ends with its alert.
        shadow.getWebChromeClient().onJsAlert(web, url, "removeFloatingElementsJS", new JsResult(r -> { }));
        Intent print = printScreen(a);
        assertEquals("Web", print.getStringExtra("EXTRA_IMAGE_SOURCE"));
        assertEquals("127.0.0.1", print.getStringExtra("EXTRA_FILENAME"));
        assertTrue(print.<Uri>getParcelableArrayListExtra("EXTRA_URIS").size() > 0);
        // The address is offered again when typed.
        AutoCompleteTextView address = a.findViewById(ViewIds.editAddress);
        address.setText("127.0");
        // The prefix "127.0" must match exactly one remembered address, the one visited above.
        assertEquals(1, address.getAdapter().getCount());
    }

    @Test
    public void webTileOpensTheWebScreen() {
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((GridView) a.findViewById(ViewIds.gridview)).getChildAt(2).findViewById(ViewIds.rlCompIconImageTextContainer).performClick();
        Intent web = shadowOf(a).getNextStartedActivityForResult().intent;
        // The web screen, started with the exact intent the dashboard sent, must stay open rather
        // than finish right away.
        assertFalse(Robolectric.buildActivity(PrintFromWebActivity.class, web).setup().get().isFinishing());
    }

    @Test
    public void cameraTilePictureGoesToPrintScreen() throws Exception {
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((GridView) a.findViewById(ViewIds.gridview)).getChildAt(0).findViewById(ViewIds.rlCompIconImageTextContainer).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera's part: it writes the picture where the intent says.
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data intent is null, as a camera gives when it was told where to write, so the
        // screen has to use the URI it supplied.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent print = shadowOf(a).getNextStartedActivity();
        assertEquals("Camera", print.getStringExtra("EXTRA_IMAGE_SOURCE"));
        Uri picture = print.<Uri>getParcelableArrayListExtra("EXTRA_URIS").get(0);
        // The page must be a non-empty file, which is the JPEG written above.
        assertTrue(new File(picture.getPath()).length() > 0);
    }

    /** The clipboard screen, shown with its window focused (it reads the clipboard then), settled. */
    private static PrintFromClipboardActivity clipboardScreen() {
        PrintFromClipboardActivity a = Robolectric.buildActivity(PrintFromClipboardActivity.class).setup().windowFocusChanged(true).get();
        // One second of looper time lets the work queued on focus finish before the test reads any
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }
}
