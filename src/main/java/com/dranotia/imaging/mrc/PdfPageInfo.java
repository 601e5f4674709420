package com.dranotia.imaging.mrc;

/**
 * Holds information about a PDF page.
 */
public class PdfPageInfo
{
	/** Width of page */
	public double width;
	/** Height of page */
	public double height;
	/** Rotation of page */
	public int rotate;
}
