/*
 * Error-corrects the codewords read from a BitMatrix and hands the data codewords to DataDecoder.
 * decode first corrects a 20-codeword primary block, takes a mode from its first codeword, then
 * corrects the remaining codewords as two interleaved halves sized by that mode. Correction uses
 * ZXing's Reed-Solomon decoder over the 64-element field.
 */
package app.codec;

import java.util.Map;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;

import app.decode.BitMatrix;
import app.decode.DecoderResult;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

public final class QrDecoder {
    private final ReedSolomonDecoder reedSolomon = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);

    // blockIndex 0 corrects all codewords at once, 1 and 2 the even and odd interleaved halves.
    private void correctInterleaved(byte[] codewords, int start, int dataCodewords, int ecCodewords, int blockIndex) throws ChecksumException {
        // Example with 84 data and 40 error-correction codewords and blockIndex 1: total is 124
        // and step is 2, so positions 20, 22, 24 and onward fill a 62-entry block decoded with 20
        // error-correction symbols; only data positions below 84 are copied back.
        int total = dataCodewords + ecCodewords;
        int step = blockIndex == 0 ? 1 : 2;
        int[] block = new int[total / step];
        for (int i = 0; i < total; i++) {
            if (blockIndex == 0 || (i % 2) == (blockIndex - 1)) {
                block[i / step] = codewords[i + start] & 255;
            }
        }
        try {
            this.reedSolomon.decode(block, ecCodewords / step);
            for (int i2 = 0; i2 < dataCodewords; i2++) {
                if (blockIndex == 0 || (i2 % 2) == (blockIndex - 1)) {
                    codewords[i2 + start] = (byte) block[i2 / step];
                }
            }
        } catch (ReedSolomonException e) {
            // An uncorrectable block surfaces as ZXing's ChecksumException instead of the
            // Reed-Solomon error.
            throw ChecksumException.getChecksumInstance();
        }
    }

    public DecoderResult decode(BitMatrix bits, Map<DecodeHintType, ?> map) throws FormatException, ChecksumException {
        byte[] parsedBytes = new MatrixParser(bits).readBytes();
        correctInterleaved(parsedBytes, 0, 10, 10, 0);
        // The mode is the low four bits of the corrected first codeword; only modes 2 to 5 are
        // decoded, anything else throws FormatException.
        int mode = parsedBytes[0] & 15;
        byte[] dataBytes;
        switch (mode) {
            case 2:
            case 3:
            case 4:
                correctInterleaved(parsedBytes, 20, 84, 40, 1);
                correctInterleaved(parsedBytes, 20, 84, 40, 2);
                dataBytes = new byte[94];
                break;
            case 5:
                correctInterleaved(parsedBytes, 20, 68, 56, 1);
                correctInterleaved(parsedBytes, 20, 68, 56, 2);
                dataBytes = new byte[78];
                break;
            default:
                throw FormatException.getFormatInstance();
        }
        System.arraycopy(parsedBytes, 0, dataBytes, 0, 10);
        // The output joins the 10 primary data codewords with the secondary data codewords from
        // index 20, skipping the primary error-correction codewords at 10 to 19; mode 5, for
        // example, gives 10 + 68 = 78 bytes.
        System.arraycopy(parsedBytes, 20, dataBytes, 10, dataBytes.length - 10);
        return DataDecoder.decodeBytes(dataBytes, mode);
    }
}
