/*
 * Turns dp into whole pixels through the display density, rounded to nearest: 10 dp at density 1.5
 * gives 15.
 */
package app.accessibility;

import android.content.Context;
import android.util.TypedValue;

/** Converts density-independent pixels to pixels on the context's display. */
public class DimensionConverter {
    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
