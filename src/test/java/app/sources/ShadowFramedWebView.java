/*
 * A WebView shadow for tests that list it among their Robolectric shadows. Page loads still go
 * through ShadowWebView's own handling, and each one is also appended to asked in call order so it
 * can be replayed later. setFrame is routed to View's own code, so WebViews keep the bounds their
 * layout gives them.
 */
package app.sources;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The renderer's part Robolectric leaves out: WebView hands its frame to the renderer, which Robolectric's stand-in
 * drops, so every WebView stays 0x0; here it takes the frame its layout gives it, as on a phone. It also keeps, in
 * order, what the app asked it to show, for the phone's renderer (app.start.Renderer).
 */
@Implements(WebView.class)
public class ShadowFramedWebView extends ShadowWebView {
    /**
     * The WebView being shadowed, injected by Robolectric; View's own setFrame is called on it.
     */
    @RealObject WebView real;

    /** What the app asked for, in order: {url} or {base URL, data}. */
    public final List<String[]> asked = new ArrayList<>();

    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        // super is called first so ShadowWebView's bookkeeping, such as the last loaded URL, keeps
        // working alongside this record.
        super.loadUrl(url, headers);
        asked.add(new String[] {url});
    }

    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        // Only the base URL and data are kept; a two-element entry marks a data load, and a
        // one-element entry marks a URL load.
        asked.add(new String[] {baseUrl, data});
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // @Direct runs View's real setFrame and skips any shadow of it, so the frame is stored and
        // getWidth and getHeight report the layout's size; its boolean result says whether the
        // frame changed.
        return reflector(ViewReflector.class, real).setFrame(left, top, right, bottom);
    }

    /**
     * Reflective access to View's setFrame, which is not public.
     */
    @ForType(View.class)
    interface ViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
