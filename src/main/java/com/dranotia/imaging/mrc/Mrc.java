package com.dranotia.imaging.mrc;

import android.os.Debug;
import android.util.Log;

import com.googlecode.leptonica.android.Pix;

public class Mrc
{
	/** 
	 * Returns a new Pix from a byte array.
	 * @param srcData image byte array.
	 * @param width Pix width of image in byte array.
	 * @param height Pix height of image in byte array.
	 * @return New Pix from the byte[] or null.
	 */
	public static Pix bytesToPix(final byte[] srcData, final int width, final int height)
	{
		final long nativePix = nativeBytesToPix(srcData, width, height);
		// A zero handle means native conversion failed, so null is returned instead of wrapping an
		// invalid Pix.
		if ( nativePix == 0 ) return null;
		return new Pix(nativePix);
	}
	
	/** 
	 * Convert Pix to PDF using MRC.
	 * If MRC fails, convert to PDF as a single image.
	 * @param outputPDFPath Absolute path to where pdf should be saved.
	 * @param sourcePix the Pix to convert
	 * @param title PDF metadata tag. May be null.
	 * @return true for success.
	 */
	public static boolean go(String outputPDFPath, final Pix sourcePix, String title)
	{
		boolean returnValue = true;
		
		if (sourcePix == null)
		{
			throw new IllegalArgumentException("Input pix must be non-null");
		}
		
		
		Log.d("Mrc","native heap before BackgroundRemoval(): "+Debug.getNativeHeapAllocatedSize());
		// Split into background, mask and foreground; the second argument is passed as given.
		BackgroundRemoval bgRemoval = new BackgroundRemoval(sourcePix, 100);
		Pix bg = bgRemoval.background();
		Pix mask = bgRemoval.mask();
		Pix fg = bgRemoval.foreground();
	
		// All three layers are required for MRC; if any is missing it falls back to a single-image
		// PDF.
		if (bg != null && mask != null && fg != null)
		{
			Log.d("Mrc","native heap before Mrc.mrcToPdf(): "+Debug.getNativeHeapAllocatedSize());
			if ( !mrcToPdf(outputPDFPath, bg, mask, fg, title) )
			{
				Log.e(TAG, "Failed in mrcToPdf");
				returnValue = false;
			}
			Log.d("Mrc","native heap after Mrc.mrcToPdf(): "+Debug.getNativeHeapAllocatedSize());
		}
		else
		{
			Log.e(TAG, "Failed in BackgroundRemoval, trying single image output");
			// PDF creation w/o MRC (non optimal, for backup plan if MRC fails)
			if ( !imageToPdf(outputPDFPath, sourcePix, title) )
			{
				Log.e(TAG, "Failed in imageToPdf");
				returnValue = false;
			}			
		}
		
		// The one use of BackgroundRemoval is now over
		bgRemoval.recycle();
		Log.d("Mrc","native heap after BackgroundRemoval.recycle(): "+Debug.getNativeHeapAllocatedSize());

		
		return returnValue;
	}
	
	/** 
	 * Use MRC to shrink input image.
	 * Use this if you've already done the background removal to get the 3 parts.
	 * @param strPDFFile Absolute path to where MRC should be saved.
	 * @param bg Pix containing background input image mrc
	 * @param mask Pix containing mask input image mrc
	 * @param fg Pix containing foreground input image mrc
	 * @param title PDF metadata tag. May be null.
	 * @return true for success.
	 */
	public static boolean mrcToPdf(final String strPDFFile, final Pix bg, final Pix mask, final Pix fg, final String title)
	{
		// Returns false rather than throwing when a layer is null, unlike imageToPdf.
		if (bg != null && mask != null && fg != null)
		{
			long bgPix = bg.getNativePix();
			long maskPix = mask.getNativePix();
			long fgPix = fg.getNativePix();
			
			// A zero native handle means the Pix has no native data, so the native call is
			// skipped.
			if (bgPix != 0 && maskPix != 0 && fgPix != 0)
			{
				return nativeMrcToPdf(strPDFFile, bgPix, maskPix, fgPix, title);
			}
			else
			{
				Log.e(TAG, "mrcToPdf: Failed to get nativePixs");
				return false;
			}
		}
		else
		{
			Log.e(TAG, "mrcToPdf: bg or mask or fg were null");
			return false;
		}
	}

