/*
 * Wraps one android.hardware.Camera for the capture fragment. enumerateCameras fills the front and
 * back id lists that selectFacing and selectCamera pick from. startCameraThread opens the chosen
 * id, or the default camera for -1, and releaseCamera frees it. Each configure method changes the
 * Camera.Parameters it is given and returns it, so calls can be chained before applyParameters
 * writes them back. updatePreviewSize stores a scale that layoutPreview then uses to size the
 * SurfaceViews. Every method that needs the camera does nothing, or returns null, while no camera
 * is open.
 */
package com.dranotia.imaging.mobile.capture.fragment;

import android.hardware.Camera;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dranotia.imaging.mobile.activities.FlashMode;
import com.dranotia.imaging.mobile.activities.ImageParms;

import java.util.ArrayList;
import java.util.List;

/**
 * The capture fragment's camera (android.hardware.Camera): which camera is used, its life cycle,
 * its parameters (picture size, flash, focus) and the size of the preview on the screen.
 */
public class CameraManager {
    /**
     * In CameraPreview, only ParsedPreview changes behaviour: it installs the buffered frame
     * callback, and the other modes just start the preview.
     */
    public enum PreviewMode { NormalPreview, ParsedPreview, OpenGLPreview }

    private PreviewMode previewMode = PreviewMode.NormalPreview;
    private final ArrayList<Integer> frontCameraIds = new ArrayList<Integer>();
    private final ArrayList<Integer> backCameraIds = new ArrayList<Integer>();
    /**
     * -1 means nothing is selected; startCameraThread then calls Camera.open() with no id.
     */
    private int selectedCameraId = -1;
    private Camera camera;
    private FlashMode currentFlashMode = FlashMode.eFLASH_OFF;
    /**
     * Read by CameraPreview for each frame, to decide whether the frame goes to the fragment's
     * callback or back to the camera.
     */
    private boolean previewCallbackEnabled;
    private int viewWidth = -1;
    private int viewHeight = -1;
    /**
     * Screen pixels per preview pixel, set by updatePreviewSize; it stays 1 until a preview size
     * has been chosen.
     */
    private float previewScale = 1.0f;

    /** The capture's parameters hold no camera settings of their own: the fragment passes each on. */
    public CameraManager(ImageParms captureParams) {
    }

    public PreviewMode getPreviewMode() {
        return previewMode;
    }

    public void setPreviewMode(PreviewMode mode) {
        previewMode = mode;
    }

