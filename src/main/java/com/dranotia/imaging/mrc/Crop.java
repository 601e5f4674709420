package com.dranotia.imaging.mrc;

import android.graphics.Point;
import android.util.Log;

import com.googlecode.leptonica.android.Box;
import com.googlecode.leptonica.android.LeptCompat;
import com.googlecode.leptonica.android.Pix;

import java.util.Arrays;

/**
 * Provides image crop interface.
 */

public class Crop 
{
  private static String tag = "Crop.java";

  /**
     * This function returns the corner points of the input image
     *      based on the algorithm selected
     *
     * @param inputPix - Pointer of Input image
     * @param cropAlgorithm - algorithm to identify the corners
     * @return array of x,y coordinates-->Point[]
     * Returns Null if not found.
     */
  public static Point[] getCorners(Pix inputPix, CropMethodParams.CropAlgorithm cropAlgorithm) 
  {
    // An unrecognized algorithm falls back to line-based cropping.
    CropMethodParams params = new CropMethodParams();

    switch(cropAlgorithm)
    {
      case CROP_USING_CORNERS:
        params.setToCropUsingCorners();
        break;
      case CROP_USING_CHECKMODE:
        params.setToCropUsingCheckmode();
        break;
      case CROP_USING_PASSPORTMODE:
        params.setToCropUsingPassportmode();
        break;
      case CROP_USING_DOCUMENTMODE:
        params.setToCropUsingDocumentmode();
        break;
      case CROP_USING_CREDITCARDMODE:
        params.setToCropUsingCreditcardmode();
        break;
      default:
        params.setToCropUsingLines();
        break;
    }    
    return getCorners(inputPix, params);
  }
    
  /***********************************************************************************************
   *
   * Function Name:    getCorners
   *
   * Function Details: Takes a preview image to compute the crop corners.
   *
   * Input Params:     byte[] img: grayscale preview image.
   *						 PreviewInfo info: receives the corner coordinates.
   *
   * Out:    crop corners: updates the coordinates for crop corners for
   *               X,Y pair.
   *
   */
  public static boolean getCorners(byte[] img, int width, int height, PreviewInfo info, CropMethodParams cropParams) 
  {
    if (img == null) 
    {
      Log.e(tag, "Source img must be non-null");
      return false;
    }
    if(info == null)
    {
      Log.e(tag, "PreviewInfo must be non-null");
      return false;
    }
    if(info.xArray == null)
    {
       Log.e(tag, "Info needs x array! currently null "+info.hashCode());
      return false;
    }
    // This logs at error level even on the success path.
    Log.e(tag, "Info has x array len="+info.xArray.length);
    // Resets before validation, so a false return can still leave info in its default state.
    info.reset();  // set all fields to some default

   // A short buffer is logged and the call returns false before reaching native code.
   if (img.length < (width * height)) 
    {
      Log.e(tag, "Source img does not have enough information. ");
      return false;
    }
    CropMethodParams.CropAlgorithm cropAlgorithm = cropParams.cropAlgorithm;
    // Check mode needs at least 8 x and y slots, passport mode 9, and every other mode 4, because
    // the native call writes into these arrays directly.
    if( CropMethodParams.CropAlgorithm.CROP_USING_CHECKMODE == cropAlgorithm )
    {
      if(info.xArray  == null || 8 > info.xArray.length)
      {
        if(info.xArray != null)
          Log.e(tag, "xArray must have length 8 or greater for check mode; len is "+info.xArray.length);
        else
          Log.e(tag, "xArray is NULL!");
        return false;
      }
      if(info.yArray  == null || 8 > info.yArray.length)
      {
        Log.e(tag, "yArray must have length 8 or greater for check mode");
        return false;
      }
    }
    else if(CropMethodParams.CropAlgorithm.CROP_USING_PASSPORTMODE == cropAlgorithm)
    {
        if(info.xArray == null || 9 > info.xArray.length)
        {
          if(info.xArray != null)
            Log.e(tag, "xArray must have length 9 or greater for passport mode; len is "+info.xArray.length);
          else
            Log.e(tag, "xArray is NULL!");
          return false;
        }
        if(info.yArray == null || 9 > info.yArray.length)
        {
          Log.e(tag, "yArray must have length 9 or greater for check mode");
          return false;
        }
    }
    else 
    {
        if(info.xArray == null || 4 > info.xArray.length)
        {
          Log.e(tag, "xArray must have length 4 or greater");
          return false;
        }
        if(info.yArray  == null || 4 > info.yArray.length)
        {
          Log.e(tag, "yArray must have length 4 or greater");
          return false;
        }
    }
    // Values are unpacked only on success; after a failure info keeps its reset defaults.
    boolean ret_code = nativeGetCornersFromGrayBytes(img, info.xArray, info.yArray, width, height, cropAlgorithm.getValue(),cropParams.getIntParmArray());
    if(ret_code)
      info.unpackValues();
    return ret_code;
  }

