package com.dranotia.imaging.mobile.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Vector;

import org.json.JSONException;

/**
 * {@link ImageDocument} object holding a Vector of {@link ImageResult} objects to represent
 * a document.
 * It can be saved as parcel or added to an {@link ImagingJob}.
 */
public class ImageDocument implements Parcelable {

    private Vector<ImageResult> document;

    /**
     * Restores an {@link ImageDocument} from a parcel.
     * @param parcel to restore a previous {@link ImageDocument} from
     */
    protected ImageDocument(Parcel parcel) {
        this();
        // The no-argument constructor must run first so readTypedList has a list to fill.
        parcel.readTypedList(document, ImageResult.CREATOR);
    }

    /**
     * Create a new, empty {@link ImageDocument}
     */
    public ImageDocument() {
        document = new Vector<ImageResult>();
    }

    public void addImage(ImageResult image) {
        document.add(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the number of images in this document.
     */
    public int getImageCount() {
        return document.size();
    }

    /**
     * @return the images of this document
     */
    public Vector<ImageResult> getImages() {
        // The live Vector is returned, so callers' changes alter this document.
        return this.document;
    }

    /**
     * Delete the image at the current index.
     * @param index from the list to be deleted.
     * @return the deleted image or null if the index is out of range
     */
    public ImageResult deleteImage(int index) {
        ImageResult imageParms;
        if (index >= ImageDocument.this.document.size() ||
                index < 0) {
            imageParms = null;
        } else {
            imageParms = ImageDocument.this.document.elementAt(index);
            ImageDocument.this.document.remove(index);
        }
        return (imageParms);
    }

    /**
     * Gets the specific image at the current index.
     * @param index from the list
     * @return the image or null if the index is out of range
     */
    public ImageResult getImage(int index) {
        ImageResult imageParms;
        int imageCount = ImageDocument.this.document.size();
        if ((index < 0 || index >= imageCount)) {
            imageParms = null;
        } else {
            imageParms = ImageDocument.this.document.elementAt(index);
        }
        return (imageParms);
    }

    /**
     * Replace the images of this document with the images of another document.
     * @param srcDocParms the source document.
     */
    public void initFromDocument(ImageDocument srcDocParms) {
        //// Clear the old doc
        this.document.clear();
        //// Set up new doc
        for (ImageResult imageParms : srcDocParms.document) {
            // Images are shared by reference with the source document, not copied.
            addImage(imageParms);
        }
    }

    /**
     * Writes the images of this document to the parcel.
     * @param out The parcel to hold the data.
     * @param flags Parcelable flags.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(document);
    }

    /**
     * Each order entry is the old index for that new position: order [2,0,1] on images A,B,C gives
     * C,A,B. A size mismatch leaves the document unchanged; duplicate indices duplicate images.
     */
    public void reorderImages(Vector<Integer> order) {
        if (order.size() != ImageDocument.this.document.size()) {
            return;
        }
        Vector<ImageResult> newDoc = new Vector<ImageResult>();
        for (int i = 0 ; i < ImageDocument.this.document.size() ; i++) {
            newDoc.add(i, document.get(order.get(i)));
        }
        ImageDocument.this.document = newDoc;
    }

    /**
     * Replace the images having the same handle as specificImage with it.
     * @param specificImage where the handle compared to.
     */
    public void updateImage(ImageResult specificImage) {
        for (int i = 0 ; i < ImageDocument.this.document.size() ; i++) {
            try {
                // Every image with a matching handle is replaced; an image lacking "handle" is
                // logged and skipped.
                if (specificImage.getJSON().getString("handle").equals(ImageDocument.this.document.get(i).getJSON().getString("handle")))
                {
                    document.remove(i);
                    document.add(i, specificImage);
                }
            } catch (JSONException jsonException) {
                Log.d("JSONException", "updateImage(...)" + jsonException.toString());
            }
        }
    }


    public static final Creator<ImageDocument> CREATOR = new Creator<ImageDocument>() {
        @Override
        public ImageDocument createFromParcel(Parcel in) {
            return new ImageDocument(in);
        }

        @Override
        public ImageDocument[] newArray(int size) {
            return new ImageDocument[size];
        }
    };
}
