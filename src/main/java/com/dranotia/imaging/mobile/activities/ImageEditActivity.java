package com.dranotia.imaging.mobile.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.loader.ParmsLoader;

import com.googlecode.leptonica.android.Box;
import com.googlecode.leptonica.android.Clip;
import com.googlecode.leptonica.android.Convert;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.leptonica.android.Scale;
import com.dranotia.imaging.mobile.api.AdvancedImagingActivity;
import com.dranotia.imaging.mrc.Crop;

import java.io.File;
import java.util.Objects;

/**
 * Base class for image editing activities. Loads the image pix for the current parms
 * and acts as the callback for the ParmsLoader it starts.
 * 
 * @see androidx.loader.app.LoaderManager.LoaderCallbacks
 */
public abstract class ImageEditActivity extends AdvancedImagingActivity 
implements LoaderManager.LoaderCallbacks<Boolean> {
	protected Intent intent;
	protected ImageParms parms = null;
    protected Pix cachedPix = null;
    protected int pixWidthHint = 0;
    protected int pixHeightHint = 0;
    protected int rotation = 0;
    private boolean useScaledUri = false;
    
	protected abstract void onThumbnailCreated();
	
	public enum ImageSource {
		ORIGINAL,
		SCALED,
		THUMBNAIL,
		UNCORRECTED_THUMBNAIL,
		CLEAN_THUMBNAIL,
		PHOTO_THUMBNAIL
	}
	
	/**
	 * Load the image selected by the source type from the current parms.
	 * 
	 * @param srcType Which version of the image to load.
	 * @return Pix object containing image, or null if it couldn't be read.
	 */
	private Pix loadPix(ImageSource srcType) {
		Uri origUri;
		useScaledUri = false;
		switch (srcType) {
			case ORIGINAL:
				origUri = parms.getOrigUri();
				break;
				
			case THUMBNAIL:
				origUri = parms.getThumbUri();
				break;
				
			case UNCORRECTED_THUMBNAIL:
				String whitePointStr = parms.getTuningOpt("whitepoint");
				ValueTriple triplePoint = new ValueTriple(whitePointStr);
				// Set as a side effect. getImgPix reads it afterwards to decide whether to apply
				// the stored crop. A whitepoint other than the default means the scaled image is
				// loaded instead of the thumbnail.
				useScaledUri = !triplePoint.isDefault();
				origUri = useScaledUri ? parms.getScaledUri() : parms.getThumbUri();
				break;
				
			case CLEAN_THUMBNAIL:
				String cleanStr = parms.getTuningOpt("variableClean_cleanUri");
				// A missing clean image uri falls back to the plain thumbnail.
				origUri = (cleanStr != null) ? Uri.parse(cleanStr) : null;
				if (origUri == null)		// fall back to the thumbnail
					origUri = parms.getThumbUri();
    			break;
    			
			case PHOTO_THUMBNAIL:
				String cropStr = parms.getTuningOpt("variableClean_croppedUri");
				origUri = (cropStr != null) ? Uri.parse(cropStr) : null;
				if (origUri == null)		// fall back to the thumbnail
					origUri = parms.getThumbUri();
		    	break;
		    	
			default:
				// SCALED and any other source not listed use the scaled image.
				origUri = parms.getScaledUri();
				break;		
		}
		
		if (origUri != null) {
            // For content uris the path comes from the media store DATA column. It is null if the
            // query returns no cursor.
            String imageLocation = getPathFromUri(origUri);
            if (imageLocation == null) {
                Log.w("ImageEditActivity.getImgPix().getPixFromUri()", "Unable to access image: no path for uri " + origUri);
                return null;
            }
            File f = new File(imageLocation);
            Log.i("ImageEditActivity.getImgPix().getPixFromUri()", "f = " + f);
            Pix origPix = null;
    		try {
    			origPix = ReadFile.readFile(f);
    		} catch (Exception e) {
    			Log.e("ImageEditActivity.getImgPix().getPixFromUri()", "Error: " + e +
    					" thrown while attempting to access image located at " + f);
                // A read error is logged and reported as null, like a missing uri, so callers
                // check only for null.
                return null;
    		}    		
    		
    		if (origPix != null)
    			return origPix; 	       	 
    		else
                Log.e("ImageEditActivity.getImgPix().getPixFromUri()", "Error reading image; null return from readFile");			
		}
		else
			Log.w("ImageEditActivity.getImgPix().getPixFromUri()", "Unable to access image: Image uri not found");

		return null;
	}

    /**
     * Process image pix to get it ready to be used: rotate, scale, crop and convert as needed.
     * 
     * @param intent
     * @param imageSrc Which version of the image to load.
     * @return null if pix wasn't retrieved successfully
     */
    protected Pix getImgPix(Intent intent, ImageSource imageSrc) {
        Pix origPix = null, scaledPix = null;
        
        origPix = loadPix(imageSrc);
    	if (origPix == null) return null;

    	// Each replaced pix is recycled right away to free native memory. Only the final pix is
    	// returned to the caller.
    	if (rotation > 0) {
    		Pix rotPix = PixFileUtilities.rotatePix(origPix, rotation);
        	Log.d("ImageEditActivity.getImgPix()", "rotating pix " + rotation + " from " +
        		origPix.getWidth() + "x" + origPix.getHeight() + " to " + rotPix.getWidth() + "x" + rotPix.getHeight());
    		
    		origPix.recycle();
    		origPix = rotPix;
    	}
    	
    	// scale up the source so it fits in the screen as closely as possible
	    Display disp = getWindowManager().getDefaultDisplay();
	    Point point = new Point();
	    DisplaySizes.scaleForDisplay(disp, point);
    	// Only images smaller than the display in both dimensions are enlarged. Larger images are
    	// never reduced here.
    	if (origPix.getHeight() < point.y && origPix.getWidth() < point.x) {
    		Pix upscale = Scale.scaleToSize(origPix, point.x, point.y, Scale.ScaleType.FIT);
    		
        	Log.d("ImageEditActivity.getImgPix()", "upscale pix from " +
           		origPix.getWidth() + "x" + origPix.getHeight() + " to fit in display " + point.x + "x" + point.y);
       		origPix.recycle();
       		origPix = upscale;
    	}

    	// if the scaled image was loaded, apply the stored crop to it
    	if (useScaledUri) {
        	CropMethod method = parms.getCropMethod();
        	if(CropMethod.RECTANGULAR == method) {
        		String cropStr = parms.getCropRect();
        		CornerPoint[] cropPoints = CornerPoint.parseCorners(cropStr);
        		// For a rectangle the two points are origin and size. A malformed string leaves
        		// the pix uncropped.
        		if ((cropPoints != null) && (2 == cropPoints.length)) {
        			int wd = origPix.getWidth(), ht = origPix.getHeight();
    				scaledPix = Clip.clipRectangle(origPix, new Box((int) (wd * cropPoints[0].x), (int) (ht * cropPoints[0].y),
    						(int) (wd * cropPoints[1].x), (int) (ht * cropPoints[1].y)));
        		}
        	} else { // some sort of trapezoid crop
        		String quadStr = parms.getCropQuad();
        		CornerPoint[] cropPoints = CornerPoint.parseCorners(quadStr);
        		if ((cropPoints != null) && (4 == cropPoints.length)) {
        			int wd = origPix.getWidth(), ht = origPix.getHeight();
					for (int i=0; i<4; i++) {
						cropPoints[i].x *= wd;
						cropPoints[i].y *= ht;
					}

					// The points are passed in the order 0, 3, 1, 2, not 0 to 3.
					scaledPix = Crop.cropCorners(origPix, cropPoints[0].x, cropPoints[0].y,
							cropPoints[3].x, cropPoints[3].y, cropPoints[1].x, cropPoints[1].y,
							cropPoints[2].x, cropPoints[2].y);
        		}
        	}
        	
        	if (scaledPix != null) {
        		origPix.recycle();
        		origPix = scaledPix;
        	}
    	}
    	
    	// convert to 8 bpp when a black & white or mono color depth is forced
    	ColorDepth colorDepth = ColorDepth.fromString(parms.getTuningOpt("forceColorDepth"));
    	// Only images deeper than 8 bits are converted, so a pix already at 8 bpp or less is
    	// returned untouched.
    	if ((colorDepth == ColorDepth.DEPTH_BW || colorDepth == ColorDepth.DEPTH_MONO) && origPix.getDepth() > 8) {
        	scaledPix = Convert.convertTo8(origPix);
        	origPix.recycle();
        	origPix = scaledPix;        		
    	}
    	
        return origPix;          
    }
    
    protected void initLoader() {
    	LoaderManager loaderManager = getSupportLoaderManager();
    	// This base class uses a single ParmsLoader with id 22. It is restarted when the loader's
    	// handle differs from the current parms.
    	Loader<?> loader = loaderManager.getLoader(22);
    	if (loader == null) {
    		Log.d("ImageEditActivity", "init new loader for handle " + parms.getHandle());
    		loaderManager.initLoader(22, null, this);
    	}
    	else {
    		ParmsLoader curLoader = (ParmsLoader) loader;
       		// Objects.equals tolerates a null handle on either side.
       		if (!Objects.equals(curLoader.getHandle(), parms.getHandle())) {
    			Log.d("ImageEditActivity", "restart loader for handle " + parms.getHandle());
    			loaderManager.restartLoader(22, null, this);
    		}
    		else {
    			Log.d("ImageEditActivity", "init existing loader for handle " + parms.getHandle());
    			loaderManager.initLoader(22, null, this);
    		}
    	}
    }

	/**
	 * Convert a Uri type to a String path.
	 * 
	 * @param location The Uri to get the path from.
	 * @return The path as a string.
	 */
	protected String getPathFromUri(Uri location) {
		String retVal = null;
		String scheme;
		
		if (null == location) return null;
		scheme = location.getScheme();
		
		if (scheme != null && scheme.equals("content")) {
			String[] proj = {MediaStore.Images.Media.DATA};
			ContentResolver resolver = getContentResolver();
			Cursor cursor = resolver.query(location, proj, null, null, null);
			if (cursor != null) {
				int col_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst())
					retVal = cursor.getString(col_index);
				cursor.close();
			}
		} else {
			retVal = location.getPath(); 
		}
		
		return retVal;
	}
	
    /**
     * Called by the loader manager when a loader is reset. Nothing to do here.
     * 
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoaderReset(Loader)
     */
	@Override
	public void onLoaderReset(Loader<Boolean> loader) {
	}

	/**
     * Creates a ParmsLoader for the current parms.
     * 
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     * 
     * @param id
     * 
     * @return 
     */
    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
    	return new ParmsLoader(this, parms);
    }
    
    /**
     * Notifies the subclass through onThumbnailCreated() when the loader has finished.
     * 
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoadFinished(Loader, java.lang.Object)
     * 
     * @param loader
     * @param status
     */
    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean status) {
		onThumbnailCreated();
	}
}
