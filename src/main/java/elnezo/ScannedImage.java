package elnezo;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * Schema class for a scanned image,
 * as used in this application.
 *
 * Along with Android data needed to
 * drive UI elements: bitmap and
 * preview URI.
 */
public class ScannedImage {

    /**
     * Held per page and written out by PageParcel together with the file, page number, source URI
     * and modified flag.
     */
    private com.dranotia.imaging.mobile.api.ImageResult options;
    private File file;
    private int pageNumber;

    /*
        Preview attributes: a Uri to the preview image and a bitmap.
     */

    private Uri         previewUri = null;
    private Bitmap      bitmap = null;

    public Bitmap getBitmap() {
        return bitmap;
    }

    private Uri         sourceUri;
    private boolean     modified;

    public boolean isModified () {return modified;}
    public void setModified (boolean val) {modified = val;}

    public void setOptions(com.dranotia.imaging.mobile.api.ImageResult newValue) {
        options = newValue;
    }

    public void setPreviewUri(Uri newValue)
    {
        previewUri = newValue;
    }

    public void setBitmap(Bitmap newValue) {
        bitmap = newValue;
    }

    /**
     * Every page starts unmodified; callers set the flag after edits.
     */
    public ScannedImage (File file, int page, com.dranotia.imaging.mobile.api.ImageResult image, Uri source) {
        this.file = file;
        pageNumber = page;
        options = image;
        sourceUri = source;

        modified = false;

    }

    //
    // Attribute accessor methods.
    //
    public File getFile() {return file;}
    public com.dranotia.imaging.mobile.api.ImageResult getOptions() {return options;}
    public int getPageNumber() {return pageNumber;}
    public Uri getPreviewUri () {return previewUri;}

    public Uri getSourceUri() {return sourceUri;}

}
