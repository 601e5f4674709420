/*
 * Turns a bit sequence into text by reading it in three encodings: numeric digit pairs, a 5/6-bit
 * set of digits, capitals and punctuation, and a 5/7/8-bit set that adds lowercase letters and
 * more punctuation. decode calls decodeStep once per segment. decodeStep clears the shared result
 * buffer, seeds it with any digit carried from the previous segment and runs decodeSegment.
 * decodeSegment dispatches to the decoder for the cursor's current mode until one finishes a
 * segment or makes no progress. Each mode decoder checks with a has method before every read, and
 * when reading stops it looks for a bit pattern that switches the cursor's mode.
 */
package barcode.decoder;

import q4.ChecksumException;
import q4.ReaderException;
import app.decode.FragmentHelper;

final class BitStreamDecoder {

  private final FragmentHelper bits;
  /**
   * Holds the read position and the current mode, shared by all three mode decoders; decodeStep
   * sets its position but calls no mode setter, so a new segment starts in whatever mode the
   * previous one left.
   */
  private final BitCursor cursor = new BitCursor();
  /**
   * Text of the segment being decoded; decodeStep clears it and seeds it with the carried digit
   * before each segment.
   */
  private final StringBuilder result = new StringBuilder();

  BitStreamDecoder(FragmentHelper bits) {
    this.bits = bits;
  }

  /**
   * Returns the character with the position just after its bits. A 5-bit value of 5 to 14 is a
   * digit, e.g. 7 gives 48+7-5 = '2'. A 6-bit value of 32 to 57 becomes 33+value, so 32 gives 'A'
   * and 57 gives 'Z'. Callers must check hasAlphaChar first, because unmatched values throw
   * IllegalStateException.
   */
  private DecodedChar readAlphaChar(int pos) {
    int five = readBitsAt(pos, 5);
    if (five == 15) {
      return new DecodedChar(pos + 5, '$');
    }

    if (five >= 5 && five < 15) {
      return new DecodedChar(pos + 5, (char) (48 + five - 5));
    }

    int six = readBitsAt(pos, 6);
    if (six >= 32 && six < 58) {
      return new DecodedChar(pos + 6, (char) (33 + six));
    }

    char c = switch (six) {
      case 58 -> '*';
      case 59 -> ',';
      case 60 -> '-';
      case 61 -> '.';
      case 62 -> '/';
      default -> throw new IllegalStateException("Decoding invalid alphanumeric value: " + six);
    };
    return new DecodedChar(pos + 6, c);
  }

  /**
   * Digits and '$' are read as in readAlphaChar. A 7-bit value of 64 to 89 becomes value+1 ('A' to
   * 'Z'), 90 to 115 becomes value+7 ('a' to 'z'), and an 8-bit value of 232 to 252 becomes
   * punctuation or space; any other 8-bit value throws ChecksumException.
   */
  private DecodedChar readByteChar(int pos) throws ChecksumException {
    int five = readBitsAt(pos, 5);
    if (five == 15) {
      return new DecodedChar(pos + 5, '$');
    }

    if (five >= 5 && five < 15) {
      return new DecodedChar(pos + 5, (char) (48 + five - 5));
    }

    int seven = readBitsAt(pos, 7);
    if (seven >= 64 && seven < 90) {
      return new DecodedChar(pos + 7, (char) (seven + 1));
    }

    if (seven >= 90 && seven < 116) {
      return new DecodedChar(pos + 7, (char) (seven + 7));
    }

    int eight = readBitsAt(pos, 8);
    char c = switch (eight) {
      case 232 -> '!';
      case 233 -> '"';
      case 234 -> '%';
      case 235 -> '&';
      case 236 -> '\'';
      case 237 -> '(';
      case 238 -> ')';
      case 239 -> '*';
      case 240 -> '+';
      case 241 -> ',';
      case 242 -> '-';
      case 243 -> '.';
      case 244 -> '/';
      case 245 -> ':';
      case 246 -> ';';
      case 247 -> '<';
      case 248 -> '=';
      case 249 -> '>';
      case 250 -> '?';
      case 251 -> '_';
      case 252 -> ' ';
      default -> throw ChecksumException.getInstance();
    };
    return new DecodedChar(pos + 8, c);
  }

  /**
   * Splits one 7-bit value into two digits by subtracting 8 and dividing by 11, so a raw 20
   * becomes 12, giving digits 1 and 1. In the short path a 4-bit value of 3 gives the single digit
   * 2; 10 fills the missing digit, and the next position jumps to the end of the data.
   */
  private NumericGroup readNumericGroup(int pos) throws ChecksumException {
    int end = pos + 7;
    if (end > bits.getSize()) {
      // Too few bits left for a full group: a 4-bit single digit (0 marks the end)
      int count = readBitsAt(pos, 4);
      return (count == 0) ? new NumericGroup(bits.getSize(), 10, 10) : new NumericGroup(bits.getSize(), count - 1, 10);
    }

    int value = readBitsAt(pos, 7) - 8;
    int b = value / 11;
    int c = value % 11;
    return new NumericGroup(end, b, c);
  }

