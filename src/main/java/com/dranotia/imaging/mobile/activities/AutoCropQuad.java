/*
 * Holds a four-corner crop region as fractions of the image and converts it on demand. Corners
 * come in from strings, rectangles, arrays or view touches. set maps view points back through the
 * inverse of the stored image matrix, while toView maps unit points forward through the image size
 * and then the matrix. refresh sorts the corners into the stated order, and isValid, normalize and
 * isQuadAcceptable rely on that order. dirty marks edits until commit or refresh. setImageSize
 * should come before any IMAGE-unit or view conversion, since both scale by it.
 */
package com.dranotia.imaging.mobile.activities;

import android.graphics.Matrix;

/**
 * A crop quad in unit (0..1) coordinates, corners in the order top-left, bottom-left,
 * bottom-right, top-right. Once the image size and the image view's matrix are set, the plain
 * corner getters answer in view coordinates and the "Scaled" ones in image pixels.
 */
public class AutoCropQuad {
    public enum CoordinateUnit { UNIT, IMAGE }

    public enum CoordinateSpace { UNIT, VIEW }

    /**
     * Unit coordinates; starts as the whole image.
     */
    private CornerPoint[] corners = defaultCorners();
    private boolean quadSet;
    private boolean dirty;
    /**
     * Sizes default to 1, which avoids division by zero before setImageSize and makes image units
     * equal to unit coordinates.
     */
    private int imageWidth = 1;
    private int imageHeight = 1;
    private Matrix matrix;

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    public void setImageMatrix(Matrix m) {
        // Copied, so later changes to the caller's matrix don't move the quad.
        matrix = new Matrix(m);
    }

    public boolean isReady() {
        return matrix != null;
    }

    private CornerPoint toView(CornerPoint u) {
        // Without a matrix the stored corner itself comes back in unit coordinates, so changing
        // the returned point changes the quad.
        if (matrix == null)
            return u;
        // Example: unit (0.5, 0.25) on an 800x600 image becomes pixel (400, 150) before the matrix
        // maps it into the view.
        float[] pt = { u.x * imageWidth, u.y * imageHeight };
        matrix.mapPoints(pt);
        return new CornerPoint(pt[0], pt[1]);
    }

    private void set(int i, CoordinateSpace space, CornerPoint p) {
        // View points go back through the inverted matrix to pixels and are divided by the image
        // size to get unit coordinates. With no matrix the point is taken as unit already.
        if (space == CoordinateSpace.VIEW && matrix != null) {
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            float[] pt = { p.x, p.y };
            inverse.mapPoints(pt);
            p = new CornerPoint(pt[0] / imageWidth, pt[1] / imageHeight);
        }
        // A copy is stored, so the caller may reuse its point.
        corners[i] = new CornerPoint(p.x, p.y);
        dirty = true;
    }

    public void setTopLeft(CoordinateSpace space, CornerPoint p) {
        set(0, space, p);
    }

    public void setBottomLeft(CoordinateSpace space, CornerPoint p) {
        set(1, space, p);
    }

    public void setBottomRight(CoordinateSpace space, CornerPoint p) {
        set(2, space, p);
    }

    public void setTopRight(CoordinateSpace space, CornerPoint p) {
        set(3, space, p);
    }

    public boolean isDirty() {
        return dirty;
    }

    public void commit() {
        dirty = false;
    }

    /** Sets the quad from a "x,y,x,y,x,y,x,y" unit string; anything else leaves the quad unset. */
    public void setQuad(String quad) {
        // Cleared first, so a failed parse leaves quadSet false but keeps the old corners.
        quadSet = false;
        CornerPoint[] pts = CornerPoint.parseCorners(quad);
        // Eight numbers make four corners; any other count is ignored.
        if (pts != null && pts.length == 4) {
            corners = pts;
            quadSet = true;
        }
    }

    public boolean isQuadSet() {
        return quadSet;
    }

