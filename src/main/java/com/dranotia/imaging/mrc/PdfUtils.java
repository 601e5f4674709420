/*
 * Exposes static PDF entry points that forward file paths, owner passwords and job settings
 * through private wrappers to native calls and return their int results unchanged. Page size and
 * rotation come back through caller-allocated arrays that the native side fills; the two page-info
 * methods then copy them into PdfPageInfo objects. Both PWG paths and the advanced PostScript path
 * pass the caller's duplex mode through mapDuplexToPwg first, while the other entry points pass
 * every argument as given. The advanced variants read all settings from one PdfToPDLAdvancedParams
 * object and take page order or per-page strings from its optional pageParams.
 */
package com.dranotia.imaging.mrc;

public class PdfUtils {
	/**
	 * Negative status codes; the page-info methods below do not match these values and treat any
	 * native result of zero or less as failure.
	 */
	public static final int PDF_ERR_OPENFILE = -1;
	public static final int PDF_ERR_BADCATALOG = -2;
	public static final int PDF_ERR_DAMAGED = -3;
	public static final int PDF_ERR_ENCRYPTED = -4;
	public static final int PDF_ERR_OTHER = -10;
	
	/**
	 * Only duplexMode changes before the native call, remapped by mapDuplexToPwg; every other
	 * argument is passed through as given.
	 */
	public static int convertToPwg
	( 
			String src, String outfile, String ownerPW, int[] pagePrintOrder, String tmpdir, String resourcePath, String pjlblock, 
			int resolution, double mediaWidth, double mediaHeight, boolean forceMono, int rotate, int duplexMode, boolean forceShortEdge 
	) {
		return nativePdfToPwg(src, outfile, ownerPW, pagePrintOrder, tmpdir, resourcePath, pjlblock, resolution, 
				mediaWidth, mediaHeight, forceMono, rotate, mapDuplexToPwg(duplexMode), forceShortEdge);
	}

	public static PdfPageInfo getPdfPageInfo(String src, String ownerPW, int pagenum)
	{
		// One-element arrays act as out-parameters: the native call writes the page's width,
		// height and rotation into slot 0.
		double[] width = new double[1];
		double[] height = new double[1];
		int[] rotate = new int[1];
		PdfPageInfo pageinfo = new PdfPageInfo();
		int ret = nativeGetPdfPageInfo(src, ownerPW, pagenum, width, height, rotate);
		// A result of zero or less sets all three fields to -1, so a failed lookup shows as
		// negative values rather than as zeros.
		if (ret <= 0) {
			pageinfo.width = -1;
			pageinfo.height = -1;
			pageinfo.rotate = -1;
		} else {
			pageinfo.width = width[0];
			pageinfo.height = height[0];
			pageinfo.rotate = rotate[0];
		}
		return pageinfo;
	}
	
	public static PdfPageInfo[] getPdfPageInfos(String src, String ownerPW)
	{
		// The page count sizes the output arrays, so this call must come before the fill; a count
		// of zero or less skips the second native call and yields an empty array.
		int pagecount = nativeGetPdfPageCount(src, ownerPW);
		int count = 0;
		PdfPageInfo[] pageinfos;
		if (pagecount > 0) {
			double[] widths = new double[pagecount];
			double[] heights = new double[pagecount];
			int[] rotates = new int[pagecount];
			count = nativeGetPdfPageInfos(src, ownerPW, widths, heights, rotates);
			// The fill call's own result decides how many entries are copied, and Math.max stops a
			// negative result from throwing NegativeArraySizeException: pagecount 5 with count -3
			// gives an empty array, while count 3 copies only the first three slots.
			pageinfos = new PdfPageInfo[Math.max(count, 0)];
			for (int i = 0; i < count; i++) {
				pageinfos[i] = new PdfPageInfo();
				pageinfos[i].width = widths[i];
				pageinfos[i].height = heights[i];
				pageinfos[i].rotate = rotates[i];
			}
		}
		else {
			pageinfos = new PdfPageInfo[0];
		}
		return pageinfos;
	}
	
	// wrappers around the JNI entry points
	private static int nativeGetPdfPageCount(String src, String ownerPW) {
		return JniFuncs.fc(src, ownerPW);
	}
	
	private static int nativeGetPdfPageInfo(String src, String ownerPW, int pagenum, double[] width, double[] height, int[] rotate) {
		return JniFuncs.fg(src, ownerPW, pagenum, width, height, rotate);
	}
	
	private static int nativeGetPdfPageInfos(String src, String ownerPW, double[] widths, double[] heights, int[] rotates) {
		return JniFuncs.fh(src, ownerPW, widths, heights, rotates);
	}

	private static int nativePdfToPs(String src, String outfile, String ownerPW, int[] pagePrintOrder, String tmpdir, String resourcePath, int resolution) {
		return JniFuncs.fd(src, outfile, ownerPW, pagePrintOrder, tmpdir, resourcePath, resolution);
	}

	private static int nativePdfToRaster(String src, String[] outfile, String ownerPW, int[] pagePrintOrder, String tmpdir, String resourcePath,
			int resolution) {
		return JniFuncs.fa(src, outfile, ownerPW, pagePrintOrder, tmpdir, resourcePath, resolution);
	}
	
