/*
 * WebView that consumes the ACTION_UP ending a single tap and passes every other event to normal
 * WebView handling. A GestureDetectorCompat watches the same event stream and sets a tapped flag
 * when it recognises a tap. onTouchEvent clears the flag on each ACTION_DOWN and consumes the up
 * event only while the flag is set.
 */
package com.dranotia.mobile.print.mobileprintcore.core.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.GestureDetectorCompat;

public class ClipboardWebview extends WebView {

    private final GestureDetectorCompat gestureDetector;
    private boolean tapped = false;

    public ClipboardWebview(Context context) {
        super(context);
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());
    }

    public ClipboardWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());
    }


    public ClipboardWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();

        // Reset for each gesture, so a tap from an earlier gesture cannot affect this one.
        if(action == MotionEvent.ACTION_DOWN) {
            tapped = false;
        }

        // The detector must see the event before the check below, because onSingleTapUp fires
        // while it handles this same ACTION_UP.
        gestureDetector.onTouchEvent(event);

        if(tapped && action == MotionEvent.ACTION_UP) {
            return true;
        }

        return super.onTouchEvent(event);

    };


    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            tapped = true;
            // The detector's return value is ignored by onTouchEvent; only the flag decides
            // whether the up event is consumed.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            tapped = true;
            return false;
        }


    }
}
