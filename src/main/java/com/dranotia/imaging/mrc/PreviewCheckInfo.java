/*
 * Holds check preview metrics that arrive packed in the inherited 12-slot x and y float arrays and
 * are copied into named fields by unpackValues. reset zeroes everything and makes the four-point
 * quad a unit square. transitRatio and transitRatioValid derive an acceptance test from two of the
 * unpacked lengths.
 */
package com.dranotia.imaging.mrc;

public class PreviewCheckInfo extends PreviewInfo {
	public float aspectRatio;
	public float quadQuality;
	public float sharpness;
	public float micrQuality;
	public float routingCorrelation;
	public float routingChecksum;
	public float transitLength;
	public float transitRightEdgeLength;
	public float[] trquadXarray;
	public float[] trquadYarray;
	
	public PreviewCheckInfo()
	{
		// The arrays must exist before reset runs, because reset writes into all of them.
		xArray = new float[12];
		yArray = new float[12];
		trquadXarray = new float[4];
		trquadYarray = new float[4];
		reset();
	}
	
	public void reset()
	{
		aspectRatio = 0f;
		quadQuality = 0f;
		sharpness = 0f;
		micrQuality = 0f;
		routingCorrelation = 0f;
		routingChecksum = 0f;
		transitLength = 0f;
		transitRightEdgeLength = 0f;
		int i;
		for (i = 0; i < xArray.length; i++) {
			xArray[i] = 0f;
			yArray[i] = 0f;
		}
		// The default quad has corners (0,0), (0,1), (1,1) and (1,0), a unit square rather than a
		// collapsed point.
		trquadXarray[0] = 0;
		trquadYarray[0] = 0;
		trquadXarray[1] = 0;
		trquadYarray[1] = 1;
		trquadXarray[2] = 1;
		trquadYarray[2] = 1;
		trquadXarray[3] = 1;
		trquadYarray[3] = 0;
	}
	
	public String toString()
	{
		return "ar=" + aspectRatio + " qq=" + quadQuality + 
				" sh=" + sharpness + " micrQ=" + micrQuality + " rtCorr=" + routingCorrelation + " rtChk=" + 
				routingChecksum + " tl=" + transitLength + " trel=" + transitRightEdgeLength +
				" trRat=" + transitRatio();
	}
	
	public float transitRatio() {
		float ratio;
		// A right-edge length of zero or less yields 1 instead of dividing; for example, 28 over
		// 100 gives 0.28, but 28 over 0 gives 1.
		if (transitRightEdgeLength > 0)
			ratio = transitLength / transitRightEdgeLength;
		else
			ratio = 1f;
		return ratio;
	}
	
	public void unpackValues()
	{
		// Slots 4 to 7 each carry two scalars, one in x and one in y, and slots 8 to 11 are the
		// quad's four corners; slots 0 to 3 are not read.
		aspectRatio = xArray[4];
		quadQuality = yArray[4];
		sharpness = xArray[5];
		micrQuality = yArray[5];
		routingCorrelation = xArray[6];
		routingChecksum = yArray[6];
		transitLength = xArray[7];
		transitRightEdgeLength = yArray[7];

		for (int i = 0; i < 4; i++) {
			trquadXarray[i] = xArray[8 + i];
			trquadYarray[i] = yArray[8 + i];
		}
	}
	
	public boolean transitRatioValid()
	{
		// The band 0.27 to 0.30 is inclusive, so the fallback ratio of 1 always fails; 28 over 100
		// passes, but 31 over 100 does not.
		double ratio = transitRatio();
		return (ratio >= 0.27 && ratio <= 0.30);
	}

}
