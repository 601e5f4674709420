package app.crop.eval;

import com.dranotia.imaging.mrc.CropInfo;
import com.dranotia.imaging.mrc.CropMethodParams;

/**
 * Shared threshold checks for crop evaluators. Subclasses set the limits, and callers must have
 * set cropInfo before meetsAspectRatio runs, since that method has no null check.
 */
public abstract class BaseEvaluator implements CropEvaluator {
	protected CropInfo cropInfo = null;
	
	protected boolean flipAspectRatio = false;
	
	/**
	 * Nothing in this class clears it, so once a subclass sets it, it stays set.
	 */
	protected boolean captureReady;

	protected float aspectMax;
	protected float aspectMin;
	protected float qualityRed;
	protected float qualityYellow;
	protected float qualityStrict;
	protected float sharpnessLoose;
	protected float sharpnessStrict;

	protected boolean documentMode;
	/* Accepted aspect ratio range */
	protected float upperBound;
	protected float lowerBound;
	/* Share of the frame the quad must span: full, nearly (wide) and partly (narrow) aligned */
	protected float scaleX;
	protected float scaleXWide;
	protected float scaleXNarrow;
	protected float scaleY;
	protected float scaleYNarrow;

	private float quadSpan(float[] v) {
		float min = v[0], max = v[0];
		for (float f : v) {
			min = Math.min(min, f);
			max = Math.max(max, f);
		}
		return max - min;
	}

	/** The quad spans at least scaleX by scaleY of the frame. */
	protected boolean isPositionValid() {
		return quadSpan(cropInfo.quadX) >= scaleX && quadSpan(cropInfo.quadY) >= scaleY;
	}

	protected boolean isQualityValid() {
		return meetsQualityStrict();
	}

	/** The aspect ratio lies within the bounds. */
	protected boolean isCropAllowed() {
		float aspectRatio = cropInfo.aspectRatio();
		return aspectRatio >= lowerBound && aspectRatio <= upperBound;
	}

	protected boolean isNearlyAligned() {
		return quadSpan(cropInfo.quadX) >= scaleXWide && quadSpan(cropInfo.quadY) >= scaleYNarrow;
	}

	protected boolean isPartialMatch() {
		return quadSpan(cropInfo.quadX) >= scaleXNarrow || quadSpan(cropInfo.quadY) >= scaleYNarrow;
	}

	protected boolean isOutlineVisible() {
		return meetsQualityRed();
	}
	
	/**
	 * Return true if the aspect ratio is acceptable
	 */
	protected boolean meetsAspectRatio() {
		float aspectRatio = cropInfo.aspectRatio();
		
		// Portrait readings are inverted so either orientation is matched against a landscape
		// range. For example, 0.625 becomes 1.6.
		if ( flipAspectRatio && aspectRatio < 1f )
			aspectRatio = 1f / aspectRatio;
		
		return ( aspectRatio >= aspectMin) &&
		       ( aspectRatio <= aspectMax);
	}
	/**
	 * return true if the image quad quality is over the specified threshold
	 * @param thresholdQuality - minimum acceptable quality
	 */
	protected boolean meetsQuadQuality(float thresholdQuality ) {	
		if ( null == cropInfo )
			return false;
		return ( cropInfo.quadQuality() >= thresholdQuality );
	}
	
	protected boolean meetsSharpness( float minSharpness ) {
		// Fails when sharpness computation is disabled, even if a value is present. Meeting the
		// minimum exactly counts as a pass.
		if ( cropInfo != null &&
		     cropInfo.sharp_mode != CropMethodParams.SharpnessMode.DISABLED.getValue() &&
		     !( cropInfo.sharpness < minSharpness ) )
			return true;
		return false;
	}
		
	@Override
	public boolean isCaptureReady() { 
		return captureReady;
	}
	
	@Override
	public void updateCropInfo(CropInfo cropInfo) { 
		this.cropInfo = cropInfo; 
	}
	
	/**
	 * Meets quad quality when threshold= qualityStrict
	 */
	protected boolean meetsQualityStrict() {
		return meetsQuadQuality(qualityStrict);
	}
	/**
	 * Meets quad quality when threshold= qualityRed
	 */
	protected boolean meetsQualityRed() {
		return meetsQuadQuality( qualityRed );
	}
	/**
	 * Meets quad quality when threshold= qualityYellow
	 */
	protected boolean meetsQualityYellow() {
		return meetsQuadQuality(qualityYellow);
	}
	/**
	 * Meets sharpness when threshold= sharpnessStrict
	 */
	protected boolean meetsSharpnessStrict() {
		return meetsSharpness( sharpnessStrict );
	}
	/**
	 * Meets sharpness when threshold= sharpnessLoose
	 */
	protected boolean meetsSharpnessLoose() {
		return meetsSharpness( sharpnessLoose );
	}
}
