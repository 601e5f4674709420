/*
 * Judges each document-mode crop result and turns it into an outline colour or a capture signal,
 * drawing the detected quad into outlineView and the debug quad into debugView. The ratio given to
 * setAspectRatio sets the accepted ratio window, and a ratio of zero also zeroes the x scales.
 * configureParams copies that ratio into the crop parameters at call time, so setAspectRatio must
 * run first to affect the next crop. evaluate clears both states on every call, so its result
 * reflects only the latest cropInfo.
 */
package app.crop.eval;

import android.util.Log;

import com.dranotia.imaging.mobile.activities.AutoCropQuad;
import com.dranotia.imaging.mrc.CropMethodParams;

import java.util.Arrays;

/**
 * Document-mode evaluator; evaluate() stays on CAPTURE_IMAGE once captureReady is set, because the
 * capture test is skipped from then on.
 */
public class DocumentEvaluator extends BaseEvaluator {

    /**
     * On by default, so each evaluate writes two debug lines, plus the quad coordinates whenever
     * an outline is drawn.
     */
    boolean logEnabled = true;

    float aspectRatio;

    AutoCropQuad outlineView = new AutoCropQuad();
    AutoCropQuad debugView = new AutoCropQuad();
    OutlineState outlineState;
    /**
     * In this class it only ever holds OUTLINE_NONE or OUTLINE_GREEN, so the debug quad is drawn
     * only on green or capture frames.
     */
    OutlineState debugOutline;

    public DocumentEvaluator() {
        captureReady = false;
        documentMode = true;
        debugOutline = OutlineState.OUTLINE_NONE;
        outlineState = OutlineState.OUTLINE_NONE;
        setAspectRatio(0.0f);
        applyDefaultPreset();
    }

    @Override
    public void configureParams(CropMethodParams cropMethodParams) {
        cropMethodParams.setToCropUsingDocumentmode();
        cropMethodParams.computeSharpness = true;
        cropMethodParams.desiredAspectRatio = aspectRatio;
    }

    @Override
    public void evaluate() {

        // Cleared first so that a null cropInfo, or a frame that matches no branch below, leaves
        // OUTLINE_NONE and nothing is redrawn.
        outlineState = OutlineState.OUTLINE_NONE;
        debugOutline = OutlineState.OUTLINE_NONE;

        if(cropInfo == null)
            return;

        if(logEnabled)
            Log.d("DocEval", "qq=" + cropInfo.quadQuality() +
                    " ar=" + cropInfo.aspectRatio() +
                    " sharp=" + cropInfo.sharpness);

        // isCropAllowed always returns true here, so the test reduces to position and quality;
        // once captureReady is true, every later frame takes the else branch.
        if(!captureReady && (!isPositionValid() || !isQualityValid() || !isCropAllowed()))
        {
            // Green needs the position; quad quality alone can still hold back capture. Frames
            // placed less well draw yellow or red.
            if(isPositionValid() && isCropAllowed())
            {
                outlineState = OutlineState.OUTLINE_GREEN;
                debugOutline = OutlineState.OUTLINE_GREEN;
            }
            else if(isNearlyAligned())
            {
                // Reached only when the position check has failed, because green needs only the
                // position check here.
                outlineState = OutlineState.OUTLINE_YELLOW;
            }
            else if(isPartialMatch() && isOutlineVisible())
            {
                // A frame that fails this test too keeps OUTLINE_NONE and draws no outline.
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
        
        if(logEnabled) {
            StringBuilder sb = new StringBuilder();
            sb.append("qqU - ");
            // Only failing checks add their value, so a frame with good quality logs just the
            // prefix.
            if (!isCropAllowed())
                sb.append(" ar=" + cropInfo.aspectRatio());
            if (!isQualityValid())
                sb.append(" qq=" + cropInfo.quadQuality());
            Log.d("DocEval", sb.toString());
        }

        if(outlineState != OutlineState.OUTLINE_NONE) {
            if(logEnabled)
                Log.d("DocEval", Arrays.toString(cropInfo.quadX) + "/" + Arrays.toString(cropInfo.quadY));
            // Runs for every non-NONE state, CAPTURE_IMAGE included, with the quad in unit
            // coordinates.
            outlineView.setQuad(cropInfo.quadX,cropInfo.quadY, AutoCropQuad.CoordinateUnit.UNIT);
            outlineView.update();
        }

        if(debugOutline != OutlineState.OUTLINE_NONE) {
            // The debug quad comes from the separate dbgQuad arrays, not from the arrays used by
            // the main outline.
            debugView.setQuad(cropInfo.dbgQuadX,cropInfo.dbgQuadY, AutoCropQuad.CoordinateUnit.UNIT);
            debugView.update();
        }
    }

    public void setAspectRatio(float ar) {
        aspectRatio = ar;

        // Zero widens the window to -1 to 3; otherwise it spans ±0.10, so a ratio of 1.41 gives
        // 1.31 to 1.51.
        if(0.0f == aspectRatio){
            upperBound = 3.0f;
            lowerBound = -1.0f;
        } else {
            upperBound = aspectRatio + .10f;
            lowerBound = aspectRatio - .10f;
        }
        // Resetting the preset means that changing the ratio discards any low or high preset
        // applied earlier.
        applyDefaultPreset();

    }

    public void applyScale(float x, float y) {
        // With no ratio, all three x scales become zero whatever x is passed; otherwise the
        // default 0.60 gives scaleXWide 0.498, scaleXNarrow 0.396 and scaleYNarrow 0.396.
        if(aspectRatio == 0.0f)
            x = 0.0f;
        scaleX = x;
        scaleXWide = x * 0.83f;
        scaleXNarrow = x * 0.66f;
        scaleY = y;
        scaleYNarrow = y * 0.66f;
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

    @Override
    protected boolean isCropAllowed() {
        return true;
    }

    /**
     * The presets differ only in scale: 0.40 for low, 0.60 for the default and 0.70 for high, each
     * applied to both axes.
     */
    public void applyDefaultPreset() {
        applyScale(0.60f,0.60f);
    }

    @Override
    public void applyLowPreset() {
        applyScale(0.40f,0.40f);
    }

    @Override
    public void applyHighPreset() {
        applyScale(0.70f,0.70f);
    }

}
