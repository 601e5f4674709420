package com.dranotia.imaging.mobile.api;

/**
 * Callback interface for handle a resulting document
 */
public interface DocumentCallback {
    /**
     * @param document the document of the aggregated images
     */
    void onDocument(ImageDocument document);
}
