/*
 * Snaps align onto the values congruent to lower modulo the step's size, moving it toward lower
 * but never past it: down for a positive step when align exceeds lower, and up for a negative step
 * when align is below lower; otherwise align is returned unchanged.
 */
package mathutil;

public final class StepMath {
	public static final int alignInt(int lower, int align, int step) {
		if (step > 0) {
			if (lower < align)
				align -= modDiffInt(align, lower, step);
		} else if (step < 0) {
			if (lower > align)
				align += modDiffInt(lower, align, -step);
		} else {
			throw new IllegalArgumentException("Step is zero.");
		}

		return align;
	}

	public static final long alignLong(long lower, long align, long step) {
		if (step > 0L) {
			if (lower < align)
				align -= modDiffLong(align, lower, step);
		} else if (step < 0L) {
			if (lower > align)
				align += modDiffLong(lower, align, -step);
		} else {
			throw new IllegalArgumentException("Step is zero.");
		}

		return align;
	}

	private static final int modDiffInt(int bigger, int smaller, int step) {
		return floorModInt(floorModInt(bigger, step) - floorModInt(smaller, step), step);
	}

	private static final long modDiffLong(long bigger, long smaller, long step) {
		return floorModLong(floorModLong(bigger, step) - floorModLong(smaller, step), step);
	}

	private static final int floorModInt(int value, int step) {
		int r = value % step;

		return (r < 0) ? r + step : r;
	}

	private static final long floorModLong(long value, long step) {
		long r = value % step;

		return (r < 0L) ? r + step : r;
	}
}
