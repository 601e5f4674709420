/*
 * Holds passport preview metrics packed in this class's own 12-slot x and y float arrays.
 * unpackValues copies them into named fields and a four-corner quad, and reset restores zeros and
 * a unit-square quad.
 */
package com.dranotia.imaging.mrc;

public class PreviewPassportInfo extends PreviewInfo {

	public float aspectRatio;
	public float quadQuality;
	public float sharpness;
	public float passportQuality;
	public float averageCorrelationDate;
	public float dateChecksum;
	public float pToMFdistance;
	public float MFtoRightEdgeDistance;
	// these hide the arrays declared in PreviewInfo
	public float[] xArray;
	public float[] yArray;
	public float[] expDtQuadXarray;
	public float[] expDtQuadYarray;
	public float glareMeasure;
	
	public PreviewPassportInfo()
	{
		// These assign this class's own arrays, and they must exist before reset writes into them.
		xArray = new float[12];
		yArray = new float[12];
		expDtQuadXarray = new float[4];
		expDtQuadYarray = new float[4];
		reset();
	}
	
	public void reset()
	{
		aspectRatio = 0f;
		quadQuality = 0f;
		sharpness = 0f;
		passportQuality = 0f;
		averageCorrelationDate = 0f;
		dateChecksum = 0f;
		pToMFdistance = 0f;
		MFtoRightEdgeDistance = 0f;
		glareMeasure = 0f;
		int i;
		for (i = 0; i < xArray.length; i++) {
			xArray[i] = 0f;
			yArray[i] = 0f;
		}
		// The default quad is the unit square (0,0), (0,1), (1,1), (1,0).
		expDtQuadXarray[0] = 0;
		expDtQuadYarray[0] = 0;
		expDtQuadXarray[1] = 0;
		expDtQuadYarray[1] = 1;
		expDtQuadXarray[2] = 1;
		expDtQuadYarray[2] = 1;
		expDtQuadXarray[3] = 1;
		expDtQuadYarray[3] = 0;
	}	
	
	public void unpackValues()
	{
		// The layout differs from the check preview: slots 0 to 3 hold scalar pairs, slots 4 to 7
		// the quad corners, and x slot 8 the glare value; y slot 8 and slots 9 to 11 are not read.
		aspectRatio = xArray[0];
		quadQuality = yArray[0];
		sharpness = xArray[1];
		passportQuality = yArray[1];
		averageCorrelationDate = xArray[2];
		dateChecksum = yArray[2];
		pToMFdistance = xArray[3];
		MFtoRightEdgeDistance = yArray[3];
		glareMeasure = xArray[8];
		
		for (int i = 0; i < 4; i++) {
			expDtQuadXarray[i] = xArray[4 + i];
			expDtQuadYarray[i] = yArray[4 + i];
		}
	}
	
	public String toString()
	{
		return "ar=" + aspectRatio + " qq=" + quadQuality + 
				" sh=" + sharpness + " passQ=" + passportQuality + " avCorr=" + averageCorrelationDate + " dateChk=" + 
				dateChecksum + " pToMFdistance=" + pToMFdistance + " MFtoRightEdgeDistance=" + MFtoRightEdgeDistance + " glare=" + glareMeasure;
	}
}
