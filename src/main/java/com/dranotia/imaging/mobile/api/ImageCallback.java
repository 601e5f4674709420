package com.dranotia.imaging.mobile.api;

/**
 * Callback interface for handle the result of calculated images
 */
public interface ImageCallback {
    /**
     * @param imageResult the result as {@link ImageResult}
     */
    void onImage(ImageResult imageResult);
}
