/*
 * Builds the argument list for the Mrc.mrcpdf engine from an ImageParms object's tuning options.
 * addPreprocessArgs appends cleaning, whitepoint, crop or quad, translation, size and resolution
 * arguments, and it also writes the estimated output size back into the parms. addFormatArgs then
 * appends colour depth, quantization, JPEG quality and PostScript compression arguments.
 * convertThumbnail runs both in that order, appends the input and output paths last, and passes
 * the array to the engine.
 */
package com.dranotia.imaging.mobile.activities;

import android.util.Log;

import com.dranotia.imaging.mrc.Mrc;

import java.util.Vector;

/*
    Common MRC argument construction
 */
public class MrcArgs {
    /**
     * FROM_PARMS reads the clean flag from the tuning options; the other two values override it
     * regardless of what the parms say.
     */
    public enum CleanMode { FROM_PARMS, FORCE_CLEAN, DISABLE_CLEAN };

    // Add pre-processing args (clean, crop, translate, output size and resolution)
    public static void addPreprocessArgs(ImageParms parms, Vector<String> args, boolean createThumbnail, CleanMode cleanMode, int samplingFactor) {

        // enableClean
        String tmpArg;
        boolean doClean;
        // cleanMode must be non-null, because switching on a null enum throws
        // NullPointerException.
        switch (cleanMode) {
            case FORCE_CLEAN: doClean = true; break;
            case DISABLE_CLEAN: doClean = false; break;
            case FROM_PARMS:
            default:
                tmpArg = MrcArgs.getTuningOrFallback(parms, "finalizeEnableClean", "enableClean", createThumbnail);
                // A missing option gives null, and parseBoolean(null) is false, so cleaning is
                // disabled (-L0) unless the option is present and reads "true" in any case.
                doClean = Boolean.parseBoolean(tmpArg);
                break;
        }
 
        if (doClean) {
            args.add("-L1");
        } else {
            args.add("-L0");
        }

        // cleanFactor
        tmpArg = MrcArgs.getTuningOrFallback(parms, "finalizeCleanFactor", "cleanFactor", createThumbnail);
        // When neither clean-factor key is set, cleanArg stays null and no --cleanparms argument
        // is emitted, even though the binarization and border values below are still computed.
        String cleanArg = tmpArg;

        // Binarization algorithm
        String binarizationAlgArg = parms.getTuningOpt("cleanBinarizationAlgorithm");
        // Any value other than "lacBinarization" (case-insensitive), including a missing option,
        // selects algorithm 0.
        if (binarizationAlgArg != null && binarizationAlgArg.equalsIgnoreCase("lacBinarization")) {
            binarizationAlgArg = ",1";
        } else {
            binarizationAlgArg = ",0";
        }
        tmpArg = MrcArgs.getTuningOrFallback(parms,
                "finalizeCleanRemoveResidualBorders", "cleanRemoveResidualBorders", createThumbnail);

        // Only the exact string "1" enables residual-border removal; "true" or " 1" select 0.
        if(tmpArg != null && tmpArg.equals("1")) {
            tmpArg = ",1";
        } else {
            tmpArg = ",0";
        }

        // Clean function parameters, ending with clean factor, binarization algorithm and border removal
        if (cleanArg != null) {
            // The first six values are fixed; for example, clean factor "3" with LAC binarization
            // and border removal gives "--cleanparms=10,10,20,80,15,50,3,1,1".
            args.add("--cleanparms=10,10,20,80,15,50," + cleanArg + binarizationAlgArg + tmpArg);
        }

        ImageUtils imgUtils = new ImageUtils();
        ImageUtils.FitLayout fitLayout = imgUtils.computeLayout(parms);

        // Zero or a negative factor leaves the layout unscaled; convertThumbnail passes 0.
        if (samplingFactor > 0) {
            imgUtils.scaleLayout(fitLayout, samplingFactor);
        }

        // whitepoint
        String whitePointArg = parms.getTuningOpt("whitepoint");
        if (whitePointArg != null) {
            args.add("-w" + whitePointArg);
        }

        String cropOptions = null;
        CropMethod cropMethod = parms.getCropMethod();
        if (cropMethod != null) {
            // In diskless mode with autocrop on, only the mode-based crop flag is added. The early
            // return also skips translation, size, resolution and the estOutput* tuning options.
            if (parms.isDisklessModeEnabled() && parms.getAutocropEnabled()) {
                cropOptions = cropModeArg(cropMethod, parms);
                args.add(cropOptions);
                return; // Rest of stuff should not be added in
            }
            cropOptions = cropArg(cropMethod, parms, fitLayout);
        }

        // When no crop arg was produced, the whole image is used: a unit rectangle without a
        // layout, or the identity quad when a layout exists.
        if (cropOptions == null) {
            if (fitLayout == null) {
                cropOptions = "-T0,0,1,1";
            } else {
                // full-image quad
                cropOptions = "-C0.0,0.0, 0.0,1.0, 1.0,1.0, 1.0,0.0";
            }
        }

        // PDF translation taken from the tuning options
        String translateTuning = parms.getTuningOpt("pdfMediaOrigin");
        if (translateTuning != null) {
            // With limit 2, "10,20,30" splits into "10" and "20,30". The second part then fails to
            // parse, and both offsets reset to zero.
            String[] translateStrs = translateTuning.split(",", 2); // at most 2 entries
            if (2 == translateStrs.length) {
                try {
                    fitLayout.translateX = Float.parseFloat(translateStrs[0]);
                    // Y is negated, so "10,20" gives translateX 10 and translateY -20.
                    fitLayout.translateY = 0.0f - Float.parseFloat(translateStrs[1]);
                } catch (NullPointerException | NumberFormatException e) {
                    // reset to default values
                    fitLayout.translateX = 0.0f;
                    fitLayout.translateY = 0.0f;
                }
            }
        }

        String translateArg = null;

        // The size appended here follows the crop spec. Thumbnails use the target size; other
        // output uses the layout size, so width 850, height 1100 and rotation 90 append 1100 then
        // 850.
        if (fitLayout.enabled) {
            // Swap width and height when rotated 90 or 270.
            if (createThumbnail) {
                cropOptions += "," + fitLayout.targetWidth + "," + fitLayout.targetHeight;
            } else {
                int rotation = parms.getPicRotation();
                if (rotation == 90 || rotation == 270) {
                    cropOptions += "," + fitLayout.height + "," + fitLayout.width;
                } else {
                    cropOptions += "," + fitLayout.width + "," + fitLayout.height;
                }
                if (fitLayout.translateX != 0.0f || fitLayout.translateY != 0.0f) {
                    translateArg = "-x" + fitLayout.translateX + "," + fitLayout.translateY;
                }
            }
        } else if (! createThumbnail && (fitLayout.translateX != 0.0f || fitLayout.translateY != 0.0f)) {
            cropOptions += ",0.0,0.0";
            translateArg = "-x" + fitLayout.translateX + "," + fitLayout.translateY;
        }

        // Finally, add resolution
        String strRes = "";
        // The resolution is appended twice, once for each axis; thumbnails carry none.
        if (!createThumbnail) {
            strRes = ","+fitLayout.resolution+","+fitLayout.resolution;
        }

        // Estimates use the unrotated width and height, each rounded to an integer string.
        parms.setTuningOpt("estOutputHeight", Integer.toString(Math.round(fitLayout.height)));
        parms.setTuningOpt("estOutputWidth", Integer.toString(Math.round(fitLayout.width)));
        // Math.round yields an integer, and Float.toString prints it with a decimal, so 299.6
        // becomes "300.0".
        parms.setTuningOpt("estOutputRes", Float.toString(Math.round(fitLayout.resolution)));

        // For example, the identity quad with layout size 850 by 1100 at 300 dpi becomes the quad
        // followed by ",850,1100,300,300", each number in its own numeric format.
        String auxArg = cropOptions + strRes;

        // Construct MRC arguments
        args.add(auxArg);
        // The translate argument must come after the crop and size argument it shifts.
        if (null != translateArg) {
            args.add(translateArg);
        }
    }

