/*
 * Replaces Android's Camera under Robolectric with one backed by a JPEG file: the static image
 * field becomes both the picture bytes and the content of every preview frame. Static fields are
 * shared by every camera instance in the run, so callers set image before each shot and
 * frontCamera before the camera count is read. Preview frames and focus results arrive as posted
 * looper tasks, so nothing is delivered until the looper is idled. The nested SurfaceView shadow
 * supplies the surface callbacks that preview code waits for.
 */
package com.dranotia.mobile.imaginglib;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in camera device: Robolectric's ShadowCamera (which has no camera and takes pictures of no
 * bytes) as the phone's one back camera (with {@link #frontCamera}, a front one too), whose pictures
 * are the JPEG file {@link #image} given to the run, whose preview frames show that image, and which
 * focuses at once. It keeps the flash mode of the last picture.
 */
@Implements(Camera.class)
public class ImageFileCamera extends ShadowCamera {
    public static File image;
    /**
     * Overwritten by every takePicture with the flash mode in the parameters at that moment; it is
     * never reset.
     */
    public static String flashAtPicture;
    /** Whether the phone also has a front camera, camera 1 (seeing the same image). */
    public static boolean frontCamera;

    @RealObject private Camera camera;

    @Implementation
    protected static int getNumberOfCameras() {
        return frontCamera ? 2 : 1;
    }

    /** Camera 0 faces back, camera 1 front; both mounted upright (CameraInfo's defaults). */
    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        // Any id other than 1 is reported as back-facing; orientation stays at CameraInfo's
        // default.
        info.facing = cameraId == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /** The next preview frame, a tenth of a second on, on the requesting thread's looper (a camera's callbacks come on its opener's). */
    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        // A null callback posts nothing.
        if (callback == null) return;
        new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()).postDelayed(() -> {
            // Skipped if the preview stopped during the 100 ms delay, so a stopped camera never
            // gets a late frame.
            if (isPreviewing()) callback.onPreviewFrame(frame(), camera);
        }, 100);
    }

    /** What the camera sees: the image at its own size centred on white, as NV21 in the preview size. */
    private byte[] frame() {
        // Each frame re-reads the parameters and the file, so a new preview size or image takes
        // effect on the next frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A gray image stores one byte per pixel in row order, which is exactly the NV21 luma
        // plane.
        BufferedImage frame = new BufferedImage(size.width, size.height, BufferedImage.TYPE_BYTE_GRAY);
        java.awt.Graphics2D g = frame.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, size.width, size.height);
        try {
            BufferedImage seen = image == null ? null : ImageIO.read(image);
            // Centred at its own size, so a larger image is cropped on both sides by a negative
            // offset, e.g. 800 wide in a 640 preview starts at x = -80; a null field or a file
            // ImageIO cannot read leaves plain white.
            if (seen != null) g.drawImage(seen, (size.width - seen.getWidth()) / 2, (size.height - seen.getHeight()) / 2, null);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        // NV21 is the full luma plane followed by interleaved chroma at a quarter of the
        // resolution, so 640×480 gives 307200 luma bytes plus 153600 chroma bytes that copyOf
        // appends as zeros.
        byte[] nv21 = Arrays.copyOf(((DataBufferByte) frame.getRaster().getDataBuffer()).getData(), size.width * size.height * 3 / 2);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128); // no colour
        return nv21;
    }

    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        // Always reports success, but on the main looper rather than at once, so the caller sees
        // it only after the looper idles.
        new Handler(Looper.getMainLooper()).post(() -> callback.onAutoFocus(true, camera));
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // Read before any callback runs, so changes the callbacks make to the parameters do not
        // affect the recorded value.
        flashAtPicture = camera.getParameters().getFlashMode();
        // Callbacks run synchronously in the order shutter, raw, jpeg; raw gets null data, and
        // none of the three callbacks may be null here.
        shutter.onShutter();
        raw.onPictureTaken(null, camera);
        try {
            // image must be set by this point; a null field ends the shot with a
            // NullPointerException.
            jpeg.onPictureTaken(Files.readAllBytes(image.toPath()), camera);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The phone's display: a SurfaceView laid out on a shown window gets its surface (created, then changed to the view's
     * size), as the window's drawing gives it on a phone (Robolectric's holder only keeps the callbacks).
     */
    @Implements(SurfaceView.class)
    public static class PreviewSurface extends ShadowSurfaceView {
        @RealObject private SurfaceView view;
        private int width, height; // of the surface, once made

        @Implementation
        protected void updateSurface() {
            // Returns while detached or unsized, and when the size is unchanged, so repeated
            // layout passes send no duplicate events.
            if (!view.isAttachedToWindow() || view.getWidth() == 0 || view.getHeight() == 0 || view.getWidth() == width && view.getHeight() == height) return;
            // surfaceCreated fires only while width is still 0, iterating a copy so callbacks may
            // add or remove themselves; e.g. 1080×1920 then 1920×1080 gives one created and two
            // changed events.
            if (width == 0) for (SurfaceHolder.Callback c : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) c.surfaceCreated(view.getHolder());
            width = view.getWidth();
            height = view.getHeight();
            getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, width, height);
        }
    }
}
