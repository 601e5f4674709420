/*
 * Hands the GL renderer's SurfaceTexture to the capture fragment on the main thread. The renderer
 * calls onSurfaceTextureCreated from its own thread, and the call is posted to the UI looper.
 * release drops pending posts and the fragment reference, so a texture that arrives late reaches
 * no one.
 */
package captureui;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

import com.dranotia.imaging.mobile.capture.fragment.CaptureFragment;

/**
 * Joins the GL renderer to the capture fragment: once the renderer's texture exists, the camera
 * preview is started on it from the UI thread.
 */
public class GlPreviewHelper {
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private CaptureFragment fragment;

    public GlPreviewHelper(CaptureFragment fragment) {
        this.fragment = fragment;
    }

    /** Called on the GL thread. */
    public void onSurfaceTextureCreated(final SurfaceTexture texture) {
        uiHandler.post(new Runnable() {
            public void run() {
                // Checked inside the runnable because release may run between posting and running.
                if (fragment != null)
                    fragment.startOpenGlPreview(texture);
            }
        });
    }

    public void release() {
        uiHandler.removeCallbacksAndMessages(null);
        fragment = null;
    }
}
