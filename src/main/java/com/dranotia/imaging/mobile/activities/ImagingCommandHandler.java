/*
 * Turns JSON commands from a host (capture, convert, deleteImages, deleteCachedir, version,
 * encrypt, decrypt) into a chain of Android activities started through an ActivityLauncher, and
 * turns their outcomes into OperationResult objects. execute2 checks the output directory and
 * arguments, then routes to one handler. Most handlers launch an activity and return a CONTINUE
 * result, so the host must pass every activity result back into onActivityResult. That method uses
 * the request code to choose the next step (capture, crop, white balance, selection, sharpness
 * measurement or background processing) until buildResult produces the final JSON. An ImageParms
 * parcel travels through each intent as the "parms" extra and carries the step flags, rotation,
 * sizes and tuning options that steer the chain.
 */
package com.dranotia.imaging.mobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.dranotia.imaging.mrc.Mrc;
import com.dranotia.imaging.mrc.TiffSplit;
import app.res.strings.StringResourceIds;
import app.res.strings.VersionIds;
import app.image.sniff.PackedPair;
import app.capture.result.ActivityLauncher;
import app.capture.result.OperationResult;
import app.capture.result.OperationResult.ResultCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-command state besides the host, so one instance can serve a sequence of commands as
 * long as each launched activity's result is fed back through onActivityResult.
 */
public class ImagingCommandHandler
{
    /**
     * Nearly every method dereferences this host, either to reach the Activity or to start one, so
     * it must be non-null before any command or result is handled; setActivityHost replaces it at
     * any time.
     */
    private ActivityLauncher activityHost;
    
    /**
     * The library version is logged once per handler instance; handleVersion reports the same
     * value to callers.
     */
    public ImagingCommandHandler(ActivityLauncher h) {
        activityHost = h;
        Log.d("MobileImaging", "mrc version: " + Mrc.mrcVersion());
    }
    
    /**
     * Results come back under request code 29045, where onActivityResult moves on to selection,
     * then sharpness measurement, then the final result, in that order of preference.
     */
    private void startWhiteBalance(ImageParms parms) {
        Intent myIntent = new Intent();
        myIntent.setClassName(activityHost.getActivity(), "com.dranotia.imaging.mobile.whitebalance.WhiteBalanceActivity");
        myIntent.setData(parms.getOrigUri());
        myIntent.setAction(Intent.ACTION_SEND);
        myIntent.putExtra("parms", parms);
        activityHost.startActivityForResult(myIntent, 29045);
    }

    /**
     * captureOnly is always set here. Diskless captures use request code 29048, whose OK result
     * goes straight to startDisklessProcess. All other captures use 29042, whose OK result leads
     * to crop or to background processing.
     */
    private void startCapture(ImageParms parms) {
        Uri origUri = parms.getOrigUri();
        Intent myIntent = new Intent();
        myIntent.setClassName(activityHost.getActivity(), "com.dranotia.imaging.mobile.capture.CaptureActivity");
        myIntent.setData(origUri);
        myIntent.putExtra("parms", parms);
        myIntent.putExtra("captureOnly", true);
        if (parms.isDisklessModeEnabled())
            activityHost.startActivityForResult(myIntent, 29048);
        else
            activityHost.startActivityForResult(myIntent, 29042);
    }

    /**
     * Crop results arrive as 29043. After OK the chain tries white balance, then selection, then
     * sharpness. After a cancel, camera captures are restarted with a fresh parms copy.
     */
    private void startCrop(ImageParms parms) {
        Intent myIntent = new Intent();
        myIntent.setClassName(activityHost.getActivity(), "com.dranotia.imaging.mobile.crop.CropActivity");
        myIntent.setData(parms.getOrigUri());
        myIntent.setAction(Intent.ACTION_SEND);
        myIntent.putExtra("cropOnly", true);
        myIntent.putExtra("parms", parms);
        activityHost.startActivityForResult(myIntent, 29043);
    }

    /**
     * Selection results arrive as 29044. After OK only sharpness measurement can follow before the
     * final result.
     */
    private void startSelection(ImageParms parms) {
        Intent myIntent = new Intent();
        myIntent.setClassName(activityHost.getActivity(), "com.dranotia.imaging.mobile.selection.SelectionActivity");
        myIntent.setData(parms.getOrigUri());
        myIntent.setAction(Intent.ACTION_SEND);
        myIntent.putExtra("parms", parms);
        activityHost.startActivityForResult(myIntent, 29044);
    }
    
    /**
     * The step flags are copied out of parms as separate extras as well as being sent inside the
     * parcel, so the background activity sees them even before it unpacks parms. The result comes
     * back under 29046.
     */
    private void startBackgroundProcess(ImageParms parms) {        
        Intent myIntent = new Intent();
        myIntent.setClassName(activityHost.getActivity(), "com.dranotia.imaging.mobile.activities.BackgroundProcessActivity");

		myIntent.setData(parms.getOrigUri());
        myIntent.setAction(Intent.ACTION_SEND);
        myIntent.putExtra("parms", parms);
        myIntent.putExtra("com.dranotia.imaging.mobile.activities.autocropEnabled", parms.getAutocropEnabled());        
        myIntent.putExtra("com.dranotia.imaging.mobile.activities.analysisonlyEnabled", parms.getAnalysisOnlyEnabled());
        myIntent.putExtra("com.dranotia.imaging.mobile.activities.measuresharpEnabled", parms.getMeasuresharpEnabled());
        myIntent.putExtra("com.dranotia.imaging.mobile.activities.disableBackgroundProgressDialog", parms.getBackgroundProgressDialogDisabled());
        // allow create thumbnail for all operation except analysis only (which explicitly
        // requests no thumbnail)
        myIntent.putExtra("com.dranotia.imaging.mobile.activities.createthumbEnabled", !parms.getAnalysisOnlyEnabled()); 
        activityHost.startActivityForResult(myIntent, 29046);
}

    /**
     * Unlike the other launchers it sets no data Uri and forces disklessModeEnabled on and
     * thumbnail creation off. Its 29046 result then takes the diskless branch in onActivityResult,
     * which builds the result without calling saveParms.
     */
    private void startDisklessProcess(ImageParms parms) {
        Intent myIntent = new Intent();
        myIntent.setClassName(activityHost.getActivity(), "com.dranotia.imaging.mobile.activities.BackgroundProcessActivity");
        myIntent.setAction(Intent.ACTION_SEND);
        myIntent.putExtra("parms", parms);
        myIntent.putExtra("com.dranotia.imaging.mobile.activities.disklessModeEnabled", true);
        myIntent.putExtra("com.dranotia.imaging.mobile.activities.createthumbEnabled", false);
        myIntent.putExtra("com.dranotia.imaging.mobile.activities.disableBackgroundProgressDialog", parms.getBackgroundProgressDialogDisabled());
        activityHost.startActivityForResult(myIntent, 29046);
    }

    