    /** Sets the corners to the rectangle "x,y,width,height" in unit coordinates. */
    public void setRect(String rect) {
        CornerPoint[] r = CornerPoint.parseCorners(rect);
        // Two parsed points mean x,y and width,height, e.g. "0.1,0.2,0.5,0.6" gives corners
        // (0.1,0.2), (0.1,0.8), (0.6,0.8) and (0.6,0.2). Neither dirty nor quadSet changes.
        if (r != null && r.length == 2) {
            corners = new CornerPoint[] { new CornerPoint(r[0].x, r[0].y), new CornerPoint(r[0].x, r[0].y + r[1].y),
                    new CornerPoint(r[0].x + r[1].x, r[0].y + r[1].y), new CornerPoint(r[0].x + r[1].x, r[0].y) };
        }
    }

    /** The quad becomes the current rectangle (the whole image when none was set). */
    public void deriveQuadFromRect() {
        // Only the flag changes; the corners already hold whatever setRect or a reset left.
        quadSet = true;
    }

    public String getQuadString() {
        return toQuadString();
    }

    public String getRectString() {
        // Bounding box in unit coordinates, written as x,y,width,height; the rectangle above gives
        // back about "0.1,0.2,0.5,0.6".
        float minX = 1, minY = 1, maxX = 0, maxY = 0;
        for (CornerPoint p : corners) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        return CornerPoint.serialize(new CornerPoint[] { new CornerPoint(minX, minY), new CornerPoint(maxX - minX, maxY - minY) });
    }

    public void resetToImageBounds() {
        corners = defaultCorners();
        dirty = true;
    }

    private CornerPoint scaled(int i) {
        // Scales to pixels by the image size alone, ignoring the view matrix.
        return new CornerPoint(corners[i].x * imageWidth, corners[i].y * imageHeight);
    }

    public CornerPoint getTopLeftScaled() {
        return scaled(0);
    }

    public CornerPoint getBottomLeftScaled() {
        return scaled(1);
    }

    public CornerPoint getBottomRightScaled() {
        return scaled(2);
    }

    public CornerPoint getTopRightScaled() {
        return scaled(3);
    }

    private static void fill(CornerPoint target, CornerPoint p) {
        // Copies into the caller's point, so no stored corner is shared.
        target.x = p.x;
        target.y = p.y;
    }

    public void fillTopLeft(CornerPoint target) {
        fill(target, getTopLeft());
    }

    public void fillBottomLeft(CornerPoint target) {
        fill(target, getBottomLeft());
    }

    public void fillBottomRight(CornerPoint target) {
        fill(target, getBottomRight());
    }

    public void fillTopRight(CornerPoint target) {
        fill(target, getTopRight());
    }