	private static int nativePdfToText(String src, String outfile, String ownerPW, int[] pagePrintOrder, String tmpdir, String resourcePath) {
		return JniFuncs.fe(src, outfile, ownerPW, pagePrintOrder, tmpdir, resourcePath);
	}

	private static int nativePdfToPwg
	(
			String src, String outfile, String ownerPW, int[] pagePrintOrder, String tmpdir, String resourcePath, String pjlblock, 
			int resolution, double mediaWidth, double mediaHeight, boolean forceMono, int rotate, int duplexMode, boolean forceShortEdge
	) {
		return JniFuncs.fb(src, outfile, ownerPW, pagePrintOrder, tmpdir, resourcePath, pjlblock, resolution,
				mediaWidth, mediaHeight, forceMono, rotate, duplexMode, forceShortEdge);
	}
	
	/**
	 * Shifts the caller's duplex codes up by one, so 0 becomes 1, 1 becomes 2 and 2 becomes 3; any
	 * other value, such as -1 or 5, becomes 0.
	 */
	private static int mapDuplexToPwg(int duplex) {
		int pwgdup;
		
		switch (duplex) {
		case 0:
			pwgdup = 1;
			break;
		case 1:
			pwgdup = 2;
			break;
		case 2:
			pwgdup = 3;
			break;
		default:
			pwgdup = 0;
			break;
		}
		
		return pwgdup;
	}

	/**
	 * A null pageParams sends a null page order to the native call; otherwise the order comes from
	 * its getPagePrintOrder.
	 */
	private static int nativePdfToPwgAdvancedJob(PdfToPDLAdvancedParams params) {
		int pwgDuplex = mapDuplexToPwg(params.duplexMode);
		PdfToPDLCustomPerPageParams pageParams = params.pageParams;
		int[] pagePrintOrder = pageParams != null ? pageParams.getPagePrintOrder() : null;
		return JniFuncs.fb(params.srcFile, params.outFile, params.ownerPW, pagePrintOrder, params.tmpdir, params.resourcePath,
				params.pjlblock, params.resolution, params.mediaWidth, params.mediaHeight, params.forceMono,
				params.rotate, pwgDuplex, params.forceShortEdge);
	}
	
	/**
	 * Uses the same duplex remapping as the PWG paths and passes per-page settings as strings from
	 * pageParams, or null when it is absent. printerResolution is dereferenced here, so it must be
	 * set on params.
	 */
	private static int nativePdfToPsAdvancedJob(PdfToPDLAdvancedParams params) {
		int pwgDuplex = mapDuplexToPwg(params.duplexMode);
		PdfToPDLCustomPerPageParams pageParams = params.pageParams;
		String[] pageParamStrings = pageParams != null ? pageParams.getPageParamStrings() : null;
		return JniFuncs.ff(params.srcFile, params.outFile, pageParamStrings, params.tmpdir, params.resourcePath, params.resolution,
				params.printerResolution.getValue(), params.outputbin, params.inputtray, params.edgeToEdge,
				params.mediaWidth, params.mediaHeight, params.staple, params.punch, params.n_up, params.pjlblock,
				params.forceMono, params.jpgFlateCompression, params.forceRaster, pwgDuplex, params.scalex,
				params.scaley, params.dx, params.dy, params.rotate, params.ownerPW, params.watermarkFile,
				params.watermarkImagePath, params.watermarkFontPath, params.watermarkText, params.watermarkTextSize,
				params.watermarkColorR, params.watermarkColorG, params.watermarkColorB, params.watermarkTransparency,
				params.watermarkXOffset, params.watermarkYOffset, params.watermarkAngle);
	}

	public static int convertToPs(String src, String outfile, String ownerPW, int[] pagePrintOrder, String tmpdir, String resourcePath, int resolution) {
		return nativePdfToPs(src, outfile, ownerPW, pagePrintOrder, tmpdir, resourcePath, resolution);
	}
	
	public static int convertToPsAdvancedJob(PdfToPDLAdvancedParams params) {
		return nativePdfToPsAdvancedJob(params);
	}
	
	public static int convertToPwgAdvancedJob(PdfToPDLAdvancedParams params) {
		return nativePdfToPwgAdvancedJob(params);
	}
	
	/**
	 * Unlike the other conversions, this takes an array of output paths and hands it to the native
	 * call as is.
	 */
	public static int convertToRaster(String src, String[] outfile, String ownerPW, int[] pagePrintOrder, String tmpdir, String resourcePath, int resolution) {
		return nativePdfToRaster(src, outfile, ownerPW, pagePrintOrder, tmpdir, resourcePath, resolution);
	}

	public static int convertToText(String src, String outfile, String ownerPW, int[] pagePrintOrder, String tmpdir, String resourcePath) {
		return nativePdfToText(src, outfile, ownerPW, pagePrintOrder, tmpdir, resourcePath);
	}

	/**
	 * Returns the native count directly, so callers must check its sign themselves, unlike
	 * getPdfPageInfos, which turns a non-positive count into an empty array.
	 */
	public static int getPdfPageCount(String src, String ownerPW) {
		return nativeGetPdfPageCount(src, ownerPW);
	}
}
