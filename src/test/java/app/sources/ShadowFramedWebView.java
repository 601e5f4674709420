package app.sources;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The renderer's part Robolectric leaves out: WebView hands its frame to the renderer, which Robolectric's stand-in
 * drops, so every WebView stays 0x0; here it takes the frame its layout gives it, as on a phone.
 */
@Implements(WebView.class)
public class ShadowFramedWebView extends ShadowWebView {
    @RealObject WebView real;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewReflector.class, real).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface ViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
