package com.dranotia.imaging.mobile.api;

import app.capture.result.OperationResult;

/**
 * Result holding the raw image data of a single image.
 */
public class ImageDataResult extends BaseResult {

    /**
     * Internal constructor
     * @param document the document result
     * @param imageIndex index of the image
     */
    public ImageDataResult(OperationResult document, int imageIndex) {
        super(document, imageIndex);
    }

    /**
     * Set through setData after construction; null until then.
     */
    private byte[] data = null;

    /**
     * Internal method
     * @param data as byte array
     */
    public void setData(byte[] data) {
        this.data  = data;
    }

}
