package app.decode;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.DecodeHintType;

/**
 * Guesses the character encoding of raw byte content.
 */
public final class CharsetDetector {

	/**
	 * Read once, when the class loads. A later change to the platform default is not seen.
	 */
	private static final String defaultCharset = Charset.defaultCharset().name();
	private static final boolean shiftJisOrEucJp;
	static {
		shiftJisOrEucJp =
			"SJIS".equalsIgnoreCase(defaultCharset) || "EUC_JP".equalsIgnoreCase(defaultCharset);
	}

	/**
	 *
	 * @param bytes byte content
	 * @param hints Other user hints.  
	 * @return name of the encoding guessed from the analysis of the bytes
	 */
	public static String detect(byte[] bytes, Map<DecodeHintType,?> hints) {
		// An explicit hint always wins, and its value is returned through toString. Without a
		// hint, a null array throws on the length read.
		if (hints != null && hints.containsKey(DecodeHintType.CHARACTER_SET)) {
			// if the user has specified an encoding hint, use that
			return hints.get(DecodeHintType.CHARACTER_SET).toString();
		}
		
		int length = bytes.length;
		int lengthCheck = bytes.length;
		boolean canBeISO88591 = true;
		boolean canBeShiftJIS = true;
		boolean canBeUTF8 = true;
		// continuation bytes still expected for the current UTF-8 sequence
		int utf8bytes = 0;
		int utf2BytesChars = 0;
		int utf3BytesChars = 0;
		int utf4BytesChars = 0;
		// The BOM is only checked when there are more than three bytes.
		boolean utf8bom =
			lengthCheck > 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB
					&& bytes[2] == (byte) 0xBF;
		int sjisBytes = 0;
		int isoHighOther = 0;
		int sjisMaxKatakanaWords = 0;
		int sjisCurrentKatakanaWordLength = 0;
		int sjisMaxDoubleBytesWords = 0;
		int sjisCurrentDoubleBytesWordLength = 0;
		int sjisKatakanaChars = 0;

		// Stop scanning once all three encodings are ruled out.
		for (int i = 0;
			 i < length && (canBeISO88591 || canBeShiftJIS || canBeUTF8);
			 i++) {
			int value = bytes[i] & 0xFF;
			// UTF-8 stuff
			if (canBeUTF8) {
				if (utf8bytes > 0) {
					if ((value & 0x80) == 0) {
						canBeUTF8 = false;
					} else {
						utf8bytes--;
					}
				} else if ((value & 0x80) != 0) {
					// A byte of the form 10xxxxxx cannot start a sequence. Each further leading 1
					// bit asks for one more continuation byte (110 gives 1, 1110 gives 2, 11110
					// gives 3), and 11111 is rejected.
					if ((value & 0x40) == 0) {
						canBeUTF8 = false;
					} else {
						utf8bytes++;
						if ((value & 0x20) == 0) {
							utf2BytesChars++;
						} else {
							utf8bytes++;
							if ((value & 0x10) == 0) {
								utf3BytesChars++;
							} else {
								utf8bytes++;
								if ((value & 0x08) == 0) {
									utf4BytesChars++;
								} else {
									canBeUTF8 = false;
								}
							}
						}
					}
				}
			}

			// ISO-8859-1 stuff
			if (canBeISO88591) {
				// 0x80 to 0x9F are control codes in ISO-8859-1 and count as evidence against it.
				if (value > 0x7F && value < 0xA0) {
					canBeISO88591 = false;
				} else if (value > 0x9F) {
					// Count 0xA0 to 0xBF plus the multiplication and division signs, which are
					// symbols rather than letters.
					if (value < 0xC0 || value == 0xD7 || value == 0xF7) {
						isoHighOther++;
					}
				}
			}

			// Shift_JIS stuff
			if (canBeShiftJIS) {
				if (sjisBytes > 0) {
					if (value < 0x40 || value == 0x7F || value > 0xFC) {
						canBeShiftJIS = false;
					} else {
						sjisBytes--;
					}
				} else if (value == 0x80 || value == 0xA0 || value > 0xEF) {
					canBeShiftJIS = false;
				} else if (value > 0xA0 && value < 0xE0) {
					sjisKatakanaChars++;
					sjisCurrentKatakanaWordLength++;
					if (sjisCurrentKatakanaWordLength > sjisMaxKatakanaWords) {
						sjisMaxKatakanaWords = sjisCurrentKatakanaWordLength;
					}
					sjisCurrentDoubleBytesWordLength = 0;
				} else if (value > 0x7F) {
					sjisBytes++;
					sjisCurrentDoubleBytesWordLength++;
					if (sjisCurrentDoubleBytesWordLength > sjisMaxDoubleBytesWords) {
						sjisMaxDoubleBytesWords = sjisCurrentDoubleBytesWordLength;
					}
					sjisCurrentKatakanaWordLength = 0;
				} else {
					sjisCurrentDoubleBytesWordLength = 0;
					sjisCurrentKatakanaWordLength = 0;
				}
			}
		}
		// Input that ends in the middle of a multi-byte character rules that encoding out.
		if (canBeUTF8 && utf8bytes > 0) {
			canBeUTF8 = false;
		}
		if (canBeShiftJIS && sjisBytes > 0) {
			canBeShiftJIS = false;
		}

		// Easy -- if there is BOM or at least 1 valid not-single byte character (and no evidence it can't be UTF-8), done
		if (canBeUTF8 && (utf8bom || utf2BytesChars + utf3BytesChars + utf4BytesChars > 0)) {
			return "UTF8";
		}
		// Easy -- if the platform default is Shift_JIS or EUC_JP, or a run of at least three katakana
		// or double-byte characters was found, and we didn't see any invalid characters, done
		if (canBeShiftJIS && (shiftJisOrEucJp || sjisMaxKatakanaWords >= 3 || sjisMaxDoubleBytesWords >= 3)) {
			return "SJIS";
		}
		// Distinguishing Shift_JIS and ISO-8859-1 can be a little tough for short words. The crude heuristic is:
		if (canBeISO88591 && canBeShiftJIS) {
			// For example, 2 such bytes out of 20 meets the 10% mark. Empty input passes this test
			// with 0 >= 0, so it ends up as SJIS.
			if ((sjisMaxKatakanaWords == 2 && sjisKatakanaChars == 2) || isoHighOther * 10 >= length) {
				// If we saw
				//   - only two consecutive katakana chars in the whole text, or
				//   - at least 10% of bytes that could be "upper" not-alphanumeric Latin1, then assume Shift_JIS
				return "SJIS";
			}
			// Otherwise, try ISO-8859-1.
			return "ISO8859_1";
		}
		// Otherwise, try in order ISO-8859-1, Shift JIS, UTF-8 and fall back to default platform encoding
		if (canBeISO88591) {
			return "ISO8859_1";
		}
		if (canBeShiftJIS) {
			return "SJIS";
		}
		if (canBeUTF8) {
			return "UTF8";
		}
		// Otherwise, we take a wild guess with platform encoding
		return defaultCharset;
	}
}
