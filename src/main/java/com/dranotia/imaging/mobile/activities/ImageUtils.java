/*
 * Helpers for an imaging capture flow. They copy ImageParms settings into CropMethodParams, turn
 * crop strings into corners and rotate them, measure sharpness on a Pix and store it as a tuning
 * option, shrink a Pix for the screen, copy and delete files, and size and place a cropped image
 * on a PDF page. The page path runs computeLayout, then getCropOutputBox and the PaperSize
 * lookups, then computeFitLayout (which calls computeFitSize), and ends in a FitLayout that
 * scaleLayout can rescale afterwards. Rect strings hold "x,y,w,h" and quad strings hold four
 * corner pairs, both parsed into CornerPoint pairs; corners are kept in top-left, bottom-left,
 * bottom-right, top-right order.
 */
package com.dranotia.imaging.mobile.activities;

import android.graphics.Point;
import android.util.Log;
import android.view.Display;

import com.googlecode.leptonica.android.Box;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.Scale;
import com.dranotia.imaging.mrc.Crop;
import com.dranotia.imaging.mrc.CropMethodParams;
import com.dranotia.imaging.mrc.Mrc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ImageUtils {
  /**
   * The crop algorithm must already be set on cropMethodParams, for example by
   * setCropMethodFromName, because it decides which properties are read. Every boolean property
   * defaults to true and desiredAspectRatio defaults to 0.
   */
  static public void configureCropParams(
      CropMethodParams cropMethodParams, ImageParms pp) {
    // Only the fields of the current algorithm are written. Fields that belong to other algorithms
    // keep whatever values they already had.
    if ((CropMethodParams.CropAlgorithm.CROP_USING_PASSPORTMODE == 
        cropMethodParams.cropAlgorithm)) {
      cropMethodParams.passportComputeQuality =
          pp.getBooleanProperty("enablePassportQuality", true);
      cropMethodParams.passportExtractPrimaryData =
          pp.getBooleanProperty("enablePassportPrimaryDataExtraction", true);
      cropMethodParams.passportExtractAllData =
          pp.getBooleanProperty("enablePassportAllDataExtraction", true);
    } else if ((CropMethodParams.CropAlgorithm.CROP_USING_CHECKMODE == 
        cropMethodParams.cropAlgorithm)) {
      cropMethodParams.checkComputeMicr =
          pp.getBooleanProperty("enableCheckMicr", true);
      cropMethodParams.checkAnalyzeRouting =
          pp.getBooleanProperty("enableCheckRouting", true);
      cropMethodParams.desiredAspectRatio = 
          pp.getFloatProperty("desiredAspectRatio", 0);
    } else if ((CropMethodParams.CropAlgorithm.CROP_USING_DOCUMENTMODE == 
        cropMethodParams.cropAlgorithm)) {
      cropMethodParams.desiredAspectRatio = 
          pp.getFloatProperty("desiredAspectRatio", 0);
    }
    cropMethodParams.computeSharpness = pp.getMeasuresharpEnabled();
    // The sharpness mode string is dereferenced, so it must not be null. It is matched without
    // regard to case, and any value other than the two known names leaves sharpnessMode unchanged.
    String cropSharpMode = pp.getSharpnessMode();
    if (cropSharpMode.equalsIgnoreCase("sharpnessModeGeneral")) {
      cropMethodParams.sharpnessMode =
          CropMethodParams.SharpnessMode.GENERAL;
    } else if (cropSharpMode.equalsIgnoreCase("sharpnessModeROI")) {
      cropMethodParams.sharpnessMode =
          CropMethodParams.SharpnessMode.REGION_OF_INTEREST;
    }
    cropMethodParams.computeGlare = pp.getMeasureglareEnabled();
    // In analysis-only mode the crop quad stored in ImageParms is handed over as a predefined
    // quad.
    if (pp.getAnalysisOnlyEnabled()) {
      cropMethodParams.setPredefinedQuad(pp.getCropQuad());
    }
  }
  
  /**
   * Expands "x,y,w,h" into the four corners top-left, bottom-left, bottom-right, top-right. For
   * example, "10,20,30,40" gives x2=40 and y2=60, so the result is
   * "10.0,20.0,10.0,60.0,40.0,60.0,40.0,20.0". Input that parses to fewer than two pairs is
   * returned unchanged.
   */
  static public String rectToQuadString(String rect) {
    String quad = rect;
    CornerPoint[] pts = CornerPoint.parseCorners(rect);
    if (pts.length >= 2) {
      float x1 = pts[0].x;
      float y1 = pts[0].y;
      float x2 = x1 + pts[1].x;
      float y2 = y1 + pts[1].y;
      CornerPoint[] quadPts = new CornerPoint[4];
      quadPts[0] = new CornerPoint(x1, y1);
      quadPts[1] = new CornerPoint(x1, y2);
      quadPts[2] = new CornerPoint(x2, y2);
      quadPts[3] = new CornerPoint(x2, y1);
      quad = quadPts[0].x + "," + quadPts[0].y + ","
         + quadPts[1].x + "," + quadPts[1].y + ","
         + quadPts[2].x + "," + quadPts[2].y + ","
         + quadPts[3].x + "," + quadPts[3].y;
    }
    return quad;
  }
  
  /**
   * Copies a file to another location. destFile is assumed to have a String
   * pathname.
   * 
   * @param srcFile
   *          the source file's location
   * @param destFile
   *          the destination file's location
   * @return null upon successful copy, the errors otherwise
   */
  static public String copyFile(String srcFile, String destFile) {
    String errors = null;
    // The paths are compared as strings, so two identical strings skip the copy and count as
    // success.
    if (srcFile.equals(destFile)) {
      return null;
    }
    try {
      FileInputStream fis = new FileInputStream(srcFile);
      // Opening the FileOutputStream creates the destination file or truncates an existing one
      // before any bytes are moved.
      FileOutputStream fo = new FileOutputStream(destFile);
      FileChannel src = fis.getChannel();
      FileChannel dest = fo.getChannel();
      if ((src != null) && (dest != null)) {
        // Writes the whole source, starting at position 0 of the destination, in a single
        // transferFrom call.
        dest.transferFrom(src, 0, src.size());
      } else {
        errors = "Image copy error: null src or dest";
      }
      if (src != null) {
        src.close();
        fis.close();
      }
      if (dest != null) {
        dest.close();
        fo.close();
      }
    } catch (IOException e) {
      errors = e.toString();
    } catch (NullPointerException e) {
      errors = e.toString();
    }
    return errors;
  }
  
  /**
   * Scale the image for display.
   * 
   * This function will only scale down the image. If the display is much
   * smaller than the image, the image will be scaled down. If the display is
   * larger than the image, or only slightly smaller than the image, the
   * original image will be returned.
   *
   * @return The scaled pix.
   */
  static public Pix scaleForDisplay(Display disp, Pix fullSize) {
    Point displaySize = new Point();
    DisplaySizes.getSize(disp, displaySize);
    int dispWidth = displaySize.x;
    int dispHeight = displaySize.y;
    int shortDispEdge = Math.min(dispWidth, dispHeight);
    int longDispEdge = Math.max(dispWidth, dispHeight);
    int width = fullSize.getWidth();
    int height = fullSize.getHeight();
    int minimumDimension = 720;
    // On a display whose short edge is under 720, both edges are scaled up so the short edge
    // becomes 720 and the display's aspect ratio is kept. For example, 1280x600 becomes
    // round(1280*720/600)=1536 by 720.
    if (minimumDimension > shortDispEdge) { // in case we're on one of those
                                            // "small" devices
      longDispEdge = Math.round(
          (float) longDispEdge * (float) minimumDimension
              / (float) shortDispEdge);
      shortDispEdge = minimumDimension;
      Log.d("MIUtilities", "small display: upsizing from "
          + Math.max(dispWidth, dispHeight) + "x"
          + Math.min(dispWidth, dispHeight) + " to " + longDispEdge
          + "x" + shortDispEdge);
    }
    // if we are really much smaller then scale down
    int reqWidth = longDispEdge;
    int reqHeight = shortDispEdge;
    float xFactor = 0.0f;
    float yFactor = 0.0f;
    float resizeFactor = 1.0f;
    // Square images count as portrait, so the required box is turned to match the image.
    if (width <= height) { // portrait image, swap req W/H
      reqHeight = longDispEdge;
      reqWidth = shortDispEdge;
    }
    xFactor = (float) reqWidth / (float) width;
    yFactor = (float) reqHeight / (float) height;
    // The smaller of the two ratios is used so that the image fits both edges. For example, a
    // 4000x3000 image on a 1920x1080 display gives 0.48 and 0.36, so the factor is 0.36.
    resizeFactor = Math.min(xFactor, yFactor);
    Pix scaled;
    // Only a shrink below 0.8 triggers scaling; FIT_SHRINK fits the image inside reqWidth by
    // reqHeight. Any larger factor, including one above 1, returns fullSize.clone() instead.
    if (0.80f > resizeFactor) {
      Log.d("MIUtilities", "scale down from " + width + "x" 
          + height + " for display " + longDispEdge + "x" + shortDispEdge 
          + " scale=" + resizeFactor);
      scaled = Scale.scaleToSize(fullSize,
          reqWidth, reqHeight, Scale.ScaleType.FIT_SHRINK);
      Log.d("MIUtilities", "scaled down to " + scaled.getWidth() + "x" 
          + scaled.getHeight());
    } else { // no need to scale, but make this copy to keep later code
             // simple
      scaled = fullSize.clone();
    }
    return scaled;
  }
  
  /**
   * Builds the largest size with aspect ratio ar from defPt, then shrinks it proportionally until
   * it fits inside reqPt. For example, ar=2 with defPt 100x80 and reqPt 150x200 first gives
   * 160x80, which is clipped to 150x75.
   */
  private static CornerPoint computeFitSize(
      float ar, CornerPoint reqPt, CornerPoint defPt) {
    CornerPoint ret = new CornerPoint(0f, 0f);
    // determine base size from defPt, keeping aspect ratio ar
    float asWide = defPt.y * ar;
    float asTall = defPt.x / ar;
    // preserve height if ar > 1/ar, otherwise preserve width
    if (defPt.x * defPt.y * ar > defPt.x * defPt.y / ar) {
      ret.y = defPt.y;
      ret.x = asWide;
    } else {
      ret.x = defPt.x;
      ret.y = asTall;
    }
    // if this was too wide for request, clip it
    if (ret.x > reqPt.x) {
      ret.y = ret.y * (reqPt.x / ret.x);
      ret.x = reqPt.x;
    }
    // if it is still too tall, clip it
    if (ret.y > reqPt.y) {
      ret.x = ret.x * (reqPt.y / ret.y);
      ret.y = reqPt.y;
    }
    return ret;
  }
  /**
   * reqWd and reqHt of -2 mean the defaults are wanted, and two positive values mean an explicit
   * target size in page units. When neither applies and no pixel limit is set, the layout is
   * returned with enabled left false.
   */
  private FitLayout computeFitLayout(ImageParms pp, float reqWd, float reqHt) {
    FitLayout layout = new FitLayout();
    layout.enabled = false;
    boolean wantsDefaults = ((-2f == reqHt) && (-2f == reqWd));
    boolean hasRequest = ((0 < reqWd) && (0 < reqHt));
    int totalPixMax =
      pp.getIntProperty("totalPixelOverride", -1);
    int longEdgeMax =
      pp.getIntProperty("longEdgePixelMaximum", -1);
    int shortEdgeMin =
      pp.getIntProperty("shortEdgePixelMinimum", -1);
    // The three ImageParms limits count only when positive, since -1 is their default.
    boolean isOverConstrained = (
        wantsDefaults || hasRequest
    || (0 < totalPixMax) || (0 < longEdgeMax) || (0 < shortEdgeMin));
    if (isOverConstrained) {
      layout.enabled = true;
      float ar = 1.0f;
      float correctedSor = 1.0f;
      {
        int origWidth = pp.getOrigWidth();
        int origHeight = pp.getOrigHeight();
        int scaledWidth = pp.getScaledWidth();
        int scaledHeight = pp.getScaledHeight();
               
        // The crop box at original size supplies the pixel dimensions, and the box at scaled size
        // supplies targetWidth and targetHeight.
        Box cropOutRect = getCropOutputBox(pp, origWidth, origHeight);
        Box scaledOutRect = getCropOutputBox(pp, scaledWidth, scaledHeight);
        if (null == cropOutRect) {
          Log.d("fitToSize", "fix your code; crop box is null");
          return null;
        }
        Log.d("fitToSize", "cropOutputSize " + cropOutRect.getWidth() + "x"
            + cropOutRect.getHeight() + " / orig " + pp.getOrigWidth() + "x"
            + pp.getOrigHeight());
        // cb = "cropbox" ie cropped image's dimension(s)
        int cb2 = cropOutRect.getWidth();
        int cb1 = cropOutRect.getHeight();
        // se = "shorter edge" of cropped image
        int se = Math.min(cropOutRect.getWidth(), cropOutRect.getHeight());
        // le = "longer edge"
        int le = Math.max(cropOutRect.getWidth(), cropOutRect.getHeight());
        
        // An explicit request forces its own aspect ratio; otherwise the crop's width-to-height
        // ratio is used.
        if (hasRequest) { // constrain cropped coordinates to proper aspect 
          // ratio only
          ar = reqWd / reqHt;
        } else { // use aspect ratio of cropped image
          ar = ((float) cb2) / cb1;
        }
        // The target is the largest ar-shaped size taken from the scaled crop box and capped at
        // the scaled image size.
        CornerPoint fitToFullPic = computeFitSize(ar,
            new CornerPoint(scaledWidth, scaledHeight),
            new CornerPoint(scaledOutRect.getWidth(), 
                scaledOutRect.getHeight()));
        layout.targetHeight = fitToFullPic.y;
        layout.targetWidth = fitToFullPic.x;
        Log.d("fitToSize", "ar=" + ar + " cb="
            + cb2 + "x" + cb1 + " se=" + se + " le=" + le);
        // When the long edge exceeds longEdgeMax, it is capped and the short edge is derived from
        // ar. For example, longEdgeMax=2000 with ar=0.75 gives se=round(2000*0.75)=1500.
        if ((0 < longEdgeMax) && (longEdgeMax < le)) {
          // go to longEdgeMax and "ar" aspect ratio
          le = longEdgeMax;
          // keep aspect ratio
          if (1.0f > ar) {
            se = Math.round(((float) longEdgeMax) * ar);
          } else {
            se = Math.round(((float) longEdgeMax) / ar);
          }
          Log.d("fitToSize", "longEdge clip to "
              + longEdgeMax + "x" + se);
        } else if (hasRequest) {
          // fit the requested aspect ratio inside the original crop
          CornerPoint fitToOrig = computeFitSize(ar,
              new CornerPoint(origWidth, origHeight),
              new CornerPoint(cropOutRect.getWidth(), 
                  cropOutRect.getHeight()));
          
          // The request's aspect ratio is fitted inside the original crop and capped at the
          // original image size.
          se = Math.round(Math.min(fitToOrig.x, fitToOrig.y));
          le = Math.round(Math.max(fitToOrig.x, fitToOrig.y));
        }
        // if we have a cap on total number of pixels, enforce
        if ((0 < totalPixMax) && ((se * le) > totalPixMax)) {
          correctedSor = ar;
          // (w * h) <= limit and w = ar * h
          // (ar * h * h) = limit
          // h = sqrt(limit / ar)
          int wl = (int) Math
              .round(Math.sqrt(totalPixMax / correctedSor));
          int wr = (int) Math.round(wl * correctedSor);
          se = Math.min(wl, wr);
          le = Math.max(wl, wr);
        }
        Log.d("fitToSize", "ll=" + le + " sl=" + se);
        // The orientation comes from ar, not from se and le; an ar of exactly 1 puts se on the
        // width.
        if (ar > 1.0f) {
          layout.width = le;
          layout.height = se;
        } else {
          layout.width = se;
          layout.height = le;
        }
        // With a request, resolution is pixels per requested unit; for example, width 1700 over
        // reqWd 8.5 gives 200. A "photo" uses max(se/8, le/10), so 3000x4000 gives max(375,
        // 400)=400. getType() must not be null.
        if (hasRequest) {
          layout.resolution = layout.width / reqWd;
        } else if (pp.getType().equals("photo")) {
          // set resolution to insure an upscale for
          // quality
          layout.resolution = Math.max(se / 8.0f, le / 10.0f);
        } else {
          layout.resolution = 200.0f;
        }
        Log.d("fitToSize", layout.toString());
      }
    }
    return layout;
  }

  // Calc output dims of crop operation.
  static public Box getCropOutputBox(ImageParms pp, int inputWidth, int inputHeight) {
    int outWidth = inputWidth;
    int outHeight = inputHeight;
    // A width or height of -1 falls back to the original image size.
    if (-1 == outWidth) {
      outWidth = pp.getOrigWidth();
    }
    if (-1 == outHeight) {
      outHeight = pp.getOrigHeight();
    }
    Box returnBox = null;
    CornerPoint[] cornerArray = null;
    // PERSPECTIVE reads the quad string. Every other method reads the rect string and expands it
    // into four corners in the same order as rectToQuadString.
    switch (pp.getCropMethod()) {
      case PERSPECTIVE:
        String quadString = pp.getCropQuad();
        cornerArray = CornerPoint.parseCorners(quadString);
        break;
      default: // rectangle given as [x,y,w,h]
        String rectString = pp.getCropRect();
        CornerPoint[] rectPts = CornerPoint.parseCorners(rectString);
        if (null != rectPts) {
          float x1 = rectPts[0].x;
          float y1 = rectPts[0].y;
          float x2 = x1 + rectPts[1].x;
          float y2 = y1 + rectPts[1].y;
          cornerArray = new CornerPoint[] {
              new CornerPoint(x1, y1),
              new CornerPoint(x1, y2),
              new CornerPoint(x2, y2),
              new CornerPoint(x2, y1) };
        }
        break;
    }
    int effectiveHeight = outHeight;
    int effectiveWidth = outWidth;
    
    int rotated = pp.getPicRotation();
    // At 90 or 270 degrees the width and height are swapped before the crop size is computed.
    if ((90 == rotated) || (270 == rotated)) {
      int temp = effectiveWidth;
      effectiveWidth = effectiveHeight;
      effectiveHeight = temp;
    }
    
    // -2 for both sizes marks a letterbox request, which changes the third argument passed to
    // Crop.getCropOutputSize from 1 to 0.
    boolean expectingLetterbox = (-2f == outWidth) && (-2f == outHeight);
    
    if (null != cornerArray) { 
      // The corners are passed in the order top-left, top-right, bottom-left, bottom-right, which
      // means indices 0, 3, 1, 2.
      returnBox = Crop.getCropOutputSize(
          effectiveWidth, effectiveHeight,
              (expectingLetterbox ? 0 : 1), 
              cornerArray[0].x, cornerArray[0].y, 
              cornerArray[3].x, cornerArray[3].y, 
              cornerArray[1].x, cornerArray[1].y, 
              cornerArray[2].x, cornerArray[2].y );
    } else {
      // Without corners the box covers the whole effective image, starting at the origin.
      returnBox = new Box(0, 0, effectiveWidth, effectiveHeight);
    }
    return returnBox;
  }
  
  /**
   * The measured regions are given as left, top, width and height fractions. The central 60%
   * reading is replaced by the largest of three 10% patches placed down the centre column at tops
   * 0.2, 0.45 and 0.7, and that value is the one stored.
   */
  static public boolean measureAndStoreSharpness(ImageParms pp, String configKey, Pix pix) {
    float t1 = 0.2f, l1 = 0.2f;
    float h1 = 0.6f, w1 = 0.6f;
    float sharp = Mrc.measureSharpness(pix, true, l1, t1, w1, h1);
    Log.d("MIUtilities", "measured sharpness is " + sharp);
    
    float topSharp = Mrc.measureSharpness(pix, true, 0.45f, 0.2f, 0.1f, 0.1f);
    Log.d("MIUtilities", "top measured sharpness is " + topSharp);
    float middleSharp = Mrc.measureSharpness(pix, true, 0.45f, 0.45f, 0.1f, 0.1f);
    Log.d("MIUtilities", "middle measured sharpness is " + middleSharp);
    float bottomSharp = Mrc.measureSharpness(pix, true, 0.45f, 0.7f, 0.1f, 0.1f);
    Log.d("MIUtilities", "bottom measured sharpness is " +bottomSharp);
    sharp = Math.max(bottomSharp, Math.max(middleSharp, topSharp));
    
    // The four corner readings are only logged and do not change the stored value.
    topSharp = Mrc.measureSharpness(pix, true, 0.1f, 0.1f, 0.1f, 0.1f);
    Log.d("MIUtilities", "top left measured sharpness is " + topSharp);
    bottomSharp = Mrc.measureSharpness(pix, true, 0.1f, 0.8f, 0.1f, 0.1f);
    Log.d("MIUtilities", "bottom left measured sharpness is " +bottomSharp);
    bottomSharp = Mrc.measureSharpness(pix, true, 0.8f, 0.8f, 0.1f, 0.1f);
    Log.d("MIUtilities", "bottom right measured sharpness is " +bottomSharp);
    topSharp = Mrc.measureSharpness(pix, true, 0.8f, 0.1f, 0.1f, 0.1f);
    Log.d("MIUtilities", "top right measured sharpness is " +topSharp);
    
    // The value is stored only when it is non-negative and both configKey and pp are present. It
    // is saved as text under configKey.
    boolean success = ((0f <= sharp) && (null != configKey) && (null != pp));
    if (success) {
      pp.setTuningOpt(configKey, Float.toString(sharp));
    }
    return success;
  }
  
  /**
   * Starts from the central 60% of the image and replaces that region with the crop region when
   * the region parses. A null crop method keeps the default region.
   */
  static public boolean measureRegionSharpness(ImageParms pp, String configKey, Pix pix) {
    float l1 = 0.2f, t1 = 0.2f;
    float h1 = 0.6f, w1 = 0.6f;
    CropMethod cropMethod = pp.getCropMethod();
    if (null != cropMethod) {
      switch (cropMethod) {
      case PERSPECTIVE:
        String quadString = pp.getCropQuad();
        // The quad string is dereferenced, so it must not be null; an empty string keeps the
        // default region.
        if (0 < quadString.length()) {
          CornerPoint[] pts = CornerPoint.parseCorners(quadString);
          if (4 == pts.length) {
            Log.d("MIUtilities", "sharp quad corner string is: " + quadString);
            // left edge is the inner one of the two left corners,
            // capped at 0.8
            l1 = Math.min(0.8f, Math.max(pts[0].x, 
                pts[1].x));
            // The top edge is the lower of the two top corners, capped at 0.8. Width and height
            // run to the inner right and bottom corners, falling back to 0.1 when they are not
            // past the start. For example, corners (0.1,0.2), (0.15,0.9), (0.9,0.85) and
            // (0.95,0.1) give 0.15, 0.2, 0.75 and 0.65.
            t1 = Math.min(0.8f, Math.max(pts[0].y, 
                pts[3].y));
            w1 = Math.min(pts[2].x, pts[3].x);
            w1 = (w1 > l1) ? (w1 - l1) : 0.1f;
            h1 = Math.min(pts[1].y, pts[2].y);
            h1 = (h1 > t1) ? (h1 - t1) : 0.1f;
          }
        }
        break;
      default:
        String rectString = pp.getCropRect();
        if (0 < rectString.length()) {
          CornerPoint[] pts = CornerPoint.parseCorners(rectString);
          // The rect values are used directly as left, top, width and height in place of the
          // fractional defaults.
          if (2 == pts.length) {
            l1 = pts[0].x;
            t1 = pts[0].y;
            w1 = pts[1].x;
            h1 = pts[1].y;
          }
        }
        break;
      }
    }
    float sharp = Mrc.measureSharpness(pix, true, l1, t1, w1, h1);
    Log.d("MIUtilities", "measured sharpness is " + sharp
        + " for region@" + l1 + "," + t1 + " " + w1 + "x" + h1);
    Log.d("MIUtilities", "original pix dims are "
        + pix.getWidth() + "x" + pix.getHeight());
    // pp is not checked here because the call at 411 has already dereferenced it.
    boolean success = ((0f <= sharp) && (null != configKey));
    if (success) {
      pp.setTuningOpt(configKey, Float.toString(sharp));
    }
    return success;
  }

  // deletes a directory and everything below it, recursively
  static public void deleteRecursively(String patharg) {
    File file = new File(patharg);

    // A path that names a plain file is left in place; only directories are removed.
    if (file.isDirectory()) {
        // Children are removed first because File.delete does not remove a non-empty directory.
        // Results of delete are not checked.
        for (File child : file.listFiles()) {
            if (child.isDirectory()) {
                deleteRecursively(child.getPath());
            }

            child.delete();
        }

        file.delete();
    }
  }

  // rotate quad string using GUI-based orientation method
  static public String rotateQuadString(String quadArg, int deg) {
    String quad = quadArg; // worst case results in unmodified object
    // Strings shorter than 16 characters, and angles below 90, return the input unchanged.
    if ((null != quad) && (16 <= quad.length())) {
      if (90 <= deg) {
        CornerPoint[] corners = CornerPoint.parseCorners(quad);
        if (2 <= corners.length) {
          CornerPoint src0 = corners[0]; // tl
          CornerPoint src1 = corners[1]; // bl
          CornerPoint src2 = corners[2]; // br
          CornerPoint src3 = corners[3]; // tr
          CornerPoint dst0, dst1, dst2, dst3;
          // Each case chooses which source corner, after CornerPoint.rotate, fills each
          // destination slot. Any angle of 90 or more other than 90, 180 or 270 uses the last
          // mapping.
          if (deg == 180) {
            dst0 = CornerPoint.rotate(src2, deg);
            dst1 = CornerPoint.rotate(src1, deg);
            dst2 = CornerPoint.rotate(src3, deg);
            dst3 = CornerPoint.rotate(src0, deg);
          } else if (deg == 90) {
            dst0 = CornerPoint.rotate(src3, deg);
            dst1 = CornerPoint.rotate(src2, deg);
            dst2 = CornerPoint.rotate(src0, deg);
            dst3 = CornerPoint.rotate(src1, deg);
          } else if (deg == 270) {
            dst0 = CornerPoint.rotate(src1, deg);
            dst1 = CornerPoint.rotate(src0, deg);
            dst2 = CornerPoint.rotate(src2, deg);
            dst3 = CornerPoint.rotate(src3, deg);
          } else {
            // handle any other angle
            dst0 = CornerPoint.rotate(src0, deg);
            dst1 = CornerPoint.rotate(src3, deg);
            dst2 = CornerPoint.rotate(src1, deg);
            dst3 = CornerPoint.rotate(src2, deg);
          }
          // The output is written in the slot order dst0, dst2, dst3, dst1.
          quad = dst0.x + "," + dst0.y + ","
              + dst2.x + "," + dst2.y + ","
              + dst3.x + "," + dst3.y + ","
              + dst1.x + "," + dst1.y;
        }
      }
    }
    return quad;
  }
  
  // rotate rect string using GUI-based orientation method
  static public String rotateRectString(String rectArg, int deg) {
  String rect = rectArg; // worst case results in unmodified object
  // The rect is treated as unit fractions, since each new origin is measured from 1.0.
  if ((null != rect) && (8 <= rect.length())) {
    if (90 <= deg) {
      CornerPoint[] corners = CornerPoint.parseCorners(rect);
      if (2 <= corners.length) {
        float x1 = corners[0].x;
        float y1 = corners[0].y;
        float w1 = corners[1].x;
        float h1 = corners[1].y;
        float x2, y2;
        // At 180 degrees both axes are mirrored: "0.1,0.2,0.3,0.4" becomes about
        // "0.6,0.4,0.3,0.4". At 90 degrees the same rect becomes 0.2, 0.6, 0.4, 0.3, and at 270
        // degrees it becomes 0.4, 0.1, 0.4, 0.3.
        if (deg == 180) {
          x2 = 1.0f -x1 -w1;
          y2 = 1.0f -y1 -h1;
          x1 = x2;
          y1 = y2;
        } else if (deg == 90) {
          x2 = x1;
          y2 = y1;
          x1 = y2;
          y1 = 1.0f -x2 -w1;
          float oldW = w1;
          w1 = h1;
          h1 = oldW;
        } else if (deg == 270) {
          x2 = x1;
          y2 = y1;
          x1 = 1.0f -y2 -h1;
          y1 = x2;
          float oldW = w1;
          w1 = h1;
          h1 = oldW;
        } else {
          // Any other angle of 90 or more returns the input unchanged.
          return rect;
        }
        rect = x1 + "," + y1 + ","
            + w1 + "," + h1;
      }
    }
  }
  return rect;
}
  
  /**
   * A null name leaves cmp untouched. Names are matched without regard to case, and any unknown
   * name selects line-based cropping.
   */
  static public void setCropMethodFromName(CropMethodParams cmp,
      String name, boolean onDemand) {
    if (null != name) {
      if (name.equalsIgnoreCase("cropFromCorners")) {
        cmp.setToCropUsingCorners();
        // onDemand forces sharpness on, and in check and passport modes it also forces their
        // analyses on. Passport all-data extraction is not forced. When onDemand is false, the
        // existing flags are left as they are.
        if (onDemand) {
          cmp.computeSharpness = true;
        }
      } else if (name.equalsIgnoreCase("cropCheckMode")) {
        cmp.setToCropUsingCheckmode();
        if (onDemand) {
          cmp.checkAnalyzeRouting = true;
          cmp.checkComputeMicr = true;
          cmp.computeSharpness = true;
        }
      } else if (name.equalsIgnoreCase("cropCreditcardMode")) {
        cmp.setToCropUsingCreditcardmode();
        if (onDemand) {
          cmp.computeSharpness = true;
        }
      } else if (name.equalsIgnoreCase("cropPassportMode")) {
        cmp.setToCropUsingPassportmode();
        if (onDemand) {
          cmp.computeSharpness = true;
          cmp.passportComputeQuality = true;
          cmp.passportExtractPrimaryData = true;
        }
      } else if (name.equalsIgnoreCase("cropDocumentMode")) {
        cmp.setToCropUsingDocumentmode();
        if (onDemand) {
          cmp.computeSharpness = true;
        }
      } else { // any other name crops using lines
        cmp.setToCropUsingLines();
        if (onDemand) {
          cmp.computeSharpness = true;
        }
      }
    }
  }
  
  /**
   * Keeps all data that will be used to position and size bitmap
   * on PDF page.
   */
  public class FitLayout {
    /**
     * Stays false when computeFitLayout finds no constraint, and when a fit to media is asked for
     * without a media size.
     */
    public boolean enabled = false;
    /**
     * width and height are output sizes in pixels; dividing them by resolution gives the size in
     * page units.
     */
    public float width = 0;
    public float height = 0;
    /**
     * Measured in pixels of the scaled image and taken from computeFitSize.
     */
    public float targetWidth = 0;
    public float targetHeight = 0;
    /**
     * Changed only by scaleLayout, which multiplies both scales by the same scalar.
     */
    public float scaleX = 1;
    public float scaleY = 1;
    public float resolution = 0;
    public float translateX = 0;
    /**
     * translateY is set as a negative offset by computeLayout.
     */
    public float translateY = 0;
    
    @Override
    public String toString() {
      return "fs="+width+"x"+height
        +" ts="+targetWidth+"x"+targetHeight
          +" scale="+scaleX+","+scaleY+" res="+resolution
          +" trans="+translateX+","+translateY;
    }
  }
  
  /**
   * Reads three tuning options: pdfMediaSize for the page, imagePhysicalSize for either a paper
   * name or a fit mode, and pdfMediaOrientation. It places the crop box accordingly.
   */
  public FitLayout computeLayout(ImageParms pp) {
    FitLayout toRet = null;
    PageSize pageSize = null;
    PageSize mediaSize = null;
    float pageWidth = -1f;
    float pageHeight = -1f;
    String mediaKey = "pdfMediaSize";
    String pageKey = "imagePhysicalSize";
    String orientKey = "pdfMediaOrientation";
    String pageSizeVal = pp.getTuningOpt(pageKey);
    boolean defFit = false; // default targets image size
    Box box = getCropOutputBox(pp, pp.getOrigWidth(), 
        pp.getOrigHeight());
    boolean isPortrait = box.getWidth() < box.getHeight();
    String pdfMediaValue = pp.getTuningOpt(mediaKey);
    mediaSize = PaperSize.fromName(pdfMediaValue);
    pageSize = PaperSize.fromName(pageSizeVal);
    defFit = (((null != pageSizeVal) //string could be null
        && (pageSizeVal.equalsIgnoreCase("fitinsidemedia")
        || pageSizeVal.equalsIgnoreCase("stretchtomedia"))) );
    // A media size given without an image size defaults to fitting inside the media.
    if (!mediaSize.isDefaultSize() && pageSize.isDefaultSize()
        && !defFit) {
      defFit = true;
      pageSizeVal = "fitinsidemedia";
    }
    if (!mediaSize.isDefaultSize()) {
      String rotationStr = pp.getTuningOpt(orientKey);
      Orientation rotation = Orientation.fromValue(rotationStr);
      float mediaHeight = mediaSize.getWidth(); // is NOT dim-normalized
      float mediaWidth = mediaSize.getHeight(); // is NOT dim-normalized
      // LANDSCAPE puts the long edge across the page, the default puts it upright, and AUTO_ROTATE
      // follows the crop box's shape using the media's width and height as given.
      switch (rotation) {
      case LANDSCAPE:
        pageWidth = Math.max(mediaSize.getWidth(), mediaSize.getHeight());
        pageHeight = Math.min(mediaSize.getHeight(), mediaSize.getWidth());
        break;
      default: // portrait
        pageWidth = Math.min(mediaSize.getWidth(), mediaSize.getHeight());
        pageHeight = Math.max(mediaSize.getHeight(), mediaSize.getWidth());
        break;
      case AUTO_ROTATE:
        pageWidth = isPortrait ? mediaSize.getWidth() : mediaSize.getHeight();
        pageHeight = isPortrait ? mediaSize.getHeight() : mediaSize.getWidth();
        break;
      }
    }
    float reqWd = -1f;
    float reqHt = -1f;
    if (defFit) {
      toRet = new FitLayout();
      // Asking for a fit with no media size returns a disabled, empty layout.
      if (mediaSize.isDefaultSize()) {// ERROR requests fit to nonexist
        return toRet;
      }
      // Stretching sets the page size as the request and falls through to computeFitLayout without
      // centering.
      if (pageSizeVal.equalsIgnoreCase("stretchtomedia")) {
        // fill the page: fit against the page size below
        reqWd = pageWidth;
        reqHt = pageHeight;
      } else {
        reqWd = pageWidth;
        reqHt = pageHeight;
        if (pageSizeVal.equalsIgnoreCase("fitinsidemedia")) {
          // The border is given in points and divided by 72 to get inches. The default of 12 gives
          // 1/6, which is doubled for the two sides; on an 8.5x11 page min(4.25, 0.333) leaves an
          // area of about 8.17x10.67.
          float ignoreBorder =
              Math.max(0, pp.getFloatProperty("pdfMediaBorder", 12)) / 72.0f;
          // border on both sides, but at most half the short page edge
          ignoreBorder *= 2;
          float autoEdgeBorderAmt =
              Math.min(Math.min(pageHeight, pageWidth) / 2, ignoreBorder);
          reqWd = reqWd -autoEdgeBorderAmt;
          reqHt = reqHt -autoEdgeBorderAmt;
        }
        // fit the crop box inside the requested area, centered on the page
        float fitScale = Math.max(box.getWidth() / reqWd, box.getHeight() / reqHt);
        float fitHeight = box.getHeight() / fitScale;
        float fitWidth = box.getWidth() / fitScale;
        toRet.translateX = (pageWidth - fitWidth) / 2.0f;
        toRet.translateY = -(pageHeight - fitHeight) / 2.0f;
        toRet.resolution = fitScale;
        toRet.height = fitHeight * fitScale;
        toRet.width = fitWidth * fitScale;
        toRet.enabled = true;
        return toRet;
      }
    } else {
      // A named paper size supplies the request, turned to portrait when the crop is taller than
      // it is wide.
      if (!pageSize.isDefaultSize()) {
        float[] rv = PaperSize.getPageDimensions(pageSizeVal,
            (pp.getCropHeight() > pp.getCropWidth()),
            Orientation.AUTO_ROTATE);
        reqWd = rv[0];
        reqHt = rv[1];
      }
    }
    toRet = computeFitLayout(pp, reqWd, reqHt);
    // The image is centered on the page only when both a named page size and a media size are set.
    if ((null != pageSizeVal)
        && (!pageSize.isDefaultSize())
        && (!defFit) && (!mediaSize.isDefaultSize())) {
      // center the image on the media page
      float height = toRet.height;
      float scaleY = toRet.resolution;
      toRet.translateX = (pageWidth -toRet.width/scaleY) / 2.0f;
      toRet.translateY = -(pageHeight -height/scaleY) / 2.0f;
    }
    return toRet;
  }
  
  /**
   * Scales a layout so that its resolution becomes the given value.
   * 
   * @param layout the layout to scale in place
   * @param longEdge the new resolution; ignored unless positive
   */
  public void scaleLayout(FitLayout layout, int longEdge) {
    if (0 >= longEdge) {
      return;
    }
    if (0f >= layout.resolution) {
      return;
    }
    // The ratio width/resolution is unchanged, so the size on the page stays the same. For
    // example, resolution 200 and longEdge 300 give a scalar of 1.5, turning 1700/200 into
    // 2550/300, both 8.5.
    float scalar = ((float) longEdge) / layout.resolution;
    // translation is unchanged
    layout.width *= scalar;
    layout.height *= scalar;
    layout.resolution *= scalar;
    layout.scaleX *= scalar;
    layout.scaleY *= scalar;
  }
 
}
