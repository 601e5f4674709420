/*
 * Declares only static native entry points bound to the mrc_jni library. Because JniFuncs extends
 * LibMrcLoader, the first call to any of these methods initializes the superclass first, so
 * System.loadLibrary runs before the JVM resolves a native method. The class is package-private,
 * and Mrc reaches some of these functions through small wrapper methods. The long arguments Mrc
 * passes are native handles from Pix.getNativePix().
 */
package com.dranotia.imaging.mrc;

import android.graphics.Bitmap;

/*
 * Native entry points of the mrc_jni library; used through accessor methods.
 */
class JniFuncs extends LibMrcLoader
{
	static native boolean aa(long backgroundPix, long maskPix, long foregroundPix, int zoom);

	static native boolean ab(long backgroundPix, long maskPix, long foregroundPix,
			int originalWidth, int originalHeight, int maxImageSize);

	static native boolean ac(long currentPix, String backgroundFilename, String maskFilename, String foregroundFilename);

	static native long ad(long sourcePix, long originalSourcePix, float dpi, boolean removeBackground);

	static native long ba(int width, int height, float scale,
			float[] acorners, float[] bcorners, float[] arect, float[] brect);

	static native boolean bb(float[] values);

	static native long bc(long sourcePix, int[] box);

	static native boolean bd(long sourcePix, int flags, int[] params, float[] acorners, float[] bcorners);

	static native long be(long pixSource, float[] acorners, float[] bcorners, float[] arect, float[] brect);

	static native boolean bf(byte[] imageData, float[] acorners, float[] bcorners,
			int width, int height, int depth, int[] params);

	static native boolean bg(byte[] pixSource, int pixWidth, int pixHeight, String[] acorners, CropInfo returnInfo);

	static native boolean bh(String imageUri, String[] acorners, CropInfo returnInfo);

	static native boolean bi(long pixSource, String[] acorners, CropInfo returnInfo);

	/**
	 * Mrc.mrcpdf forwards its String array here and returns the boolean as success.
	 */
	static native boolean ca(String[] params);

	/**
	 * Mrc.mrcToPdf calls this only after all three handles are non-zero, and returns its result as
	 * the PDF outcome.
	 */
	static native boolean cb(String pdfFile, long backgroundPix, long maskPix, long foregroundPix, String title);

	/**
	 * Used by Mrc.imageToPdf, the single-image path Mrc.go takes when background removal yields no
	 * layers.
	 */
	static native boolean cc(String pdfFile, long sourcePix, String title);

	/**
	 * Mrc.jpegToJpeg returns this byte array unchanged to its caller.
	 */
	static native byte[] cd(byte[] imageData, int dataWidth, int dataHeight, String[] mrcParams);

	/**
	 * Mrc.measureSharpness passes a Pix handle and the four region percentages straight through.
	 */
	static native float ce(long inputPix, boolean isAcceleratedXpar, float percentCropLeft, float percentCropTop,
			float percentLeftOverRight, float percentTopOverBottom);

	/**
	 * Mrc.bytesToPix treats a 0 result as failure and returns null; otherwise it wraps the handle
	 * in a new Pix.
	 */
	static native long cf(byte[] imageData, int dataWidth, int dataHeight);

	/**
	 * Mrc.mrcVersion returns this string as the library version.
	 */
	static native String cg();

	static native int da(String inputRaw, String[] stringParams);

	static native boolean ea(Bitmap source, Bitmap destination, double first, double second, double third);

	static native boolean eb(double first, double second, double third, float[] result);

	static native int fa(String module, String[] args, String input, int[] options,
			String unused1, String unused2, int targetDPI);

	static native int fb(String inputString, String outputString, String tempPrefix, int[] actionsArray,
			String addQuadPts, String addQuadSource, String extraParams, int clientID,
			double dpiSampleH, double dpiSampleV, boolean rawburst,
			int glareDetectionFlags, int postProcessing, boolean snapshotMode);

	static native int fc(String inputA, String inputB);

	static native int fd(String inputA, String inputB, String inputC, int[] actions,
			String addQuadPts, String addQuadSource, int targetDPI);

	static native int fe(String inputA, String inputB, String inputC, int[] actions,
			String addQuadPts, String addQuadSource);

	static native int ff(String inputA, String inputB, String[] args,
			String addQuadPts, String addQuadSource,
			int clientID, int imageDPIValue,
			String fileFormat, String imagePath,
			boolean imageComponent, double divPi, double divPiY,
			String paramStr, String title, String author, String keywords,
			boolean rawBurstImage, boolean justLoadImage, boolean extractOnly,
			int ocrMode, double scaleValue, double minResolution,
			double cropShrinkFactor, double cropGrowthLimitationFactor,
			int side, String calibFolder, String sharpnessFileName, String extlessInFileName,
			String otsuDirectoryFolder, String tempDirectoryFolder,
			int outputQuality, int imageQuality, int outputFlags, int processingFlags,
			double removeBackground, double removeNoise, double fastAutoCrop, double rotateImage);

	static native int fg(String inputA, String inputB, int quadIndex, double[] quad, double[] quadResults, int[] result);

	static native int fh(String inputA, String inputB, double[] quad, double[] quadResults, int[] resultContext);
}