  public static Point[] getCorners(Pix imgPix, CropMethodParams cropParams) 
  {
    // Four corners are expected, so the output arrays are sized 4 and the native call must fill
    // them.
    float []x = {0.0f, 0.0f, 0.0f, 0.0f};
    float []y = {0.0f, 0.0f, 0.0f, 0.0f};
    Point[] ptResult = null;
    if (imgPix == null) 
    {
      Log.e(tag, "Source Pix must be non-null");
      return null;
    }
    if(nativeGetCorners(imgPix.getNativePix(), cropParams.cropAlgorithm.getValue(),cropParams.getIntParmArray(),x,y))
    {
      ptResult = new Point[4];
      for(int i = 0;i < 4; i++)
      {
        ptResult[i] = new Point();
        // Float coordinates are cut toward zero by the int cast; for example, 12.9 becomes 12.
        ptResult[i].set((int)x[i],(int)y[i] );
      }
    }
    else
      Log.i(tag, "nativeGetCorners failed");
    return ptResult;
  }
  
  /**
   * Invokes native code to process the image and store the results in the object provided
   * @param imgPix - input image
   * @param cropParams - crop parameters
   * @param cropInfo - receives the results
   * @return true if successful otherwise false if failed
   */
  public static boolean getCorners(Pix imgPix, CropMethodParams cropParams, CropInfo cropInfo) 
  {
    if (imgPix == null) 
    {
      Log.e(tag, "Source Pix must be non-null");
      return false;
    }
    String[] args=cropParams.getParmArray();
    Log.d(tag, "args=["+ Arrays.toString(args) +"]");
    // cropInfo is not reset here, unlike the byte-array overload.
    return nativeGetCropInfoFromPix(imgPix.getNativePix(), args, cropInfo);
  }

  public static boolean getCorners(byte[] img, int width, int height, CropInfo cropInfo, CropMethodParams cropParams){
    if (img == null) {
      Log.e(tag, "Source img must be non-null");
      return false;
    }
    if(cropInfo==null) {
      Log.e(tag,"CropInfo must be non-null");
      return false;
    }
    // Reset clears only the passport and parameter fields; other fields keep whatever values they
    // already had.
    cropInfo.reset();  // set all fields to some default

    if (img.length < (width * height)) {
      Log.e(tag, "Source img does not have enough information. ");
      return false;
    }
    String[] args=cropParams.getParmArray();
    Log.d(tag, "args=["+ Arrays.toString(args) +"]");
    return nativeGetCropInfoFromGrayBytes(img, width, height, args, cropInfo);
  }

  /**
   * Checks if the points input are convex or not.
   * @param xy is the array of floats {x, y, x, y, ...} for quadrilateral
   * @return  true if quadrilateral is convex
   */
  public boolean isQuadConvex(float xy[]) {
      return nativeIsQuadConvex(xy);
  }
  /**
     * This is use to crop the image using the 4 corner points.
     *
     * @param imgPix - Pointer of Image
     * @param x0,y0 ....x3,y3 - corner points
     * @return output Pix
     ***************************************************************************/


