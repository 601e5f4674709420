package app.pdf417;

import java.util.List;

import q4.p_2;

import app.decode.b_2;

/**
 * Holds the matrix that was searched, possibly the copy, and one eight-slot point array per code.
 */
public final class DetectorResult {
    private final b_2 matrix;
    private final List<p_2[]> points;

    public DetectorResult(b_2 matrix, List<p_2[]> points) {
        this.matrix = matrix;
        this.points = points;
    }

    public b_2 getMatrix() {
        return this.matrix;
    }

    public List<p_2[]> getPoints() {
        return this.points;
    }
}
