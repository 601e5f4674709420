/*
 * Locates PDF417 start and stop guard patterns in a binarized image and returns their corner
 * points. decode takes the source's black matrix, and collectCandidates walks it top down through
 * scanRow. scanRow calls findEdges for the start pattern and then for the stop pattern, and
 * findEdges tests rows with findPattern, which scores run lengths through patternError. If the
 * upright pass finds nothing, the search reruns on a rotated copy.
 */
package app.pdf417;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;

public final class Pdf417Detector {
    /**
     * Target slots for findEdges' four points (top-left, top-right, bottom-left, bottom-right):
     * the start pattern fills 0, 4, 1, 5 and the stop pattern 6, 2, 7, 3, so slots 2 and 3 hold
     * the stop pattern's right ends.
     */
    private static final int[] leftOrder = {0, 4, 1, 5};
    private static final int[] rightOrder = {6, 2, 7, 3};
    /**
     * Module widths of alternating runs, black first: 17 modules for the start pattern, 18 for the
     * stop pattern.
     */
    private static final int[] startPattern = {8, 1, 1, 1, 1, 1, 1, 3};
    private static final int[] stopPattern = {7, 1, 1, 3, 1, 1, 1, 2, 1};

    private static void scatter(ResultPoint[] fieldsOut, ResultPoint[] fieldsIn, int[] order) {
        for(int n = 0; n < order.length; ++n) {
            fieldsOut[order[n]] = fieldsIn[n];
        }

    }

    /**
     * Returns one eight-point array per barcode. With multiple false it stops at the first hit.
     * Otherwise a hit resumes the search at the right end of that barcode's top row, a miss after
     * a hit jumps below every barcode found so far and restarts at column 0, and a miss without a
     * preceding hit ends the search.
     */
    private static List<ResultPoint[]> collectCandidates(boolean multiple, BitMatrix matrix) {
        List<ResultPoint[]> resultPointses = new ArrayList();
        int row = 0;
        int column = 0;
        boolean linked = false;

        while(row < matrix.getHeight()) {
            ResultPoint[] results = scanRow(matrix, row, column);
            if (results[0] == null && results[3] == null) {
                if (!linked) {
                    // nothing found since the last hit: stop searching
                    break;
                }

                // Takes the lowest bottom edge, slots 1 and 3, over all barcodes found; Math.max
                // keeps row from moving up.
                for (ResultPoint[] resultPoints : resultPointses) {
                    if (resultPoints[1] != null) {
                        row = (int)Math.max((float)row, resultPoints[1].getY());
                    }

                    if (resultPoints[3] != null) {
                        row = Math.max(row, (int)resultPoints[3].getY());
                    }
                }

                linked = false;
                row += 5;
                column = 0;
                continue;
            }

            resultPointses.add(results);
            if (!multiple) {
                break;
            }

            linked = true;
            // Falls back to slot 4, the start pattern's top-right end, when no stop pattern was
            // found; findEdges sets its points as a group, so one of the two is always present
            // here.
            if (results[2] != null) {
                column = (int)results[2].getX();
                row = (int)results[2].getY();
            } else {
                column = (int)results[4].getX();
                row = (int)results[4].getY();
            }
        }

        return resultPointses;
    }

    public static DetectorResult decode(BinaryBitmap source, Map<DecodeHintType, ?> hints, boolean multiple) throws NotFoundException {
        BitMatrix matrix = source.getBlackMatrix();
        List<ResultPoint[]> points = collectCandidates(multiple, matrix);
        if (points.isEmpty()) {
            // The second pass runs on a copy after rotate180(). The result then carries that copy, so the
            // points refer to the matrix they were found in.
            BitMatrix clone = matrix.clone();
            clone.rotate180();
            points = collectCandidates(multiple, clone);
            matrix = clone;
        }

        return new DetectorResult(matrix, points);
    }

    /**
     * Returns the start and end columns of the first window on row y that matches pattern, or
     * null. counters is caller-owned scratch space with one run length per pattern element;
     * whiteFirst false makes the first counted run black.
     */
    private static int[] findPattern(BitMatrix matrix, int x, int y, int w, boolean whiteFirst, int[] pattern, int[] counters) {
        Arrays.fill(counters, 0, counters.length, 0);

        // step back over at most three set pixels before the start column
        int patternStart = x;
        int pixelDrift = 0;
        while (matrix.get(patternStart, y) && patternStart > 0 && pixelDrift++ < 3) {
            --patternStart;
        }

        int counterPosition = 0;
        int patternLength = pattern.length;
        boolean isWhite = whiteFirst;
        x = patternStart;

        while(x < w) {
            if (matrix.get(x, y) != isWhite) {
                ++counters[counterPosition];
            } else {
                // All runs are filled but do not match: drop the first black-white pair and shift
                // the rest left by two, which keeps colour parity. With 8 slots, runs 2..7 move to
                // 0..5 and the next run starts in slot 6.
                if (counterPosition == patternLength - 1) {
                    float error = patternError(counters, pattern, 0.8F);
                    if (error < 0.42F) {
                        return new int[]{patternStart, x};
                    }

                    patternStart += counters[0] + counters[1];
                    System.arraycopy(counters, 2, counters, 0, counterPosition - 1);
                    counters[counterPosition - 1] = 0;
                    counters[counterPosition] = 0;
                    --counterPosition;
                } else {
                    ++counterPosition;
                }

                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }

            ++x;
        }

        if (counterPosition != patternLength - 1) {
            return null;
        }

        if (patternError(counters, pattern, 0.8F) < 0.42F) {
            return new int[]{patternStart, x - 1};
        }

        return null;
    }