    /**
     * Shares the background activity and request code 29046, with autocrop and thumbnail creation
     * switched off so only the sharpness pass runs. The 29046 branch of onActivityResult never
     * reads the sharpness flag, so this step does not launch itself again.
     */
    private void startMeasureSharp(ImageParms parms) {
        Intent myIntent = new Intent();
        myIntent.setClassName(activityHost.getActivity(), "com.dranotia.imaging.mobile.activities.BackgroundProcessActivity");
        myIntent.setData(parms.getOrigUri());
        myIntent.setAction(Intent.ACTION_SEND);
        myIntent.putExtra("parms", parms);        
        myIntent.putExtra("com.dranotia.imaging.mobile.activities.autocropEnabled", false);
        myIntent.putExtra("com.dranotia.imaging.mobile.activities.measuresharpEnabled", true);
        myIntent.putExtra("com.dranotia.imaging.mobile.activities.createthumbEnabled", false);
        myIntent.putExtra("com.dranotia.imaging.mobile.activities.disableBackgroundProgressDialog", parms.getBackgroundProgressDialogDisabled());
        activityHost.startActivityForResult(myIntent, 29046);
    }
    
    /*
     * 
     * Add tuning option as a JSON value to outgoing JSON
     * result, as a string (if it is not null).
     * 
     */
    private void addTuningOption(OperationResult result,
            ImageParms parms,
            String tuningStr) throws JSONException {
        // A JSONException thrown by putOpt propagates to buildResult, whose catch turns the whole
        // result into an error.
        String tuningOpt = parms.getTuningOpt(tuningStr);
        if (null != tuningOpt)
            result.jsonResult.putOpt(tuningStr, tuningOpt);
    }
    
    /**
     * Maps the EXIF orientation of the original file to a stored picture rotation in degrees. It
     * returns false when the Uri has no path or when the EXIF reader throws an IOException; in
     * both cases the stored rotation is left untouched.
     */
    private boolean setPicRotationFromExif(ImageParms parms) {
        int ret = 0;
        boolean isOk = false;
        String fname = parms.getOrigUri().getPath();
        
        if (fname == null) {
            Log.d("MobileImaging", "setPicRotationFromExif: null fname");
        }
        else { 
            try {
                ExifInterface exif = new ExifInterface(fname);
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // The mapping runs opposite to the tag names: ORIENTATION_ROTATE_90 stores 270 and
                // ORIENTATION_ROTATE_270 stores 90, while 180 stays 180. Normal, missing or any
                // other tag value leaves ret at 0.
                switch(orientation){
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    ret = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    ret = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    ret = 270;
                    break;
                default:
                    break;
                }
                // Always overwrites the rotation, even with 0, so a value set earlier on these
                // parms is replaced once the EXIF data is read.
                parms.setPicRotation(ret);
                isOk = true;
            } catch (IOException ioe) {
                // no-op
            }
            
            Log.d("MobileImaging", "setPicRotationFromExif fname " + fname + " to rotation=" + ret);
        }
                
        return isOk;
    }
    
    /**
     * imageCount is fixed at 1 because each call describes one image; handleParmList calls it once
     * per page and counts the array instead. JSONObject.putOpt skips null values, so unset URIs or
     * options are simply missing from the JSON rather than present as null.
     */
    private OperationResult buildResult(ImageParms parms) {
            OperationResult result = new OperationResult();
        try {
            result.imageCount = 1;
            result.jsonResult.putOpt("thumbUri", parms.getThumbUri());
            result.jsonResult.putOpt("handle", parms.getHandle());
            result.jsonResult.putOpt("cachedir", parms.getCacheDir());
            result.jsonResult.putOpt("scaledFileURL", parms.getScaledUri());
            result.jsonResult.putOpt("thumbHeight", parms.getThumbHeight());
            result.jsonResult.putOpt("thumbWidth", parms.getThumbWidth());
            result.jsonResult.putOpt("thumbScale", parms.getThumbScale());
            result.jsonResult.putOpt("origHeight", parms.getOrigHeight());
            result.jsonResult.putOpt("origWidth", parms.getOrigWidth());
            result.jsonResult.putOpt("currentType", parms.getType());
            
            // some items are only present if some feature is enabled
            // these items are identified by the tuning mechanism where they are placed.
            
            String aKey;
            
            // Each tuning key is copied only if the tuning mechanism holds a value for it, so a
            // feature that never ran leaves its key absent. Adding a new output field means adding
            // its key here.
            aKey = "cropMethod";
            addTuningOption(result, parms, aKey);
                        
            aKey = "cleanFactor";
            addTuningOption(result, parms, aKey);
            
            aKey = "cleanBinarizationAlgorithm";
            addTuningOption(result, parms, aKey);
            
            aKey = "enableClean";
            addTuningOption(result, parms, aKey);
            
            aKey = "imagePhysicalSize";
            addTuningOption(result, parms, aKey);
            
            aKey = "forceColorDepth";
            addTuningOption(result, parms, aKey);
            
            aKey = "showControl_cameraMenu";
            addTuningOption(result, parms, aKey);
            
            aKey = "enableAntiShake";
            addTuningOption(result, parms, aKey);
            
            aKey = "initialState_flash";
            addTuningOption(result, parms, aKey);
            
            aKey = "estOutputHeight";
            addTuningOption(result, parms, aKey);
            
            aKey = "estOutputWidth";
            addTuningOption(result, parms, aKey);
            
            aKey = "estOutputRes";
            addTuningOption(result, parms, aKey);
            
            aKey = "pdfMediaSize";
            addTuningOption(result, parms, aKey);
            
            aKey = "pdfMediaOrientation";
            addTuningOption(result, parms, aKey);
            
            aKey = "pdfMediaBorder";
            addTuningOption(result, parms, aKey);

            aKey = "sharpnessMetric";
            addTuningOption(result, parms, aKey);

            aKey = "sharpnessROIMetric";
            addTuningOption(result, parms, aKey);
            
            aKey = "glareMetric";
            addTuningOption(result, parms, aKey);
            
            aKey = "aspectRatio";
            addTuningOption(result, parms, aKey);

            aKey = "quadQuality";
            addTuningOption(result, parms, aKey);
            
            aKey = "cropInfoString";
            addTuningOption(result, parms, aKey);
            
            aKey = "checkDataObj";
            addTuningOption(result, parms, aKey);

            aKey = "passportDataObj";
            addTuningOption(result, parms, aKey);
            aKey = "rawThumbUri";
            addTuningOption(result, parms, aKey);
            
                        
            // Add selection parameters as JSON
            Iterator<StringPair> iter = parms.getSelectionParms().iterator();
            // Selection parameters are written after the fixed fields and tuning options, and
            // application parameters after those, so a later entry whose name matches an earlier
            // key replaces that key's value.
            while (iter.hasNext()) {
                StringPair aParm = iter.next();
                result.jsonResult.putOpt(aParm.first, aParm.second);
            }

            iter = parms.getApplicationParms().iterator();
            while (iter.hasNext()) {
                StringPair aParm = iter.next();
                result.jsonResult.putOpt(aParm.first, aParm.second);
            }
        } catch (JSONException je) {
            // On failure jsonResult becomes null. A caller such as handleParmList that reads
            // jsonResult then gets null, not a partial object.
            result.jsonResult = null;
            result.rc = ResultCode.ERROR;
            result.statusStr = je.toString();
        }
        return result;
    }
    
