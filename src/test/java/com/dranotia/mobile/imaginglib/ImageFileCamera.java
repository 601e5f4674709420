package com.dranotia.mobile.imaginglib;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in camera device: Robolectric's ShadowCamera (which takes pictures of no bytes), whose
 * pictures are the JPEG file {@link #image} given to the run and which focuses at once. It keeps
 * the flash mode of the last picture.
 */
@Implements(Camera.class)
public class ImageFileCamera extends ShadowCamera {
    public static File image;
    public static String flashAtPicture;

    @RealObject private Camera camera;

    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAutoFocus(true, camera));
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        flashAtPicture = camera.getParameters().getFlashMode();
        shutter.onShutter();
        raw.onPictureTaken(null, camera);
        try {
            jpeg.onPictureTaken(Files.readAllBytes(image.toPath()), camera);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
