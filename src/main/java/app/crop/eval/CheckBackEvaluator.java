/*
 * Grades each crop result for the back of a check into an outline state and a latched capture
 * flag, and feeds the detected quad to the outline view. configureParams asks the cropper for
 * check mode with sharpness, MICR and the chosen aspect ratio; updateCropInfo must then hand over
 * a result before evaluate reads it. setAspectRatio and the presets fill the inherited thresholds
 * that the meets* checks compare against, while both sharpness checks are overridden here to pass.
 */
package app.crop.eval;

import android.util.Log;

import com.dranotia.imaging.mobile.activities.AutoCropQuad;
import com.dranotia.imaging.mrc.CropMethodParams;

import java.util.Arrays;

public class CheckBackEvaluator extends BaseEvaluator {
    float desiredAspectRatio;
    boolean debugLogging = false;
    AutoCropQuad outlineView = new AutoCropQuad();
    AutoCropQuad debugView = new AutoCropQuad();
    OutlineState outlineState = OutlineState.OUTLINE_NONE;

    @Override
    public void applyHighPreset() {
        setThresholds(.7f, .7f, .6f);
    }

    @Override
    public void applyLowPreset() {
        setThresholds(.45f, .55f, .45f);
    }
    public void resetThresholds() {
        setThresholds(.6f, .6f, .5f);
    }

    public CheckBackEvaluator() {
        captureReady = false;
        flipAspectRatio = false;
        // Zero means no target ratio, which leaves a -1 to 3 window; this call also applies the
        // default thresholds.
        setAspectRatio(0f);
        resetThresholds();
    }

    @Override
    public void configureParams(CropMethodParams params) {
        params.setToCropUsingCheckmode();
        params.computeSharpness = true;
        params.checkComputeMicr = true;
        params.desiredAspectRatio = desiredAspectRatio;
    }

    @Override
    public void evaluate() {
        // Cleared first so that a null result leaves no state from the previous frame;
        // captureReady is not cleared.
        outlineState = OutlineState.OUTLINE_NONE;

        if ( null == cropInfo ) {
            return;
        }

        final boolean meetsSignatureRatio = meetsSignatureRatio();
        final boolean meetsSharpness = (meetsSharpnessStrict());

        // && binds tighter than ||, so once captureReady is set every later non-null result is
        // CAPTURE_IMAGE; nothing in this class clears it after the constructor.
        if ( captureReady ||
                meetsSharpness
                && meetsQualityStrict()
                && meetsAspectRatio()
                && meetsSignatureRatio ) {
            outlineState = OutlineState.CAPTURE_IMAGE;
            captureReady = true;
        } else if (meetsSignatureRatio && meetsSharpnessStrict() ) {
            outlineState = OutlineState.OUTLINE_GREEN;
        }
        else if (meetsQualityYellow() )   {
            outlineState = OutlineState.OUTLINE_YELLOW;
        } else if ( meetsSharpnessLoose() && meetsQualityRed() ) {
            outlineState = OutlineState.OUTLINE_RED;
        } else {
            outlineState = OutlineState.OUTLINE_NONE;
        }

        if ( debugLogging ) {
            StringBuilder sb = new StringBuilder();
            sb.append("qqU - ");
            if (!meetsSharpness)
                sb.append(" sharp=" + cropInfo.sharpness);
            if (!meetsAspectRatio())
                sb.append(" ar=" + cropInfo.aspectRatio());
            if (!meetsSignatureRatio)
                sb.append(" sr=" + cropInfo.signatureRatio());
            if (!meetsQualityStrict())
                sb.append(" qq=" + cropInfo.quadQuality());

            Log.d("CheckBackEval", sb.toString());
        }

        if (outlineState != OutlineState.OUTLINE_NONE) {
            if (debugLogging)
                Log.d("CheckBackEval",
                        Arrays.toString(cropInfo.quadX) + "/" + Arrays.toString(cropInfo.quadY));
            outlineView.setQuad(cropInfo.quadX, cropInfo.quadY, AutoCropQuad.CoordinateUnit.UNIT);
            outlineView.refresh();
        }
    }

    public void setAspectRatio(float aspectRatio) {
        desiredAspectRatio = aspectRatio;

        // Example: 2.2 accepts ratios from 2.1 to 2.3, and 0 accepts -1 to 3.
        if ( 0 == aspectRatio ) {
            aspectMax = 3f;
            aspectMin = -1f;
        } else {
            aspectMax = aspectRatio + .1f;
            aspectMin = aspectRatio - .1f;
        }
        // This overwrites any preset applied earlier, so apply a preset after setting the ratio.
        resetThresholds();
    }

    /**
     * Example with the defaults: quality .6 gives yellow .498 and red .396, and sharpness .6 gives
     * loose .396.
     */
    public void setThresholds( float quality, float sharpness, float sigRatio ) {
        qualityStrict = quality;
        qualityYellow = quality * .83f;
        qualityRed = quality * .66f;

        sharpnessStrict = sharpness;
        sharpnessLoose = sharpness * .66f;
    }

    @Override
    public OutlineState getDebugOutline() {
        // No debug outline is ever drawn, so debugView stays as constructed.
        return OutlineState.OUTLINE_NONE;
    }

    @Override
    public OutlineState getOutlineState() {
        return outlineState;
    }

    @Override
    public AutoCropQuad getCropView() {
        return outlineView;
    }

    @Override
    public AutoCropQuad getDebugView() {
        return debugView;
    }

    /**
     * Overridden to pass, so no branch of evaluate depends on cropInfo.sharpness; only the debug
     * log reports it.
     */
    @Override
    protected boolean meetsSharpnessStrict() {
        return true;
    }

    @Override
    protected boolean meetsSharpnessLoose() {
        return true;
    }

    boolean meetsSignatureRatio() {
        float ratio = cropInfo.signatureRatio();
        return ( .25f <= ratio );
    }
}