    /**
     * Returns the app-specific external files directory with a trailing separator, so callers can
     * append names directly, for example dir + "mi". It returns null when Android reports no
     * external files directory, which execute2 turns into the "could not be mounted" error.
     */
    private String getOutputDirPath(){
        File outputDirPath;
        String path = null;
        outputDirPath = activityHost.getActivity().getExternalFilesDir(null);
        if (outputDirPath != null) {
            path = outputDirPath + System.getProperty("file.separator");
            Log.d("MobileImaging", " execute() outputDirPath" + path);         
        }
        return path;
    }

    /**
     * Resolves a Uri to a readable file path. For "content" Uris it first asks the content
     * resolver for the MediaStore DATA column. If that gives nothing, it copies the stream into
     * the parms' original-image path and returns that path. Any other scheme, or no scheme,
     * returns uri.getPath() directly. A null cursor, a missing column or a failed copy all give
     * null.
     */
    private String resolveRealPath(Uri uri, ImageParms parms) {
        String realPath = null;
        if (uri == null)
            return null;

        String scheme = uri.getScheme();
        if ((scheme != null) && (scheme.equals("content"))) {
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = activityHost.getActivity().getContentResolver().query(uri, filePathColumn,
                        null, null, null);
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst())
                        realPath = cursor.getString(columnIndex);
                } catch (IllegalArgumentException e) {
                    realPath = null;
                } 
                
