/*
 * Runs a PDF conversion or a page count on a background thread, driven by a JSON request.
 * loadInBackground reads the source PDF name, format, output filenames, page numbers, resolution
 * and owner password into fields, then dispatches on format. For pwg, ps and txt it writes to the
 * first output filename, for ppm and jpg it passes all of them, and for any other format it only
 * counts pages. Each conversion first calls prepareResources, which replaces tmpDir with a work
 * directory from PdfResources. getResult writes the resulting code into the request object itself
 * as pdfParseResultRc and returns that same object.
 */
package app.loader;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.loader.content.AsyncTaskLoader;

import com.dranotia.imaging.mrc.PdfResources;
import com.dranotia.imaging.mrc.PdfUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfParseLoader extends AsyncTaskLoader <Boolean>
{
	public PdfParseLoader (Context context, JSONObject request, String srcDir, String handle)
	{
		super(context);
		this.request = request;
		tmpDir = srcDir;
		// -1 is also what the conversions return when resources can't be prepared, so a parse
		// aborted by a JSONException and a failed preparation report the same code.
		parseResultCode = -1;
		m_handle = handle;
	}

	@Override
	protected void onStartLoading ()
	{
		if (succeeded)
			deliverResult(succeeded);
		else
			forceLoad();
	}

	@Override
	public Boolean loadInBackground ()
	{
		try
		{
			//
			// Get job settings
			//
			JSONObject jobParms = request.getJSONObject("jobSettings");
			srcFilename = jobParms.getString("pdfSrcFilename");
			String format = jobParms.optString("format");

			//
			// Get output settings
			//
			JSONObject output = request.getJSONObject("output");
			if (output.has("pdfParseOutputFilenames"))
			{
				JSONArray outputFilenames = output.getJSONArray("pdfParseOutputFilenames");
				String[] files = new String[outputFilenames.length()];
				for (int i=0; i<outputFilenames.length(); i++)
					files[i] = (String)outputFilenames.get(i);
				inputFiles = files;
			}
			else
				inputFiles = null;
			if (output.has("pdfParsePageNums"))
			{
				JSONArray pages = output.getJSONArray("pdfParsePageNums");
				int[] nums = new int[pages.length()];
				for (int i=0; i<pages.length(); i++)
					nums[i] = pages.optInt(i);
				pageNums = nums;
			}
			else
				pageNums = null;
			// Resolution defaults to 200 when pdfParseResolution is absent; the value is read as a
			// string and then parsed.
			resolution = Integer.parseInt(output.optString("pdfParseResolution", "200"));
			ownerPassword = output.optString("pdfParseOwnerPW", null);

			//
			// Create output
			//
			if (format.equalsIgnoreCase("pwg"))
				parseResultCode = convertToPwg();
			else if (format.equalsIgnoreCase("ps"))
				parseResultCode = convertToPs();
			else if (format.equalsIgnoreCase("txt"))
				parseResultCode = convertToText();
			else if (format.equalsIgnoreCase("ppm"))
				parseResultCode = convertToRaster();
			else if (format.equalsIgnoreCase("jpg"))
				parseResultCode = convertToRaster();
			else
				parseResultCode = getPageCount();
		}
		catch (JSONException e)
		{
		}
		// succeeded is set even after a JSONException, so it marks completion; callers read the
		// outcome from parseResultCode through getResult.
		succeeded = true;
		return (succeeded);
	}

	private boolean prepareResources ()
	{
		// Conversions need at least one output filename and a source name; without them the caller
		// returns -1 before touching the file system.
		if (inputFiles == null || inputFiles.length <= 0 || srcFilename == null)
			return false;
		//
		// Make sure the work directory and xpdf resource directory are available
		//
		File dataDir = getContext().getApplicationContext().getExternalFilesDir(null);
		AssetManager assets = getContext().getAssets();
		PdfResources.Resource resources = new PdfResources(dataDir, assets).setupResources(resourceDir);

		// The directory passed to the constructor is overwritten here, so conversions use the
		// prepared work directory, not srcDir.
		tmpDir = resources.tmp_dir;
		xpdfResDir = resources.xpdf_res;
		if (tmpDir == null || xpdfResDir == null)
			return false;
		return true;
	}

	private int convertToPs ()
	{
		if (!prepareResources())
			return -1;
		return PdfUtils.convertToPs(srcFilename, inputFiles[0], ownerPassword, pageNums,
			tmpDir, xpdfResDir, resolution);
	}

	private int convertToPwg ()
	{
		if (!prepareResources())
			return -1;
		return PdfUtils.convertToPwg(srcFilename, inputFiles[0], ownerPassword, pageNums, tmpDir,
			xpdfResDir, pwgOptions, resolution, pageWidth, pageHeight, pwgSwitch, pwgPageIndex,
			pwgRotation, pwgOption);
	}

	private int convertToRaster ()
	{
		if (!prepareResources())
			return -1;
		return PdfUtils.convertToRaster(srcFilename, inputFiles, ownerPassword, pageNums, tmpDir,
			xpdfResDir, resolution);
	}

	private int convertToText ()
	{
		if (!prepareResources())
			return -1;
		return PdfUtils.convertToText(srcFilename, inputFiles[0], ownerPassword, pageNums, tmpDir,
			xpdfResDir);
	}

	private int getPageCount ()
	{
		// Page counting needs no output files or resources, so it skips prepareResources.
		return (PdfUtils.getPdfPageCount(srcFilename, ownerPassword));
	}

	//
	// Loader input data
	//
	private JSONObject request;
	private String tmpDir;
	private String resourceDir = null;
	private String[] inputFiles;
	private int[] pageNums;
	private int resolution = 200;
	private String srcFilename;
	private String ownerPassword;
	private double pageWidth = 612;
	private double pageHeight = 792;
	private String xpdfResDir;
	private boolean pwgSwitch = false;
	private boolean pwgOption = true;
	private int pwgRotation = 0;
	private int pwgPageIndex = -1;
	private String pwgOptions = null;

	//
	// Loader output data
	//
	private Boolean succeeded = false;
	private int parseResultCode;
	private String m_handle;

	public JSONObject getResult ()
	{
		try
		{
			// The same request object handed to the constructor is returned, now carrying the
			// code.
			request.put("pdfParseResultRc", parseResultCode);
		}
		catch (JSONException e)
		{
		}
		return (request);
	}

	public String getHandle ()
	{
		return m_handle;
	}
}