    /**
     * Returns the pattern's left and right columns on its top row in slots 0 and 1 and on its
     * bottom row in slots 2 and 3. It probes every fifth row, then walks up to the first row that
     * still matches. All four are null if nothing matched or the edge spans fewer than 10 rows.
     */
    private static ResultPoint[] findEdges(BitMatrix matrix, int height, int width, int startRow, int startColumn, int[] pattern) {
        ResultPoint[] fields = new ResultPoint[4];
        boolean found = false;
        int[] counters = new int[pattern.length];

        for(; startRow < height; startRow += 5) {
            int[] result = findPattern(matrix, startColumn, startRow, width, false, pattern, counters);
            if (result != null) {
                // move up while the pattern is still found on the row above
                while (startRow > 0) {
                    startRow--;
                    int[] previousRowResult = findPattern(matrix, startColumn, startRow, width, false, pattern, counters);
                    if (previousRowResult == null) {
                        startRow++;
                        break;
                    }
                    result = previousRowResult;
                }

                fields[0] = new ResultPoint((float)result[0], (float)startRow);
                fields[1] = new ResultPoint((float)result[1], (float)startRow);
                found = true;
                break;
            }
        }

        int stopRow = startRow + 1;
        if (found) {
            int maxSkip = 25;
            int skippedRows = 0;
            int[] previousRowResult = new int[]{(int)fields[0].getX(), (int)fields[1].getX()};

            // Each row is searched from the last accepted left column and accepted only if both
            // ends moved under 5 pixels, so a slanted edge can drift; a 27th consecutive reject,
            // or the bottom row, ends the walk.
            for(; stopRow < height; ++stopRow) {
                int[] result = findPattern(matrix, previousRowResult[0], stopRow, width, false, pattern, counters);
                if (result != null && Math.abs(previousRowResult[0] - result[0]) < 5 && Math.abs(previousRowResult[1] - result[1]) < 5) {
                    previousRowResult = result;
                    skippedRows = 0;
                } else {
                    if (skippedRows > maxSkip) {
                        break;
                    }

                    ++skippedRows;
                }
            }

            // Backs up to the last accepted row: with row 100 accepted and rows 101 to 126
            // rejected, the break comes at 127 with skippedRows 26, and 127 - 27 = 100.
            stopRow -= skippedRows + 1;
            fields[2] = new ResultPoint((float)previousRowResult[0], (float)stopRow);
            fields[3] = new ResultPoint((float)previousRowResult[1], (float)stopRow);
        }

        // too short to be a barcode edge
        if (stopRow - startRow < 10) {
            Arrays.fill(fields, null);
        }

        return fields;
    }

    /**
     * If the start pattern is found, the stop search begins at its top-right end; otherwise it
     * begins at the original position.
     */
    private static ResultPoint[] scanRow(BitMatrix matrix, int row, int column) {
        int height = matrix.getHeight();
        int width = matrix.getWidth();
        ResultPoint[] result = new ResultPoint[8];
        ResultPoint[] leftCodeWords = findEdges(matrix, height, width, row, column, startPattern);
        scatter(result, leftCodeWords, leftOrder);
        if (result[4] != null) {
            column = (int)result[4].getX();
            row = (int)result[4].getY();
        }

        ResultPoint[] rightCodeWords = findEdges(matrix, height, width, row, column, stopPattern);
        scatter(result, rightCodeWords, rightOrder);
        return result;
    }

    /**
     * Returns the mean deviation per pixel, or infinity to reject. Example for the start pattern:
     * counters 17,2,2,2,2,2,2,5 total 34 pixels over 17 modules, so the unit width is 2. Both
     * deviations of 1 stay under 0.8 × 2 = 1.6, giving 2/34 ≈ 0.06, below findPattern's 0.42
     * cutoff. Fewer pixels than modules is rejected outright.
     */
    private static float patternError(int[] counters, int[] pattern, float maxIndividualVariance) {
        int numModules = counters.length;
        int countCount = 0;
        int patternCount = 0;

        int i;
        for(i = 0; i < numModules; patternCount += pattern[i++]) {
            countCount += counters[i];
        }

        float min;
        if (countCount < patternCount) {
            min = Float.POSITIVE_INFINITY;
        } else {
            float unitBarWidth = (float)countCount / (float)patternCount;
            maxIndividualVariance *= unitBarWidth;
            float err = 0.0F;

            for(int x = 0; x < numModules; ++x) {
                float variance;
                if ((float)counters[x] > (float)pattern[x] * unitBarWidth) {
                    variance = (float)counters[x] - (float)pattern[x] * unitBarWidth;
                } else {
                    variance = (float)pattern[x] * unitBarWidth - (float)counters[x];
                }

                if (variance > maxIndividualVariance) {
                    return Float.POSITIVE_INFINITY;
                }

                err += variance;
            }

            min = err / (float)countCount;
        }

        return min;
    }
}
