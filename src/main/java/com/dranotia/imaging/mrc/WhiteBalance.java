/*
 * Wraps two native calls, fixing their factor argument at 100.0 so callers supply only the white
 * reference x and y. adaptWhite passes an input and an output bitmap, and calculateWhiteMatrix
 * passes a caller-supplied float array. Both return the native boolean unchanged.
 */
package com.dranotia.imaging.mrc;

import android.graphics.Bitmap;

public class WhiteBalance {

	private static boolean nativeAdaptWhiteToLab(Bitmap bitmapIn, Bitmap bitmapOut, 
			double factor, double whiteRefIn_x, double whiteRefIn_y) {
		return JniFuncs.ea(bitmapIn, bitmapOut, factor, whiteRefIn_x, whiteRefIn_y);
	}
	
	private static boolean nativeCalculateWhiteMatrix(double factor, double whiteRefIn_x, double whiteRefIn_y, 
			float[] m) {
		return JniFuncs.eb(factor, whiteRefIn_x, whiteRefIn_y, m);
	}
	
	public static boolean adaptWhite(Bitmap bitmapIn, Bitmap bitmapOut,  
			double whiteRefIn_x, double whiteRefIn_y) {
		
		// The factor is not exposed, so changing this constant affects every caller of adaptWhite.
		return nativeAdaptWhiteToLab(bitmapIn, bitmapOut, 100.0, whiteRefIn_x, whiteRefIn_y);
	}
	
	public static boolean calculateWhiteMatrix(double whiteRefIn_x, double whiteRefIn_y, 
			float[] m) {
		
		return nativeCalculateWhiteMatrix(100.0, whiteRefIn_x, whiteRefIn_y, m);
	}
}
