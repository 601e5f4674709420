/*
 * Measures image sharpness off the main thread. loadInBackground reads the original file named by
 * the ImageParms URI into a Pix, hands the Pix to ImageUtils.measureRegionSharpness with the key
 * "sharpnessMetric", and then frees it. The succeeded flag becomes true after every run, even when
 * the file could not be read, and a restarted loader redelivers it without measuring again.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.dranotia.imaging.mobile.activities.ImageParms;
import com.dranotia.imaging.mobile.activities.ImageUtils;

import java.io.File;

//--------------------------------------------------------------------------------------------------

public class MeasureSharpnessLoader extends AsyncTaskLoader <Boolean>
{
	//----------------------------------------------------------------------------------------------

	public MeasureSharpnessLoader (Context context, ImageParms request)
	{
		super(context);
		this.request = request;
	}

	//----------------------------------------------------------------------------------------------

	@Override
	protected void onStartLoading ()
	{
		// Once a measurement has run, restarting the loader delivers the cached flag instead of
		// reading the file again.
		if (succeeded)
			deliverResult(succeeded);
		else
			forceLoad();
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public Boolean loadInBackground ()
	{
		measureSharpness(request);
		succeeded = true;

		return (succeeded);
	}

	//----------------------------------------------------------------------------------------------

	private void measureSharpness (ImageParms parms)
	{
		Uri uri = parms.getOrigUri();
		String origFile = uri.getPath();
		File file = new File(origFile);
		Pix pix = ReadFile.readFile(file);
		// ReadFile returns null for an unreadable file; in that case nothing is measured, yet
		// loadInBackground still reports true.
		if (pix != null)
		{
			android.util.Log.d("MeasureSharpnessLoader", "starting sharpness measurement");
			ImageUtils.measureRegionSharpness(parms, "sharpnessMetric", pix);
			android.util.Log.d("MeasureSharpnessLoader", "finished sharpness measurement");
			// recycle releases the Pix's native image memory, which the Java garbage collector
			// does not free on its own.
			pix.recycle();
		}
	}

	//----------------------------------------------------------------------------------------------

	public String getHandle ()
	{
		return (request.getHandle());
	}

	//----------------------------------------------------------------------------------------------

	//
	// Loader input data
	//
	private ImageParms request;

	//
	// Loader output data
	//
	private Boolean succeeded = false;
	private float sharpness = 0;
}

//--------------------------------------------------------------------------------------------------
