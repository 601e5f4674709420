/*
 * Adds a SurfaceView to the fragment's container and ties the camera preview to it. When the
 * surface is created, the camera is told to draw onto it. On each surfaceChanged the preview is
 * stopped, the camera manager chooses and lays out the preview size, and the preview restarts; in
 * parsed mode one frame buffer is queued with the camera first. onPreviewFrame passes a frame to
 * the fragment's callback once callbacks are enabled, and otherwise hands the buffer back to the
 * camera. The camera must be open before construction, because the constructor reads its
 * parameters.
 */
package com.dranotia.imaging.mobile.capture.fragment;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.io.IOException;

/**
 * The camera preview on a SurfaceView in the fragment's container. In parsed preview the frames go
 * to the fragment's callback, once the camera manager has the frame callbacks enabled.
 */
public class CameraPreview implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final ViewGroup container;
    private final SurfaceView surfaceView;
    private final Camera.PreviewCallback frameCallback;
    private final CameraManager cameraManager;
    private byte[] previewBuffer;
    public Camera.Size previewSize;

    public CameraPreview(Fragment fragment, ViewGroup container, Camera.PreviewCallback frameCallback, CameraManager cameraManager) {
        this.container = container;
        this.frameCallback = frameCallback;
        this.cameraManager = cameraManager;
        previewSize = cameraManager.getCameraParameters().getPreviewSize();
        surfaceView = new SurfaceView(fragment.getActivity());
        surfaceView.getHolder().addCallback(this);
        // Index 0 places the surface beneath the container's other children.
        container.addView(surfaceView, 0);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            cameraManager.getCamera().setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e("CameraPreview", "setPreviewDisplay", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Camera camera = cameraManager.getCamera();
        if (camera == null)
            return;
        // Stopped first, because the preview size should not change while the preview is running.
        cameraManager.stopPreview();
        cameraManager.updatePreviewSize(container);
        cameraManager.layoutPreview(container);
        // Read again after the size change, so the buffer and the public previewSize match the new
        // size.
        previewSize = cameraManager.getCameraParameters().getPreviewSize();
        if (cameraManager.getPreviewMode() == CameraManager.PreviewMode.ParsedPreview) {
            // A frame in the camera's default NV21 preview format takes width * height * 3 / 2
            // bytes; 1920x1080 gives 3,110,400.
            previewBuffer = new byte[previewSize.width * previewSize.height * 3 / 2];
            camera.setPreviewCallbackWithBuffer(this);
            // Only this one buffer is queued, so frames are dropped until it is handed back to the
            // camera.
            camera.addCallbackBuffer(previewBuffer);
        }
        cameraManager.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /** Frames before the callbacks are enabled go straight back to the camera. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (cameraManager.isPreviewCallbackEnabled())
            frameCallback.onPreviewFrame(data, camera);
        else
            camera.addCallbackBuffer(data);
    }

    public byte[] getPreviewBuffer() {
        return previewBuffer;
    }

    public void setPreviewBuffer(byte[] buffer) {
        previewBuffer = buffer;
    }

    public void removeView() {
        container.removeView(surfaceView);
    }
}
