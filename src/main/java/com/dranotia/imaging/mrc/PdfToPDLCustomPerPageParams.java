package com.dranotia.imaging.mrc;

public class PdfToPDLCustomPerPageParams {
	/**
	 * Behaviour for perpage options:
	 * All arrays should be the same length, 1 element per page.
	 * index is the page index and contains the value of the option
	 * for that page.  The only exception is the Pageidx array which is
	 * the output printing order of the pages.
	 */
	private static final String PAGEID = "PAGE_NUM";
	private static final String MEDIAHEIGHT = "MEDIA_HEIGHT";
	private static final String MEDIAWIDTH = "MEDIA_WIDTH";
	private static final String PAPERTRAY = "PAPER_TRAY";
	private static final String PUNCH = "HOLE_PUNCH";
	private static final String OUTPUTBIN = "OUTPUT_BIN";
	// The requested paper type (plain, card stock, etc).
	private static final String MEDIATYPE = "MEDIA_TYPE";

	/**
	 * Every array below has exactly mPageCount entries, one per page, indexed as page number minus
	 * 1.
	 */
	private int mPageCount;
	/**
	 * Zero-based index of the page last selected by a pageNum setter; the setters without pageNum
	 * reuse it, so they act on the most recently addressed page, starting at page 1.
	 */
	private int mCurOutPageIdx;
	private String[] mOutputBinArr = null;
	private int[] mPageIdxArr = null;
	private String[] mPunchArr = null;
	private double[] mMediaHeightArr = null;
	private double[] mMediaWidthArr = null;
	private String[] mMediaTypeArr = null;
	private String[] mPaperTrayArr = null;
	/**
	 * Create object with numPages pages
	 * and set defaults for the various parameters.
	 */
	public PdfToPDLCustomPerPageParams(int numPages)
	{
		mPageCount = numPages;
		int idx = 0;
		mOutputBinArr = new String[mPageCount];
		mPageIdxArr = new int[mPageCount];
		mPunchArr = new String[mPageCount];
		mMediaHeightArr = new double[mPageCount];
		mMediaWidthArr = new double[mPageCount];
		mMediaTypeArr = new String[mPageCount];
		mPaperTrayArr = new String[mPageCount];
		// Setup the defaults:
		for (idx = 0; idx < mPageCount; ++idx) {
			mOutputBinArr[idx] = "";
			// Default print order is 1..n. For 3 pages it is {1,2,3}.
			mPageIdxArr[idx] = (idx+1);
			mPunchArr[idx] = "";
			mMediaHeightArr[idx] = -1.00;
			mMediaWidthArr[idx] = -1.00;
			mMediaTypeArr[idx] = "";
			mPaperTrayArr[idx] = "";
		}
	}
	
	public String[] getPageParamStrings()
	{
		// One string per page, each entry ending with a comma. For page 1 with defaults:
		// "PAGE_NUM:1,MEDIA_HEIGHT:-1.0,MEDIA_WIDTH:-1.0,".
		String[] ret = new String[this.mPageCount];
		for (int idx = 0; idx < this.mPageCount; ++idx) {
			StringBuilder sbTmp = new StringBuilder();
			addVal(sbTmp,PAGEID, mPageIdxArr[idx]);
			addVal(sbTmp,MEDIAHEIGHT, mMediaHeightArr[idx]);
			addVal(sbTmp,MEDIAWIDTH, mMediaWidthArr[idx]);
			// Null or empty string options are omitted, while page id and media size are always
			// emitted.
			addValIfSet(sbTmp,PAPERTRAY,mPaperTrayArr[idx]);
			addValIfSet(sbTmp,PUNCH,mPunchArr[idx]);
			addValIfSet(sbTmp,OUTPUTBIN,mOutputBinArr[idx]);
			addValIfSet(sbTmp,MEDIATYPE,mMediaTypeArr[idx]);
			ret[idx] = sbTmp.toString();
		}
		return ret;
	}
	private void addVal( StringBuilder sb, String key, String value)
	{
		sb.append(key).append(":").append(value).append(",");
	}
	private void addValIfSet( StringBuilder sb, String key, String value)
	{
		if (value == null || value.length() <= 0) {
			return;
		}
		addVal(sb,key,value);
	}
	/**
	 * Specify the custom media size for page associated with pageNum.
	 * @param pageNum  The page number that starts at 1.  See setPageId help for more information
	 * @param mediaWidth  Page width
	 * @param mediaHeight  Page height, same units as pages width
	 */
	public void setMediaSize(int pageNum, double mediaWidth, double mediaHeight )
	{
		if (checkSaveRequestedPageIdx(pageNum))
		{
			// checkSaveRequestedPageIdx has just set mCurOutPageIdx to pageNum-1. An out-of-range
			// pageNum changes nothing and is ignored silently.
			mMediaWidthArr[mCurOutPageIdx] = mediaWidth;
			mMediaHeightArr[mCurOutPageIdx] = mediaHeight;
		}
	}
	/**
	 * Specify the custom media size for the current page index.
	 * @param mediaWidth  Page width
	 * @param mediaHeight  Page height, same units as pages width
	 */
	public void setMediaSize( double mediaWidth, double mediaHeight)
	{
		setMediaSize( (mCurOutPageIdx+1), mediaWidth, mediaHeight);
	}
	