    // Add format-specific args (color depth, quantization, quality, compression)
    @SuppressWarnings("fallthrough")
    public static void addFormatArgs(ImageParms parms, Vector<String> args, OutputFormat format) {
        ColorDepth colorDepth = ColorDepth.fromString(parms.getTuningOpt("forceColorDepth"));

	    OutputFormat formatToSend = format;
	    // jobType is compared with equalsIgnoreCase in the default-depth branches, so a null type
	    // throws there for TIFF, JPEG and PNG output.
	    String jobType = parms.getType();

        // start ColorDepth:
        switch (colorDepth) {
            // All colour variants request 24-bit depth; their palette limits are applied
            // separately through --quantize below.
            case DEPTH_COLOR:
            case DEPTH_COLOR_MAX16:
            case DEPTH_COLOR_MAX64:
            case DEPTH_COLOR_MAX256:
                args.add("-d24");
                break;
            case DEPTH_BW:
                args.add("-d1");
                break;
            case DEPTH_MONO:
            case DEPTH_GRAY_2BPP:
            case DEPTH_GRAY_4BPP:
            case DEPTH_GRAY_6BPP:
                args.add("-d8");
                break;
            case DEPTH_AUTO:
                args.add("-d0");
                break;
            case DEPTH_DEFAULT:
            default:
                // depth chosen by output format and job type
                if (OutputFormat.eTIFF == formatToSend) {
                    if (jobType.equalsIgnoreCase("receipt") || jobType.equalsIgnoreCase("check")) {
                        args.add("-d1");
                    } else {
                        args.add("-d24");
                    }
                } else if (OutputFormat.eJPEG == formatToSend) {
                    if (jobType.equalsIgnoreCase("receipt") || jobType.equalsIgnoreCase("check")) {
                        args.add("-d8");
                    } else {
                        args.add("-d24");
                    }
                } else if (OutputFormat.ePREVIEW == formatToSend) {
                    // previews get no depth
                } else {
                    args.add("-d24");
                }
                break;
        }
        // end ColorDepth

        // start file type
        if (OutputFormat.eTIFF == formatToSend || OutputFormat.ePNG == formatToSend) {
            // Quantization applies only to TIFF and PNG. Levels follow the bit count: 2 bpp gives
            // 4, 4 bpp gives 16, 6 bpp gives 64.
            switch (colorDepth) {
                case DEPTH_GRAY_2BPP:
                    args.add("--quantize=4");
                    break;
                case DEPTH_GRAY_4BPP:
                case DEPTH_COLOR_MAX16:
                    args.add("--quantize=16");
                    break;
                case DEPTH_GRAY_6BPP:
                case DEPTH_COLOR_MAX64:
                    args.add("--quantize=64");
                    break;
                case DEPTH_COLOR_MAX256:
                    args.add("--quantize=256");
                    break;
                case DEPTH_DEFAULT:
                    // PNG receipts and checks are quantized to 256 colors
                    if (OutputFormat.ePNG == formatToSend &&
                            (jobType.equalsIgnoreCase("receipt") || jobType.equalsIgnoreCase("check"))) {
                        args.add("--quantize=256");
                    }
                    break;
                default:
                    // no quantization
                    break;
            }
        }

        // JPEG quality for JPEG and PDF output
        if (OutputFormat.eJPEG == formatToSend || OutputFormat.ePDF == formatToSend) {
            // Only colour, mono, auto and default depths get a quality flag; bilevel and quantized
            // depths get none.
            switch (colorDepth) {
                case DEPTH_COLOR:
                case DEPTH_MONO:
                case DEPTH_AUTO:
                case DEPTH_DEFAULT:
                    // Named levels map to "-q" codes for JPEG and "-Q" percentages for PDF; for
                    // example, qualityNormal gives -q-5 or -Q75.
                    String jpegQuality = parms.getTuningOpt("jpegQualityFactor");
                    if (jpegQuality == null || jpegQuality.equalsIgnoreCase("default")) {
                        break;
                    } else if (jpegQuality.equalsIgnoreCase("qualityBest")) {
                        if (OutputFormat.eJPEG == formatToSend) {
                            args.add("-q-9");
                        } else {
                            args.add("-Q90");
                        }
                    } else if (jpegQuality.equalsIgnoreCase("qualityNormal")) {
                        if (OutputFormat.eJPEG == formatToSend) {
                            args.add("-q-5");
                        } else {
                            args.add("-Q75");
                        }
                    } else if (jpegQuality.equalsIgnoreCase("qualitySmallest")) {
                        if (OutputFormat.eJPEG == formatToSend) {
                            args.add("-q-1");
                        } else {
                            args.add("-Q50");
                        }
                    } else {
                        // A numeric value is emitted as "-q" for both JPEG and PDF. For example,
                        // 80 yields -q80, while 3 or 101 add nothing.
                        int jpgQuality = parms.getIntProperty("jpegQualityFactor", -100); // -100 when missing
                        if (5 <= jpgQuality && 100 >= jpgQuality) {
                            args.add("-q" + jpgQuality);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        if (OutputFormat.ePS == formatToSend) {
            args.add("--psoutbinary");
            // PostScript output is binary; bilevel depth uses G4 bitmap compression, and every
            // other depth uses flate for continuous-tone data.
            switch (colorDepth) {
                case DEPTH_BW:
                    args.add("--bitmapcompression=g4");
                    break;

                default:
                    args.add("--contonecompression=flate");
            }
        }
    }

    // Return the crop specifier arg for mode-based crop options
    private static String cropModeArg(CropMethod cropMethod, ImageParms parms) {
        String cropArg = null;
        String cropAlgorithm = parms.getTuningOpt("cropAlgorithm");
        // PERSPECTIVE yields -A0 for the corner-based algorithm and -A1 otherwise; every other
        // crop method yields -a0.
        switch (cropMethod) {
            case PERSPECTIVE:
                if ("cropFromCorners".equals(cropAlgorithm)) {
                    cropArg = "-A0";
                } else {
                    cropArg = "-A1";
                }
                break;
            default:
                cropArg = "-a0";
                break;
        }
        return cropArg;
    }

    // Crop options based on given crop points
    private static String cropArg(CropMethod cropMethod, ImageParms parms, ImageUtils.FitLayout fitLayout) {
        String cropArg = null;

        // The default branch is listed first but still matches every method except PERSPECTIVE. An
        // empty rect or quad leaves null, and the caller then falls back to the full image.
        switch (cropMethod) {
            default: {
                String cropRect = parms.getCropRect();
                if (cropRect.length() > 0) {
                    // A rectangle is sent with -T only when there is no fit layout; otherwise it
                    // is converted so that -C always carries a quad.
                    if (fitLayout == null) {
                        // no fit layout: pass the rectangle as is
                        cropArg = "-T" + cropRect;
                    } else {
                        // Convert the crop rectangle to a quad
                        cropArg = "-C" + ImageUtils.rectToQuadString(cropRect);
                    }
                }
            }
            break;
            case PERSPECTIVE: {
                String cropQuad = parms.getCropQuad();
                if (cropQuad.length() > 0) {
                    // The quad string is passed on verbatim after -C.
                    cropArg = "-C" + cropQuad;
                }
            }
        }
        return cropArg;
    }


    private static String getTuningOrFallback(ImageParms parms, String tuningKey,
                                              String fallbackKey, boolean createThumbnail) {
        String arg;
        // Thumbnails read only the fallback key; other output prefers the finalize-specific key
        // and falls back when it is unset. Null is returned when neither key is set.
        if (createThumbnail) {
            arg  = parms.getTuningOpt(fallbackKey);
        } else {
            arg = parms.getTuningOpt(tuningKey);
            if (arg == null) {
                arg = parms.getTuningOpt(fallbackKey);
            }
        }

        return arg;
    }

    public static boolean convertThumbnail(ImageParms imagingParms, String inputFilePath, String outputFilePath, CleanMode cleanMode) {
        Vector<String> mrcArgs = new Vector<>();
        // Thumbnails skip sampling-factor scaling and use preview format, so no depth flag is
        // added.
        MrcArgs.addPreprocessArgs(imagingParms, mrcArgs, true, cleanMode, 0);
        MrcArgs.addFormatArgs(imagingParms, mrcArgs, OutputFormat.ePREVIEW);
        mrcArgs.add(inputFilePath);
        mrcArgs.add(outputFilePath);
        // A zero-length array makes toArray allocate one of the right size.
        String[] mrcBuffer = new String[0];

        Log.d("MobileImagingPlugin", "convertThumbnail");
        Mrc.mrcpdf(mrcArgs.toArray(mrcBuffer));

        return true;
    }

    /**
     * Matches case-insensitively and returns the canonical spelling, so "a1b" gives "A1b" and
     * "1.8" gives null. A null str throws.
     */
    public static String findPdfVersion(String str) {
        String[] pdfVersions = {"1.2", "1.3", "1.4", "1.5", "1.6", "1.7", "1.7.3", "1.7.8", "A1a", "A1b", "A2a", "A2b"};

        for (String pdfVersion : pdfVersions) {
            if (str.equalsIgnoreCase(pdfVersion)) {

                return pdfVersion;
            }
        }

        return null;
    }
}