  public static Pix cropCorners(Pix imgPix, float x0,float y0, float x1,float y1, float x2,float y2,float x3,float y3) 
  {
    if (imgPix == null) 
    {
      Log.e(tag, "Source Pix must be non-null");
      return null;
    }
    else 
    {
      float []topLeft_corner = {x0,y0};
      float []topRight_corner = {x1,y1};
      // The third point is bottom-left and the fourth is bottom-right, so callers must pass the
      // corners in this order and not clockwise.
      float []bottomLeft_corner = {x2,y2};
      float []bottomRight_corner = {x3,y3};

      long nativeCroppedPix = nativeCropCorners(imgPix.getNativePix(),topLeft_corner,topRight_corner,bottomLeft_corner,bottomRight_corner);
      // A zero handle means the crop failed, and null is returned.
      if(nativeCroppedPix != 0)
       return new Pix(nativeCroppedPix);
    }   
    return null;
   }

   
/************************************************************************************* 
   * 
   * @param x0,y0 ....x3,y3 - corner points
   * @return Box holding dimensions of cropped image.
   * 
   *************************************************************************************/ 
   public static Box getCropOutputSize(int imageWidth, 
      int imageHeight, 
      float dpi,
      float x0, 
      float y0,
      float x1, 
      float y1,
      float x2, 
      float y2,
      float x3, 
      float y3) {  
      //assign values into arrays...
      float[] topLeft = new float[] {x0, y0};
      float[] topRight = new float[] {x1, y1};
      float[] bottomLeft = new float[] {x2, y2};
      float[] bottomRight = new float[] {x3, y3};

      // A zero return means the native call failed, and null is returned instead of an empty Box.
      long b = nativeGetCropOutputSize(imageWidth, imageHeight, dpi, topLeft, topRight, bottomLeft, bottomRight);
      if(b == 0) {
            Log.e("Crop.getCropOutputSize", "Error occured while performing operation");
            return null;
      } 
      return LeptCompat.wrap(b); 
   }

  /**
   *
   * @param data Int array of at least 4 values describing the box
   *
   *********************************************/
   public static Box getCropBox(Pix imgPix, int[] data){
      // data is read before imgPix is checked, so a null data array throws instead of returning
      // null.
      if(data.length < 4 || imgPix == null || imgPix.getNativePix() == 0){return null;}
      long b = nativeGetCropBox(imgPix.getNativePix(), data);
      if(b == 0) {
          Log.e("Crop.getCropBox()", "Error occured while performing operation");
         return null;
      }
      return LeptCompat.wrap(b);
   }

private static long nativeCropCorners(long src,float[] topLeft_corner,float[] topRight_corner,float[] bottomLeft_corner,
                                                float[] bottomRight_corner ) {
    return JniFuncs.be(src, topLeft_corner, topRight_corner, bottomLeft_corner, bottomRight_corner);
}

private static boolean nativeGetCorners(long src, int method, int[] iparam, float[] x, float[] y) {
    return JniFuncs.bd(src, method, iparam, x, y);
}

private static boolean nativeGetCornersFromGrayBytes(byte[] src, float[] xx, float[] yy, int width, int height, int method, int[] iparam) {
    return JniFuncs.bf(src, xx, yy, width, height, method, iparam);
}

private static long nativeGetCropOutputSize(int imageWidth, int imageHeight, float dpiSrc, float[] topLeft,
    float[] topRight, float[] bottomLeft, float[] bottomRight) {
    return JniFuncs.ba(imageWidth, imageHeight, dpiSrc, topLeft, topRight, bottomLeft, bottomRight);
}

private static long nativeGetCropBox(long src, int[] croppedBoundingBox) {
    return JniFuncs.bc(src, croppedBoundingBox);
}

private static boolean nativeGetCropInfoFromGrayBytes(byte[] src, int width, int height, String[] parms, CropInfo cropInfo ) {
    return JniFuncs.bg(src, width, height, parms, cropInfo);
}

private static boolean nativeGetCropInfoFromFile(  String fileName, String[] parms, CropInfo cropInfo ) {
    return JniFuncs.bh(fileName, parms, cropInfo);
}

private static boolean nativeGetCropInfoFromPix(long pixCheck, String[] parms, CropInfo cropInfo ) {
    return JniFuncs.bi(pixCheck, parms, cropInfo);
}

private static boolean  nativeIsQuadConvex( float xy[] ) {
    return JniFuncs.bb(xy);
}
}
