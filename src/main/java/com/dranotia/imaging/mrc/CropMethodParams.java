/*
 * Collects crop settings and turns them into two parameter forms: a fixed six-slot int array and a
 * list of option strings. Callers pick an algorithm with the setToCropUsing methods, parseInt or
 * nextCropAlgorithm, set the public flags, then call getIntParmArray or getParmArray. In
 * getParmArray, most check and passport flags matter only for their own algorithm. getParmArray
 * may write passportComputeQuality, so set the passport flags before calling it. setFromParams
 * copies every setting from another instance.
 */
package com.dranotia.imaging.mrc;

import android.util.Log;

import java.util.Vector;

public class CropMethodParams
{
	/**
	 * Each constant carries an int code equal to its ordinal and a display name returned by
	 * toString; declaration order defines the cycle walked by next().
	 */
	public enum CropAlgorithm
	{
		CROP_USING_CORNERS(0, "Corners"),
		CROP_USING_LINES(1, "Lines"),
		CROP_USING_CHECKMODE(2, "Checkmode"),
		CROP_USING_CREDITCARDMODE(3, "CreditCardMode"),
		CROP_USING_PASSPORTMODE(4, "PassportMode"),
		/**
		 * Overriding next() to return null marks the last constant; without it, next() would index
		 * past the end of values() and throw ArrayIndexOutOfBoundsException.
		 */
		CROP_USING_DOCUMENTMODE(5, "DocumentMode") {
			@Override
			public CropAlgorithm next(){ return null; }
		}
		;

		private final int value;
		private final String name;
		private CropAlgorithm(int value, String name)
		{
			this.value = value;
			this.name = name;
		}
		public static CropAlgorithm first() { return CropAlgorithm.values()[0]; }
		public int getValue(){ return value; }
		/**
		 * For example, CROP_USING_PASSPORTMODE (ordinal 4) gives values()[5], which is
		 * CROP_USING_DOCUMENTMODE.
		 */
		public CropAlgorithm next() { return CropAlgorithm.values()[ordinal()+1]; }
		@Override
		public String toString(){ return name; }
		public static CropAlgorithm parseInt(int value)
		{
			// Any code not matched below falls back to CROP_USING_LINES, including 1 and
			// out-of-range values such as 9 or -1.
			CropAlgorithm crop = CROP_USING_LINES;
			if (CROP_USING_CORNERS.getValue() == value) crop = CROP_USING_CORNERS;
			else if (CROP_USING_CHECKMODE.getValue() == value) crop = CROP_USING_CHECKMODE;
			else if (CROP_USING_CREDITCARDMODE.getValue() == value) crop = CROP_USING_CREDITCARDMODE;
			else if (CROP_USING_PASSPORTMODE.getValue() == value) crop = CROP_USING_PASSPORTMODE;
			else if (CROP_USING_DOCUMENTMODE.getValue() == value) crop = CROP_USING_DOCUMENTMODE;
			return crop;
		}
	};
	
	/**
	 * These int codes are what getParmArray writes after --measuresharp=.
	 */
	public enum SharpnessMode
	{
		DISABLED(0),				// No sharpness measurement
		REGION_OF_INTEREST(1),		// Activate only the region of interest sharpness
		GENERAL(2),					// Activate the general sharpness
		;
		private final int value;
		private SharpnessMode(int value) { this.value = value; }
		public int getValue(){ return value; }
	}

	/**
	 * The code is written to --updownchk in check mode and to slot 5 of getIntParmArray.
	 */
	public enum CheckOrientation
	{
		NORMAL_ORIENT(0),			// "Normal" orientation assumed (MICR at "bottom" of image)
		UPSIDE_DOWN_ORIENT(1),		// "Upside down" orientation is assumed (MICR at "top" of image)
		;
		private final int value;
		private CheckOrientation(int value) { this.value = value; }
		public int getValue(){ return value; }
	}
	public CropAlgorithm cropAlgorithm = CropAlgorithm.CROP_USING_LINES;
	/**
	 * When non-null, getParmArray emits it verbatim as --cropquad=; null leaves that option out.
	 */
	private String predefinedQuad = null;
	
	public boolean computeSharpness = false;
	/**
	 * Read only when computeSharpness is true and the algorithm is not document mode, because
	 * document mode always uses GENERAL.
	 */
	public SharpnessMode sharpnessMode = SharpnessMode.REGION_OF_INTEREST;
	public boolean computeGlare = false;
	
	public boolean checkComputeMicr = false;
	public boolean checkAnalyzeRouting = false;
	public CheckOrientation checkOrient = CheckOrientation.NORMAL_ORIENT;
	/**
	 * 0f means no ratio is requested. Any other value is sent as float text in check and document
	 * mode, and as round(ratio*10) in getIntParmArray.
	 */
	public float desiredAspectRatio = 0f;
	