  /**
   * True only when at least three bits remain and all three are zero; this pattern moves alpha or
   * byte mode into numeric mode.
   */
  private boolean isZeroPadding(int pos) {
    int end = pos + 3;
    if (end > bits.getSize()) {
      return false;
    }

    while (pos < end) {
      if (bits.get(pos)) {
        return false;
      }
      pos++;
    }
    return true;
  }

  /**
   * Matches the pattern 0 0 1 0 0 but stops checking at the end of the data, so a trailing "00"
   * with only two bits left counts as a match; at least one bit must remain.
   */
  private boolean isMixedLatch(int pos) {
    if (pos + 1 > bits.getSize()) {
      return false;
    }

    for (int k = 0; k < 5; k++) {
      int p = k + pos;
      if (p >= bits.getSize()) {
        break;
      }

      if (k == 2) {
        if (!bits.get(pos + 2)) {
          return false;
        }
      } else if (bits.get(p)) {
        return false;
      }
    }
    return true;
  }

  /**
   * True when the next four bits are zero, or when all remaining bits are zero if fewer than four
   * are left.
   */
  private boolean isNumericEnd(int pos) {
    if (pos + 1 > bits.getSize()) {
      return false;
    }

    for (int k = 0; k < 4; k++) {
      int p = k + pos;
      if (p >= bits.getSize()) {
        break;
      }
      if (bits.get(p)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Confirms readAlphaChar has a whole code to read: either a 5-bit value of 5 to 15 or a 6-bit
   * value below 63.
   */
  private boolean hasAlphaChar(int pos) {
    if (pos + 5 > bits.getSize()) {
      return false;
    }

    int five = readBitsAt(pos, 5);
    if (five >= 5 && five < 16) {
      return true;
    }

    if (pos + 6 > bits.getSize()) {
      return false;
    }

    int six = readBitsAt(pos, 6);
    return six >= 16 && six < 63;
  }

  private boolean hasByteChar(int pos) {
    if (pos + 5 > bits.getSize()) {
      return false;
    }

    int five = readBitsAt(pos, 5);
    if (five >= 5 && five < 16) {
      return true;
    }

    if (pos + 7 > bits.getSize()) {
      return false;
    }

    int seven = readBitsAt(pos, 7);
    if (seven >= 64 && seven < 116) {
      return true;
    }

    if (pos + 8 > bits.getSize()) {
      return false;
    }

    int eight = readBitsAt(pos, 8);
    return eight >= 232 && eight < 253;
  }

  /**
   * With seven or more bits left, one of the first four bits must be set, so the 7-bit value is at
   * least 8 and readNumericGroup never goes below zero; with fewer bits left, any four are enough.
   */
  private boolean hasNumericGroup(int pos) {
    if (pos + 7 > bits.getSize()) {
      return pos + 4 <= bits.getSize();
    }

    for (int i = pos; i < pos + 3; i++) {
      if (bits.get(i)) {
        return true;
      }
    }

    return bits.get(pos + 3);
  }

  /**
   * Reads until an end character finishes the segment or no character fits. Then three zero bits
   * switch to numeric mode, and a 0 0 1 0 0 latch switches to byte mode, skipping five bits or
   * moving to the end when no more than five remain.
   */
  private ModeStep decodeAlphaMode() {
    while (hasAlphaChar(cursor.getPosition())) {
      DecodedChar entry = readAlphaChar(cursor.getPosition());
      cursor.setPosition(entry.getNextPosition());
      if (entry.isEnd()) {
        DecodedSegment segment = new DecodedSegment(cursor.getPosition(), result.toString());
        return new ModeStep(segment, true);
      }
      result.append(entry.getValue());
    }

    if (isZeroPadding(cursor.getPosition())) {
      cursor.incrementPosition(3);
      cursor.setNumericMode();
    } else if (isMixedLatch(cursor.getPosition())) {
      if (cursor.getPosition() + 5 < bits.getSize()) {
        cursor.incrementPosition(5);
      } else {
        cursor.setPosition(bits.getSize());
      }
      cursor.setByteMode();
    }

    return new ModeStep(false);
  }

  /**
   * Loops because a decoder that only changes mode returns unfinished, and the next pass runs the
   * new mode. When it stops for lack of progress, the returned segment may be null, which
   * decodeStep allows for.
   */
  private DecodedSegment decodeSegment() throws ChecksumException {
    boolean end;
    ModeStep step;
    do {
      int startPos = cursor.getPosition();
      if (cursor.isAlphaMode()) {
        step = decodeAlphaMode();
        end = step.isFinished();
      } else if (cursor.isByteMode()) {
        step = decodeByteMode();
        end = step.isFinished();
      } else {
        step = decodeNumericMode();
        end = step.isFinished();
      }

      // Stop once a segment is finished or a mode made no progress
      if (startPos == cursor.getPosition() || end) {
        break;
      }
    } while (true);
    return step.getSegment();
  }

  /**
   * Mirrors decodeAlphaMode for the byte set, except that its latch switches back to alpha mode.
   */
  private ModeStep decodeByteMode() throws ChecksumException {
    while (hasByteChar(cursor.getPosition())) {
      DecodedChar entry = readByteChar(cursor.getPosition());
      cursor.setPosition(entry.getNextPosition());
      if (entry.isEnd()) {
        DecodedSegment segment = new DecodedSegment(cursor.getPosition(), result.toString());
        return new ModeStep(segment, true);
      }
      result.append(entry.getValue());
    }

    if (isZeroPadding(cursor.getPosition())) {
      cursor.incrementPosition(3);
      cursor.setNumericMode();
    } else if (isMixedLatch(cursor.getPosition())) {
      if (cursor.getPosition() + 5 < bits.getSize()) {
        cursor.incrementPosition(5);
      } else {
        cursor.setPosition(bits.getSize());
      }
      cursor.setAlphaMode();
    }

    return new ModeStep(false);
  }

  /**
   * Appends digit pairs until a group holds an end digit. When the first digit ends the segment, a
   * real second digit is handed back as the remaining digit for the next segment to prepend. Four
   * zero bits, or all the remaining bits if fewer, switch to alpha mode.
   */
  private ModeStep decodeNumericMode() throws ChecksumException {
    while (hasNumericGroup(cursor.getPosition())) {
      NumericGroup group = readNumericGroup(cursor.getPosition());
      cursor.setPosition(group.getNextPosition());

      if (group.isFirstDigitEnd()) {
        DecodedSegment segment = group.isSecondDigitEnd()
            ? new DecodedSegment(cursor.getPosition(), result.toString())
            : new DecodedSegment(cursor.getPosition(), result.toString(), group.getSecondDigit());
        return new ModeStep(segment, true);
      }

      result.append(group.getFirstDigit());
      if (group.isSecondDigitEnd()) {
        DecodedSegment segment = new DecodedSegment(cursor.getPosition(), result.toString());
        return new ModeStep(segment, true);
      }

      result.append(group.getSecondDigit());
    }

    if (isNumericEnd(cursor.getPosition())) {
      cursor.setAlphaMode();
      cursor.incrementPosition(4);
    }

    return new ModeStep(false);
  }

  /**
   * Decodes segments from start until one makes no progress. Each segment's text goes through
   * CharsetLookup.parse, and non-null results are appended to builder. The return value is the
   * builder's full contents, including anything it held before.
   */
  String decode(StringBuilder builder, int start) throws ReaderException, ChecksumException {
    String prior = null;
    int pos = start;
    while (true) {
      DecodedSegment segment = decodeStep(pos, prior);
      String value = CharsetLookup.parse(segment.getText());
      if (value != null) {
        builder.append(value);
      }

      prior = segment.hasRemainingDigit() ? String.valueOf(segment.getRemainingDigit()) : null;
      if (pos == segment.getNextPosition()) {
        return builder.toString();
      }

      pos = segment.getNextPosition();
    }
  }

  /**
   * Returns the cursor's final position rather than the position inside the segment the mode
   * produced, and keeps any remaining digit.
   */
  DecodedSegment decodeStep(int pos, String prior) throws ChecksumException {
    result.setLength(0);
    if (prior != null) {
      result.append(prior);
    }

    cursor.setPosition(pos);
    DecodedSegment segment = decodeSegment();
    if (segment != null && segment.hasRemainingDigit()) {
      return new DecodedSegment(cursor.getPosition(), result.toString(), segment.getRemainingDigit());
    }

    return new DecodedSegment(cursor.getPosition(), result.toString());
  }

  /**
   * Reads len bits from pos as an unsigned number with the first bit most significant, so bits 1,
   * 0, 1 give 5.
   */
  static int readBits(FragmentHelper bits, int pos, int len) {
    int value = 0;
    for (int i = 0; i < len; i++) {
      if (bits.get(pos + i)) {
        value |= 1 << (len - i - 1);
      }
    }
    return value;
  }

  int readBitsAt(int pos, int len) {
    return readBits(bits, pos, len);
  }
}
