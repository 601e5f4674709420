/*
 * Holds what Pdf417Detector.decode found: the matrix the search ran on, which is a 180-degree
 * rotated copy when only the second pass produced points, and one eight-point array per barcode
 * candidate.
 */
package app.pdf417;

import java.util.List;

import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;

public final class DetectorResult {
    private final BitMatrix matrix;
    private final List<ResultPoint[]> points;

    public DetectorResult(BitMatrix matrix, List<ResultPoint[]> points) {
        this.matrix = matrix;
        this.points = points;
    }

    public BitMatrix getMatrix() {
        return this.matrix;
    }

    public List<ResultPoint[]> getPoints() {
        return this.points;
    }
}
