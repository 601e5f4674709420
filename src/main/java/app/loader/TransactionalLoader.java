/*
 * Recompresses one in-memory JPEG through the native MRC library on a background thread.
 * recompressJpeg builds an argument list from the ImageParms (document type, picture rotation,
 * cleaner and JPEG format options, and any extra mrcOptions) and calls Mrc.jpegToJpeg. On success
 * the new bytes replace imageBytes, so getImageBytes returns the recompressed image after a
 * successful load and the original bytes otherwise.
 */
package app.loader;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.dranotia.imaging.mobile.activities.ImageParms;
import com.dranotia.imaging.mobile.activities.MrcArgs;
import com.dranotia.imaging.mobile.activities.OutputFormat;
import com.dranotia.imaging.mrc.Mrc;

import java.util.Vector;

//--------------------------------------------------------------------------------------------------

public class TransactionalLoader extends AsyncTaskLoader <Boolean>
{
	//----------------------------------------------------------------------------------------------

	public TransactionalLoader (Context context, ImageParms request, byte[] jpegData)
	{
		super(context);
		android.util .Log.d("TransactionalLoader", "TransactionalLoader");
		this.request = request;
		imageBytes = jpegData;
	}

	//----------------------------------------------------------------------------------------------

	@Override
	protected void onStartLoading ()
	{
		// A successful earlier run is redelivered without recompressing; a failed one runs again,
		// since succeeded stays false.
		if (succeeded)
			deliverResult(succeeded);
		else
			forceLoad();
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public Boolean loadInBackground ()
	{
		android.util.Log.d("TransactionalLoader", "loadInBackground");

		//
		// Recompress the JPEG through MRC
		//
		succeeded = recompressJpeg();

		return (succeeded);
	}

	//----------------------------------------------------------------------------------------------

	private boolean recompressJpeg ()
	{
		//
		// Form a list of command line args for MRC
		//
		Vector<String> argv = new Vector<String>();
		argv.add("-v");

		String type = request.getType();
		// Receipts and checks get -j and -O3; every other type gets only -f, with no -O level.
		if (type.equalsIgnoreCase("receipt")
		|| type.equalsIgnoreCase("check"))
		{
			argv.add("-j");
			argv.add("-O3");
		}
		else
		{
			argv.add("-f");
		}

		// rotate
		int angle = request.getPicRotation();
		// Any angle other than 0, 90, 180 or 270 adds no -E flag.
		if (angle != 0)
		{
			switch (angle)
			{
				case 270:
					argv.add("-E6");
					break;
				case 180:
					argv.add("-E3");
					break;
				case 90:
					argv.add("-E8");
					break;
			}
		}
		else
		{
			argv.add("-E1");
		}

		//
		// Add the cleaner command line args
		//
		MrcArgs.addPreprocessArgs(request, argv, false, MrcArgs.CleanMode.FROM_PARMS, 0);

		//
		// Add the JPEG output options
		//
		MrcArgs.addFormatArgs(request, argv, OutputFormat.eJPEG);

		//
		// mrcOptions is an optional single string argument which
		// contains any number of space-separated mrc options.
		//
		String mrcOptions = request.getTuningOpt("mrcOptions");
		if (mrcOptions != null)
		{
			// Empty pieces from doubled spaces are skipped, so "-a  -b" adds only "-a" and "-b".
			String[] options = mrcOptions.split(" ");
			for (String option : options)
				if (!option.equals("") && !option.equals(" "))
					argv.add(option);
		}

		//
		// Call MRC
		//
		String[] mrcArgs = argv.toArray(new String[argv.size()]);
		byte[] bnew = Mrc.jpegToJpeg(imageBytes, imageBytes.length, 75, mrcArgs);
		// A null result means MRC produced nothing; imageBytes then keeps the original JPEG and
		// the load reports false.
		if (bnew == null)
			return (false);

		imageBytes = bnew;

		return (true);
	}

	//----------------------------------------------------------------------------------------------

	public String getHandle ()
	{
		return (request.getHandle());
	}

	//----------------------------------------------------------------------------------------------

	public byte[] getImageBytes ()
	{
		return (imageBytes);
	}

	//----------------------------------------------------------------------------------------------

	//
	// Loader input data
	//
	private ImageParms request = null;
	private byte[] imageBytes = null;

	//
	// Loader output data
	//
	private Boolean succeeded = false;
}

//--------------------------------------------------------------------------------------------------
