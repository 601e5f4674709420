/*
 * Judges passport-mode crop results much like the document evaluator, but capture also needs the
 * recognition quality in cropInfo to exceed recoThreshold. Each preset sets the scales and that
 * threshold together, while the accepted ratio window stays fixed at 1.35 to 1.55. configureParams
 * copies extractAllData into the crop parameters at call time, so setExtractAllData changes
 * nothing until configureParams runs again.
 */
package app.crop.eval;

import android.util.Log;

import com.dranotia.imaging.mobile.activities.AutoCropQuad;
import com.dranotia.imaging.mrc.CropMethodParams;

import java.util.Arrays;

public class PassportEvaluator extends BaseEvaluator {

    /**
     * Set only through applyScale and compared strictly, so with the default 0.40 a recognition
     * quality of exactly 0.40 fails and 0.41 passes.
     */
    float recoThreshold;

    /**
     * Off by default, so evaluate logs nothing unless this is switched on.
     */
    boolean logEnabled = false;

    AutoCropQuad outlineView = new AutoCropQuad();
    AutoCropQuad debugView = new AutoCropQuad();
    OutlineState outlineState;
    OutlineState debugOutline;
    /**
     * False until setExtractAllData is called; primary data extraction is requested regardless.
     */
    boolean extractAllData;

    public PassportEvaluator() {
        captureReady = false;
        extractAllData = false;
        documentMode = false;
        debugOutline = OutlineState.OUTLINE_NONE;
        outlineState = OutlineState.OUTLINE_NONE;
        applyDefaultPreset();
    }

    @Override
    public void configureParams(CropMethodParams cropMethodParams) {
        cropMethodParams.setToCropUsingPassportmode();
        cropMethodParams.computeSharpness = true;
        cropMethodParams.passportComputeQuality = true;
        cropMethodParams.passportExtractPrimaryData = true;
        cropMethodParams.passportExtractAllData = extractAllData;

    }

    @Override
    public void evaluate() {

        outlineState = OutlineState.OUTLINE_NONE;
        debugOutline = OutlineState.OUTLINE_NONE;

        if(cropInfo == null)
            return;

        if(logEnabled)
            Log.d("PassportEval", "qq=" + cropInfo.quadQuality() +
                        " ar=" + cropInfo.aspectRatio() +
                        " nameC=" + cropInfo.nameQuality() +
                        " cntrC=" + cropInfo.cntry_corr +
                        " recoQ=" + cropInfo.recoQuality());

        // isLayoutValid always returns true here, so this flag never blocks capture or green.
        boolean passportValid = isLayoutValid();

        boolean dataValid = isPositionValid();

        boolean qsValid = (cropInfo.recoQuality() > recoThreshold);

        boolean ciValid = isQualityValid();

        // Capture needs all five checks to pass, unless an earlier frame has already set
        // captureReady.
        if(!captureReady && (!dataValid || !qsValid || !ciValid || !isCropAllowed() || !passportValid))
        {
            // Green when position and recognition pass but quad quality or the inherited
            // isCropAllowed check still holds capture back.
            if(passportValid && dataValid && qsValid)
            {
                outlineState = OutlineState.OUTLINE_GREEN;
                debugOutline = OutlineState.OUTLINE_GREEN;
            }
            else if(isNearlyAligned())
            {
                // Reached only when the position or recognition check failed.
                outlineState = OutlineState.OUTLINE_YELLOW;
            }
            else if(isPartialMatch() && isOutlineVisible())
            {
                outlineState = OutlineState.OUTLINE_RED;
            }
        }
        else
        {
            outlineState = OutlineState.CAPTURE_IMAGE;
            // Nothing in this class clears captureReady again.
            captureReady = true;                    // capture complete
            debugOutline = OutlineState.OUTLINE_GREEN;
        }

        if(outlineState != OutlineState.OUTLINE_NONE) {
            if(logEnabled)
                Log.d("PassportEval", Arrays.toString(cropInfo.quadX) + "/" + Arrays.toString(cropInfo.quadY));
            outlineView.setQuad(cropInfo.quadX,cropInfo.quadY, AutoCropQuad.CoordinateUnit.UNIT);
            outlineView.update();
        }

        if(debugOutline != OutlineState.OUTLINE_NONE) {
            debugView.setQuad(cropInfo.dbgQuadX,cropInfo.dbgQuadY, AutoCropQuad.CoordinateUnit.UNIT);
            debugView.update();
        }
    }

    /**
     * The third argument becomes the recognition threshold; for example, the default 0.70, 0.40,
     * 0.40 gives scaleXWide 0.581, scaleXNarrow 0.462 and scaleYNarrow 0.264.
     */
    public void applyScale(float x, float y, float qs) {
        scaleX = x;
        scaleXWide = x * 0.83f;
        scaleXNarrow = x * 0.66f;
        scaleY = y;
        scaleYNarrow = y * 0.66f;
        // The ratio window is fixed, so no preset changes it.
        lowerBound = 1.35f;
        upperBound = 1.55f;
        recoThreshold = qs;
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
    public OutlineState getDebugOutline() {
        return debugOutline;
    }

    @Override
    public AutoCropQuad getDebugView() {
        return debugView;
    }

    /**
     * Package-private, and always returns true in this class.
     */
    boolean isLayoutValid() {
        return true;
    }

    public void setExtractAllData(boolean extract) {
        extractAllData = extract;
    }

    public void applyDefaultPreset() {
        applyScale(0.70f,0.40f,0.40f);
    }

    @Override
    public void applyLowPreset() {
        applyScale(0.20f,0.20f,0.20f);
    }

    @Override
    public void applyHighPreset() {
        applyScale(0.70f,0.70f,0.60f);
    }
}
