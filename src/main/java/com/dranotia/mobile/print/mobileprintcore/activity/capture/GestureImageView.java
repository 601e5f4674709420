/*
 * Shows an image that can be zoomed with two fingers and dragged with one while keeping it inside
 * the view. A single Matrix holds the transform. onMeasure first fits and centres the drawable and
 * records its fitted size, touch moves pan the matrix, and the nested scale listener multiplies it
 * while tracking the total zoom in scale. Each change goes through applyBounds, which uses the
 * fitted size times scale to pull the image back within the view.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.capture;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class GestureImageView extends AppCompatImageView {
    private Matrix imageMatrix = null;
    /**
     * 0 means idle, 1 dragging after a first finger goes down, and 2 pinching; only mode 1 moves
     * the image.
     */
    private int touchMode = 0;
    private PointF lastTouch = null;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int prevWidth = 0;
    private int prevHeight = 0;
    /**
     * Total zoom relative to the fitted image, kept between 1 and 15 by onScale.
     */
    private float scale = 0.0F;
    /**
     * Size of the drawable after the fit in onMeasure at zoom 1; multiplied by scale to get the
     * size shown.
     */
    private float imageWidth = 0.0F;
    private float imageHeight = 0.0F;
    private ScaleGestureDetector scaleDetector = null;

    public GestureImageView(Context context) {
        super(context);
        this.init();
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    // Moves the image back so that it does not leave the view.
    private void applyBounds() {
        // Indices 2 and 5 are the matrix's x and y translation, which is the image's top-left
        // corner in view coordinates.
        float translateX = this.getMatrixValue(2, this.imageMatrix);
        float translateY = this.getMatrixValue(5, this.imageMatrix);
        float offsetX = this.clampOffset(translateX, (float)this.viewWidth, this.imageWidth * this.scale);
        float offsetY = this.clampOffset(translateY, (float)this.viewHeight, this.imageHeight * this.scale);
        if (offsetX != 0.0F || offsetY != 0.0F) {
            this.imageMatrix.postTranslate(offsetX, offsetY);
        }
    }

    /**
     * Returns the shift that brings offset into the allowed range, or 0 when it is already inside.
     * A smaller image must stay fully inside the view and a larger one must cover it. For example,
     * view 1000 and content 1500 give the range -500..0, so offset -600 returns 100 and offset 50
     * returns -50.
     */
    private float clampOffset(float offset, float viewSize, float contentSize) {
        float minOffset;
        float maxOffset;
        if (contentSize <= viewSize) {
            minOffset = 0.0F;
            maxOffset = viewSize - contentSize;
        } else {
            minOffset = viewSize - contentSize;
            maxOffset = 0.0F;
        }

        if (offset < minOffset) {
            return -offset + minOffset;
        } else {
            if (offset > maxOffset) {
                offset = -offset + maxOffset;
            } else {
                offset = 0.0F;
            }

            return offset;
        }
    }

    private float getMatrixValue(int index, Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }

    private void init() {
        this.imageMatrix = new Matrix();
        this.touchMode = 0;
        this.lastTouch = new PointF();
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.prevWidth = 0;
        this.prevHeight = 0;
        this.scale = 1.0F;
        this.imageWidth = 0.0F;
        this.imageHeight = 0.0F;
        this.scaleDetector = new ScaleGestureDetector(this.getContext(), new GestureImageView.ScaleListener());
    }

    // No movement along an axis on which the image fits in the view.
    private float lockAxis(float delta, float viewSize, float contentSize) {
        float result;
        if (contentSize <= viewSize) {
            result = 0.0F;
        } else {
            result = delta;
        }

        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        if (this.prevWidth != this.viewWidth || this.prevHeight != this.viewHeight) {
            // A size of 0 in either direction returns before the previous sizes are stored, so a
            // later pass with a real size still fits the image.
            if (this.viewWidth != 0) {
                if (this.viewHeight == 0) {
                    return;
                }

                this.prevWidth = this.viewWidth;
                this.prevHeight = this.viewHeight;
                // Fitting happens only while unzoomed, so a size change during a zoom keeps the
                // user's transform and only re-applies the bounds.
                if (this.scale == 1.0F) {
                    Drawable drawable = this.getDrawable();
                    if (drawable == null) {
                        return;
                    }

                    if (drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
                        return;
                    }

                    int intrinsicWidth = drawable.getIntrinsicWidth();
                    int intrinsicHeight = drawable.getIntrinsicHeight();
                    // Uniform scale that fits the whole image. A 2000x1000 image in a 1080x1920
                    // view gives min(0.54, 1.92) = 0.54, so the image is 1080x540, centred with
                    // offsetX 0 and offsetY 690.
                    float fitScale = Math.min((float)this.viewWidth / (float)intrinsicWidth, (float)this.viewHeight / (float)intrinsicHeight);
                    this.imageMatrix.setScale(fitScale, fitScale);
                    float offsetY = ((float)this.viewHeight - (float)intrinsicHeight * fitScale) / 2.0F;
                    float offsetX = ((float)this.viewWidth - fitScale * (float)intrinsicWidth) / 2.0F;
                    this.imageMatrix.postTranslate(offsetX, offsetY);
                    // Equals the fitted size (1080x540 in the example), because the offsets are
                    // the margins on both sides.
                    this.imageWidth = (float)this.viewWidth - offsetX * 2.0F;
                    this.imageHeight = (float)this.viewHeight - offsetY * 2.0F;
                    this.setImageMatrix(this.imageMatrix);
                }

                this.applyBounds();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so onScaleBegin can switch to mode 2 before this
        // move is handled and a pinch does not also pan.
        this.scaleDetector.onTouchEvent(event);
        // Masking with 255 drops the pointer index; 0 is down, 1 up, 2 move and 6 a second finger
        // lifting.
        int action = event.getAction() & 255;
        if (action != 0) {
            if (action != 1) {
                if (action != 2) {
                    if (action == 6) {
                        // After a pinch, lifting one finger ends the gesture, and the remaining
                        // finger does not pan until a new down event.
                        this.touchMode = 0;
                    }
                } else if (this.touchMode == 1) {
                    PointF point = new PointF(event.getX(), event.getY());
                    float x = point.x;
                    float lastX = this.lastTouch.x;
                    float y = point.y;
                    float lastY = this.lastTouch.y;
                    // Movement along an axis where the zoomed image fits is dropped, so the image
                    // only scrolls where it overflows the view.
                    float moveX = this.lockAxis(x - lastX, (float)this.viewWidth, this.imageWidth * this.scale);
                    float moveY = this.lockAxis(y - lastY, (float)this.viewHeight, this.imageHeight * this.scale);
                    this.imageMatrix.postTranslate(moveX, moveY);
                    this.applyBounds();
                    this.lastTouch.set(point.x, point.y);
                }
            } else {
                this.touchMode = 0;
            }
        } else {
            this.lastTouch.set(event.getX(), event.getY());
            this.touchMode = 1;
        }

        this.setImageMatrix(this.imageMatrix);
        // All events are consumed, so the rest of each gesture keeps arriving here.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float previousScale = GestureImageView.this.scale;
            GestureImageView.this.scale *= scaleFactor;
            // Keeps the zoom between 1x and 15x.
            if (GestureImageView.this.scale > 15.0F) {
                GestureImageView.this.scale = 15.0F;
                // The factor is recomputed so the matrix lands exactly on the limit. From 12 with
                // factor 1.5 the total would be 18, so scale becomes 15 and the matrix is scaled
                // by 1.25.
                scaleFactor = 15.0F / previousScale;
            } else if (GestureImageView.this.scale < 1.0F) {
                GestureImageView.this.scale = 1.0F;
                scaleFactor = 1.0F / previousScale;
            }

            // While the image fits the view on either axis, zooming centres on the view so the
            // image stays centred; once it overflows both axes, it zooms about the fingers' focus
            // point.
            if (GestureImageView.this.imageWidth * GestureImageView.this.scale <= (float)GestureImageView.this.viewWidth || GestureImageView.this.imageHeight * GestureImageView.this.scale <= (float)GestureImageView.this.viewHeight) {
                GestureImageView.this.imageMatrix.postScale(scaleFactor, scaleFactor, (float)(GestureImageView.this.viewWidth / 2), (float)(GestureImageView.this.viewHeight / 2));
            } else {
                GestureImageView.this.imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            }

            // Zooming around a focus point can expose an edge, so the translation is clamped
            // again.
            GestureImageView.this.applyBounds();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Mode 2 blocks panning in onTouchEvent until a finger lifts.
            GestureImageView.this.touchMode = 2;
            return true;
        }
    }
}
