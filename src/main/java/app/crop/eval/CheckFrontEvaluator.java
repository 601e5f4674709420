/*
 * Grades each crop result for the front of a check into an outline state and a latched capture
 * flag, requiring a readable MICR line, and draws the detected quad plus a debug quad. evaluate
 * also steers the MICR search: while quality reaches yellow without a MICR read, it flips cOrient
 * between normal and upside down on each frame. configureParams passes that orientation and the
 * routing flag to the cropper on its next call. A successful read, kept in flipped, stops the
 * flipping until a frame shows no outline at all.
 */
package app.crop.eval;

import android.util.Log;

import com.dranotia.imaging.mobile.activities.AutoCropQuad;
import com.dranotia.imaging.mrc.CropMethodParams;
import com.dranotia.imaging.mrc.CropMethodParams.CheckOrientation;

import java.util.Arrays;

public class CheckFrontEvaluator extends BaseEvaluator {
    /**
     * Compared strictly, so micrQuality must exceed it.
     */
    float micrThreshold;
    /**
     * Set by a capture or green frame and cleared only by an empty one.
     */
    boolean flipped = false;
    boolean debugLogging = false;
    CheckOrientation cOrient = CheckOrientation.NORMAL_ORIENT;

    AutoCropQuad outlineView = new AutoCropQuad();
    AutoCropQuad debugView = new AutoCropQuad();
    OutlineState outlineState = OutlineState.OUTLINE_NONE;
    OutlineState debugState = OutlineState.OUTLINE_NONE;
    /**
     * Reaches the cropper only through configureParams.
     */
    boolean routingAnalysis;

    public CheckFrontEvaluator() {
        captureReady = false;
        routingAnalysis = false;
        aspectMin = 1.80f;
        aspectMax = 3.0f;
        flipAspectRatio = false;        // check front is wide by itself
        setDefaultThresholds();
    }

    @Override
    public void configureParams(CropMethodParams params) {
        params.setToCropUsingCheckmode();
        params.checkOrient = cOrient;
        params.computeSharpness = true;
        params.checkComputeMicr = true;
        params.checkAnalyzeRouting = routingAnalysis;
    }

    public void evaluate() {
        outlineState = OutlineState.OUTLINE_NONE;
        // debugState departs from NONE only for capture and green frames.
        debugState = outlineState;

        if ( null == cropInfo ) {
            return;
        }

        final boolean meetsTransitRatio = meetsTransitRatio();
        final boolean meetsSharpness = (meetsSharpnessStrict());
        final boolean meetsMicr = cropInfo.micrQuality() > micrThreshold;

        // All the && tests group together, so a set captureReady alone yields CAPTURE_IMAGE for
        // every later non-null result; nothing in this class clears it after the constructor.
        if ( captureReady
                || meetsSharpness
                && meetsMicr
                && meetsQualityStrict()
                && meetsAspectRatio()
                && meetsTransitRatio ) {
            outlineState = OutlineState.CAPTURE_IMAGE;
            debugState = OutlineState.OUTLINE_GREEN;
            flipped = true;                 // got a successful micr read
            captureReady = true;
        } else if (meetsTransitRatio && meetsSharpnessStrict() && meetsMicr )	{
            outlineState = OutlineState.OUTLINE_GREEN;
            debugState = outlineState;
            flipped = true;                 // got a successful micr read
        } else if (meetsQualityYellow() )	{
            outlineState = OutlineState.OUTLINE_YELLOW;
            // Example: starting at NORMAL_ORIENT, three yellow frames in a row without a read give
            // UPSIDE_DOWN, NORMAL, UPSIDE_DOWN.
            if ( !flipped ) {
                cOrient = CheckOrientation.NORMAL_ORIENT ==  cOrient ?
                        CheckOrientation.UPSIDE_DOWN_ORIENT :
                        CheckOrientation.NORMAL_ORIENT;
                if ( debugLogging ) {
                    Log.v("CheckFrontEval", "flipping micr location to " + cOrient);
                }
            }
        } else if ( meetsSharpnessLoose() && meetsQualityRed() ) {
            outlineState = OutlineState.OUTLINE_RED;
        } else {
            flipped = false;
            outlineState = OutlineState.OUTLINE_NONE;
        }

        if ( debugLogging ) {
            StringBuilder sb = new StringBuilder();
            sb.append( "qqU - " );
            if ( !meetsSharpness )
                sb.append(" sharp=" + cropInfo.sharpness);
            if ( !meetsAspectRatio() )
                sb.append(" ar=" + cropInfo.aspectRatio());
            if ( !meetsTransitRatio )
                sb.append(" tr=" + cropInfo.transitRatio());
            if ( !meetsQualityStrict() )
                sb.append(" qq=" + cropInfo.quadQuality());
            if ( !meetsMicr )
                sb.append(" micr=" + cropInfo.micrQuality());

            Log.d( "CheckFrontEval", sb.toString() );
        }

        if ( outlineState != OutlineState.OUTLINE_NONE ) {
            if ( debugLogging )
                Log.d( "CheckFrontEval", Arrays.toString(cropInfo.quadX) + "/" + Arrays.toString(cropInfo.quadY) );
            outlineView.setQuad(cropInfo.quadX, cropInfo.quadY, AutoCropQuad.CoordinateUnit.UNIT);
            outlineView.refresh();
        }
        // The debug view draws the cropper's dbgQuadX and dbgQuadY only on capture and green
        // frames.
        if ( debugState != OutlineState.OUTLINE_NONE ) {
            debugView.setQuad(cropInfo.dbgQuadX, cropInfo.dbgQuadY, AutoCropQuad.CoordinateUnit.UNIT);
            debugView.refresh();
        }
    }

    /**
     * Example with the high preset q=.7: yellow .581 and red .462, and s=.7 gives loose .462.
     */
    public void setThresholds(float q, float s, float micr) {
        qualityStrict = q;
        qualityYellow = q * .83f;
        qualityRed = q * .66f;

        sharpnessStrict = s;
        sharpnessLoose = s * .66f;

        micrThreshold = micr;
    }

    @Override
    public OutlineState getOutlineState() {
        return outlineState;
    }

    @Override
    public OutlineState getDebugOutline() {
        return debugState;
    }

    @Override
    public AutoCropQuad getCropView() {
        return outlineView;
    }

    @Override
    public AutoCropQuad getDebugView() {
        return debugView;
    }

    boolean meetsTransitRatio() {
        float r = cropInfo.transitRatio();
        // Inclusive window: .26 and .32 both pass, .25 fails.
        return ( 0.26f <= r && .32f >= r );
    }

    /** Strict: the check must be read wide, as it is held for the landscape capture; else a tall reading is turned. */
    public void setStrictOrientation(boolean strict) {
        // When not strict, a tall reading of 0.45 becomes about 2.22 and passes the 1.8 to 3
        // range.
        flipAspectRatio = !strict;
    }

    /**
     * Reflects the latest flip, which is what the next configureParams sends.
     */
    public CheckOrientation getCheckOrientation() {
        return cOrient;
    }

    public void applyHighPreset() {
        setThresholds( .7f, .7f, .6f );
    }

    public void applyLowPreset() {
        setThresholds( .45f, .55f, .45f );
    }

    public void setDefaultThresholds() {
        setThresholds( .6f, .6f, .5f );
    }

    public void setRoutingAnalysis( boolean routing ) {
        // Takes effect on the next configureParams call.
        routingAnalysis = routing;
    }
}
