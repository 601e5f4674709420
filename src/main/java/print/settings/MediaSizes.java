/*
 * Maps printer paper-size names to Android MediaSize objects and back. Names are resolved first
 * through a lazily built table of built-in MediaSize constants, then through a switch that builds
 * extra sizes from millimetre dimensions. A "CUSTOM" size is built from static width, height and
 * unit fields that callers must set through the setters before asking for it. All state is static
 * and shared by every caller. Dimensions are converted to thousandths of an inch, the unit
 * MediaSize takes.
 */
package print.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes.MediaSize;

import app.logging2.FileLogger;
import app.media.PaperSizeTable;
import com.dranotia.mobile.print.mobileprintcore.model.services.PaperSizes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class MediaSizes {

	/**
	 * Unit text that selects inch conversion for custom sizes; compared case-insensitively.
	 */
	public static String UNIT_INCHES = "INCHES";

	/**
	 * -1 means unset; while either custom dimension is -1, "CUSTOM" resolves to null.
	 */
	private static float customHeight = -1.0f;

	private static float customWidth = -1.0f;

	/**
	 * Any value other than "INCHES" in any case, including this empty default, makes custom
	 * dimensions count as millimetres.
	 */
	private static String customUnit = "";

	/// only keys that have a print attribute for name are provided
	private static HashMap<String, MediaSize> namedSizes;

	/**
	 * Returns a new list on each call, so callers may change it without touching the fixed set of
	 * eight sizes.
	 */
	public static ArrayList<MediaSize> getStandardSizes() {
		ArrayList<MediaSize> sizes = new ArrayList<MediaSize>();
		sizes.add(MediaSize.ISO_A3);
		sizes.add(MediaSize.ISO_A4);
		sizes.add(MediaSize.ISO_A5);
		sizes.add(MediaSize.ISO_A6);
		sizes.add(MediaSize.ISO_B5);
		sizes.add(MediaSize.NA_LEGAL);
		sizes.add(MediaSize.NA_LETTER);
		sizes.add(MediaSize.NA_TABLOID);
		return sizes;
	}

	/**
	 * Only a locale equal to Locale.US gets Letter; any other, e.g. English Canada, gets A4, since
	 * equals compares language, country and variant.
	 */
	public static MediaSize getDefaultSize(Context context) {
		Locale defaultLocale = context.getResources().getConfiguration().locale;
		MediaSize defaultSize = MediaSize.NA_LETTER;
		if(!defaultLocale.equals(Locale.US)) {
			defaultSize = MediaSize.ISO_A4;
		}
		return defaultSize;
	}

	/**
	 * The table lookup wins over the switch, so a name in both resolves to the built-in constant.
	 */
	public static MediaSize getSizeByName(Context context, String name) {
		MediaSize mediaSize = null;
		if(namedSizes.containsKey(name)) {
			mediaSize = namedSizes.get(name);
		} else {
			mediaSize = MediaSizes.createSizeByName(context, name);
		}
		if(null != mediaSize) {
			return mediaSize;
		}
		return null;
	}
	
	/**
	 * Keeps the order of the input names, drops any name that resolves to null and keeps
	 * duplicates.
	 */
	public static ArrayList<MediaSize> getSizesByNames(Context context, List<String> names) {
		ArrayList<MediaSize> result = new ArrayList<MediaSize>();
		
		if(null == namedSizes) {
			MediaSizes.initNamedSizes();
		}
		
		for (int i = 0; i < names.size(); i++) {
			// check if this one is one of the printable sizes
			MediaSize mediaSize = getSizeByName(context, names.get(i));
			if(null != mediaSize) {
				result.add(mediaSize);
			}
		}
		
		return result;
	}

	/**
	 * Sizes are in mils with width before height; e.g. EXECUTIVE is 184 mm, so 184 / 25.4 * 1000 =
	 * 7244.09, which rounds to 7244. Names not handled here give null.
	 */
	private static MediaSize createSizeByName(Context context, String name) {
		MediaSize result = null;

		// Looked up for every name, even one the switch does not handle.
		String humanReadableName = PaperSizeTable.getPaperSizeName(context, name);

		switch (name) {
			case "EXECUTIVE":
				result = new MediaSize("EXECUTIVE", humanReadableName, millimetersToMils(184.0f), millimetersToMils(267.0f));
				break;
			case "FOLIO":
				result = new MediaSize("FOLIO", humanReadableName, millimetersToMils(216.0f), millimetersToMils(330.0f));
				break;
			case "COM9":
				result = new MediaSize("COM9", humanReadableName, millimetersToMils(98.0f), millimetersToMils(226.0f));
				break;
			case "COM10":
				result = new MediaSize("COM10", humanReadableName, millimetersToMils(105.0f), millimetersToMils(241.0f));
				break;
			case "STATEMENT":
				result = new MediaSize("STATEMENT", humanReadableName, millimetersToMils(140.0f), millimetersToMils(216.0f));
				break;
			case "OFICIO":
				result = new MediaSize("OFICIO", humanReadableName, millimetersToMils(216.0f), millimetersToMils(340.0f));
				break;
			case "CUSTOM":
				// Both dimensions must have been parsed by the setters; only the -1 sentinel is
				// checked here.
				if (MediaSizes.customHeight != -1 && MediaSizes.customWidth != -1) {
					int tmpHeight;
					int tmpWidth;
					// Example: width 4, height 6 and unit "inches" give 4000 by 6000 mils; with
					// any other unit the same numbers are read as millimetres, giving 157 by 236.
					if(MediaSizes.customUnit.equalsIgnoreCase(MediaSizes.UNIT_INCHES)) {
						tmpHeight = MediaSizes.inchesToMils(MediaSizes.customHeight);
						tmpWidth = MediaSizes.inchesToMils(MediaSizes.customWidth);
					} else {
						tmpHeight = MediaSizes.millimetersToMils(MediaSizes.customHeight);
						tmpWidth = MediaSizes.millimetersToMils(MediaSizes.customWidth);
					}
					// Zero or negative input, or values so small they round to 0 mils, leave the
					// result null.
					if (tmpHeight > 0 && tmpWidth > 0) {
						result = new MediaSize("CUSTOM", humanReadableName, tmpWidth, tmpHeight);
					}
				}
				break;
		}
		return result;
	}

	/**
	 * Returns the table key whose MediaSize id matches. If no key matches, it falls back to the id
	 * itself when that is one of the switch names. Anything else gives an empty string, never
	 * null.
	 */
	public static String getNameForSize(MediaSize size) {
		if(null == namedSizes){
			MediaSizes.initNamedSizes();
		}
		String result = null;
		// Every key is checked and the last match wins; HashMap order is unspecified, so if two
		// keys share an id the choice between them is not fixed.
		for (String key : namedSizes.keySet()) {
			if(namedSizes.get(key).getId().equals(size.getId())){
				result = key;
			}
		}
		if(null == result){
			final String standardId = size.getId();
			// Works because sizes built in createSizeByName use their switch name as the id.
			if(MediaSizes.isStandardSizeName(standardId)){
				result = standardId;
			}else{
				result = "";
			}
		}
		return result;
	}

	/**
	 * Guarded by the null check, so repeated calls build the table only once.
	 */
	private static void initNamedSizes() {
		if(null == MediaSizes.namedSizes){
			MediaSizes.namedSizes = new HashMap<String, MediaSize>();
			MediaSizes.namedSizes.put("LETTER", MediaSize.NA_LETTER);
			MediaSizes.namedSizes.put("LEGAL", MediaSize.NA_LEGAL);
			MediaSizes.namedSizes.put("3X5", MediaSize.NA_INDEX_3X5);
			MediaSizes.namedSizes.put("4X6", MediaSize.NA_INDEX_4X6);
			MediaSizes.namedSizes.put("5X8", MediaSize.NA_INDEX_5X8);
			MediaSizes.namedSizes.put("HAGAKI", MediaSize.JPN_HAGAKI);
			MediaSizes.namedSizes.put("MONARCH", MediaSize.NA_MONARCH);
			MediaSizes.namedSizes.put("DL", MediaSize.PRC_5);
			MediaSizes.namedSizes.put("A0", MediaSize.ISO_A0);
			MediaSizes.namedSizes.put("A1", MediaSize.ISO_A1);
			MediaSizes.namedSizes.put("A2", MediaSize.ISO_A2);
			MediaSizes.namedSizes.put("A3", MediaSize.ISO_A3);
			MediaSizes.namedSizes.put("A4", MediaSize.ISO_A4);
			MediaSizes.namedSizes.put("A5", MediaSize.ISO_A5);
			MediaSizes.namedSizes.put("A6", MediaSize.ISO_A6);
			MediaSizes.namedSizes.put("A7", MediaSize.ISO_A7);
			MediaSizes.namedSizes.put("A8", MediaSize.ISO_A8);
			MediaSizes.namedSizes.put("A9", MediaSize.ISO_A9);
			MediaSizes.namedSizes.put("A10", MediaSize.ISO_A10);
			MediaSizes.namedSizes.put("B0", MediaSize.ISO_B0);
			MediaSizes.namedSizes.put("B1", MediaSize.ISO_B1);
			MediaSizes.namedSizes.put("B2", MediaSize.ISO_B2);
			MediaSizes.namedSizes.put("B3", MediaSize.ISO_B3);
			MediaSizes.namedSizes.put("B4", MediaSize.ISO_B4);
			MediaSizes.namedSizes.put("B5", MediaSize.ISO_B5);
			MediaSizes.namedSizes.put("B6", MediaSize.ISO_B6);
			MediaSizes.namedSizes.put("B7", MediaSize.ISO_B7);
			MediaSizes.namedSizes.put("B8", MediaSize.ISO_B8);
			MediaSizes.namedSizes.put("B9", MediaSize.ISO_B9);
			MediaSizes.namedSizes.put("B10", MediaSize.ISO_B10);
			MediaSizes.namedSizes.put("C0", MediaSize.ISO_C0);
			MediaSizes.namedSizes.put("C1", MediaSize.ISO_C1);
			MediaSizes.namedSizes.put("C2", MediaSize.ISO_C2);
			MediaSizes.namedSizes.put("C3", MediaSize.ISO_C3);
			MediaSizes.namedSizes.put("C4", MediaSize.ISO_C4);
			MediaSizes.namedSizes.put("C5", MediaSize.ISO_C5);
			MediaSizes.namedSizes.put("C6", MediaSize.ISO_C6);
			MediaSizes.namedSizes.put("C7", MediaSize.ISO_C7);
			MediaSizes.namedSizes.put("C8", MediaSize.ISO_C8);
			MediaSizes.namedSizes.put("C9", MediaSize.ISO_C9);
			MediaSizes.namedSizes.put("C10", MediaSize.ISO_C10);
			MediaSizes.namedSizes.put("JISB0", MediaSize.JIS_B0);
			MediaSizes.namedSizes.put("JISB1", MediaSize.JIS_B1);
			MediaSizes.namedSizes.put("JISB2", MediaSize.JIS_B2);
			MediaSizes.namedSizes.put("JISB3", MediaSize.JIS_B3);
			MediaSizes.namedSizes.put("JISB4", MediaSize.JIS_B4);
			MediaSizes.namedSizes.put("JISB5", MediaSize.JIS_B5);
			MediaSizes.namedSizes.put("JISB6", MediaSize.JIS_B6);
			MediaSizes.namedSizes.put("JISB7", MediaSize.JIS_B7);
			MediaSizes.namedSizes.put("JISB8", MediaSize.JIS_B8);
			MediaSizes.namedSizes.put("JISB9", MediaSize.JIS_B9);
			MediaSizes.namedSizes.put("JISB10", MediaSize.JIS_B10);
		}
	}

	/**
	 * Unparsable text is logged and the previous value is kept, which may still be the -1
	 * sentinel.
	 */
	public static void setCustomHeight(String sizeString) {
		try {
			MediaSizes.customHeight = Float.parseFloat(sizeString);
		} catch (NumberFormatException e) {
			FileLogger.logDebug("setCustomPaperHeight", "cannot parse custom paper height");
		}
	}

	public static void setCustomWidth(String sizeString) {
		try {
			MediaSizes.customWidth = Float.parseFloat(sizeString);
		} catch (NumberFormatException e) {
			FileLogger.logDebug("setCustomPaperWidth", "cannot parse custom paper width");
		}
	}

	/**
	 * Example: 8.5 inches gives 8500 mils.
	 */
	private static int inchesToMils(float inches) {
		return Math.round( inches * 1000 );
	}

	/**
	 * 25.4 mm per inch; e.g. 216 mm gives 8503.9, which rounds to 8504.
	 */
	private static int millimetersToMils(float mm) {
		return Math.round( mm / 25.4f * 1000 );
	}

	public static float getCustomHeight() {
		return customHeight;
	}

	public static String getCustomUnit() {
		return customUnit;
	}

	public static float getCustomWidth() {
		return customWidth;
	}

	/**
	 * Resolves the printer's size names through getSizesByNames, so the table is built before any
	 * lookup.
	 */
	public static ArrayList<MediaSize> getSizesForPrinter(Context context, PaperSizes printer) {
		return getSizesByNames(context, printer.getSizes());
	}

	/**
	 * Lists exactly the names handled by createSizeByName's switch, so a switch-built size maps
	 * back to its name.
	 */
	private static boolean isStandardSizeName(String name) {
		boolean result = false;
		switch (name){
			case "CUSTOM":
			case "FOLIO":
			case "EXECUTIVE":
			case "OFICIO":
			case "COM9":
			case "COM10":
			case "STATEMENT": {
				result = true;
				break;
			}
		}
		return result;
	}

	public static void setCustomUnit(String customUnit) {
		MediaSizes.customUnit = customUnit;
	}
}
