/*
 * Grades each crop result for a card into an outline state and a latched capture flag, then draws
 * the detected quad and a debug quad. Capture needs strict sharpness and quality plus an aspect
 * ratio of 1.50 to 1.65 read either way round, while the aspect ratio alone earns green. After
 * drawing, the outline view's own shape test can drop the outline and clear captureReady, the only
 * place in this class that releases the latch.
 */
package app.crop.eval;

import android.util.Log;

import com.dranotia.imaging.mobile.activities.AutoCropQuad;
import com.dranotia.imaging.mrc.CropMethodParams;

import java.util.Arrays;

public class CreditcardEvaluator extends BaseEvaluator {
    boolean debugLogging = false;

    AutoCropQuad outlineView = new AutoCropQuad();
    AutoCropQuad debugView = new AutoCropQuad();
    OutlineState outlineState = OutlineState.OUTLINE_NONE;
    OutlineState debugState = OutlineState.OUTLINE_NONE;

    public CreditcardEvaluator() {
        captureReady = false;
        // A tall reading is inverted first, so 0.625 counts as 1.6 and passes.
        flipAspectRatio = true;
        aspectMin = 1.50f;
        aspectMax = 1.65f;

        setDefaultThresholds();
    }

    @Override
    public void configureParams(CropMethodParams params) {
        // Set the crop method to be apropriate to capture what the customer wants to capture
        params.setToCropUsingCreditcardmode();
        params.computeSharpness = true;
    }

    @Override
    public void evaluate() {
        outlineState = OutlineState.OUTLINE_NONE;
        debugState = OutlineState.OUTLINE_NONE;

        if ( null == cropInfo ) {
            return;
        }

        if ( debugLogging ) {
            Log.d("CreditcardEval", "qq=" + cropInfo.quadQuality() +
                    " ar=" + cropInfo.aspectRatio() + " sharp=" + cropInfo.sharpness);
        }

        // Parsed as captureReady || ((sharp && quality) && aspect), so a latched flag makes every
        // later non-null result CAPTURE_IMAGE until the shape test below rejects the quad.
        if ( captureReady ||
                        (meetsSharpnessStrict()
                                && meetsQualityStrict() )
                                && meetsAspectRatio()  ) {
            outlineState = OutlineState.CAPTURE_IMAGE;
            debugState = OutlineState.OUTLINE_GREEN;
            captureReady = true;
        } else if (meetsAspectRatio()) {
            debugState = OutlineState.OUTLINE_GREEN;
            outlineState = OutlineState.OUTLINE_GREEN;
        } else if (meetsQualityYellow() )   {
            outlineState = OutlineState.OUTLINE_YELLOW;
        } else if ( meetsSharpnessLoose() && meetsQualityRed() ) {
            outlineState = OutlineState.OUTLINE_RED;
        } else {
            outlineState = OutlineState.OUTLINE_NONE;
        }

        if ( outlineState != OutlineState.OUTLINE_NONE ) {
            if ( debugLogging )
                Log.d( "CreditcardEval", Arrays.toString(cropInfo.quadX) + "/" + Arrays.toString(cropInfo.quadY) );

            // update UI view with any quad info we get
            outlineView.setQuad(cropInfo.quadX, cropInfo.quadY, AutoCropQuad.CoordinateUnit.UNIT);
            // The quad goes into the view before the shape test, which is run on the view itself.
            outlineView.refresh();

            // drop the outline and the capture flag when the quad shape is not accepted
            if (!outlineView.isQuadAcceptable(.1f, .1f)) {
                // debugState is left as it is, so the debug quad is still drawn below.
                outlineState = OutlineState.OUTLINE_NONE; //reset the state
                captureReady = false;
            }
        }
        if ( debugState != OutlineState.OUTLINE_NONE ) {
            debugView.setQuad(cropInfo.dbgQuadX, cropInfo.dbgQuadY, AutoCropQuad.CoordinateUnit.UNIT);
            debugView.refresh();
        }
    }

    /**
     * Example with the low preset .4: yellow .332 and red .264, and sharpness loose .264.
     */
    public void setThresholds( float quality, float sharpness ) {
        qualityStrict = quality;
        qualityYellow = quality * .83f;
        qualityRed = quality * .66f;

        sharpnessStrict = sharpness;
        sharpnessLoose = sharpness * .66f;
    }

    @Override
    public OutlineState getDebugOutline() {
        return debugState;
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

    public void applyHighPreset() {
        setThresholds( .7f, .7f );
    }

    public void applyLowPreset() {
        setThresholds( .4f, .4f );
    }

    public void setDefaultThresholds() {
        setThresholds( .6f, .6f );
    }
}
