/*
 * Decodes a Data Matrix barcode from a binarized image and wraps the decoded text, raw bytes and
 * corner points in a zxing Result. The two-argument decode picks one of two routes. With the
 * PURE_BARCODE hint, it assumes the image holds only an axis-aligned symbol and samples its grid
 * directly through extractPureBitMatrix and computeModuleSize. Otherwise the zxing Detector
 * locates the symbol and supplies both the bit grid and its corner points. Either grid then goes
 * to one shared Decoder, and optional byte-segment and error-correction metadata are copied onto
 * the result.
 */
package datamatrix;

import com.google.zxing.datamatrix.decoder.Decoder;

import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;

import com.google.zxing.datamatrix.detector.Detector;

public final class DataMatrixReader implements Reader {

    /**
     * Shared empty array returned as the result points on the pure-barcode route, where no corners
     * are located.
     */
    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    private final Decoder decoder = new Decoder();

    /**
     * Builds the module grid of a symbol assumed to fill an axis-aligned box. The first and last
     * set pixels fix the box, the module width measured on the top row divides its extent, and
     * each module is read once. Example: set pixels from (10,20) to (109,119) with a 5-pixel
     * module give a 20 by 20 grid, sampled at x = 12, 17, 22 and so on.
     */
    private static BitMatrix extractPureBitMatrix(BitMatrix image) throws NotFoundException {
        int[] topLeftOnBit = image.getTopLeftOnBit();
        int[] bottomRightOnBit = image.getBottomRightOnBit();
        // An image with no set pixel has no symbol, so decoding stops with NotFoundException.
        if (topLeftOnBit == null || bottomRightOnBit == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        int moduleSize = computeModuleSize(topLeftOnBit, image);

        int top = topLeftOnBit[1];
        int bottom = bottomRightOnBit[1];
        int left = topLeftOnBit[0];
        int right = bottomRightOnBit[0];
        // Integer division drops any partial module, so a box that is not an exact multiple of the
        // module size is truncated.
        int matrixWidth = (right - left + 1) / moduleSize;
        int matrixHeight = (bottom - top + 1) / moduleSize;
        // A box narrower or shorter than one module yields zero and is rejected.
        if (matrixWidth <= 0 || matrixHeight <= 0) {
            throw NotFoundException.getNotFoundInstance();
        }

        // Shifting the start by half a module makes every sample fall in the middle of a module
        // rather than on its edge.
        int nudge = moduleSize / 2;
        top += nudge;
        left += nudge;

        BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
        for (int y = 0; y < matrixHeight; y++) {
            int iOffset = top + y * moduleSize;
            for (int x = 0; x < matrixWidth; x++) {
                if (image.get(left + x * moduleSize, iOffset)) {
                    bits.set(x, y);
                }
            }
        }
        return bits;
    }

    /**
     * Measures the module size as the length of the run of set pixels that starts at the top-left
     * set pixel and goes right along its row.
     */
    private static int computeModuleSize(int[] topLeftOnBit, BitMatrix image) throws NotFoundException {
        int width = image.getWidth();
        int x = topLeftOnBit[0];
        int y = topLeftOnBit[1];
        while (x < width && image.get(x, y)) {
            x++;
        }
        // A run that reaches the right edge of the image has no measurable end, so the symbol is
        // treated as not found.
        if (x == width) {
            throw NotFoundException.getNotFoundInstance();
        }

        int moduleSize = x - topLeftOnBit[0];
        if (moduleSize == 0) {
            throw NotFoundException.getNotFoundInstance();
        }
        return moduleSize;
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
            throws NotFoundException, ChecksumException, FormatException {
        DecoderResult decoderResult;
        ResultPoint[] points;
        // Only the presence of the PURE_BARCODE key matters; its mapped value is never read.
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            BitMatrix bits = extractPureBitMatrix(image.getBlackMatrix());
            decoderResult = decoder.decode(bits);
            points = NO_POINTS;
        } else {
            // On the detector route, the corner points found by the detector are reported with the
            // result.
            DetectorResult detectorResult = new Detector(image.getBlackMatrix()).detect();
            decoderResult = decoder.decode(detectorResult.getBits());
            points = detectorResult.getPoints();
        }
        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.DATA_MATRIX);
        // Metadata entries are added only when the decoder produced them, so callers must handle
        // their absence.
        List<byte[]> byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
        // Null hints always take the detector route.
        return decode(image, null);
    }

    /**
     * Nothing is cleared; the same Decoder instance stays in use for later calls.
     */
    @Override
    public void reset() {
        // do nothing
    }

}
