/*
 * Draws a rule-of-thirds grid as a View laid over the camera preview. attachTo moves it into a
 * container at full size, and onDraw draws two vertical and two horizontal lines from the view's
 * current size.
 */
package captureui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * A rule-of-thirds grid drawn over the camera preview.
 */
public class GridOverlay extends View {
    private final Paint paint = new Paint();

    public GridOverlay(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        // Alpha 128 of 255 is about half opacity, so the preview shows through the lines.
        paint.setAlpha(128);
        paint.setStrokeWidth(2f);
    }

    /** Puts the grid over the whole of the container. */
    public void attachTo(ViewGroup container) {
        // Re-adding to the same parent is skipped. A view with another parent is removed from it
        // first, since a view can have only one parent.
        if (getParent() != container) {
            if (getParent() != null)
                ((ViewGroup) getParent()).removeView(this);
            container.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Forces a redraw even when the view stayed where it was.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        for (int i = 1; i < 3; i++) {
            // i = 1 and 2 give the thirds, e.g. a width of 300 puts vertical lines at x 100 and
            // 200.
            canvas.drawLine(w * i / 3, 0, w * i / 3, h, paint);
            canvas.drawLine(0, h * i / 3, w, h * i / 3, paint);
        }
    }
}
