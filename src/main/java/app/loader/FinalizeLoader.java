/*
 * Builds an argument list for the native MRC converter from a JSON job request, runs it on a
 * background thread, and writes one output document to disk. loadInBackground calls
 * runMrcConversion. That method reads jobSettings, output, images and the optional cloneImages,
 * then appends the format options, then each image's options followed by that image's file path,
 * then the clone file paths, and last the output path before calling Mrc.mrcpdf. The finished and
 * outputPath fields are shared state. Once finished is true, a restarted loader redelivers it
 * without converting again, and getOutputPath holds a value only after the output path has been
 * resolved.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.capture.result.OperationResult;
import androidx.loader.content.AsyncTaskLoader;

import com.dranotia.imaging.mobile.activities.ImageParms;
import com.dranotia.imaging.mobile.activities.MrcArgs;
import com.dranotia.imaging.mobile.activities.OutputFormat;
import com.dranotia.imaging.mobile.activities.Orientation;
import com.dranotia.imaging.mobile.activities.PaperSize;
import com.dranotia.imaging.mrc.Mrc;

import java.io.File;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//--------------------------------------------------------------------------------------------------

public class FinalizeLoader extends AsyncTaskLoader <Boolean>
{
	//----------------------------------------------------------------------------------------------

	public FinalizeLoader (Context context, JSONObject request, String tmpDir, String jobId)
	{
		super(context);
		this.request = request;
		this.tmpDir = tmpDir;
		this.jobId = jobId;
	}

	//----------------------------------------------------------------------------------------------

	@Override
	protected void onStartLoading ()
	{
		// A completed job is redelivered from the cached flag instead of running MRC a second
		// time; otherwise forceLoad schedules loadInBackground.
		if (finished)
			deliverResult(finished);
		else
		{
			forceLoad();
		}
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public Boolean loadInBackground ()
	{
		// A JSONException from a missing jobSettings, output, images or outputUri key ends the
		// conversion early and is dropped here.
		try
		{
			runMrcConversion(request, tmpDir);
		}
		catch (JSONException e)
		{
		}
		// finished is set whether or not the conversion threw, so the delivered Boolean marks
		// completion, not success.
		finished = true;

		return (finished);
	}

	//----------------------------------------------------------------------------------------------

	private OperationResult runMrcConversion (JSONObject request,
	                                          String srcDir) throws JSONException
	{
		JSONObject jobParms = request.getJSONObject("jobSettings");
		JSONObject output = request.getJSONObject("output");
		JSONArray images = request.getJSONArray("images");
		// cloneImages is optional, so its absence is caught and left null, which skips the clone
		// step below.
		JSONArray cloneImages = null;
		try
		{
			cloneImages = request.getJSONArray("cloneImages");
		}
		catch (JSONException e)
		{
		}

		String format = jobParms.optString("format");
		OutputFormat eFormat = OutputFormat.fromExtension(format);
		String docUri = output.optString("outputUri");
		// outputUri is read twice: optString gives "" when the key is absent, while getString
		// throws and aborts the job, so the key is in effect required.
		String localOut = output.getString("outputUri");
		// An "absolute:" prefix marks a full path, e.g. "absolute:/data/out.pdf" becomes
		// "/data/out.pdf"; any other value is appended to srcDir with no separator added, so
		// "/tmp/" plus "doc.pdf" gives "/tmp/doc.pdf".
		if (localOut.startsWith("absolute:"))
			localOut = localOut.replaceFirst("absolute:", "");
		else
			localOut = srcDir + docUri;
		outputPath = localOut;

		Vector<String> argv = new Vector<String>();
		argv.add("-v");
		// Format-wide options go in first, before any per-image options or input paths.
		if (eFormat == OutputFormat.eTIFF)
		{
			argv.add("-Ot");
			addTiffCompressionArgs(argv, jobParms);
		}
		else if (eFormat == OutputFormat.ePDF)
		{
			// Each PDF option is added only when its helper returns non-null; an absent
			// jobSettings key leaves that flag out entirely.
			String pdfVersionOption = getPdfVersionOption(jobParms);
			if (pdfVersionOption != null)
			{
				argv.add("--compat");
				argv.add(pdfVersionOption);
			}
			String pdfTitle = getPdfTitle(jobParms);
			if (pdfTitle != null)
			{
				argv.add("--title");
				argv.add(pdfTitle);
			}
		}

		for (int i=0; i<images.length(); i++)
		{
			JSONObject image = images.getJSONObject(i);
			String handle = image.optString("handle");
			String cacheDir = image.optString("cachedir");
			ImageParms parms = new ImageParms(handle, srcDir, cacheDir, image);
			String type = parms.getType();
			Uri origUri = parms.getOrigUri();
			// Images without an original URI contribute no options and no input path.
			if (origUri != null)
			{
				if (eFormat == OutputFormat.ePDF)
				{
					//
					// When generating PDF, receipt and check images get different
					// MRC options than other documents.
					//
					if (type.equalsIgnoreCase("receipt")
					|| type.equalsIgnoreCase("check"))
					{
						argv.add("-j");
						argv.add("-O3");
					}
					else
					{
						argv.add("-f");

						argv.add("-O1");
					}
				}

				// pass the picture rotation to MRC
				int angle = parms.getPicRotation();
				// Rotations other than 0, 90, 180 and 270 fall through the switch and add no -E
				// flag at all.
				if (angle != 0)
				{
					switch (angle)
					{
						case 90:
							argv.add("-E8");
							break;
						case 180:
							argv.add("-E3");
							break;
						case 270:
							argv.add("-E6");
							break;
					}
				}
				else
				{
					argv.add("-E1");
				}

				String mediaSize = parms.getTuningOpt("pdfMediaSize");
				if (mediaSize != null)
				{
					// Orientation is taken from the thumbnail: taller than wide counts as
					// portrait, and equal sides count as landscape.
					boolean bPortrait = parms.getThumbHeight() > parms.getThumbWidth();
					Orientation orientation = Orientation.AUTO_ROTATE;
					String value = parms.getTuningOpt("pdfMediaOrientation");
					if (value != null)
						orientation = Orientation.fromValue(value);
					float[] dim = PaperSize.getPageDimensions(mediaSize, bPortrait, orientation);
					// The -t size flag is added only when PaperSize returns two positive
					// dimensions, written as width,height from the float values.
					if (dim[0] > 0 && dim[1] > 0)
						argv.add("-t" + dim[0] + "," + dim[1]);
				}

				// Job-level cleaner settings are copied into the image's tuning options before
				// addPreprocessArgs is called with CleanMode.FROM_PARMS, so this step must come
				// first.
				copyTuningOption(parms, jobParms, "finalizeEnableClean");
				copyTuningOption(parms, jobParms, "finalizeCleanFactor");
				copyTuningOption(parms, jobParms, "finalizeCleanRemoveResidualBorders");

				// PWG and PCLM output pass a cleaner minimum of 300 dpi; every other format passes
				// 0.
				int cleanerMinDpi = 0;
				switch (eFormat)
				{
					case ePWG:
					case ePCLM:
						cleanerMinDpi = 300;
						break;
				}
				MrcArgs.addPreprocessArgs(parms, argv, false, MrcArgs.CleanMode.FROM_PARMS,
					cleanerMinDpi);

				MrcArgs.addFormatArgs(parms, argv, eFormat);

				//
				// mrcOptions is an optional single string argument which
				// contains any number of space-separated mrc options.
				//
				String mrcOptions = parms.getTuningOpt("mrcOptions");
				if (mrcOptions != null)
				{
					// Splitting on single spaces yields empty strings for repeated spaces, e.g.
					// "-a  -b" gives "-a", "", "-b", and the empty entries are skipped.
					String[] options = mrcOptions.split(" ");
					for (String option : options)
						if (!option.equals("") && !option.equals(" "))
							argv.add(option);
				}

				//
				// Add the input file
				//
				argv.add(origUri.getPath());
			}
			// JPEG output takes only the first image: the loop stops after index 0, even when that
			// image had no URI and added nothing.
			if (eFormat == OutputFormat.eJPEG)
				break;
		}

		//
		// Add clone images that are given as local files
		//
		if (cloneImages != null && eFormat != OutputFormat.eJPEG && eFormat != OutputFormat.ePNG)
		{
			for (int i=0; i<cloneImages.length(); i++)
			{
				JSONObject cloneImage = cloneImages.getJSONObject(i);
				String uri = cloneImage.optString("uri", null);
				if (uri != null)
				{
					if (uri.startsWith("file://") || uri.startsWith("/"))
					{
						uri = Uri.decode(uri);
						argv.add(uri);
					}
					else
					{
						Log.d("FinalizeLoader", "Ignoring unknown uri for clone image " + uri);
					}
				}
			}
		}
		// The output path is the last argument, after every input.
		argv.add(localOut);

		Log.d("MobileImagingPlugin", localOut);

		String[] mrcArgs = argv.toArray(new String[argv.size()]);
		Mrc.mrcpdf(mrcArgs);

		//
		// Form a result
		//
		OperationResult result = new OperationResult();
		File doc = new File(localOut);
		result.jsonResult.put("docUri", Uri.fromFile(doc));

		return result;
	}

	//----------------------------------------------------------------------------------------------

	private void addTiffCompressionArgs (Vector<String> argv, JSONObject jobParms)
	{
		// An absent tiffCompression defaults to "default", which lands in the final branch and
		// selects LZW for both the bitmap and contone layers.
		String compression = jobParms.optString("tiffCompression", "default");
		if (compression.equalsIgnoreCase("tiffFlate"))
		{
			//
			// Flate is not supported; no compression options are passed
			// so MRC uses its defaults.
			//
		}
		else if (compression.equalsIgnoreCase("tiffJpeg"))
		{
			argv.add("--bitmapcompression=lzw");
			argv.add("--contonecompression=jpeg");
		}
		else if (compression.equalsIgnoreCase("tiffV6"))
		{
			argv.add("--bitmapcompression=g3");
			argv.add("--contonecompression=packbits");
		}
		else
		{
			argv.add("--bitmapcompression=lzw");
			argv.add("--contonecompression=lzw");
		}
	}

	//----------------------------------------------------------------------------------------------

	private void copyTuningOption (ImageParms parms, JSONObject jobParms, String key)
	{
		// A key absent from jobSettings leaves the image's own tuning value untouched; a key that
		// is present is copied over as a string.
		if (jobParms.has(key))
		{
			String value = jobParms.optString(key, "");
			parms.setTuningOpt(key, value);
		}
	}

	//----------------------------------------------------------------------------------------------

	private String getPdfTitle (JSONObject jobParms)
	{
		String result = null;
		try
		{
			// getString throws when pdfTitle is absent, so the method returns null and no --title
			// flag is added.
			result = jobParms.getString("pdfTitle");
		}
		catch (JSONException e)
		{
		}
		return (result);
	}

	//----------------------------------------------------------------------------------------------

	private String getPdfVersionOption (JSONObject jobParms)
	{
		String result = null;
		try
		{
			String version = jobParms.getString("pdfVersion");
			// If findPdfVersion returns null for this version string, --compat is left out as
			// well.
			result = MrcArgs.findPdfVersion(version);
		}
		catch (JSONException e)
		{
		}
		return (result);
	}

	//----------------------------------------------------------------------------------------------

	public String getOutputPath ()
	{
		// Null until runMrcConversion has resolved the output path.
		return (outputPath);
	}

	//----------------------------------------------------------------------------------------------

	public String getJobId ()
	{
		return (jobId);
	}

	//----------------------------------------------------------------------------------------------

	//
	// Loader input data
	//
	private JSONObject request;
	private String tmpDir;

	//
	// Loader output data
	//
	private Boolean finished = false;
	private String outputPath;

	private String jobId;
}

//--------------------------------------------------------------------------------------------------
