package com.dranotia.imaging.mrc;

import android.util.Log;

public class TiffSplit {
  private static final String TAG = "tiffsplit";

  private static int nativeSplit(String src, String[] outfiles) {
	  return JniFuncs.da(src, outfiles);
  }

  /**
   * Static method to split a multi-page TIFF into seperate files
   * @param src source file path.
   * @param outfiles destination files path.
   */
  public static int split(String src, String[] outfiles) {
		String outfile;
	  
	  // A clash between the source and an output is only logged. The split still runs.
	  for (int i = 0; i < outfiles.length; i++) {
		  outfile = outfiles[i];
		  
		  if (src.equals(outfile)) {
			  Log.e(TAG, "src file cannot also be an output file");
		  }
	  }
	  return nativeSplit(src, outfiles);
  }
  
}
