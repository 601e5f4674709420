/*
 * Grid layout manager whose smooth scrolls take a fixed time per pixel, set by the speed passed to
 * the constructor instead of the library default.
 */
package app.preview.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

class SmoothGridLayoutManager extends GridLayoutManager {

    private float scrollSpeed;

    public SmoothGridLayoutManager(Context context, int columns, float speed) {
        super(context, columns);
        this.scrollSpeed = speed;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recycler, RecyclerView.State state, final int pos) {

        RecyclerView.SmoothScroller linearSmoothScroller = new LinearSmoothScroller(recycler.getContext()) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPos) {
                // The grid manager supplies the direction, so the scroller heads towards the
                // target row.
                return SmoothGridLayoutManager.this.computeScrollVectorForPosition(targetPos);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // This is milliseconds per pixel, so larger speeds scroll more slowly; for
                // example, 100 on a 400 dpi screen gives 0.25 ms per pixel.
                return scrollSpeed/displayMetrics.densityDpi;
            }

        };

        linearSmoothScroller.setTargetPosition(pos);
        startSmoothScroll(linearSmoothScroller);

    }
}
