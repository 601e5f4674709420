/*
 * Holds one paper size. The constructor fixes everything: millimetre sides, the width-to-height
 * ratio and its inverse, and both sides in points. All setters are private, so the values cannot
 * change after construction.
 */
package app.media;

public class PaperSize {
    private float aspectRatio;
    private float heightMm;
    private float heightPoints;
    private float inverseAspectRatio;
    private int sizeId = 0;
    private float widthMm;
    private float widthPoints;

    public PaperSize(int new_sizeId, float new_widthMm, float new_heightMm, int rootDrawableId) {
        this.widthMm = new_widthMm;
        this.heightMm = new_heightMm;
        // A zero height gives an infinite ratio, because float division does not throw.
        setAspectRatio(new_widthMm / new_heightMm);
        setInverseAspectRatio(new_heightMm / new_widthMm);
        setSizeId(rootDrawableId);
        // millimetres to thousandths of an inch, then inches to points
        setHeightPoints((Math.round(new_heightMm * 39.37) / 1000f) * 72);
        // For 216 mm: 8503.92 rounds to 8504, giving 8.504 × 72 = 612.288 points.
        setWidthPoints((Math.round(new_widthMm * 39.37) / 1000f) * 72);
    }

    private void setAspectRatio(float newRatio) {
        this.aspectRatio = newRatio;
    }

    private void setInverseAspectRatio(float newRatio) {
        this.inverseAspectRatio = newRatio;
    }

    private void setSizeId(int sizeId) {
        this.sizeId = sizeId;
    }

    public float getHeightMm() {
        return this.heightMm;
    }

    private void setHeightPoints(float heightPoints) {
        this.heightPoints = heightPoints;
    }

    public float getHeightPoints() {
        return this.heightPoints;
    }

    private void setWidthPoints(float widthPoints) {
        this.widthPoints = widthPoints;
    }

    public float getWidthPoints() {
        return this.widthPoints;
    }

    public float getWidthMm() {
        return this.widthMm;
    }
}
