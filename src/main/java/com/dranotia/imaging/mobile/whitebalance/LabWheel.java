package com.dranotia.imaging.mobile.whitebalance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.dranotia.imaging.mobile.activities.ValueTriple;

/**
 * Lab color wheel view; draws a red indicator at the current color location.
 */
public class LabWheel extends ImageView {

	// debug flag enables diagnostic messages
	private boolean debug = false;

	private Paint paint;
	/**
	 * Overwritten on every draw with half the drawable's intrinsic height, so this value holds
	 * only until the first onDraw.
	 */
	private float radius = 152;
	private ValueTriple currentColor;
	// set when the marker position must be recomputed from the current color
	private boolean pendingSync;

	private final float density;
	private RectF ovalRect;
	private RectF mappedRect;

	/**
	 * Marker offset from the wheel center in drawable pixels, +y pointing down; second/third map
	 * to x/y at 2 pixels per unit.
	 */
	private int xPos;

	private int yPos;

	public LabWheel(Context context) {
		super(context);
		init(context);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;
	}

	private void init(Context context) {
		paint = new Paint();
	
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);

		currentColor = new ValueTriple();
		ovalRect = new RectF();
		mappedRect = new RectF();
	}


	/**
	 * Stores the two chroma coordinates only; the marker does not move until setPendingSync(true)
	 * or setPosition supplies a new offset.
	 */
	public void setColorCoords(double second, double third) {
		this.currentColor.second = second;
		this.currentColor.third = third;
	}
	
	public void setPosition(int x, int y) {
		xPos = x;
		yPos = y;
	}



	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// no need to initialize elements since parent onDraw method should
		// take care of it.

		// get circle center from image center
		radius = getDrawable().getIntrinsicHeight() / 2f;

		// Get pixel size for oval radius
		int ovalRadius = (int) (6 * density + 0.5f);

		// The flag is cleared before use so the position is derived from the color once, after
		// which touches drive xPos/yPos directly.
		if (pendingSync) {
			this.pendingSync = false;
			// set mapped color position from lab coords
			xPos = (int) (2.0 * currentColor.second);
			yPos = (int) (-2.0 * currentColor.third);
		}

		// oval rect is relative to moving circle center
		ovalRect.left = xPos - ovalRadius + radius;
		ovalRect.top = yPos - ovalRadius + radius;
		ovalRect.right = xPos + ovalRadius + radius;
		ovalRect.bottom = yPos + ovalRadius + radius;

		if (debug) {
			Log.d("LabWheel", "oval at x=" + xPos + " y=" + yPos + " radius=" + radius);
			Log.d("LabWheel", "map from left=" + ovalRect.left + " right=" + ovalRect.right + " top=" + ovalRect.top + " bottom="
			        + ovalRect.bottom);
		}

		// map the oval through the image matrix to account for scaling and inset
		getImageMatrix().mapRect(mappedRect, ovalRect);

		if (debug) {
			Log.d("LabWheel", "mapped to left=" + mappedRect.left + " right=" + mappedRect.right + " top=" + mappedRect.top + " bottom="
			        + mappedRect.bottom);
			Log.d("LabWheel", "diffs are: left=" + (mappedRect.left - ovalRect.left) + " right=" + (mappedRect.right - ovalRect.right)
			        + " top=" + (mappedRect.top - ovalRect.top) + " bottom=" + (mappedRect.bottom - ovalRect.bottom));
		}

		// draw oval marker
		canvas.drawOval(mappedRect, paint);

	}


	public LabWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;
	}



	/**
	 * Set after colors are applied from outside so the next onDraw places the marker from
	 * currentColor rather than the stale position.
	 */
	public void setPendingSync(boolean pendingSync) {
	    this.pendingSync = pendingSync;
    }



	/**
	 * Returns the live instance, so callers reading it see later edits from setColorCoords.
	 */
	public ValueTriple getCurrentColor() {
	    return this.currentColor;
    }



	public float getRadius() {
	    return this.radius;
    }


	/**
	 * Get x coordinate relative to wheel center
	 */
	public double getXPos() {
		return xPos;
	}
	
	/**
	 * Get y coordinate relative to wheel center
	 */
	public double getYPos() {
		return yPos;
	}
	


}