    public void enumerateCameras() {
        // Cleared first, so calling this again does not list a camera twice.
        frontCameraIds.clear();
        backCameraIds.clear();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            // One CameraInfo is reused for every id and only its facing is read, so any camera
            // that is not front-facing counts as back.
            Camera.getCameraInfo(i, info);
            (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? frontCameraIds : backCameraIds).add(i);
        }
    }

    /**
     * "front" or "back" selects the first camera of that side, false when there is none; anything
     * else the first back camera, else the first front one, else the device's default camera.
     */
    public boolean selectFacing(String facing) {
        if ("front".equalsIgnoreCase(facing) || "back".equalsIgnoreCase(facing)) {
            List<Integer> ids = "front".equalsIgnoreCase(facing) ? frontCameraIds : backCameraIds;
            if (ids.isEmpty())
                return false;
            selectedCameraId = ids.get(0);
        } else {
            // True is returned here even when both lists are empty, leaving -1 selected.
            selectedCameraId = !backCameraIds.isEmpty() ? backCameraIds.get(0) : !frontCameraIds.isEmpty() ? frontCameraIds.get(0) : -1;
        }
        Log.d("CameraManager", "facing " + facing + ": camera " + selectedCameraId);
        return true;
    }

    /** A negative id switches to the next camera; the change takes effect when the camera opens again. */
    public void selectCamera(int camId) {
        int count = frontCameraIds.size() + backCameraIds.size();
        // A non-negative id is stored without checking it against the enumerated lists.
        if (camId >= 0)
            selectedCameraId = camId;
        else if (count > 0)
            selectedCameraId = (selectedCameraId + 1) % count;
    }

    /**
     * These return the live lists, not copies, so a caller's changes affect later selection.
     */
    public ArrayList<Integer> getFrontCameraIds() {
        return frontCameraIds;
    }

    public ArrayList<Integer> getBackCameraIds() {
        return backCameraIds;
    }

    public int getSelectedCameraId() {
        return selectedCameraId;
    }

    /** True when no camera was enumerated and Camera.open() chose one. */
    public boolean isUsingDefaultCamera() {
        return selectedCameraId < 0;
    }

    public Camera getCamera() {
        return camera;
    }

    public boolean isCameraOpen() {
        return camera != null;
    }

    /**
     * Opens the selected camera. Its callbacks come on the calling (UI) thread's looper, where the
     * fragment's callbacks update the screen.
     */
    public void startCameraThread() {
        // Nothing is opened while a camera is held, so a new selection needs releaseCamera first.
        if (camera != null)
            return;
        try {
            camera = selectedCameraId < 0 ? Camera.open() : Camera.open(selectedCameraId);
        } catch (RuntimeException e) {
            Log.e("CameraManager", "Unable to open camera " + selectedCameraId, e);
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            // Set to null so that isCameraOpen() reports false and startCameraThread can open a
            // camera again.
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null)
            camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null)
            camera.stopPreview();
    }

    public Camera.Parameters getCameraParameters() {
        return camera != null ? camera.getParameters() : null;
    }

    public void applyParameters(Camera.Parameters cp) {
        if (camera != null && cp != null)
            camera.setParameters(cp);
    }

    /** The largest JPEG the camera takes. */
    public Camera.Parameters configurePictureSize(Camera.Parameters cp) {
        Camera.Size best = null;
        for (Camera.Size s : cp.getSupportedPictureSizes()) {
            // Compared by pixel area, and on equal areas the first listed size stays: 4000x3000
            // (12,000,000) wins over 4608x2592 (11,943,936).
            if (best == null || s.width * s.height > best.width * best.height)
                best = s;
        }
        if (best != null)
            cp.setPictureSize(best.width, best.height);
        cp.setPictureFormat(android.graphics.ImageFormat.JPEG);
        return cp;
    }

    public Camera.Parameters configureFlash(Camera.Parameters cp) {
        List<String> modes = cp.getSupportedFlashModes();
        // The list is null when the camera offers no flash modes; a mode it does not list leaves
        // the current setting unchanged.
        if (modes != null && modes.contains(currentFlashMode.getParameter()))
            cp.setFlashMode(currentFlashMode.getParameter());
        return cp;
    }

    public Camera.Parameters configureFocus(Camera.Parameters cp) {
        List<String> modes = cp.getSupportedFocusModes();
        // Continuous picture focus is preferred, then auto; if neither is supported, the focus
        // mode is left as it was.
        if (modes.contains("continuous-picture"))
            cp.setFocusMode("continuous-picture");
        else if (modes.contains("auto"))
            cp.setFocusMode("auto");
        return cp;
    }

    public void setCurrentFlashMode(FlashMode flashMode) {
        currentFlashMode = flashMode;
    }

    /** Sets the flash mode and, on an open camera, applies it. */
    public void updateFlash(FlashMode flashMode) {
        setCurrentFlashMode(flashMode);
        // On a closed camera only the stored mode changes; configureFlash reads that stored mode
        // when the camera is configured later.
        Camera.Parameters cp = getCameraParameters();
        if (cp != null)
            applyParameters(configureFlash(cp));
    }

    /** The size the preview is shown at; -1 for the size of its container. */
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /** Chooses the preview size closest in shape to the container and the scale that fits it there. */
    public void updatePreviewSize(ViewGroup container) {
        Camera.Parameters cp = getCameraParameters();
        if (cp == null)
            return;
        // A positive size set with setViewSize wins; otherwise the container's size is used, which
        // is 0 before the container has been laid out.
        int w = viewWidth > 0 ? viewWidth : container.getWidth();
        int h = viewHeight > 0 ? viewHeight : container.getHeight();
        // While either side is 0, the preview size and the scale are left unchanged.
        if (w > 0 && h > 0) {
            // The long side over the short side gives the same value in portrait and landscape; it
            // is compared against width / height of each camera size.
            float aspect = (float) Math.max(w, h) / Math.min(w, h);
            Camera.Size best = null;
            for (Camera.Size s : cp.getSupportedPreviewSizes()) {
                // The closest aspect wins, and on an exact tie the wider size wins: a 1080x1920
                // view gives 1.778, so 1920x1080 (1.778) beats 1280x960 (1.333) on aspect and
                // beats 1280x720 on width.
                if (best == null || Math.abs((float) s.width / s.height - aspect) < Math.abs((float) best.width / best.height - aspect)
                        || (float) s.width / s.height == (float) best.width / best.height && s.width > best.width)
                    best = s;
            }
            cp.setPreviewSize(best.width, best.height);
            applyParameters(cp);
            // The smaller ratio keeps the whole preview inside the view: a 1080x1920 view with a
            // 1920x1080 preview gives min(0.5625, 1.778) = 0.5625.
            previewScale = Math.min((float) w / best.width, (float) h / best.height);
        }
    }

    /** Sizes the container's preview surfaces to the scaled preview, from the top left corner. */
    public void layoutPreview(ViewGroup container) {
        Camera.Parameters cp = getCameraParameters();
        if (cp == null)
            return;
        Camera.Size size = cp.getPreviewSize();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Only SurfaceView children are resized; FrameLayout params without gravity place them
            // at the top left, and 1920x1080 at a scale of 0.5625 becomes 1080x608 after rounding.
            if (child instanceof android.view.SurfaceView)
                child.setLayoutParams(new FrameLayout.LayoutParams(Math.round(size.width * previewScale), Math.round(size.height * previewScale)));
        }
    }

    /** Preview pixels to screen pixels. */
    public float getPreviewScale() {
        return previewScale;
    }

    public boolean isPreviewCallbackEnabled() {
        return previewCallbackEnabled;
    }

    public void setPreviewCallbackEnabled(boolean enabled) {
        previewCallbackEnabled = enabled;
    }
}