	public boolean passportComputeQuality = false;
	public boolean passportExtractPrimaryData = false;
	public boolean passportExtractAllData = false;
	
	/**
	 * Slot positions of the array built by getIntParmArray, matching its inline comments.
	 */
	private final int ACTIVATE_CHECK_MODE                = 0;
	private final int COMPUTE_SHARPNESS			         = 1;
	private final int COMPUTE_MICR				         = 2;
	private final int ANALYZE_ROUTING			         = 3;
	private final int DESIRED_ASPECT_RATIO		         = 4;
	private final int CHECK_ORIENTATION			         = 5;
	
	private final int ACTIVATE_PASSPORT_MODE             = 0;
	private final int COMPUTE_PASSPORT_SHARPNESS         = 1;
	private final int COMPUTE_PASSPORT_QUALITY           = 2;
	private final int COMPUTE_EXPIRATION_DATE_CORRELATION= 3;
	private final int MEASURE_PASSPORT_GLARE             = 4;
	private final int PASSPORT_PARAM_UNUSED              = 5;

	public int[] getIntParmArray()
	{
		// This local int shadows the float field. For example, 2.25f becomes Math.round(22.5f) =
		// 23, while 0f stays 0.
		int desiredAspectRatio = 0;
		if (this.desiredAspectRatio != 0f)
			desiredAspectRatio = Math.round(this.desiredAspectRatio*10);
		
		// Slot 0 is 1 only in check mode, but slots 2, 3 and 5 are filled from the check fields
		// whatever the algorithm. Requesting routing also sets slot 2.
		final int[] intMrcParms = new int[]{
				CropAlgorithm.CROP_USING_CHECKMODE == cropAlgorithm  ?  1 : 0,	// 0: ACTIVATE_CHECK_MODE (0-not, 1-is)
				computeSharpness                                     ?  1 : 0,	// 1: COMPUTE_SHARPNESS(0x00 = no, 0x01 = yes)
				checkComputeMicr || checkAnalyzeRouting              ? 01 : 0,	// 2: COMPUTE_MICR(0x00 = no, 0x01 = yes)	
				checkAnalyzeRouting                                  ? 01 : 0,	// 3: ANALYZE_ROUTING(0x00 = no, 0x01 = yes)	
				desiredAspectRatio                                                                      ,	// 4: DESIRED_ASPECT_RATIO (ratio times 10)
				checkOrient.getValue()                                                                  ,   // 5: CHECK_ORIENTATION (0-Normal, 1-Upside down)
		};
		return intMrcParms;
	}	
	public String[] getParmArray()
	{
		Vector<String> params = new Vector<String>();
		// -A1 is always the first option.
		params.add("-A1");
		if (predefinedQuad!=null)
			params.add("--cropquad="+predefinedQuad);
		// Document mode ignores sharpnessMode and asks for GENERAL (2) when sharpness is on. Other
		// modes send sharpnessMode's code, e.g. --measuresharp=1 for the default
		// REGION_OF_INTEREST. Every mode sends 0 when sharpness is off.
		if (CropAlgorithm.CROP_USING_DOCUMENTMODE == cropAlgorithm)
			params.add("--measuresharp="+
					(computeSharpness?SharpnessMode.GENERAL : SharpnessMode.DISABLED).getValue());
		else
			params.add("--measuresharp="+
					(computeSharpness?sharpnessMode      : SharpnessMode.DISABLED).getValue());
		params.add("--glare="+
				(computeGlare?"1" : "0"));

		if (CropAlgorithm.CROP_USING_PASSPORTMODE == cropAlgorithm)	
		{
			Log.d("CropMethodParams","PassportMode");
			// recoQuality is 2 when all data is wanted, 1 for primary data only, else 0.
			// Extract-all wins when both flags are set.
			int recoQuality = 0;
			if (passportExtractAllData)
				recoQuality = 2;
			else if (passportExtractPrimaryData)
				recoQuality = 1;
			
			// This writes the field, so the forced true stays in this object after the call, even
			// if both extraction flags are later cleared.
			if (recoQuality>0) passportComputeQuality = true;  // Force true if either the primary or all need to be done
			
			params.add("--testquad=3");
			params.add("--detectquality="+(passportComputeQuality?"1":"0"));
			params.add("--recoquality="+recoQuality);
		}
		
		else if (CropAlgorithm.CROP_USING_CREDITCARDMODE == cropAlgorithm )
		{			
			Log.d("CropMethodParams","CreditCardMode");
			params.add("--testquad=4");
		}
		else if (CropAlgorithm.CROP_USING_DOCUMENTMODE == cropAlgorithm )
		{
			Log.d("CropMethodParams","DocumentMode");
			params.add("--testquad=0");
			// Send in desiredAspectRatio
			if (desiredAspectRatio != 0f)
			{
				// Float concatenation gives text such as --desiredaspectratio=1.5.
				params.add("--desiredaspectratio="+desiredAspectRatio);
			}
		}
		else if (CropAlgorithm.CROP_USING_CHECKMODE == cropAlgorithm )
		{
			Log.d("CropMethodParams","CheckMode");
			params.add("--testquad=1");
			// Quality detection is on whenever MICR or routing is requested; recognition is on
			// only for routing.
			params.add("--detectquality="+(checkComputeMicr||checkAnalyzeRouting?"1":"0"));	// detectQuality(0,1)
			params.add("--recoquality="+(checkAnalyzeRouting?1:0));	// recoQuality(0,1)
			params.add("--updownchk="+checkOrient.getValue());

			// Send in desiredAspectRatio
			if (desiredAspectRatio != 0f)
			{
				params.add("--desiredaspectratio="+desiredAspectRatio);
			}			
		}
		else // Default processing
		{
			// Reached for CROP_USING_CORNERS and CROP_USING_LINES. Both send --testquad=0, the
			// same value document mode sends.
			params.add("--testquad=0");
		}
		// The list always holds at least four entries, so toArray allocates a new array sized
		// exactly to it rather than filling the one-element array.
		return params.toArray(new String[1]);	
	}
	
