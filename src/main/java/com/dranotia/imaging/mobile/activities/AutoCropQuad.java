package com.dranotia.imaging.mobile.activities;

/**
 * A crop quad in unit (0..1) coordinates, corners in the order top-left, bottom-left,
 * bottom-right, top-right.
 */
public class AutoCropQuad {
    public enum CoordinateUnit { UNIT, IMAGE }

    private CornerPoint[] corners = defaultCorners();

    private static CornerPoint[] defaultCorners() {
        return new CornerPoint[] { new CornerPoint(0, 0), new CornerPoint(0, 1),
                new CornerPoint(1, 1), new CornerPoint(1, 0) };
    }

    public void setQuad(float[] xs, float[] ys, CoordinateUnit unit) {
        for (int i = 0; i < 4; i++)
            corners[i] = new CornerPoint(xs[i], ys[i]);
    }

    public void setQuadString(String quad) {
        CornerPoint[] pts = CornerPoint.parseCorners(quad);
        if (pts.length == 4) {
            corners = pts;
        }
    }

    public String toQuadString() {
        return CornerPoint.serialize(corners);
    }

    /** Puts the corners in top-left, bottom-left, bottom-right, top-right order. */
    public void refresh() {
        CornerPoint[] sorted = corners.clone();
        java.util.Arrays.sort(sorted, (a, b) -> Float.compare(a.x, b.x));
        CornerPoint[] left = { sorted[0], sorted[1] };
        CornerPoint[] right = { sorted[2], sorted[3] };
        boolean leftUp = left[0].y <= left[1].y;
        boolean rightUp = right[0].y <= right[1].y;
        corners = new CornerPoint[] { leftUp ? left[0] : left[1], leftUp ? left[1] : left[0],
                rightUp ? right[1] : right[0], rightUp ? right[0] : right[1] };
    }

    public CornerPoint getTopLeft() {
        return corners[0];
    }

    public CornerPoint getBottomLeft() {
        return corners[1];
    }

    public CornerPoint getBottomRight() {
        return corners[2];
    }

    public CornerPoint getTopRight() {
        return corners[3];
    }

    public void update() {
        refresh();
    }

    public boolean isValid() {
        for (CornerPoint pt : corners) {
            if (pt.x < 0 || pt.x > 1 || pt.y < 0 || pt.y > 1)
                return false;
        }
        return isConvex(corners[0], corners[1], corners[2], corners[3]);
    }

    /** Clamps the corners into the image; a quad that is still not convex becomes the whole image. */
    public void normalize() {
        for (CornerPoint pt : corners) {
            pt.x = Math.max(0, Math.min(1, pt.x));
            pt.y = Math.max(0, Math.min(1, pt.y));
        }
        refresh();
        if (!isConvex(corners[0], corners[1], corners[2], corners[3]))
            corners = defaultCorners();
    }

    /** True for a convex quad whose every side spans at least minWidth / minHeight. */
    public boolean isQuadAcceptable(float minWidth, float minHeight) {
        return isConvex(corners[0], corners[1], corners[2], corners[3])
                && corners[3].x - corners[0].x >= minWidth && corners[2].x - corners[1].x >= minWidth
                && corners[1].y - corners[0].y >= minHeight && corners[2].y - corners[3].y >= minHeight;
    }

    public static boolean isConvex(CornerPoint a, CornerPoint b, CornerPoint c, CornerPoint d) {
        CornerPoint[] pts = { a, b, c, d };
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            CornerPoint p = pts[i], q = pts[(i + 1) % 4], r = pts[(i + 2) % 4];
            float cross = (q.x - p.x) * (r.y - q.y) - (q.y - p.y) * (r.x - q.x);
            int s = cross > 0 ? 1 : cross < 0 ? -1 : 0;
            if (s == 0 || (sign != 0 && s != sign))
                return false;
            sign = s;
        }
        return true;
    }
}