                // Reached both when the column was missing and when the cursor had no rows, so
                // either case falls back to copying the content stream.
                if (null == realPath) {
                    // presumably, the input stream has been handed to us...
                    try {
                        InputStream is = activityHost.getActivity().getContentResolver().openInputStream(uri);
                        Uri origUri = parms.getOrigUri();
                        OutputStream output = new FileOutputStream(origUri.getPath());
                        byte[] buffer = new byte[1024];
                        int n;
                        // The loop ends when read returns -1 at end of stream, and also on a
                        // zero-length read, since the condition is n > 0.
                        do {
                            n = is.read(buffer);
                            if (n > 0)
                                output.write(buffer, 0, n);
                        } while (n > 0);
                        
                        output.close();
                        is.close();
                        realPath = origUri.getPath();
                    } catch (IOException e) {
                        realPath = null;
                    }
                }
                // Closed only on the non-null cursor path; the copy above runs while the cursor is
                // still open.
                cursor.close();
            }
        } else {
            realPath = uri.getPath();
        }
        
        return realPath;
    }
    
    
    private Uri parseUri(String uriString, ImageParms parms) {
        // attempt to convert the uri string into a parsed Uri according to the
        // strategies supported.
        if (uriString.startsWith("file:///android_asset/")) {
            // handle a Uri for a file that is in the APK
            // we first copy the file to the cache directory and then return
            // the cache uri
            
            AssetManager am = activityHost.getActivity().getAssets();
            try {
                Uri origUri = parms.getOrigUri();
                InputStream is = am.open(uriString.substring(22));
                OutputStream output = new FileOutputStream(origUri.getPath());
                byte[] buffer = new byte[1024];
                int n;
                do {
                    n = is.read(buffer);
                    if (n > 0)
                        output.write(buffer, 0, n);
                } while (n > 0);
                
                output.close();
                is.close();
                return origUri;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } 

        return Uri.parse(uriString);
    }
    


    /**
     * Only quarter turns are accepted; anything else returns an error result before parms are
     * touched. The crop rect, crop quad and stored tuning boxes are rotated first, then the new
     * total rotation is stored, then the thumbnail and scaled files are rotated on disk. Finally
     * the parms are saved and a single-image result is built.
     */
    private OperationResult rotateImage(int deltaRotation, ImageParms parms) {
        final int initialRotation = parms.getPicRotation();
        int thumbWidth, thumbHeight;
        int cropWidth, cropHeight;

        if ((deltaRotation != 90) && (deltaRotation != 180) && (deltaRotation != 270)) {
            OperationResult result = new OperationResult();
            result.setError("Unsupported rotation: " + deltaRotation);
            return result;
        }
        
        // Reduced into [0, 360): an initial 270 plus a delta of 180 gives 450, and one pass of the
        // loop leaves 90.
        int finalRotation = deltaRotation + initialRotation;
        while (finalRotation >= 360)
            finalRotation -= 360;

        // all of the value "bounding" boxes are rotated
        parms.setCropRect(ImageUtils.rotateRectString(parms.getCropRect(), deltaRotation));
        // Rect and quad strings are rotated by the delta only, not by the final angle, because
        // they already reflect the earlier rotation.
        parms.setCropQuad(ImageUtils.rotateQuadString(parms.getCropQuad(), deltaRotation));
        String ac = parms.getTuningOpt("autoCropRect");
        if (ac != null) {
            parms.setTuningOpt("autoCropRect", ImageUtils.rotateRectString(ac, deltaRotation));            
        }
        rotateTuningOption(parms, "autoCropQuad", deltaRotation);
        rotateTuningOption(parms, "previewCaptureQuad", deltaRotation);
        rotateTuningOption(parms, "previewTransitQuad", deltaRotation);
        // Stored before any file is rotated, because the fallback scaleThumbnail call rebuilds the
        // images from the original using this stored rotation.
        parms.setPicRotation(finalRotation);
        
        // get the local cache names for thumbnail and scaled JPEG files
        final Uri thumbUri = parms.getThumbUri();
        // Only the paths of these Uris are used, so both must be set on parms before a rotate
        // command arrives.
        final Uri scaledUri = parms.getScaledUri();
        
        // rotate thumbnail
        PixFileUtilities.rotateImageFile(thumbUri.getPath(), deltaRotation);
        
        // rotate scaled JPEG
        if (! PixFileUtilities.rotateImageFile(scaledUri.getPath(), deltaRotation)) {
            // rotation failed, rebuild the scaled JPEG and thumbnail from the original
            scaleThumbnail(parms, true);
        } else {
            // the rotation succeeded, so swap the stored sizes for quarter turns
            if ((deltaRotation == 90) || (deltaRotation == 270)) {                
                 // The files were turned in place, so for 90 or 270 the stored width and height
                 // are swapped to match: a 640x480 thumbnail becomes 480x640. The fallback branch
                 // needs no swap because scaleThumbnail sets the sizes from the pixels it writes.
                 thumbWidth = parms.getThumbWidth();
                 thumbHeight= parms.getThumbHeight();
                 parms.setThumbHeight(thumbWidth);
                 parms.setThumbWidth(thumbHeight);
                 cropWidth = parms.getCropWidth();
                 cropHeight= parms.getCropHeight();
                 parms.setCropHeight(cropWidth);
                 parms.setCropWidth(cropHeight);
            }
        }
                                
        // Persists the rotated boxes, the new rotation and the sizes, so later commands on the
        // same handle see the rotated state.
        parms.saveParms();
        return buildResult(parms);
    }

    
    /**
     * Reads the original image and records its size, scales it for the default display, and
     * optionally measures sharpness on the full-size pixels. It then rotates the scaled copy by
     * the stored rotation and writes it as the scaled JPEG. The thumbnail JPEG is written from the
     * same pixels only when useOrigNotThumb is true. It returns false if the original cannot be
     * read or if a write fails.
     */
    private boolean scaleThumbnail(ImageParms parms,
            boolean useOrigNotThumb)
    {
        boolean isOk = false;
        float scaleFactor;
        int scaledWidth, scaledHeight;
        
        // Make a thumbnail and scaled-down JPEG from the input image
        // For now scale it to approx the screen size if should happen
        // to be larger
        Uri origUri = parms.getOrigUri();
        
        String fnameBase = origUri.getPath();
        
        final Pix pix = ReadFile.readFile(new File(fnameBase));
        if (pix != null) {
            // success deiconizing image, should be a valid file
            parms.setOrigHeight(pix.getHeight());
            // The original size is recorded unrotated; rotation is applied only to the scaled copy
            // further down.
            parms.setOrigWidth(pix.getWidth());
            final Pix scaledPix;

            Display display = activityHost.getActivity().getWindowManager().getDefaultDisplay();
            // Captured before pix is recycled, so the scale factor can still be computed after the
            // full-size image is freed.
            float scaledWidth0 = pix.getWidth();
            scaledPix = ImageUtils.scaleForDisplay(display, pix);

            // measure sharpness here only when neither crop nor autocrop runs
            if (!parms.getCropEnabled() && !parms.getAutocropEnabled() && parms.getMeasuresharpEnabled()) {
                // Must run before pix.recycle(), because the measurement needs the full-resolution
                // pixels.
                ImageUtils.measureAndStoreSharpness(parms, "sharpnessMetric", pix);
            }
            pix.recycle();
            
            scaledWidth = scaledPix.getWidth();
            // Guards the division. An original 4000 pixels wide scaled to 1000 gives a thumbScale
            // of 4.0. With a width of 0 no scale or scaled size is stored.
            if (scaledWidth > 0) {
                scaleFactor = scaledWidth0 / scaledWidth;
                parms.setThumbScale(scaleFactor);
                scaledHeight = scaledPix.getHeight();
                parms.setScaledWidth(scaledWidth);
                parms.setScaledHeight(scaledHeight);
            }
                
            int selRot = parms.getPicRotation();
            final Pix rotPix;
            // scaledPix is recycled only when rotation produced a new Pix. Otherwise rotPix is the
            // same object and is freed once at the end.
            if (selRot > 0) {
                rotPix = PixFileUtilities.rotatePix(scaledPix, selRot);
                scaledPix.recycle();
            } else {
                rotPix = scaledPix;
            }

            PixFileUtilities fileUtils = new PixFileUtilities();
            Uri tUri;
            
            // Save the rotated JPEG of the thumbnail for later viewing/selection/ui
            // in this app
            boolean tOk = true;
            Uri scaledUri = parms.getScaledUri();
            // Thumb and crop sizes come from the rotated pixels while scaledWidth and scaledHeight
            // were stored before rotation. A 1000x750 scaled image at 90 degrees therefore stores
            // thumb 750x1000 and scaled 1000x750.
            parms.setThumbWidth(rotPix.getWidth());
            parms.setThumbHeight(rotPix.getHeight());
            parms.setCropWidth(rotPix.getWidth());
            parms.setCropHeight(rotPix.getHeight());
            tUri = fileUtils.saveImageToJpeg(scaledUri.getPath(), rotPix);
            if (tUri == null) {
                tOk = false;    
            } else {
                // The scaled Uri is replaced by whatever the writer returned, so later steps read
                // the file that was actually written.
                parms.setScaledUri(tUri);
            }
            isOk = tOk;

            // the thumbnail file is only written on request
            if (useOrigNotThumb) {
                Uri thumbUri = parms.getThumbUri();
                tUri = fileUtils.saveImageToJpeg(thumbUri.getPath(), rotPix);
                if (tUri == null) {
                    isOk = false;
                }
            }

            rotPix.recycle();
        }
        
        return isOk;
    }
    
    
    /**
     * Leaves the option absent when it was never set, so rotation never creates tuning keys.
     */
    private void rotateTuningOption(ImageParms parms, String quadString, int deltaRotation) {
        String tuningOpt = parms.getTuningOpt(quadString);
        if (tuningOpt != null)
            parms.setTuningOpt(quadString, ImageUtils.rotateQuadString(tuningOpt, deltaRotation));
    }
    
    /**
     * Handles a multi-image parms list returned by an activity. For any request code other than
     * 29046 it relaunches the background activity over the whole list with thumbnail creation on,
     * using the first entry's Uri and flags, and returns CONTINUE. A 29046 list means background
     * processing finished, so every entry is turned into JSON under "images". parmsList.get(0)
     * requires a non-empty list.
     */
    private OperationResult handleParmList(ArrayList<Parcelable> parmsList, OperationResult result, int requestCode) {
        if (29046 != requestCode) {
            // special case -- we need to do replace the current
            // entries (with updated images) in the images list
            // with their correct thumbnails...
            
        ImageParms firstParms = (ImageParms) parmsList.get(0);
            Intent myIntent = new Intent();
            myIntent.setClassName(activityHost.getActivity(), "com.dranotia.imaging.mobile.activities.BackgroundProcessActivity");
            myIntent.setData(firstParms.getOrigUri());
            myIntent.setAction(Intent.ACTION_SEND);
            myIntent.putExtra("com.dranotia.imaging.mobile.activities.autocropEnabled", firstParms.getAutocropEnabled());
            myIntent.putExtra("com.dranotia.imaging.mobile.activities.measuresharpEnabled", firstParms.getMeasuresharpEnabled());
            myIntent.putExtra("com.dranotia.imaging.mobile.activities.createthumbEnabled", true); 
            myIntent.putExtra("parmList", parmsList);
            activityHost.startActivityForResult(myIntent, 29046);
            result.setContinue();
        } else {
            // we are done!
            JSONArray jimages = new JSONArray();
            for(Parcelable p : parmsList){
                ImageParms aParms = (ImageParms)p;
                OperationResult imgRes = buildResult(aParms);
                jimages.put(imgRes.jsonResult);
            }
            // For a three-page list the result reports imageCount 3, overriding buildResult's
            // per-image count of 1.
            result.imageCount = jimages.length();
            try {
                result.jsonResult.put("images", jimages);
            } catch (JSONException je) {
                result.setError(je.toString());
            }
            
            result.rc = ResultCode.OK;
        }
        
        return result;
    }
    
    /**
     * Checks the output directory and then the arguments, in that order, before dispatching.
     * Command names match case-insensitively, so "Capture" and "CAPTURE" both reach handleCapture.
     * Any JSONException thrown by a handler becomes an error result here, and a command matching
     * no branch leaves result null, which becomes the "Unknown command" error.
     */
    public OperationResult execute2(String command, JSONObject jargs) {
        OperationResult result = null;
        String clientVersionNameStr = activityHost.getActivity().getString(StringResourceIds.mobileimaging_version_name);
        Log.d("MobileImaging", "mobile-imaging version: " + clientVersionNameStr + " code=" + VersionIds.mobileimaging_version_code);

        String outputDirPathStr = getOutputDirPath();

        // Checked before jargs, so a missing output directory is reported even when no parameters
        // were given.
        if (outputDirPathStr == null) {
            result = new OperationResult();
            result.setError("Temporary storage could not be mounted.");
            return result;
        }
        
        if (jargs == null) {
            result = new OperationResult();
            result.setError("No parameters given");
            return result;
        }

        try {
            if (command.equalsIgnoreCase("capture")) {
                result = handleCapture(jargs, outputDirPathStr);
            }
            else if (command.equalsIgnoreCase("convert")) {
                result = handleConvert(jargs, outputDirPathStr);
            }
            else if (command.equalsIgnoreCase("deleteImages")) {
                result = handleDeleteImages(jargs, outputDirPathStr);
            }
            else if (command.equalsIgnoreCase("deleteCachedir")) {
                result = handleDeleteCachedir(jargs, outputDirPathStr);
            }
            else if (command.equalsIgnoreCase("version")) {
                result = handleVersion(clientVersionNameStr);
            }
            else if (command.equalsIgnoreCase("encrypt")) {
                result = handleEncrypt(jargs, outputDirPathStr);
            }
            else if (command.equalsIgnoreCase("decrypt")) {
                result = handleDecrypt(jargs, outputDirPathStr);
            }
        } catch (JSONException e) {
            result = new OperationResult();
            result.setError("JSONException: " + e.toString());
        }
        
        if (result == null) {
            result = new OperationResult();
            result.setError("MobileImaging: Unknown command str" + command);
        }
            
        return result;
    }

    /**
     * The status string joins both versions with "; ", for example "a; b" for app version "a" and
     * library version "b".
     */
    private OperationResult handleVersion(String clientVersionNameStr)
            throws JSONException {
        OperationResult result;
        result = new OperationResult();
        result.rc = ResultCode.OK;
        result.jsonResult.putOpt("mobileImagingVersion", clientVersionNameStr);
        String libVersionString = Mrc.mrcVersion();
        result.jsonResult.putOpt("imagingLibraryVersion", libVersionString);
        result.statusStr = clientVersionNameStr + "; " + libVersionString;
        return result;
    }
    
    /**
     * The arguments are passed on unchanged as a JSON string in "jobargs". Only output.outputUri
     * is read here, and getJSONObject or getString throw when it is missing, which execute2 turns
     * into an error. The finished document or PDF parse result returns under request code 29047.
     */
    private OperationResult handleConvert(JSONObject jargs, String outputDirPathStr)
            throws JSONException {
        
        // package up the parameters exactly as given - without verification.
        JSONObject jOutput = jargs.getJSONObject("output");
        String outputURIStr = jOutput.getString("outputUri");
        
        
        String jsonArgStr  = jargs.toString();
        Intent intent = new Intent();
        intent.setClassName(activityHost.getActivity(), "com.dranotia.imaging.mobile.activities.FinalizeActivity");
        Uri uri  = Uri.parse(outputURIStr);
        intent.setData(uri);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra("jobargs", jsonArgStr);
        
        // Both flags default to false when absent from the arguments.
        boolean disableFinalizeUI = 
                jargs.optBoolean("disableFinalizeProgressDialog", false);
        boolean enablePdfUtils = jargs.optBoolean("enablePdfParsing", false);
        intent.putExtra("com.dranotia.imaging.mobile.activities.disable_finalize_progress_dialog", disableFinalizeUI);
        intent.putExtra("com.dranotia.imaging.mobile.activities.pdfutilsEnabled", enablePdfUtils);
        
        intent.putExtra("outputPath", outputDirPathStr);
        
        activityHost.startActivityForResult(intent, 29047);
        OperationResult result = new OperationResult();
        result.setContinue();
        return result;
    }
    
    /**
     * Decides whether an image is encrypted from the extension of its thumbUri, taken from the
     * last "." to the end: "img.enc" gives ".enc" and goes ahead, "img.jpg" gives ".jpg" and is
     * rejected. The key is read from the "KEY" entry of the arguments and sent with the parms to
     * the background activity, whose result arrives as 29046.
     */
    private OperationResult handleDecrypt(JSONObject jargs, String cacheDirPathStr) {
        OperationResult result;
        result = new OperationResult();

        String imgHandle = jargs.optString("handle");
        String cacheDir = jargs.optString("cachedir");
        String origUriStr = jargs.optString("thumbUri");
        int indx = origUriStr.lastIndexOf(".");
        String ext = origUriStr.substring(indx, origUriStr.length());
        
        Pattern pat = Pattern.compile(".enc");
        Matcher mat = pat.matcher(ext);
        if (!mat.matches()) {
            Log.d("MobileImaging", "Image handle is not encrypted.");
            result.setError("Image is not encrypted.");
            return result;
        }
        
        ImageParms parms;
        // Unlike encrypt, this uses the constructor that takes the ".enc" extension, so the parms
        // describe the encrypted file names.
        parms = new ImageParms(".enc", imgHandle, cacheDirPathStr, cacheDir, jargs);
        SecretKey key = (SecretKey) jargs.opt("KEY");
        Intent intent = new Intent();
        intent.setClassName(activityHost.getActivity(), "com.dranotia.imaging.mobile.activities.BackgroundProcessActivity");
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra("parms", parms);
        intent.putExtra("key", key);
        intent.putExtra("com.dranotia.imaging.mobile.activities.decrypt", true);
        activityHost.startActivityForResult(intent, 29046);
        result.setContinue();
        return result;
    }
    
    /**
     * Deletes a cache subdirectory of the output directory; an empty or missing cachedir name
     * means "mi". The directory is first renamed to "deletedCache" plus the current time in
     * milliseconds and then deleted recursively, so its original name is free as soon as the
     * rename succeeds. The result always carries "Done", whether or not anything was deleted.
     */
    private OperationResult handleDeleteCachedir(JSONObject jargs,
            String outputDirPathStr) {
        OperationResult result;
        String cacheDir = jargs.optString("cachedir");
        if ((cacheDir == null) || (cacheDir.equals(""))) {
            cacheDir = "mi";
        }
        
        // first, rename the directory.
        Calendar calendar = Calendar.getInstance();
        String dir = "deletedCache" + calendar.getTimeInMillis();

        String deletedDirPath = outputDirPathStr + dir;
        File deletedDirFile = new File(deletedDirPath);
        // rename the dir
        String origDirPathStr = outputDirPathStr + cacheDir;
        File origDirFile = new File(origDirPathStr);
        // Names that resolve outside the output directory, such as "../other", are refused with
        // only a log entry and nothing is renamed.
        if (!isInsideDir(new File(outputDirPathStr), origDirFile)) {
            Log.d("MobileImaging", "Cache dir is not inside the output dir: " + cacheDir);
        } else if (origDirFile.exists() && origDirFile.renameTo(deletedDirFile)) {
            // delete renamed directory
            ImageUtils.deleteRecursively(deletedDirPath);
        } else {
            Log.d("MobileImaging", "Could not rename orig dir before deleting");
        }
        
        result = new OperationResult();
        result.statusStr = "Done";
        return result;
        
    }

    /**
     * Compares canonical paths with a trailing separator on the base. With base "/x/files",
     * "/x/files/mi" is inside, while "/x/filesX" and "/x/files" itself are not. A failure to
     * resolve either path counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File f) {
        try {
            String base = baseDir.getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each entry needs a "handle" or getString throws. Images handled before a throwing entry have
     * already had their files deleted, since nothing is rolled back.
     */
    private OperationResult handleDeleteImages(JSONObject jargs, String outputDirPathStr)
            throws JSONException {
        OperationResult result;
        JSONArray jimages = jargs.getJSONArray("images");
        
        for(int i=0; i < jimages.length(); i++){
            JSONObject imgObj = jimages.getJSONObject(i);
            String imgHandle = imgObj.getString("handle");
            Log.d("imgHandle", imgHandle);
                
            String cacheDir = imgObj.optString("cachedir");
            ImageParms parms = new ImageParms(imgHandle, outputDirPathStr, cacheDir, imgObj);
            parms.deleteFiles();                
        }
        result = new OperationResult();
        result.statusStr = "Done";
        return result;
    }

    /**
     * Mirror of handleDecrypt: a thumbUri ending in ".enc" is refused as already encrypted, and
     * any other extension goes ahead with the plain four-argument ImageParms constructor. The
     * result arrives as 29046.
     */
    private OperationResult handleEncrypt(JSONObject jargs, String cacheDirPathStr) {
        OperationResult result;
        result = new OperationResult();
        String imgHandle = jargs.optString("handle");
        String cacheDir = jargs.optString("cachedir");
        String origUriStr = jargs.optString("thumbUri");
        int indx = origUriStr.lastIndexOf(".");
        String ext = origUriStr.substring(indx, origUriStr.length());
        
        Pattern pat = Pattern.compile(".enc");
        Matcher mat = pat.matcher(ext);
        if (mat.matches()) {
            Log.d("MobileImaging", "Image handle is already encrypted.");
            result.setError("Image is already encrypted.");
            return result;
        }        
        ImageParms parms = new ImageParms(imgHandle, cacheDirPathStr, cacheDir, jargs);

        SecretKey key = (SecretKey) jargs.opt("KEY");
        Intent intent = new Intent();
        intent.setClassName(activityHost.getActivity(), "com.dranotia.imaging.mobile.activities.BackgroundProcessActivity");
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra("parms", parms);
        intent.putExtra("key", key);
        intent.putExtra("com.dranotia.imaging.mobile.activities.encrypt", true);
        activityHost.startActivityForResult(intent, 29046);
        result.setContinue();
        return result;
    }

    /**
     * Starts a capture from one of three sources: "camera", an existing image "handle", or a
     * "uri". Crop defaults to on and every other step to off. Selection requires a non-empty
     * selectionIds array, and this is checked before the source, so a bad selection fails even for
     * an unknown source. A missing source becomes an empty string and reaches the final
     * unknown-source error.
     */
    private OperationResult handleCapture(JSONObject jargs, String outputDirPathStr) {
        
        ImageParms parms;
        OperationResult result;
        String errStr = null;
        String source = jargs.optString("source");
        boolean enableCrop = jargs.optBoolean("enableCrop", true);
        boolean enableAnalysis = jargs.optBoolean("enableAnalysisOnly", false);
        boolean enableSelection = jargs.optBoolean("enableSelection", false);
        boolean enableWhitebalance = jargs.optBoolean("enableWhitebalance", false);
        boolean enableDisklessMode = jargs.optBoolean("enableDisklessMode", false);
        
        result = new OperationResult();
        JSONArray ids = null;
        if (enableSelection) {
            ids = jargs.optJSONArray("selectionIds");
            if (ids == null || ids.length() < 1) {
                errStr = "Selection error: no ids provided";
                result.setError(errStr);
                return result;
            }
        }
        Log.d("MobileImaging.doCapture", jargs.toString());

        // Diskless captures build parms without the output directory; every other capture gets
        // file locations under it.
        if (source.equals("camera")) {
            if (enableDisklessMode) 
                parms = new ImageParms(jargs);
            else
                parms = new ImageParms(jargs, outputDirPathStr);
            
            parms.setCropEnabled(enableCrop);
            parms.setSelectionEnabled(enableSelection);
            parms.setWhitebalanceEnabled(enableWhitebalance);
            
            if (enableSelection) {
                for (int i = 0; i < ids.length(); i++) {
                    String id = ids.optString(i);
                if ("" != id) {
                    parms.addSelectionId(id);
                }
            }
            }
            startCapture(parms);
            result.setContinue();
                } else if (source.equals("handle")) {
                    String handle = jargs.optString("sourceDetail");
                    String cacheDir = jargs.optString("cachedir");
                    parms = new ImageParms(handle, outputDirPathStr, cacheDir, jargs);        
            parms.setCropEnabled(enableCrop);
            parms.setSelectionEnabled(enableSelection);
            parms.setWhitebalanceEnabled(enableWhitebalance);
            result.setContinue();
                     
            if (enableSelection) {
                for (int i = 0; i < ids.length(); i++) {
                    String id = ids.optString(i);
                if ("" != id) {
                    parms.addSelectionId(id);
                }
            }
            }
            
            // Only a positive value rotates. The default -1 and also 0 fall through to the normal
            // step chain. A rotate request returns rotateImage's finished result instead of the
            // CONTINUE set above, and launches no activity.
            int rotateOperation = jargs.optInt("rotate", -1);
            if (rotateOperation > 0)
                return rotateImage(rotateOperation, parms);
            
            // start the first enabled step
            if (enableCrop) {
                startCrop(parms);
            } else if (enableWhitebalance) {
                startWhiteBalance(parms);
            } else if (enableSelection) {
                startSelection(parms);
            } else {
            	startBackgroundProcess(parms);
            }
        } else if (source.equals("uri")) {
        	// The uri path runs in order: validate the string, parse it, resolve it to a readable
        	// file (which may copy it into the original-image path), sniff its format, copy or
        	// split it into the parms' files, scale it, and then start the first step.
        	parms = new ImageParms(jargs, outputDirPathStr);
            parms.setCropEnabled(enableCrop);
            parms.setSelectionEnabled(enableSelection);
            parms.setWhitebalanceEnabled(enableWhitebalance);
            
            boolean initOk;
            if (enableSelection) {
                for (int i = 0; i < ids.length(); i++) {
                    String id = ids.optString(i);
                    if ("" != id) {
                        parms.addSelectionId(id);
                    }
                }
            }
            
            final String uriString =  jargs.optString("sourceDetail");
            final Uri uri;
            String errString = null;
            int length = uriString.length();
            // The files created for these parms are deleted on each early error so that no partial
            // cache entry is left behind.
            if (length <= 0) {
            	Log.e("MobileImaging.doCapture", "Empty uriStr");
                errString = "Empty uriStr";
                result.setError(errString);
                parms.deleteFiles();
                return result;
            } else {
                uri = parseUri(uriString, parms);
            }
            if (uri == null) {
                errString = "Could not parse uri " + uriString;
                result.setError(errString);
                parms.deleteFiles();
                return result;
            }
            
            // Returns null for an unreadable content Uri, which gives the "NULL real path" error
            // below.
            final String realPathStr = resolveRealPath(uri, parms);
            
            PackedPair sr = null;
            ArrayList<ImageParms> moreParms = null;
            
            if (realPathStr == null) {
                errString = "NULL real path for original image";
            } else {
                // format in the low half, page count (one: tess-two reads the first page) in the high half
                Pix sniffPix = ReadFile.readFile(new File(realPathStr));
                // A zero packed value marks a file that could not be read; the later getLow() == 0
                // check turns it into the "Unknown image file format" error.
                sr = new PackedPair(sniffPix == null ? 0 : (1 << 16) | sniffPix.getImageFormat());
                if (sniffPix != null)
                    sniffPix.recycle();
                Log.d("MobileImaging.doCapture", "sniff result: format="+sr.getLow() + " pageCount=" + sr.getHigh());
                 
                // check for multi-page TIFF
                int pgCount = sr.getHigh();
                boolean isSplit = (pgCount > 1);  // assume multiple pages means a split-TIFF
                final String mainOrigPath;
                mainOrigPath = parms.getOrigUri().getPath();
                
                if (isSplit) {
                    String pgPathStrings[] = new String[pgCount];

                    // Page 0 is written to the main parms' original path, so the first page
                    // replaces whatever the source copy put there.
                    pgPathStrings[0] = mainOrigPath;
                    String srcTempPath = null;
                    boolean isTempCopy = false;
                    if (realPathStr.equals(mainOrigPath)) {
                        // the source would be overwritten by the first page, so move it aside
                        srcTempPath = realPathStr + ".tif";
                        // Marks that the source was moved aside and must be deleted after the
                        // split; a source elsewhere is left as it is.
                        isTempCopy = true;
                        File bmpFile = new File(realPathStr);
                        File origTiffFile = new File(srcTempPath);
                        if (!bmpFile.renameTo(origTiffFile)) {
                            Log.d("MobileImaging.doCapture", "tiff rename failed.");
                        }
                    } else {
                        srcTempPath = realPathStr;
                    }
                            
                                    
                    // The first page keeps the original parms and each further page gets a copy
                    // made with ImageParms(parms). Each copy's own original path becomes that
                    // page's output path.
                    moreParms = new ArrayList<ImageParms>(pgCount);
                    moreParms.add(parms);
                    for (int p=1; p<pgCount; p++) {
                        ImageParms nParms = new ImageParms(parms);
                        moreParms.add(nParms);                        
                        final String npgPath = nParms.getOrigUri().getPath();
                        pgPathStrings[p] = npgPath;
                    }
                    int splitResult;
                    // The split result is compared with the expected page count: three pages with
                    // two written gives "Could not split input TIFF: 2/3".
                    splitResult = TiffSplit.split(srcTempPath, pgPathStrings);
                    if (splitResult != pgCount) {
                        errString = "Could not split input TIFF: " + splitResult + "/" + pgCount;
                    }
                    // done with split, rm temp file
                    if (isTempCopy) {
                        File tempFile = new File(srcTempPath);
                        tempFile.delete();
                    }
                } else {
                    // copyFile returns an error string or null, which feeds the same errString
                    // check as the other failures.
                    errString = ImageUtils.copyFile(realPathStr, mainOrigPath);
                }
            }
            
            // A single check covers every failure since the path was resolved: null path, failed
            // split and failed copy.
            if (errString != null) {
                result.setError(errString);
                parms.deleteFiles();
                return result;
            }
            
            
            // Every page must scale successfully before the background activity is started over
            // the whole list; the first failure returns an error and launches nothing.
            if (moreParms != null) {
                for (ImageParms aParms : moreParms) {
                    if (!scaleThumbnail(aParms, false)) {
                        errString = "Could not scale thumbnail from uri: " + uriString;
                        result.setError(errString);
                        return result;
                    }
                }

                
                Intent myIntent = new Intent();
                myIntent.setClassName(activityHost.getActivity(), "com.dranotia.imaging.mobile.activities.BackgroundProcessActivity");
                myIntent.setData(parms.getOrigUri());
                myIntent.setAction(Intent.ACTION_SEND);
                myIntent.putExtra("com.dranotia.imaging.mobile.activities.autocropEnabled", parms.getAutocropEnabled());
                myIntent.putExtra("com.dranotia.imaging.mobile.activities.measuresharpEnabled", parms.getMeasuresharpEnabled());
                myIntent.putExtra("com.dranotia.imaging.mobile.activities.createthumbEnabled", true); 
                myIntent.putExtra("parmList", moreParms);
                activityHost.startActivityForResult(myIntent, 29046);
                result.setContinue();
            } else if (sr == null || sr.getLow() == 0) {
                errString = "Unknown image file format";
                Log.e("MobileImaging.doCapture", "Image file sniff failed; unknown format");
                result.setError(errString);
            } else {
                int imgFmt = sr.getLow();
                // Format code 2 is the only one for which EXIF orientation is read, and the
                // rotation must be stored before scaleThumbnail, which rotates the scaled copy by
                // it. For other formats the rotation stays at whatever the parms already hold.
                if (imgFmt == 2) {
                    // preform rotation from EXIF data
                    if (!setPicRotationFromExif(parms)) {
                        errString = "ExifInterface could not read image from uri " + uriString;
                        Log.e("MobileImaging.doCapture", "ExifInterface failed for " + uriString);
                        result.setError(errString);
                        return result;
                    }
                }
                
                // The thumbnail file is not written here; only the scaled JPEG and the sizes are
                // produced at this stage.
                initOk = scaleThumbnail(parms, false);
                if (!initOk) {
                    errString = "Could not scale thumbnail from uri: " + uriString;
                    result.setError(errString);
                } else {
                    // Without crop the image goes straight to background processing, even when
                    // white balance or selection is enabled; the 29046 result then routes to those
                    // steps.
                    if (enableCrop) {
                        result.setContinue();
                        startCrop(parms);
                    } else {
                    	startBackgroundProcess(parms);
                        result.setContinue();
                    }
                }
            }
        } else {
			result.setError("Unknown capture source: " + source);
        }

        return result;
    }

    

    /**
     * Advances or ends the chain that the command handlers started. The result starts as CONTINUE
     * and stays so whenever another activity is launched, when parms are missing, or when the
     * result code is neither OK nor CANCELED. Finalize results (29047) are read from string
     * extras. Every other code first looks for a parms list and then for a single parms parcel.
     */
    @SuppressWarnings("unchecked")
    public OperationResult onActivityResult(int requestCode, int resultCode, Intent data) {

        final ImageParms parms;
        final boolean enableSelection, enableCrop, enableWhitebalance, enableMeasureShape, enableDisklessMode;
        OperationResult result = new OperationResult();
        
        result.rc = ResultCode.CONTINUE;
        if(data != null){
            if(29047 == requestCode){
                // handle finalize results
                String docURIStr = data.getStringExtra("docUri");
                // The document path is turned into a file Uri; for "/x/doc.pdf" the JSON gets the
                // file Uri for that path.
                if(docURIStr != null){
                    try {
                        File docFile = new File(docURIStr);
                        Uri docURI = Uri.fromFile(docFile);
                        result.jsonResult.putOpt("docUri", docURI);
                        result.rc = ResultCode.OK;
                    } catch (JSONException je) {
                        result.setError(je.toString());
                    }
                } else {
                    // pdf extract text result
                    String pdfResult = data.getStringExtra("pdfParseResultObj");
                    if(pdfResult == null) {
                        result.setError("No output URI or pdf parse resultspecified");
                    }
                    else {
                        // Starts at -10 so that unparsable JSON counts as an error; a parsed
                        // object without "pdfParseResultRc" gives -11. Only a code of 1 or more is
                        // OK.
                        int pdfRc = -10;
                        try {
                            JSONObject jo = new JSONObject(pdfResult);
                            pdfRc = jo.optInt("pdfParseResultRc", -11);
                            result.statusStr = pdfResult;
                        } catch (JSONException je) {
                        }
                        if (pdfRc < 1)
                            result.setError("pdf parse result is error=" + pdfResult);
                        else
                            result.rc = ResultCode.OK;
                    }
                }
            }
            else {
                // handle pix results
                
                // First test for list output. List output is only for backgroud process
                ArrayList<Parcelable> lParms =  data.getParcelableArrayListExtra("parmsList");
                // A returned list takes priority over any single parms in the same intent.
                if (lParms != null) {
                    return handleParmList(lParms, result, requestCode);
                }   

                // We are dealing with a single parms file
                parms = data.getParcelableExtra("parms");
                if(parms != null){
                if (resultCode == Activity.RESULT_OK) {
                    enableSelection = parms.getSelectionEnabled();
                    enableCrop = parms.getCropEnabled();
                    enableWhitebalance = parms.getWhitebalanceEnabled();
                    enableMeasureShape = parms.getMeasuresharpEnabled();
                    enableDisklessMode = parms.isDisklessModeEnabled();
                        
                        // The OK transitions form the step chain. For example, with crop, white
                        // balance and selection enabled on a camera capture the order is capture
                        // 29042, crop 29043, white balance 29045, selection 29044, then the final
                        // result.
                        switch(requestCode){
                        case 29042: // capture
                            if(enableCrop){
                            startCrop(parms);                            
                            }
                            else{
                                startBackgroundProcess(parms);
                            }
                            break;
                        case 29045: // white balance
                            if (enableSelection) {
                                startSelection(parms);
                            } else if (enableMeasureShape){
                                startMeasureSharp(parms);
                            } else {
                                result = buildResult(parms);
                            }
                            break;
                        case 29043: // crop
                            if(enableWhitebalance){
                                startWhiteBalance(parms);
                            }
                            else if (enableSelection){
                                startSelection(parms);
                            }
                            else if (enableMeasureShape){
                            	startMeasureSharp(parms);
                            }
                            else {
                                result = buildResult(parms);
                            }
                            break;
                        case 29044: // selection
                            if (enableMeasureShape){
                                startMeasureSharp(parms);
                            } else {
                                result = buildResult(parms);
                            }
                            break;
                        // 29046 is also the code for sharpness, encrypt and decrypt runs, so their
                        // results take this branch as well. Diskless results skip saveParms.
                        case 29046: // background process
                            if (enableDisklessMode) {
                                result = buildResult(parms);
                            } else if (enableWhitebalance) {
                                startWhiteBalance(parms);
                            } else if (enableSelection) {
                                startSelection(parms);
                            } else {
                                // This is the only place in the chain where parms are saved before
                                // the final result is built.
                                parms.saveParms();
                                result = buildResult(parms);                                
                            }                            
                            break;
                        case 29048: // diskless capture
                            startDisklessProcess(parms);
                            break;
                        default:
                            break;
                        }
                    } 
                    else if(resultCode == Activity.RESULT_CANCELED){
                        // display cancel message to user
                        switch(requestCode){
                        // Both capture codes delete the captured files. The error text comes from
                        // the activity's errorInfo extra when present.
                        case 29042:
                        case 29048:
                            parms.deleteFiles();
                                String errinfo = data.getStringExtra("com.dranotia.imaging.mobile.errorInfo");
                            if (errinfo == null)
                                errinfo = "Capture canceled.";
                            result.setError(errinfo);
                            break;
                        // A cancelled crop on a camera capture discards the image and restarts
                        // capture with a copy of the parms, so the host keeps getting CONTINUE.
                        // Other sources delete files only for an initial capture and report the
                        // cancel.
                        case 29043:
                            if(parms.isCameraCapture()){
                                parms.deleteFiles();
                                ImageParms newParms = new ImageParms(parms);
                                startCapture(newParms);
                            }
                            else{
                                if(parms.isInitialCapture()){
                                    parms.deleteFiles();                                    
                                }
                                result.setError("Crop canceled.");
                            }
                            break;
                        case 29044:
                            // The returned result is an error even when crop is relaunched here.
                            if(parms.getCropEnabled()){
                                startCrop(parms);
                            }
                            result.setError("Selection canceled.");                   
                            break;
                        case 29047:
                            result.setError("Document creation canceled.");
                            break;
                        case 29046:
                            result.setError("Background process cancelled or encountered an error.");
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
        }
        else{
            // Without an intent nothing can be read, so every known request code gets a generic
            // error; unknown codes keep the CONTINUE result.
            switch(requestCode){
            case 29042:
            case 29043:
            case 29044:
            case 29045:
            case 29046:
            case 29047:
            case 29048:
                result.setError("Unknown error");
                break;
            }
        }
        return result;
    }

	/**
	 * Replaces the launcher used for every later launch and Activity lookup, including the
	 * launches made while handling results that arrive afterwards.
	 */
	public void setActivityHost(ActivityLauncher host) {
		activityHost = host;
	}


}