	/**
	 * nextCropAlgorithm sets the crop algorithm to the next one in the list of algorithms,
	 * wrapping around to the first one after the last.
	 * @return false if the list wrapped around to the first algorithm
	 */
	public boolean nextCropAlgorithm()
	{
		// After CROP_USING_DOCUMENTMODE, next() returns null, so the walk wraps to
		// CROP_USING_CORNERS and reports false; every other step returns true.
		CropAlgorithm algorithm = cropAlgorithm.next();

		if ( (algorithm == null) )
		{
			cropAlgorithm = CropAlgorithm.first();
			return false;
		}
		else
		{
			cropAlgorithm = algorithm;
			return true;
		}
	}	
	/**
	 * Copies every field, including the private predefinedQuad; a null source throws
	 * NullPointerException. Enum constants and String are immutable, so sharing the references
	 * ties nothing between the two objects.
	 */
	public void setFromParams(CropMethodParams sourceParams)
	{
		this.cropAlgorithm					= sourceParams.cropAlgorithm;
		this.predefinedQuad 				= sourceParams.predefinedQuad                 ;
		this.computeSharpness				= sourceParams.computeSharpness				  ;
		this.sharpnessMode					= sourceParams.sharpnessMode   				  ;
		this.computeGlare					= sourceParams.computeGlare					  ;
		this.checkComputeMicr				= sourceParams.checkComputeMicr				  ;
		this.checkAnalyzeRouting			= sourceParams.checkAnalyzeRouting			  ;
		this.checkOrient					= sourceParams.checkOrient					  ;
		this.desiredAspectRatio				= sourceParams.desiredAspectRatio			  ;
		this.passportComputeQuality			= sourceParams.passportComputeQuality		  ;
		this.passportExtractPrimaryData		= sourceParams.passportExtractPrimaryData     ;
		this.passportExtractAllData			= sourceParams.passportExtractAllData		  ;
	}
	
	/**
	 * Unknown codes select CROP_USING_LINES through parseInt.
	 */
	public void setToCropUsingMode(int cropAlgorithm) { this.cropAlgorithm = CropAlgorithm.parseInt(cropAlgorithm); }
	/**
	 * Also turns on all three passport flags, so getParmArray will send --detectquality=1 and
	 * --recoquality=2.
	 */
	public void setToCropUsingPassportmode() { cropAlgorithm = CropAlgorithm.CROP_USING_PASSPORTMODE; passportComputeQuality=true; passportExtractPrimaryData=true; passportExtractAllData=true;}
	public void setToCropUsingMode(CropAlgorithm cropAlgorithm) { this.cropAlgorithm = cropAlgorithm; }

	
	/**
	 * @return the predefinedQuad
	 */
	public String getPredefinedQuad() {
		return predefinedQuad;
	}

	/**
	 * @param predefinedQuad the predefinedQuad to set
	 */
	public void setPredefinedQuad(String predefinedQuad) {
		this.predefinedQuad = predefinedQuad;
	}

	public void setToCropUsingCheckmode()
	{
		cropAlgorithm = CropAlgorithm.CROP_USING_CHECKMODE;
	}
	
	public void setToCropUsingCorners()
	{
		cropAlgorithm = CropAlgorithm.CROP_USING_CORNERS;
	}
	
	public void setToCropUsingCreditcardmode()
	{
		cropAlgorithm = CropAlgorithm.CROP_USING_CREDITCARDMODE;
	}
	
	public void setToCropUsingDocumentmode()
	{
		cropAlgorithm = CropAlgorithm.CROP_USING_DOCUMENTMODE;
	}

	public void setToCropUsingLines()
	{
		cropAlgorithm = CropAlgorithm.CROP_USING_LINES;
	}	
}
