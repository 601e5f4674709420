/*
 * Callback set through which the capture fragment reports camera progress to the screen. It covers
 * preview readiness, capture start, motion readings, state changes, countdown and rotation, and it
 * forwards touches.
 */
package captureui;

import android.view.MotionEvent;

import app.capture.result.CaptureState;

/**
 * The capture screen's part: the capture fragment reports the camera's progress through it.
 */
public interface CaptureViewListener {
    /** True when the screen consumed the touch. */
    boolean handleTouch(MotionEvent event);

    /** The camera is open and its preview set up. */
    void onPreviewReady();

    void onCaptureStarted();

    /** A batch picture was saved and the camera restarted for the next one. */
    void onNewCaptureStarted();

    void onMotionUpdate(float value, float aveValue, float relValue);

    void onStateChanged(CaptureState state);

    /** Milliseconds left before the picture is taken anyway; 0 when done. */
    void updateCountdown(int time);

    void onRotationChanged(int from, int to);
}