	/**
	 * Convert to PDF without MRC.
	 * @param strPDFFile Absolute path to where PDF should be saved.
	 * @param pix pix to save as PDF
	 * @param title Pdf metadata tag. May be null.
	 * @return true for success.
	 */
	public static boolean imageToPdf(final String strPDFFile, final Pix pix, final String title)
	{
		// Unlike mrcToPdf, a null pix is treated as a caller error and throws.
		if (pix == null) throw new IllegalArgumentException("Source pix must be non-null");
		long nativePix = pix.getNativePix();
		if ( nativePix == 0 )
		{
			Log.e(TAG, "in imageToPdf failed to get nativePix");
			return false;
		}
		return nativeImageToPdf(strPDFFile, nativePix, title);
	}	
	
	/**
	 * Re-encodes a jpeg image using the given MRC parameters.
	 * @param inputByteArray Source jpeg image data.
	 * @param dataWidth the width of the image
	 * @param dataHeight the height of the image
	 * @param mrcparams parameters passed to the native conversion
	 * @return the new jpeg image data
	 */
	public static byte[] jpegToJpeg(final byte[] inputByteArray, final int dataWidth, final int dataHeight, final String[] mrcparams)
	{
		return nativeJpegToJpeg(inputByteArray, dataWidth, dataHeight, mrcparams);
	}
	
	/**
	 * Measures the sharpness of a Pix within the given region.
	 * @param scanlineTops Input image
	 * @param isAcceleratedXpar Determines the type of sharpness calculation that is performed
	 * @param percentCropLeft edge of region to calculate sharpness
	 * @param percentCropTop edge of region to calculate sharpness
	 * @param percentLeftOverRight edge of region to calculate sharpness
	 * @param percentTopOverBottom edge of region to calculate sharpness
	 * @return the measured sharpness.
	 */
	public static float measureSharpness(final Pix scanlineTops,
			final boolean isAcceleratedXpar, final float percentCropLeft, final float percentCropTop, 
			final float percentLeftOverRight, final float percentTopOverBottom)
	{
		// Throws NullPointerException if scanlineTops is null; there is no zero-handle check here.
		return nativeMeasureSharp(scanlineTops.getNativePix(), isAcceleratedXpar, 
				percentCropLeft, percentCropTop, percentLeftOverRight, percentTopOverBottom);
	}

	/**
	 * Returns the version of the native MRC library.
	 * @return version string
	 */
	public static String mrcVersion()
	{
		return JniFuncs.cg();
	}

	/**
	 * Runs mrcpdf algo.
	 * @param paramStr Parameters passed to mrc algo
	 * @return true for success.
	 */
	public static boolean mrcpdf(final String[] paramStr)
	{
		return nativeMrcPdf(paramStr);
	}
	
	private static boolean nativeMrcToPdf(String outputPDFPath, long bgPix, long mask, long fgPix, String title)
	{
		return JniFuncs.cb(outputPDFPath, bgPix, mask, fgPix, title);
	}
	private static boolean nativeImageToPdf(String strPDFFile, long sourcePix, String title)
	{
		return JniFuncs.cc(strPDFFile, sourcePix, title);
	}
	private static long nativeBytesToPix(final byte[] srcData, final int width, final int height)
	{
		return JniFuncs.cf(srcData, width, height);
	}
	private static byte[] nativeJpegToJpeg(final byte[] inputByteArray, final int dataWidth, final int dataHeight, final String[] mrcparams)
	{
		return JniFuncs.cd(inputByteArray, dataWidth, dataHeight, mrcparams);
	}
	private static float nativeMeasureSharp(final long inputPix,
			final boolean isAcceleratedXpar, final float percentCropLeft, final float percentCropTop, 
			final float percentLeftOverRight, final float percentTopOverBottom)
	{
		return JniFuncs.ce(inputPix, isAcceleratedXpar, percentCropLeft, percentCropTop, percentLeftOverRight, percentTopOverBottom);
	}
	private static boolean nativeMrcPdf(final String[] paramStr)
	{
		return JniFuncs.ca(paramStr);
	}
	
	private final static String TAG="Mrc";
}
