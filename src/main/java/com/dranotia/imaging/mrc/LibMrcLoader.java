/*
 * Loads the mrc_jni native library once, when this class initializes.
 */
package com.dranotia.imaging.mrc;

public class LibMrcLoader
{
	static {
		System.loadLibrary("mrc_jni");
	}
}
