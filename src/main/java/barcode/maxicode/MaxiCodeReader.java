/*
 * Decodes MaxiCode symbols only when the caller says the image holds just the barcode. decode
 * binarizes the bitmap, and sampleGrid maps the black pixels' bounding box onto a 30-wide, 33-high
 * module grid. The zxing Decoder then turns that grid into text and raw bytes. The Result never
 * carries located points, and it gets the error correction level as metadata only when the decoder
 * reports one.
 */
package barcode.maxicode;

import com.google.zxing.maxicode.decoder.Decoder;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.Reader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

public final class MaxiCodeReader implements Reader {

  /**
   * One shared empty array, so each Result reports no points without a new allocation.
   */
  private static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

  private final Decoder decoder;

  public MaxiCodeReader() {
    decoder = new Decoder();
  }

  // Samples the 30x33 module grid; odd rows are shifted by half a module.
  private static BitMatrix sampleGrid(BitMatrix image) throws NotFoundException {
    // The rectangle bounds the black pixels, and null means there are none, which is reported as
    // not found.
    int[] enclosingRectangle = image.getEnclosingRectangle();
    if (enclosingRectangle == null) {
      throw NotFoundException.getNotFoundInstance();
    }
    int left   = enclosingRectangle[0];
    int top    = enclosingRectangle[1];
    int width  = enclosingRectangle[2];
    int height = enclosingRectangle[3];

    BitMatrix bits = new BitMatrix(30, 33);
    for (int y = 0; y < 33; y++) {
      // Takes the middle of each row band. With height 330, row 0 reads top + 165/33 = top + 5 and
      // row 1 reads top + 15.
      int iy = top + (y * height +  height / 2) / 33;
      for (int x = 0; x < 30; x++) {
        // Column centre, plus half a module on odd rows. With width 300, x = 0 gives 150/30 = left
        // + 5 on row 0 but 300/30 = left + 10 on row 1.
        int xOffet = x * width + width / 2 + (y & 0x01) * width / 2;
        int ix = left + xOffet / 30;
        if (image.get(ix, iy)) {
          bits.set(x, y);
        }
      }
    }
    return bits;
  }
  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws NotFoundException, FormatException, ChecksumException {

    // Sampling treats the black pixels' bounding box as the symbol's exact edges, so without
    // PURE_BARCODE nothing is tried. Only the key's presence is checked, not its value.
    if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
      throw NotFoundException.getNotFoundInstance();
    }

    BitMatrix bits = sampleGrid(image.getBlackMatrix());

    // FormatException and ChecksumException from the decoder propagate to the caller unchanged.
    DecoderResult decoderResult = decoder.decode(bits, hints);
    Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), EMPTY_POINTS, BarcodeFormat.MAXICODE);

    String ecLevel = decoderResult.getECLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException, FormatException, ChecksumException {
    // With null hints the check in decode(image, hints) always throws NotFoundException.
    return decode(image, null);
  }

  @Override
  public void reset() {
    // do nothing
  }

}
