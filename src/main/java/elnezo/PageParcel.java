package elnezo;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
	A parcel object can be used to pass a Java object through a pipe via serializing.
	Only limited object types are supported, so this class is a wrapper to a ScannedImage
	so that it can be passed between activities.
 */

	public class PageParcel implements Parcelable {

	// Instantiation and content retrieval methods

	private ScannedImage _page;
	public ScannedImage getPage () { return _page; }

		/**
		 * Constructor has no frills, simply saving reference
		 * Page supplied must not be null.
		 * @param page The page under management
         */
	public PageParcel (ScannedImage page) {
		_page = page;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	// For each value under management, write to destination

		dest.writeParcelable (_page.getOptions (), flags);
		// The file must not be null; only its path is written and a new File is made from it on
		// reading.
		dest.writeString(_page.getFile().getAbsolutePath());
		dest.writeInt(_page.getPageNumber());

		dest.writeParcelable (_page.getSourceUri (), flags);
		dest.writeByte((byte) (_page.isModified() ? 1 : 0));

	}

   public static final Creator<PageParcel> CREATOR = new Creator<PageParcel>() {
        @Override
        public PageParcel createFromParcel(Parcel in) {
            return new PageParcel(in);
        }

        @Override
        public PageParcel[] newArray(int size) {
            return new PageParcel[size];
        }
    };

   /**
    * Reads in write order and rebuilds the page, restoring the modified flag but leaving the
    * preview URI and bitmap empty.
    */
   public PageParcel (Parcel source) {
		com.dranotia.imaging.mobile.api.ImageResult options = source.readParcelable (com.dranotia.imaging.mobile.api.ImageResult.class.getClassLoader ());
		String path = source.readString();
		File file = new File (path);
		int pageNumber = source.readInt ();
		Uri sourceUri = source.readParcelable (Uri.class.getClassLoader ());
		boolean modified = (source.readByte() != 0);

		// Compose into the inner scanned image

		_page = new ScannedImage (file, pageNumber, options, sourceUri);
		_page.setModified (modified);

	}
}
