/*
 * Contract for evaluators that judge crop results and tell the capture screen what outline to
 * draw. In the implementations shown, configureParams fills the crop settings before cropping,
 * evaluate turns the current crop result into a state, and the getters return what the latest
 * evaluate call produced.
 */
package app.crop.eval;

import com.dranotia.imaging.mobile.activities.AutoCropQuad;
import com.dranotia.imaging.mrc.CropInfo;
import com.dranotia.imaging.mrc.CropMethodParams;

public interface CropEvaluator {

    public static enum OutlineState {
        OUTLINE_NONE,
        OUTLINE_RED,
        OUTLINE_YELLOW,
        OUTLINE_GREEN,
        /**
         * Unlike the colour states, CAPTURE_IMAGE means the frame passed every check and capture
         * may proceed.
         */
        CAPTURE_IMAGE
    }

    boolean isCaptureReady();
    void configureParams(CropMethodParams cropMethodParams);
    void updateCropInfo(CropInfo cropInfo);
    void evaluate();

    OutlineState getOutlineState();
    AutoCropQuad getCropView();
    OutlineState getDebugOutline();
    AutoCropQuad getDebugView();

    void applyLowPreset();
    void applyHighPreset();
}