	/**
	 * Specify the custom media type for page associated with pageNum.
	 * @param pageNum  The page number that starts at 1.  See setPageId help for more information
	 * @param mediaType Parameter to use to identify plain, card stock
	 */
	public void setMediaType(int pageNum, String mediaType )
	{
		if (checkSaveRequestedPageIdx(pageNum))
		{
			mMediaTypeArr[mCurOutPageIdx] = mediaType;
		}
	}
	/**
	 * Specify the custom media type for the current page index.
	 * @param mediaType Parameter to use to identify plain, card stock
	 */
	public void setMediaType( String mediaType )
	{
		setMediaType((mCurOutPageIdx+1),mediaType);
	}
	
	/**
	 * Specify the output bin for page associated with pageNum.
	 * Set to "" or different pagenum values to change.
	 *
	 * @param pageNum  The page number that starts at 1.  See setPageId help for more information
	 * @param bin  The bin name
	 */
	public void setOutputBin(int pageNum, String bin )
	{
		if (checkSaveRequestedPageIdx(pageNum))
		{
			mOutputBinArr[mCurOutPageIdx] = bin;
		}
	}

	
	
	/**
	 * Specify the output bin for the current page index.
	 * @param bin  The bin name
	 */
	public void setOutputBin( String bin )
	{
		setOutputBin((mCurOutPageIdx+1),bin);
	}
	/**
	 * pageIdx is 1 to n page numbers.
	 * <b>All</b> pages starting at 1 and counting 
	 * upwards and only those pagenums requested is expected to be set.
	 * The index values will prioritize each page
	 * @param pageNum
	 * @param pageId priority to set for the page number
	 */
	public void setPageId(int pageNum, int pageId)
	{
		if (checkSaveRequestedPageIdx(pageNum))
		{
			// This stores the page's output position in the print order, not its array slot;
			// values are not checked for range or duplicates.
			mPageIdxArr[mCurOutPageIdx] = pageId;
		}
	}
	
	/**
	 * Set the paper tray for the page associated with pageNum.
	 * Set to "" or different values to change.
	 *
	 * @param pageNum  The page number that starts at 1.  See setPageId help for more information
	 * @param paperTray  The paper tray to use
	 */
	public void setPaperTray(int pageNum, String paperTray )
	{
		if(checkSaveRequestedPageIdx(pageNum))
		{
			mPaperTrayArr[mCurOutPageIdx] = paperTray;
		}
	}
	
	
	/**
	 * Set the paper tray for the current page index.
	 * Set to "" or different values to change.
	 * @param paperTray  The paper tray to use
	 */
	public void setPaperTray( String paperTray )
	{
		setPaperTray( (mCurOutPageIdx+1), paperTray);
	}
	
	/**
	 * Set the punch option to page associated with pageNum
	 * Set to "" if different value to change.
	 * @param pageNum  The page number that starts at 1.  See setPageId help for more information
	 * @param punch  The punch command to use
	 */
	public void setPunch(int pageNum, String punch )
	{
		if(checkSaveRequestedPageIdx(pageNum))
		{
			mPunchArr[mCurOutPageIdx] = punch;
		}
	}
	
	/**
	 * Set the punch option for the current page index.
	 * Set to "" if different value to change.
	 * @param punch The punch command to use.
	 */
	public void setPunch( String punch )
	{
		setPunch((mCurOutPageIdx+1),punch);
	}
	
	/**
	 * This returns all the page numbers in the printing order
	 * It can be 1,2,.., or 9,8,..., or or whatever order is specified.
	 * @return Return the array of page numbers.
	 * That indicates the page numbers and priority of printing.
	 */
	public int []getPagePrintOrder(){return mPageIdxArr;}
	
	/**
	 * Checks that the page number is in range and, if so, makes it
	 * the current page index.
	 * @param pageNum Expecting to start at 1 not 0.
	 * @return  returns false if out of range index is requested.
	 */
	private boolean checkSaveRequestedPageIdx(int pageNum){
		boolean bOk = verifyPageIdx(pageNum);
		if(!bOk) return false;
		// The current index moves only after a page number has been validated, so a rejected call
		// leaves the previous current page in place.
		mCurOutPageIdx = pageNum -1;
		return true;
	}

	private boolean verifyPageIdx(int pageNum){
		// Valid page numbers are 1..mPageCount; with zero pages no page number is accepted.
		return (pageNum >= 1) && (pageNum <= mPageCount);
	}
	
	private void addVal( StringBuilder sb, String key, int value) 
	{
		sb.append(key).append(":").append(value).append(",");
	}
	private void addVal( StringBuilder sb, String key, double value) 
	{
		sb.append(key).append(":").append(value).append(",");
	}
	private void addVal(StringBuilder sb, String key, boolean value) 
	{
		sb.append(key).append(":").append(value).append(",");
	}

}
