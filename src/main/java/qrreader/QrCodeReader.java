/*
 * Decodes a QR code from a binarized image into a Result holding the text, raw bytes, corner
 * points and any metadata. With the PURE_BARCODE hint, sampleGrid treats the bounding box of black
 * pixels as the whole upright symbol and takes its module size from computeModuleSize; otherwise
 * the Detector locates the code. Both paths feed the same Decoder.
 */
package qrreader;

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

import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData;
import com.google.zxing.qrcode.detector.Detector;

public class QrCodeReader
        implements Reader
{
    private static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

    private final Decoder decoder = new Decoder();

    /**
     * Takes one pixel per module from an image assumed to hold only the symbol. Every failed shape
     * check throws NotFoundException instead of returning a partial grid.
     */
    private static BitMatrix sampleGrid(BitMatrix image) throws NotFoundException
    {
        int[] leftTopBlack = image.getTopLeftOnBit();
        int[] rightBottomBlack = image.getBottomRightOnBit();
        if (leftTopBlack == null || rightBottomBlack == null)
        {
            throw NotFoundException.getNotFoundInstance();
        }

        float moduleSize = computeModuleSize(leftTopBlack, image);

        int top = leftTopBlack[1];
        int bottom = rightBottomBlack[1];
        int left = leftTopBlack[0];
        int right = rightBottomBlack[0];
        if (left >= right || top >= bottom)
        {
            throw NotFoundException.getNotFoundInstance();
        }

        // A box that is not square is squared to its height by moving the right edge. For example,
        // top 10, bottom 93, left 10 and right 90 give right 93.
        if (bottom - top != right - left)
        {
            right = left + bottom - top;
            if (right >= image.getWidth())
            {
                throw NotFoundException.getNotFoundInstance();
            }
        }

        // The module count rounds the pixel span divided by the module size, so 84 pixels at 4.0
        // give 21. A span below half a module rounds to 0 and is rejected.
        int matrixWidth = Math.round((right - left + 1) / moduleSize);
        int matrixHeight = Math.round((bottom - top + 1) / moduleSize);
        if (matrixWidth <= 0 || matrixHeight <= 0)
        {
            throw NotFoundException.getNotFoundInstance();
        }
        if (matrixHeight != matrixWidth)
        {
            throw NotFoundException.getNotFoundInstance();
        }

        // Shifting by half a module, truncated (2 for a size of 4), puts the samples near module
        // centres rather than on their edges.
        int nudge = (int)(moduleSize / 2.0f);
        top += nudge;
        left += nudge;

        // If the last sample would fall past the edge, the start is pulled back by the overshoot,
        // but only when the overshoot is no larger than the nudge. With left 12, 21 modules and a
        // size of 4.0, the last sample is at 92 against a right edge of 93, so nothing moves.
        int nudgedTooFarRight = left + (int)((matrixWidth - 1) * moduleSize) - right;
        if (nudgedTooFarRight > 0)
        {
            if (nudgedTooFarRight > nudge)
            {
                throw NotFoundException.getNotFoundInstance();
            }
            left -= nudgedTooFarRight;
        }
        int nudgedTooFarDown = top + (int)((matrixHeight - 1) * moduleSize) - bottom;
        if (nudgedTooFarDown > 0)
        {
            if (nudgedTooFarDown > nudge)
            {
                throw NotFoundException.getNotFoundInstance();
            }
            top -= nudgedTooFarDown;
        }

        BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
        for (int y = 0; y < matrixHeight; y++)
        {
            int iOffset = top + (int)(y * moduleSize);
            for (int x = 0; x < matrixWidth; x++)
            {
                if (image.get(left + (int)(x * moduleSize), iOffset))
                {
                    bits.set(x, y);
                }
            }
        }
        return bits;
    }

    /**
     * Walks diagonally from the top-left black pixel and stops at the fifth colour change, which
     * crosses the finder pattern's 1:1:3:1:1 bands, seven modules in all. With 4-pixel modules
     * starting at (10,10), the changes fall at 14, 18, 30, 34 and 38, giving (38 - 10) / 7 = 4.0.
     */
    private static float computeModuleSize(int[] leftTopBlack, BitMatrix image) throws NotFoundException
    {
        int height = image.getHeight();
        int width = image.getWidth();
        int x = leftTopBlack[0];
        int y = leftTopBlack[1];
        boolean inBlack = true;
        int transitions = 0;
        while (x < width && y < height)
        {
            if (inBlack != image.get(x, y))
            {
                if (++transitions == 5)
                {
                    break;
                }
                inBlack = !inBlack;
            }
            x++;
            y++;
        }
        if (x == width || y == height)
        {
            throw NotFoundException.getNotFoundInstance();
        }
        return (x - leftTopBlack[0]) / 7.0f;
    }

    @Override
    public final Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
            throws NotFoundException, ChecksumException, FormatException
    {
        DecoderResult decoderResult;
        ResultPoint[] points;
        // Only the presence of the key matters, not the value it maps to. The pure path reports no
        // corner points.
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE))
        {
            BitMatrix bits = sampleGrid(image.getBlackMatrix());
            decoderResult = decoder.decode(bits, hints);
            points = EMPTY_POINTS;
        }
        else
        {
            DetectorResult detectorResult = new Detector(image.getBlackMatrix()).detect(hints);
            decoderResult = decoder.decode(detectorResult.getBits(), hints);
            points = detectorResult.getPoints();
        }

// Correct the result points if the code was read mirrored.
        if (decoderResult.getOther() instanceof QRCodeDecoderMetaData)
        {
            ((QRCodeDecoderMetaData)decoderResult.getOther()).applyMirroredCorrection(points);
        }

        // Metadata is added only for values the decoder produced, so callers must allow for
        // missing entries.
        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.QR_CODE);
        List<byte[]> byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null)
        {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null)
        {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        if (decoderResult.hasStructuredAppend())
        {
            result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE, decoderResult.getStructuredAppendSequenceNumber());
            result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY, decoderResult.getStructuredAppendParity());
        }
        return result;
    }

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException
    {
        // Null hints always take the Detector path.
        return decode(image, null);
    }

    @Override
    public void reset()
    {

    }
}
