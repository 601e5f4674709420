package com.dranotia.imaging.mobile.api;

/**
 * Callback interface for receiving an {@link ImageDataResult}
 */
public interface ImageDataCallback {
    /**
     * Receives one image together with its raw data.
     */
    void onImageData(ImageDataResult result);
}