    /** Fills the view-space bounding box of the corners. */
    public void fillBounds(CornerPoint min, CornerPoint max) {
        // Starting at the extremes lets the first corner set both bounds.
        min.x = min.y = Float.MAX_VALUE;
        max.x = max.y = -Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            CornerPoint p = toView(corners[i]);
            min.x = Math.min(min.x, p.x);
            min.y = Math.min(min.y, p.y);
            max.x = Math.max(max.x, p.x);
            max.y = Math.max(max.y, p.y);
        }
    }

    private static CornerPoint[] defaultCorners() {
        return new CornerPoint[] { new CornerPoint(0, 0), new CornerPoint(0, 1),
                new CornerPoint(1, 1), new CornerPoint(1, 0) };
    }

    public void setQuad(float[] xs, float[] ys, CoordinateUnit unit) {
        // The arrays need at least four entries. IMAGE values are divided by the image size, e.g.
        // x 400 on an 800-wide image becomes 0.5. quadSet is left unchanged.
        for (int i = 0; i < 4; i++)
            corners[i] = unit == CoordinateUnit.IMAGE ? new CornerPoint(xs[i] / imageWidth, ys[i] / imageHeight)
                    : new CornerPoint(xs[i], ys[i]);
        dirty = true;
    }

    public void setQuadString(String quad) {
        setQuad(quad);
    }

    public String toQuadString() {
        return CornerPoint.serialize(corners);
    }

    /** Puts the corners in top-left, bottom-left, bottom-right, top-right order. */
    public void refresh() {
        CornerPoint[] sorted = corners.clone();
        // After sorting by x, the two leftmost points form the left side; within each side the
        // smaller y is the top, since y grows downward here.
        java.util.Arrays.sort(sorted, (a, b) -> Float.compare(a.x, b.x));
        CornerPoint[] left = { sorted[0], sorted[1] };
        CornerPoint[] right = { sorted[2], sorted[3] };
        boolean leftUp = left[0].y <= left[1].y;
        boolean rightUp = right[0].y <= right[1].y;
        // The left pair fills indices 0 and 1, top first; the right pair puts its lower point at 2
        // and its upper one at 3.
        corners = new CornerPoint[] { leftUp ? left[0] : left[1], leftUp ? left[1] : left[0],
                rightUp ? right[1] : right[0], rightUp ? right[0] : right[1] };
        // Reordering counts as committed, so dirty ends false.
        dirty = false;
    }

    public CornerPoint getTopLeft() {
        return toView(corners[0]);
    }

    public CornerPoint getBottomLeft() {
        return toView(corners[1]);
    }

    public CornerPoint getBottomRight() {
        return toView(corners[2]);
    }

    public CornerPoint getTopRight() {
        return toView(corners[3]);
    }

    public void update() {
        refresh();
    }

    public boolean isValid() {
        for (CornerPoint pt : corners) {
            // A coordinate outside 0..1 fails before the convexity check, which also depends on
            // the stored order.
            if (pt.x < 0 || pt.x > 1 || pt.y < 0 || pt.y > 1)
                return false;
        }
        return isConvex(corners[0], corners[1], corners[2], corners[3]);
    }

    /** Clamps the corners into the image; a quad that is still not convex becomes the whole image. */
    public void normalize() {
        for (CornerPoint pt : corners) {
            // Clamps the stored points in place, which also moves any point a getter returned
            // while no matrix was set.
            pt.x = Math.max(0, Math.min(1, pt.x));
            pt.y = Math.max(0, Math.min(1, pt.y));
        }
        // Reordering before the check lets clamped corners given in a crossed order still pass as
        // convex.
        refresh();
        if (!isConvex(corners[0], corners[1], corners[2], corners[3]))
            corners = defaultCorners();
    }

    /** True for a convex quad whose every side spans at least minWidth / minHeight. */
    public boolean isQuadAcceptable(float minWidth, float minHeight) {
        // Assumes refresh order: top width is TR.x−TL.x, bottom width BR.x−BL.x, left height
        // BL.y−TL.y and right height BR.y−TR.y. The default corners pass with minimums of 0.1,
        // since every span is 1.
        return isConvex(corners[0], corners[1], corners[2], corners[3])
                && corners[3].x - corners[0].x >= minWidth && corners[2].x - corners[1].x >= minWidth
                && corners[1].y - corners[0].y >= minHeight && corners[2].y - corners[3].y >= minHeight;
    }

    public static boolean isConvex(CornerPoint a, CornerPoint b, CornerPoint c, CornerPoint d) {
        CornerPoint[] pts = { a, b, c, d };
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            CornerPoint p = pts[i], q = pts[(i + 1) % 4], r = pts[(i + 2) % 4];
            // The cross product of edges pq and qr gives the direction of the turn at q.
            float cross = (q.x - p.x) * (r.y - q.y) - (q.y - p.y) * (r.x - q.x);
            int s = cross > 0 ? 1 : cross < 0 ? -1 : 0;
            // A zero cross (three corners in a line) or a change of turn direction rejects the
            // quad. The default corners give -1 at every vertex, while a crossed bow-tie order
            // flips sign.
            if (s == 0 || (sign != 0 && s != sign))
                return false;
            sign = s;
        }
        return true;
    }
}
