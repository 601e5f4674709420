/*
 * Abstract base for preview results packed as parallel x and y float arrays.
 */
package com.dranotia.imaging.mrc;

public abstract class PreviewInfo {

	public float[] xArray;
	public float[] yArray;
	
	public abstract String toString();
	
	public abstract void reset();
	
	public abstract void unpackValues();
	
}
