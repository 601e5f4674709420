/*
 * Rotates Leptonica Pix images by right angles and writes them to disk. rotateImageFile reads a
 * file, rotates it, recycles the input, and writes the result back to the same path through
 * saveImageToJpeg, then recycles the result. saveImageToJpeg switches a .jpg path to .png for bit
 * depths other than 8, 24 or 32, so the rotated image may land beside the original. It returns the
 * written file's Uri, or null.
 */
package com.dranotia.imaging.mobile.activities;

import android.net.Uri;
import android.util.Log;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.leptonica.android.Rotate;
import com.googlecode.leptonica.android.WriteFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class PixFileUtilities {

    /**
     * 90 uses quadrant 3 and 270 uses quadrant 1. Any other value, such as 0 or -90, returns a
     * clone, so the caller owns the result and must recycle it.
     */
    public static Pix rotatePix(Pix pix, int degrees) {

        Pix newPix;

        if (degrees == 90) {
            Log.d("PixFileUtilities", "Rotating 90 degrees counter-clockwise");
            newPix = Rotate.rotateOrth(pix, 3); // counter-clockwise 90 degrees
        } else if (degrees == 180) {
            Log.d("PixFileUtilities", "Rotating 180 degrees");
            newPix = Rotate.rotate(pix, 180.0f);
        } else if (degrees == 270) {
            Log.d("PixFileUtilities", "Rotating 90 degrees clockwise");
            newPix = Rotate.rotateOrth(pix, 1); // clockwise 90 degrees
        } else {
            newPix = pix.clone();
        }
        return newPix;
    }

    public static boolean rotateImageFile(String imageFilePath, int degrees) {
        File img = new File(imageFilePath);

        if (img.exists()) {
            Pix pix = ReadFile.readFile(img);
            if (pix != null) {
                Pix newPix = rotatePix(pix, degrees);
                // The source is released as soon as the rotated copy exists.
                pix.recycle();

                PixFileUtilities util = new PixFileUtilities();
                util.saveImageToJpeg(img.getPath(), newPix);
                newPix.recycle();
                return true;
            }
        }
        return false;
    }

    public Uri saveImageToJpeg(String outputFilePath, Pix pix) {
        Uri value = null;
        if (outputFilePath != null && pix != null) {
            Log.d("PixFileUtilities.saveImageToJpeg()", "Trying to save the file to " + outputFilePath);

            // Ensure destination path has the correct extension
            int pixDepth = pix.getDepth();
            // A path without a dot makes lastIndexOf return -1; it is then treated as having no extension.
            int lastDot = outputFilePath.lastIndexOf(".");
            int lastDotPlus = outputFilePath.lastIndexOf(".");
            // The extension keeps its dot and is lowercased, so "/a/b.JPG" gives ".jpg" with name
            // "/a/b".
            String extension = lastDotPlus < 0 ? "" : outputFilePath.substring(lastDotPlus).toLowerCase(Locale.getDefault());
            String name = lastDot < 0 ? outputFilePath : outputFilePath.substring(0, lastDot);

            // Only ".jpg" is checked, not ".jpeg"; a 1-bpp image at "/a/b.jpg" is written to
            // "/a/b.png".
            if (extension.equals(".jpg") && !(pixDepth == 8 || pixDepth == 24 || pixDepth == 32)) {
                // JPG is only written for 8, 24 or 32 bpp; change the extension to .png
                extension = ".png";
                outputFilePath = name + extension;
            }

            File outputFile = new File(outputFilePath);
            try {
                FileOutputStream oStream = new FileOutputStream(outputFile);
                String str = "hello\n";
                oStream.write(str.getBytes());
                oStream.close();


            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // Existence is read before createNewFile, so the "cannot be created" message
                // appears only when the file was absent and creation failed.
                boolean isExist = outputFile.exists();
                if (outputFile.createNewFile()) {
                    Log.d("PixFileUtilities.saveImageToJpeg()", "Created a new file " + outputFile.getAbsolutePath());
                } else {
                    if (!isExist) {
                        Log.d("PixFileUtilities.saveImageToJpeg()", "File " + outputFile.getAbsolutePath() + "cannot be created");
                    }
                }
            } catch (IOException e2) {
                Log.e("PixFileUtilities.saveImageToJpeg()", "IOException encountered while attempting to create file " + outputFile.getAbsolutePath());
                e2.printStackTrace();
            }

            // The format is implied by the path's extension. The Uri is set only when the file is
            // writable and the write reports success.
            if (outputFile.canWrite() && WriteFile.writeImpliedFormat(pix, outputFile)) {
                value = Uri.fromFile(outputFile);
            } else {
                Log.d("PixFileUtilities.saveImageToJpeg()", "Cannot write to file " + outputFile.getAbsolutePath());
            }
        } else {
            Log.i("PixFileUtilities.saveImageToJpeg()", "Unable to save image: Null parameter(s) passed in");
        }
        return value;
    }
}
