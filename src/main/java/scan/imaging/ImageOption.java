/*
 * Defines options that each write settings into a CaptureOptions before a capture starts:
 * AdjustOption variants rotate or switch cleaning on or off, and CropModeOption variants choose
 * the crop method. ImagingPipeline calls apply on a chosen option after it has set its own
 * defaults on the same CaptureOptions.
 */
package scan.imaging;

import com.dranotia.imaging.mobile.api.CaptureOptions;

/**
 * Shared interface for imaging options
 */
public interface ImageOption {
    void apply(final CaptureOptions options);

    interface AdjustOption extends ImageOption {

        class RotateOption implements AdjustOption {
            @Override
            public void apply(final CaptureOptions options){
                // Sets the rotation value to 270 on the options.
                options.setRotate(270);
            }
        }

        class CleanOption implements AdjustOption {
            @Override
            public void apply(final CaptureOptions options){
                // Cleaning is switched on with a factor of 75; NoCleanOption below writes the
                // matching off pair, "false" and "0".
                options.setTuningKey2("enableClean", "true");
                options.setTuningKey2("cleanFactor", "75");
            }
        }

        class NoCleanOption implements AdjustOption {
            @Override
            public void apply(final CaptureOptions options){
                options.setTuningKey2("enableClean", "false");
                options.setTuningKey2("cleanFactor", "0");
            }
        }
    }

    interface CropModeOption extends ImageOption {

        class PerspectiveCropOption implements CropModeOption {
            @Override
            public void apply(final CaptureOptions options) {
                options.setCropMethod("perspective");
                // Perspective mode also shows the crop-mode control, while rectangular mode hides
                // it.
                options.setTuningKey2("showControlCropMode", "true");
            }
        }

        class RectangularCropOption implements CropModeOption {
            @Override
            public void apply(final CaptureOptions options) {
                options.setCropMethod("rectangular");
                options.setTuningKey2("showControlCropMode", "false");
            }
        }
    }
}
