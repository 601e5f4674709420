/*
 * Runs an Android camera capture screen inside a fragment. It drives the camera through
 * CameraManager, shows one of three previews (plain, frame-parsed for live edge detection, or
 * OpenGL), and takes a single picture or a batch, reporting the collected ImageParms to a
 * CaptureFinishListener. Accelerometer readings are filtered into a motion velocity that holds
 * back the shutter while anti-shake is on, a light sensor can switch the torch, and an orientation
 * listener keeps displayRotation, which later sets the picture's rotation. In the parsed mode each
 * preview frame goes through Crop.getCorners and a CropEvaluator; the verdict colours two outline
 * overlays and can start takeAPicture by itself. configureFragment must run before
 * onActivityCreated, which calls configureCapture; onResume then starts the preview, and the JPEG
 * callback saves the image or hands it to a DisklessSaver.
 */
package com.dranotia.imaging.mobile.capture.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.capture.result.CaptureState;
import app.crop.eval.CheckBackEvaluator;
import app.crop.eval.CheckFrontEvaluator;
import app.crop.eval.CreditcardEvaluator;
import app.crop.eval.CropEvaluator;
import app.crop.eval.DocumentEvaluator;
import app.crop.eval.PassportEvaluator;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.leptonica.android.Rotate;
import com.dranotia.imaging.mobile.activities.AutoCropQuad;
import com.dranotia.imaging.mobile.activities.CornerPoint;
import com.dranotia.imaging.mobile.activities.FlashMode;
import com.dranotia.imaging.mobile.activities.ImageParms;
import com.dranotia.imaging.mobile.activities.ImageUtils;
import com.dranotia.imaging.mobile.activities.PixFileUtilities;
import com.dranotia.imaging.mobile.activities.ValueTriple;
import com.dranotia.imaging.mrc.Crop;
import com.dranotia.imaging.mrc.CropInfo;
import com.dranotia.imaging.mrc.CropMethodParams;
import com.dranotia.imaging.mrc.PreviewCheckInfo;
import com.dranotia.imaging.mrc.WhiteBalance;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import captureui.CaptureFinishListener;
import captureui.CaptureViewListener;
import captureui.DisklessSaver;
import captureui.GlPreviewHelper;
import captureui.GridOverlay;

/**
 * Implements Camera.PreviewCallback so that onPreviewFrame receives parsed-preview frames.
 * Implements SensorEventListener so that one onSensorChanged handles both the motion sensors
 * registered in onResume and the light sensor registered in configureAutoTorch.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CaptureFragment
        extends Fragment
        implements SensorEventListener, Camera.PreviewCallback {

    /**
     * Draws the tap-to-focus marker from the shared fields focusAreaRect and its four tick rects;
     * lockFocusAt or tapToFocus must fill those fields before the view is added. The square's edge
     * is stroked 2 px wide in yellow, and fillPaint keeps its default fill style so the thin ticks
     * render solid.
     */
    private class FocusAreaView extends View {
        Paint strokePaint = new Paint();
        Paint fillPaint = new Paint();

        public FocusAreaView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            strokePaint.setColor(Color.YELLOW);
            fillPaint.setColor(Color.YELLOW);
            strokePaint.setStrokeWidth(2f);
            strokePaint.setStyle(Paint.Style.STROKE);

            canvas.drawRect(focusAreaRect.left, focusAreaRect.top, focusAreaRect.right, focusAreaRect.bottom, strokePaint);
            canvas.drawRect(focusTopRect.left, focusTopRect.top, focusTopRect.right, focusTopRect.bottom, fillPaint);
            canvas.drawRect(focusBottomRect.left, focusBottomRect.top, focusBottomRect.right, focusBottomRect.bottom, fillPaint);
            canvas.drawRect(focusLeftRect.left, focusLeftRect.top, focusLeftRect.right, focusLeftRect.bottom, fillPaint);
            canvas.drawRect(focusRightRect.left, focusRightRect.top, focusRightRect.right, focusRightRect.bottom, fillPaint);
        }
    }

    /**
     * Long-press counterpart of FocusAreaView: a square twice the tap marker's half-size with a 4
     * px edge and solid ticks. addFocusRectRunnable shows it after a long press ends, using the
     * focusOuterRect group of fields.
     */
    private class FocusRectView extends View {
        Paint strokePaint = new Paint();
        Paint rectPaint = new Paint();

        public FocusRectView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            strokePaint.setColor(Color.YELLOW);
            rectPaint.setColor(Color.YELLOW);
            strokePaint.setStrokeWidth(4f);
            strokePaint.setStyle(Paint.Style.STROKE);

            canvas.drawRect(focusOuterRect.left, focusOuterRect.top, focusOuterRect.right, focusOuterRect.bottom, strokePaint);
            canvas.drawRect(focusInnerTopRect.left, focusInnerTopRect.top, focusInnerTopRect.right, focusInnerTopRect.bottom, rectPaint);
            canvas.drawRect(focusInnerBottomRect.left, focusInnerBottomRect.top, focusInnerBottomRect.right, focusInnerBottomRect.bottom, rectPaint);
            canvas.drawRect(focusInnerLeftRect.left, focusInnerLeftRect.top, focusInnerLeftRect.right, focusInnerLeftRect.bottom, rectPaint);
            canvas.drawRect(focusInnerRightRect.left, focusInnerRightRect.top, focusInnerRightRect.right, focusInnerRightRect.bottom, rectPaint);
        }
    }

    /**
     * Overlay that draws a four-sided outline for the crop detector. There are two instances:
     * outlineView draws the evaluator's crop view and transitOutlineView its debug view.
     * detectCrop sets valid, the colour index and cropQuad, then invalidates the view so onDraw
     * repaints.
     */
    private class OutlineView extends View {
        Paint[] cornerPaints = new Paint[4];
        RectF bounds = new RectF();
        Point[] rawCorners = new Point[4];
        Point[] screenCorners = new Point[4];
        CornerPoint[] normalizedCorners;
        boolean valid = false;
        private int colorIndex = 0;

        AutoCropQuad cropQuad = null;

        public OutlineView(Context context) {
            super(context);
            // Paint indices match stateToColorIndex: 0 red for no outline, 1 yellow, 2 green for
            // capture-ready, and 3 magenta, drawn thicker at 5 px, which detectCrop always uses
            // for the transit outline.
            cornerPaints[0] = new Paint();
            cornerPaints[0].setColor(Color.RED);
            cornerPaints[0].setStrokeWidth(3f);
            cornerPaints[1] = new Paint();
            cornerPaints[1].setColor(Color.YELLOW);
            cornerPaints[1].setStrokeWidth(3f);
            cornerPaints[2] = new Paint();
            cornerPaints[2].setColor(Color.GREEN);
            cornerPaints[2].setStrokeWidth(3f);
            cornerPaints[3] = new Paint();
            cornerPaints[3].setColor(Color.MAGENTA);
            cornerPaints[3].setStrokeWidth(5f);
            // Corner objects are allocated once here and overwritten in onDraw, so redrawing on
            // every preview frame creates no new points.
            for (int i = 0; i < rawCorners.length; i++) {
                rawCorners[i] = new Point();
                screenCorners[i] = new Point();
            }

            normalizedCorners = new CornerPoint[4];
            for (int i = 0; i < normalizedCorners.length; i++) {
                normalizedCorners[i] = new CornerPoint(0, 0);
            }

        }

        /**
         * Accepts an index only when it is below the number of paints, which is 4; a larger value
         * leaves the previous colour in place.
         */
        void setColorIndex(int index) {
            if (colorIndex >= 0 && index < cornerPaints.length) {
                this.colorIndex = index;
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Nothing is drawn while valid is false, so clearing valid and invalidating the view
            // hides the outline.
            if (valid) {
                if (cropQuad != null) {
                    // The quad fills the corners in the order top-left, bottom-left, bottom-right,
                    // top-right. The four lines join 0-1, 1-2 and 2-3, and the last one closes the
                    // shape from 0 to 3.
                    cropQuad.fillTopLeft(normalizedCorners[0]);
                    cropQuad.fillBottomLeft(normalizedCorners[1]);
                    cropQuad.fillBottomRight(normalizedCorners[2]);
                    cropQuad.fillTopRight(normalizedCorners[3]);
                    canvas.drawLine(normalizedCorners[0].x, normalizedCorners[0].y, normalizedCorners[1].x, normalizedCorners[1].y, cornerPaints[colorIndex]);
                    canvas.drawLine(normalizedCorners[1].x, normalizedCorners[1].y, normalizedCorners[2].x, normalizedCorners[2].y, cornerPaints[colorIndex]);
                    canvas.drawLine(normalizedCorners[2].x, normalizedCorners[2].y, normalizedCorners[3].x, normalizedCorners[3].y, cornerPaints[colorIndex]);
                    canvas.drawLine(normalizedCorners[0].x, normalizedCorners[0].y, normalizedCorners[3].x, normalizedCorners[3].y, cornerPaints[colorIndex]);
                } else {
                    // Without a quad, preview-space corners are scaled to screen pixels by the
                    // controller's preview scale. For example, (100, 200) at scale 1.5 becomes
                    // (150, 300); the int cast drops any fraction.
                    for (int i = 0; i < 4; i++) {
                        screenCorners[i].x = (int) ((float) rawCorners[i].x * cameraController.getPreviewScale());
                        screenCorners[i].y = (int) ((float) rawCorners[i].y * cameraController.getPreviewScale());
                    }
                    canvas.drawLine(screenCorners[0].x, screenCorners[0].y, screenCorners[1].x, screenCorners[1].y, cornerPaints[colorIndex]);
                    canvas.drawLine(screenCorners[1].x, screenCorners[1].y, screenCorners[2].x, screenCorners[2].y, cornerPaints[colorIndex]);
                    canvas.drawLine(screenCorners[2].x, screenCorners[2].y, screenCorners[3].x, screenCorners[3].y, cornerPaints[colorIndex]);
                    canvas.drawLine(screenCorners[0].x, screenCorners[0].y, screenCorners[3].x, screenCorners[3].y, cornerPaints[colorIndex]);
                }
            }
        }
    }

    /**
     * Handles only long presses. longPressed is set before focus is locked so that the touch
     * listener's ACTION_UP branch shows the long-press marker instead of running tapToFocus.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class LongPressListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            longPressed = true;
            Log.d("Gesture Listener", "long press");
            lockFocusAt((int) e.getX(), (int) e.getY());
        }
    }

    protected boolean configured = false;
    protected boolean orientationLocked = false;
    /**
     * configureCapture overwrites antiShake, autoTorch, batchCapture and autoTrigger from
     * captureParams, so setter calls made before onActivityCreated are replaced by the stored
     * properties. forceGlPreview is only read there, so it must be set beforehand.
     */
    protected boolean antiShake = true;
    protected boolean pictureSaved = false;
    protected boolean batchCapture = false;
    protected boolean focusLocked = false;
    protected boolean cropPreview = false;
    protected boolean forceGlPreview = false;
    protected boolean autoTorch = false;
    protected boolean autoTrigger = false;
    protected boolean gridEnabled = false;

    /**
     * Static, so every instance shares it. onResume sets it to 720 or 630 from the display
     * rotation, and the orientation listener subtracts the bucketed angle from it.
     */
    static int orientationOffset = 720;

    /**
     * captureTriggered blocks a second takeAPicture and stops detectCrop until the JPEG callback
     * clears it. captureRequested tells onSensorChanged to fire the shutter once motion is low
     * enough. pictureSuccess picks the result code in finishCapture.
     */
    boolean captureTriggered = false;
    boolean pendingCapture = false;
    boolean captureRequested = false;
    boolean pictureSuccess = false;

    boolean longPressed = false;

    /**
     * Set when a capture request starts; it is used only to log how long stabilisation took before
     * the shutter fired.
     */
    long captureStartTime = 0L;

    Uri origUri;
    CountDownTimer autoFocusTimer;
    protected String errorMessage = null;
    private int savedByteCount = 0;
    protected ArrayList<ImageParms> capturedPictures = null;
    ValueTriple whitePoint = null;

    /**
     * Degrees the saved picture must be turned, derived in takeAPicture from displayRotation.
     * decodePicture rotates the thumbnail by this amount and savePicture stores it in
     * captureParams.
     */
    int picRotation = 0;

    /**
     * Motion limit in thousandths: velocity is compared with antiShakeThreshold / 1000, so the
     * default 20 allows up to 0.02 and 40 allows up to 0.04.
     */
    protected int antiShakeThreshold = 20;

    /**
     * Smoothed device speed computed in onSensorChanged. detectCrop, the shutter callback, the
     * capture timers and the anti-shake check all read it.
     */
    float motionVelocity = 0.0F;
    /**
     * Share of the previous velocity carried into the next sample. setDamping stores 1 minus the
     * chosen fraction, so 20 percent gives 0.8.
     */
    protected float damping = 0.8f;
    /**
     * Multiplies the raw velocity vector length to give motionVelocity; for example, a length of
     * 0.001 becomes 0.062.
     */
    final float velocityScale = 62.0f;

    Context context;
    boolean firstSensorEvent = true;
    SensorManager sensorManager;
    /**
     * gravity is a low-pass estimate of the accelerometer reading, linearAcceleration is the
     * reading minus that estimate, and velocity is its damped integral. Each array holds x, y and
     * z.
     */
    float[] gravity = new float[3];
    float[] velocity = new float[3];
    float[] linearAcceleration = new float[3];
    /**
     * displayRotation is the last orientation reported to the UI. orientationDegrees is the
     * working value the listener computes, and positionFocusLabel also uses it to rotate the
     * label.
     */
    int displayRotation = 0;
    int orientationDegrees = 0;
    /**
     * lastLightLevel starts at autoTorchThreshold, so the first reading below the threshold
     * already counts as a crossing and turns the torch on.
     */
    protected float lastLightLevel;
    float autoTorchThreshold;
    Sensor lightSensor = null;

    /**
     * Holds the mode parsed from the initialState_flash option; stays null when that option is
     * absent.
     */
    com.dranotia.imaging.mobile.activities.FlashMode flashMode = null;
    /**
     * Set from the check-front evaluator when auto trigger fires. UPSIDE_DOWN_ORIENT rotates the
     * recorded preview quads and adds 180 degrees to picRotation.
     */
    protected CropMethodParams.CheckOrientation triggerOrientation = CropMethodParams.CheckOrientation.NORMAL_ORIENT;

    FrameLayout previewContainer;

    /**
     * Text shown in statusText after a focus/exposure lock, built in lockFocusAt; for example, "
     * AE/AF Lock   ". labelUpdateRunnable re-shows it after refreshLabel hides it.
     */
    String focusLabel = "";
    CameraPreview cameraPreview;
    GlPreviewHelper glPreviewHelper;
    GridOverlay gridOverlay;
    TextView statusText;
    GLSurfaceView glSurfaceView;
    CameraSurfaceRenderer previewRenderer;
    OrientationEventListener orientationListener;
    /**
     * All delayed UI work below is posted to this handler, which is bound to the looper of the
     * thread that creates the fragment. The touch and focus code cancel pending runnables through
     * it before posting new ones.
     */
    Handler uiHandler = new Handler();
    /**
     * Re-shows the focus label through positionFocusLabel, which places it for the current
     * orientationDegrees. refreshLabel posts this 250 ms after starting the fade-out.
     */
    Runnable labelUpdateRunnable = new Runnable() {
        public void run() {
            CaptureFragment.this.positionFocusLabel(CaptureFragment.this.focusLabel);
        }
    };
    CaptureViewListener captureUi;
    DisklessSaver disklessSaver;
    CaptureFinishListener captureCallback;
    Matrix previewMatrix = new Matrix();
    boolean matrixInitialized;
    /**
     * Starts a 250 ms fade-out but sets the label to GONE at once. This matters because
     * positionFocusLabel only places and shows a label that is GONE.
     */
    Runnable hideLabelRunnable = new Runnable() {
        public void run() {
            Animation a = new AlphaAnimation(1.0F, 0.0F);
            a.setDuration(250L);
            CaptureFragment.this.statusText.startAnimation(a);
            CaptureFragment.this.statusText.setVisibility(View.GONE);
        }
    };
    /**
     * Makes the label visible first, then fades it in over 250 ms.
     */
    Runnable showLabelRunnable = new Runnable() {
        public void run() {
            CaptureFragment.this.statusText.setVisibility(View.VISIBLE);
            Animation a = new AlphaAnimation(0.0F, 1.0F);
            a.setDuration(250L);
            CaptureFragment.this.statusText.startAnimation(a);
        }
    };
    FocusAreaView focusAreaView;
    FocusRectView focusRectView;
    /**
     * Fades the tap marker over 125 ms and removes it when the fade ends. The null checks cover a
     * marker that an earlier removal has already cleared.
     */
    Runnable fadeOutFocusRunnable = new Runnable() {
        public void run() {
            Animation a = new AlphaAnimation(1.0F, 0.0F);
            a.setDuration(125L);
            if ((CaptureFragment.this.previewContainer != null) && (CaptureFragment.this.focusAreaView != null)) {
                CaptureFragment.this.focusAreaView.startAnimation(a);
                CaptureFragment.this.uiHandler.postDelayed(CaptureFragment.this.removeFocusViewRunnable, 125L);
            }
        }
    };

    /**
     * Setting focusAreaView to null after removal lets the touch listener and later runs of the
     * fade skip the marker.
     */
    Runnable removeFocusViewRunnable = new Runnable() {
        public void run() {
            if ((CaptureFragment.this.previewContainer != null) && (CaptureFragment.this.focusAreaView != null)) {
                CaptureFragment.this.focusAreaView.setAlpha(0.0F);
                CaptureFragment.this.previewContainer.removeView(CaptureFragment.this.focusAreaView);
                CaptureFragment.this.focusAreaView = null;
            }
        }
    };

    /**
     * The touch listener posts this twice, at 0 and 250 ms. The first run adds the view. On the
     * second run addView throws because the view already has a parent; the exception is swallowed
     * and only the 100 ms fade replays, so the marker blinks twice.
     */
    Runnable addFocusRectRunnable = new Runnable() {
        public void run() {
            try {
                CaptureFragment.this.focusRectView.setAlpha(0.0F);
                CaptureFragment.this.previewContainer.addView(CaptureFragment.this.focusRectView);
            } catch (Exception e) {
            }
            CaptureFragment.this.focusRectView.setAlpha(1.0F);
            Animation a = new AlphaAnimation(1.0F, 0.0F);
            a.setDuration(100L);
            if ((CaptureFragment.this.previewContainer != null) && (CaptureFragment.this.focusRectView != null))
                CaptureFragment.this.focusRectView.startAnimation(a);
        }
    };
    /**
     * Third step of the long-press marker, posted at 500 ms: a 500 ms fade, after which
     * removeFocusRectRunnable takes the view out.
     */
    Runnable fadeOutFocusRectRunnable = new Runnable() {
        public void run() {
            CaptureFragment.this.focusRectView.setAlpha(1.0F);
            Animation a = new AlphaAnimation(1.0F, 0.0F);
            a.setDuration(500L);
            if ((CaptureFragment.this.previewContainer != null) && (CaptureFragment.this.focusRectView != null)) {
                CaptureFragment.this.focusRectView.startAnimation(a);
                CaptureFragment.this.uiHandler.postDelayed(CaptureFragment.this.removeFocusRectRunnable, 500L);
            }
        }
    };

    Runnable removeFocusRectRunnable = new Runnable() {
        public void run() {
            if ((CaptureFragment.this.previewContainer != null) && (CaptureFragment.this.focusRectView != null)) {
                CaptureFragment.this.focusRectView.setAlpha(0.0F);
                CaptureFragment.this.previewContainer.removeView(CaptureFragment.this.focusRectView);
                CaptureFragment.this.focusRectView = null;
            }
        }
    };
    /**
     * Created in configureCapture. Most public methods use it without a null check, so they need
     * configureCapture to have run first.
     */
    CameraManager cameraController;
    /**
     * Describes the current picture. In batch mode the JPEG callback replaces it with a copy after
     * each shot, while capturedPictures keeps the earlier objects.
     */
    ImageParms captureParams;
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
            Log.d("CaptureFragment", "ShutterCallback.onShutter");
            // Records the motion at shutter time. In the parsed preview mode it also records the
            // last outlines the evaluator produced, so the stored parameters describe what the
            // preview showed when the picture was taken.
            if (CaptureFragment.this.captureParams != null) {
                boolean hasCV = (CaptureFragment.this.outlineView != null) && (CaptureFragment.this.outlineView.cropQuad != null);
                boolean hasRV = (CaptureFragment.this.transitOutlineView != null) && (CaptureFragment.this.transitOutlineView.cropQuad != null);
                CaptureFragment.this.captureParams.setTuningOpt("shutterVelocity", Float.toString(CaptureFragment.this.motionVelocity));
                if (CaptureFragment.this.cameraController.getPreviewMode() == CameraManager.PreviewMode.ParsedPreview) {
                    // An upside-down check trigger rotates both quad strings by 180 degrees,
                    // matching the extra 180 degrees that takeAPicture added to picRotation.
                    if (CropMethodParams.CheckOrientation.UPSIDE_DOWN_ORIENT == CaptureFragment.this.triggerOrientation) {
                        if (hasCV)
                            CaptureFragment.this.captureParams.setTuningOpt("previewCaptureQuad", ImageUtils.rotateQuadString(CaptureFragment.this.outlineView.cropQuad.getQuadString(), 180));
                        if (hasRV)
                            CaptureFragment.this.captureParams.setTuningOpt("previewTransitQuad", ImageUtils.rotateQuadString(CaptureFragment.this.transitOutlineView.cropQuad.getQuadString(), 180));
                    } else {
                        if (hasCV)
                            CaptureFragment.this.captureParams.setTuningOpt("previewCaptureQuad", CaptureFragment.this.outlineView.cropQuad.getQuadString());
                        if (hasRV)
                            CaptureFragment.this.captureParams.setTuningOpt("previewTransitQuad", CaptureFragment.this.transitOutlineView.cropQuad.getQuadString());
                    }
                }
            }
            CaptureFragment.this.setCaptureState(CaptureState.eStateTakingPicture);
        }
    };
    /**
     * Only moves the UI to the processing state; the raw byte array is ignored.
     */
    Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] captureData, Camera unusedCamera) {
            Log.d("CaptureFragment", "PictureCallback.onPictureTaken (raw)");

            CaptureFragment.this.setCaptureState(CaptureState.eStateProcessing);
        }
    };
    /**
     * Final step of a capture. With disk output it decodes a thumbnail, writes the original and
     * the thumbnail, and records the entry; it then either finishes or restarts the preview for
     * the next batch shot. Diskless mode hands the bytes to disklessSaver instead.
     */
    Camera.PictureCallback jpegPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] captureData, Camera unusedCamera) {
            CaptureFragment.this.setCaptureState(CaptureState.eStateProcessing);
            // Clearing the flag here lets detectCrop and the next takeAPicture run again, which
            // batch mode depends on.
            CaptureFragment.this.captureTriggered = false;
            if (captureData != null) {
                Log.d("CaptureFragment", "picTaken = true");
                CaptureFragment.this.pictureSuccess = true;
                if (!CaptureFragment.this.captureParams.isDisklessModeEnabled()) {
                    // The thumbnail is decoded before the file is written. Both are needed for
                    // success, and the thumbnail's memory is freed with recycle() after saving.
                    Pix scaledPix = CaptureFragment.this.decodePicture(captureData);
                    Uri origUri = CaptureFragment.this.captureParams.getOrigUri();
                    String origPath = origUri.getPath();
                    // decodePicture runs first because it writes the original and thumbnail sizes
                    // into captureParams, so they are already present when savePicture calls
                    // saveParms.
                    CaptureFragment.this.pictureSaved = CaptureFragment.this.savePicture(captureData, origPath, CaptureFragment.this.picRotation);
                    if (CaptureFragment.this.pictureSaved) {
                        PixFileUtilities pixFileUtilities = new PixFileUtilities();
                        String scaledPath = CaptureFragment.this.captureParams.getScaledUri().getPath();
                        if (scaledPix == null) {
                            Log.e("CaptureFragment", "null scaledPix");
                            CaptureFragment.this.pictureSuccess = false;
                        } else {
                            // A null return from saveImageToJpeg counts as failure, but the entry
                            // is still added below because the original file was saved.
                            if (pixFileUtilities.saveImageToJpeg(scaledPath, scaledPix) == null) {
                                CaptureFragment.this.pictureSuccess = false;
                            }

                            scaledPix.recycle();
                        }
                        CaptureFragment.this.capturedPictures.add(CaptureFragment.this.captureParams);
                    } else {
                        CaptureFragment.this.pictureSuccess = false;
                    }
                    // A failure in the original write, the thumbnail decode or the thumbnail write
                    // all produce the same message.
                    if (!CaptureFragment.this.pictureSuccess)
                        CaptureFragment.this.errorMessage = "Error saving image";
                    // In batch mode the camera is restarted with a copy of the parameters, so each
                    // picture keeps its own ImageParms entry in capturedPictures.
                    if (!CaptureFragment.this.batchCapture) {
                        CaptureFragment.this.finishCapture();
                    } else {
                        // The camera is released and then started again through startPreview.
                        // launchPreview reruns its full setup because releaseCamera clears the
                        // preview-callback flag it checks.
                        CaptureFragment.this.releaseCamera();
                        CaptureFragment.this.captureParams = new ImageParms(CaptureFragment.this.captureParams);
                        CaptureFragment.this.captureUi.onNewCaptureStarted();
                        CaptureFragment.this.startPreview();
                    }
                } else {
                    // Diskless pictures are neither decoded nor written here, so no thumbnail
                    // sizes are set and saveParms is not called. Only the rotation is recorded,
                    // and this path always finishes the capture, even in batch mode.
                    CaptureFragment.this.disklessSaver.save(captureData);
                    CaptureFragment.this.captureParams.setPicRotation(CaptureFragment.this.picRotation);
                    CaptureFragment.this.capturedPictures.add(CaptureFragment.this.captureParams);
                    CaptureFragment.this.finishCapture();
                }
            } else {
                Log.d("CaptureFragment", "picture data is null");
                CaptureFragment.this.pictureSuccess = false;
            }
        }
    };
    PreviewCheckInfo previewCheckInfo = new PreviewCheckInfo();
    CropInfo cropInfo = new CropInfo();
    CropEvaluator cropDetector = null;
    CornerPoint originPoint = new CornerPoint(0, 0);
    OutlineView outlineView;
    OutlineView transitOutlineView;
    CropMethodParams cropParams = new CropMethodParams();

    /**
     * Maps the evaluator's outline state to an OutlineView paint: OUTLINE_NONE to 0 (red),
     * OUTLINE_YELLOW to 1, and CAPTURE_IMAGE or OUTLINE_GREEN to 2 (green). Any other state falls
     * back to 0.
     */
    private int stateToColorIndex(CropEvaluator.OutlineState s) {
        int colorIx = 0;
        switch (s) {
            case OUTLINE_NONE:
                colorIx = 0;
                break;
            case OUTLINE_YELLOW:
                colorIx = 1;
                break;
            case CAPTURE_IMAGE:
            case OUTLINE_GREEN:
                colorIx = 2;
                break;
        }

        return colorIx;
    }

    /**
     * Runs on each parsed preview frame. It skips once a capture is triggered or while the device
     * moves, finds document corners with Crop.getCorners, and lets the evaluator judge them. It
     * may then fire an automatic capture, and it updates both outline overlays.
     */
    private void detectCrop(byte[] data, Camera cam, int prevWidth, int prevHeight) {
        //Determine the points of the document.
        if (captureTriggered) {
            return;
        }
        // Example with the default threshold 20: a velocity of 0.025 exceeds 0.02, so the frame is
        // skipped. Only the transit outline is hidden; the main outline keeps its last state.
        if (this.motionVelocity > this.antiShakeThreshold / 1000.0) {
            Log.v("CaptureFragment", "moving too fast");
            transitOutlineView.valid = false;
            return;
        }
        // First frame only: tells both evaluator views the preview size and gives each a scale
        // matrix that maps preview coordinates to screen pixels. For example, a 1280x720 preview
        // at scale 1.5 covers 1920x1080.
        if (!matrixInitialized) {
            matrixInitialized = true;
            cropDetector.getCropView().setImageSize(prevWidth, prevHeight);
            cropDetector.getDebugView().setImageSize(prevWidth, prevHeight);
            // The overlays hold the evaluator's own view objects, so each later evaluate call
            // changes what they draw.
            transitOutlineView.cropQuad = cropDetector.getDebugView();
            outlineView.cropQuad = cropDetector.getCropView();

            //Check which sizes to set for the parsedpreview matrix
            Matrix previewTransformMatrix = new Matrix();
            float scale = cameraController.getPreviewScale();
            previewTransformMatrix.setScale(scale, scale);
            outlineView.cropQuad.setImageMatrix(previewTransformMatrix);
            transitOutlineView.cropQuad.setImageSize(prevWidth, prevHeight);
            transitOutlineView.cropQuad.setImageMatrix(previewTransformMatrix);
        }

        // The evaluator writes its settings into cropParams before every call to Crop.getCorners,
        // so presets applied in configureCapture reach corner detection.
        cropDetector.configureParams(cropParams);
        if (Crop.getCorners(data, prevWidth, prevHeight, cropInfo, cropParams)) {
            Log.v("CaptureFragment", "Got valid crop");
            cropDetector.updateCropInfo(cropInfo);
            cropDetector.evaluate();

            // takeAPicture sets captureTriggered when the camera is open, so the checks below keep
            // both outlines visible for the rest of the capture.
            if ((autoTrigger) && !captureTriggered && cropDetector.isCaptureReady()) {
                // Only the check-front evaluator reports an orientation. It is stored before
                // takeAPicture because takeAPicture reads it to add 180 degrees to picRotation.
                if (cropDetector instanceof CheckFrontEvaluator) {
                    CheckFrontEvaluator checkEval = (CheckFrontEvaluator) cropDetector;

                    triggerOrientation = checkEval.getCheckOrientation();
                    Log.d("CaptureFragment", "Taking picture trigger location=" + triggerOrientation);
                }
                this.takeAPicture();
            }

            CropEvaluator.OutlineState mainStat = cropDetector.getOutlineState();
            CropEvaluator.OutlineState secStat = cropDetector.getDebugOutline();
            boolean cropReady = cropDetector.isCaptureReady();
            Log.d("CaptureFragment", "mainStat=" + mainStat + " 2ndStat=" + secStat
                    + " trigger=" + cropReady);
            Log.d("CaptureFragment", "cropInfo=" + cropInfo.toString());

            // An outline whose state is OUTLINE_NONE is hidden unless a capture has been
            // triggered; otherwise it is shown in the state's colour.
            if (!captureTriggered && mainStat == CropEvaluator.OutlineState.OUTLINE_NONE) {
                outlineView.valid = false;
            } else {
                outlineView.setColorIndex(stateToColorIndex(mainStat));
                outlineView.valid = true;
            }

            if (!captureTriggered && secStat == CropEvaluator.OutlineState.OUTLINE_NONE) {
                transitOutlineView.valid = false;
            } else {
                // The transit outline always uses paint 3 (magenta), whatever its state.
                transitOutlineView.setColorIndex(3);
                transitOutlineView.valid = true;
            }

            transitOutlineView.invalidate();
            outlineView.invalidate();
        } else {
            Log.d("CaptureFragment", "No valid crop");
        }
        Log.v("CaptureFragment", "CV valid=" + outlineView.valid + " RV valid=" + transitOutlineView.valid);
    }

    /**
     * Opens and configures the camera once. The preview-callback flag doubles as a "started"
     * marker, so repeat calls do nothing until releaseCamera or cancelCapture clears it.
     */
    private void launchPreview() {
        Log.d("CaptureFragment", "launchPreview()");
        if (!this.cameraController.isPreviewCallbackEnabled()) {
            this.cameraController.startCameraThread();
            if (this.cameraController.isCameraOpen()) {
                Camera.Parameters cp = this.cameraController.getCameraParameters();
                if (cp == null) {
                    System.out.println("cam params null");
                }
                // Picture size, flash and focus are set on the same Parameters object and written
                // to the camera in a single applyParameters call.
                cp = this.cameraController.configurePictureSize(cp);
                cp = this.cameraController.configureFlash(cp);
                cp = this.cameraController.configureFocus(cp);
                this.cameraController.applyParameters(cp);
                List<String> flashModes = cp.getSupportedFlashModes();
                // Auto torch is set up after the parameters are applied, because it reads them
                // back and applies a flash-off setting of its own.
                configureAutoTorch(flashModes);
                Camera.Size camPreviewSize = cp.getPreviewSize();
                Log.v("CaptureFragment",
                        "cameraPreviewSize: w=" + camPreviewSize.width + " h=" + camPreviewSize.height);
                // The OpenGL mode draws through glSurfaceView, so only the other two modes need a
                // CameraPreview in the container.
                if (this.cameraController.getPreviewMode() != CameraManager.PreviewMode.OpenGLPreview) {
                    this.cameraPreview = new CameraPreview(this,
                            this.previewContainer,
                            this,
                            this.cameraController);
                }
                // Overlay views are created only on the first launch; later launches, such as
                // batch restarts after releaseCamera, reuse them. The RelativeLayout exists so
                // that positionFocusLabel can place statusText with layout rules.
                if (this.outlineView == null) {
                    RelativeLayout layout = new RelativeLayout(this.context);
                    this.previewContainer.addView(layout);
                    this.statusText = new TextView(this.context);
                    layout.addView(this.statusText);
                    this.statusText.setBackgroundColor(Color.YELLOW);
                    this.statusText.setTextSize(15.0f);
                    this.statusText.setTypeface(null, Typeface.BOLD);
                    this.statusText.setTextColor(Color.BLACK);
                    this.statusText.setVisibility(View.GONE);
                    this.outlineView = new OutlineView(this.context);
                    this.previewContainer.addView(this.outlineView);
                    this.transitOutlineView = new OutlineView(this.context);
                    this.previewContainer.addView(this.transitOutlineView);
                }

                // Enabling the callback marks the preview as started for the guard at the top, and
                // from then on frames reach onPreviewFrame.
                this.cameraController.setPreviewCallbackEnabled(true);
                this.captureUi.onPreviewReady();
            } else {
                Log.e("CaptureFragment", "Unable to get camera instance: In use or does not exist");
            }
        }
    }

    /**
     * Requires both the light sensor feature and a torch flash mode. With autoTorch on, it
     * registers the light sensor, whose readings switch the torch in onSensorChanged, and starts
     * with the flash off.
     */
    private void configureAutoTorch(List<String> flashModes) {
        boolean hasLightSensor = getActivity().getPackageManager().hasSystemFeature("android.hardware.sensor.light");
        // A camera that reports no flash modes (a null list) counts as having no torch.
        boolean hasFlash = flashModes != null ? flashModes.contains("torch") : false;
        if ((hasLightSensor) && (hasFlash)) {
            if (autoTorch) {
                Log.d("CaptureFragment", "Auto torch mode on.");
                this.lightSensor = this.sensorManager.getDefaultSensor(5);
                this.sensorManager.registerListener(this,
                        this.lightSensor,
                        1);
                this.cameraController.setCurrentFlashMode(com.dranotia.imaging.mobile.activities.FlashMode.eFLASH_OFF);
                Camera.Parameters cp = this.cameraController.getCameraParameters();
                if (cp != null) {
                    cp = this.cameraController.configureFlash(cp);
                    this.cameraController.applyParameters(cp);
                }
            }
        } else {
            Log.d("CaptureFragment", "Hardware for auto-torch not available.");
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void configureCapture() {
        Log.d("CaptureFragment", "Configure capture");
        // Makes sure capturedPictures exists before any callback adds to it or a finish is
        // reported.
        getCapturedPictures();
        this.cameraController = new CameraManager(captureParams);
        this.cameraController.setViewSize(-1, -1);
        this.cameraController.enumerateCameras();
        String initCara = captureParams.getTuningOpt("initialState_cameraSelection");
        // If the requested facing cannot be selected, the caller is told at once with result 0
        // (RESULT_CANCELED).
        if (this.cameraController.selectFacing(initCara) == false) {
            // Reports the failed selection with an empty or partial list straight to the caller.
            captureCallback.onCaptureFinished(0, capturedPictures);
        }

        batchCapture = captureParams.getBatchcaptureEnabled();
        antiShake = captureParams.getBooleanProperty("enableAntiShake", false);
        autoTorch = captureParams.getBooleanProperty("enable_autoTorch", false);
        // The tuning string sets the light threshold: dark gives 15, dim gives 200, and any other
        // value gives 400. matches needs the whole string to match, so "Dark" or "dim light" fall
        // through to 400. Without the option, auto torch is turned off even if the property
        // enabled it.
        String tuningVal = captureParams.getTuningOpt("initialState_autoTorch");
        if (tuningVal != null) {
            if (tuningVal.matches("dark")) {
                autoTorchThreshold = 15.0F;
            } else if (tuningVal.matches("dim")) {
                autoTorchThreshold = 200.0F;
            } else {
                autoTorchThreshold = 400.0F;
            }
            lastLightLevel = autoTorchThreshold;
        } else {
            autoTorch = false;
        }

        // Preview mode priority: normal by default, parsed when crop preview is on, and OpenGL
        // when forced. Forcing OpenGL also turns off crop preview and auto trigger.
        this.cameraController.setPreviewMode(CameraManager.PreviewMode.NormalPreview);

        this.cropPreview = captureParams.getBooleanProperty("enableCameraCropPreview", false);
        this.autoTrigger = captureParams.getBooleanProperty("enableCameraAutoTrigger", false);
        Log.d("CaptureFragment", "AutoTrigger=" + this.autoTrigger + " CropPreview=" + this.cropPreview);
        // Auto trigger depends on frame parsing, so it is dropped when crop preview is off.
        if (!this.cropPreview) {
            this.autoTrigger = false;
        } else {
            this.cameraController.setPreviewMode(CameraManager.PreviewMode.ParsedPreview);
        }
        if (this.forceGlPreview) {
            this.cropPreview = false;
            this.autoTrigger = false;
            this.cameraController.setPreviewMode(CameraManager.PreviewMode.OpenGLPreview);
        }
        // The GL view is created with an OpenGL ES 2 context. Its renderer owns the SurfaceTexture
        // that startPreview waits for, and frames are drawn when the frame listener in
        // startOpenGlPreview calls requestRender.
        if (this.cameraController.getPreviewMode() == CameraManager.PreviewMode.OpenGLPreview) {
            this.glPreviewHelper = new GlPreviewHelper(this);
            this.glSurfaceView = new GLSurfaceView(this.context);
            this.glSurfaceView.setEGLContextClientVersion(2);
            this.previewRenderer = new CameraSurfaceRenderer(this.glPreviewHelper);
            this.glSurfaceView.setRenderer(this.previewRenderer);
            this.glSurfaceView.setRenderMode(0);
            this.previewContainer.addView(this.glSurfaceView);
        }
        // Default limit 20 (velocity 0.02). "high" tightens it to 15 and "low" loosens it to 40,
        // with case ignored; any other value keeps 20.
        antiShakeThreshold = 20;
        String touchOpt = captureParams.getTuningOpt("antishakeMotionThreshold");
        if (touchOpt != null) {
            if (touchOpt.equalsIgnoreCase("high")) {
                antiShakeThreshold = 15;
            } else if (touchOpt.equalsIgnoreCase("low")) {
                antiShakeThreshold = 40;
            }
        }
        // Chooses the evaluator by document type, ignoring case. Checks use the front evaluator
        // with strict orientation unless a desiredAspectRatio is given, in which case the back
        // evaluator checks that ratio. "document" passes the ratio even when it is 0. An
        // unrecognised type only turns auto trigger off.
        if ((this.cropPreview) || (this.autoTrigger)) {
            String type = captureParams.getType();
            if (type.equalsIgnoreCase("check") == true) {
                float aspectRatio = captureParams.getFloatProperty("desiredAspectRatio", 0.0F);
                if (aspectRatio == 0.0F) {
                    CheckFrontEvaluator checkEvaluator = new CheckFrontEvaluator();
                    checkEvaluator.setStrictOrientation(true);
                    this.cropDetector = checkEvaluator;
                } else {
                    CheckBackEvaluator aspectRatioEvaluator = new CheckBackEvaluator();
                    aspectRatioEvaluator.setAspectRatio(aspectRatio);
                    this.cropDetector = aspectRatioEvaluator;
                }
            } else if (type.equalsIgnoreCase("passport") == true) {
                PassportEvaluator passportEvaluator = new PassportEvaluator();
                passportEvaluator.setExtractAllData(false);
                this.cropDetector = passportEvaluator;
            } else if (type.equalsIgnoreCase("creditCard") == true) {
                this.cropDetector = new CreditcardEvaluator();
            } else if (type.equalsIgnoreCase("document") == true) {
                DocumentEvaluator docEval = new DocumentEvaluator();
                float aspectRatio = captureParams.getFloatProperty("desiredAspectRatio", 0.0F);
                docEval.setAspectRatio(aspectRatio);
                this.cropDetector = docEval;
            } else {
                this.autoTrigger = false;
            }
        }
        // Presets apply only with auto trigger on. "high" and "low" call the evaluator's own
        // presets; any other value keeps its defaults.
        if (autoTrigger) {
            String tuningOpt = captureParams.getTuningOpt("cameraAutotriggerThreshold");
            if (tuningOpt != null) {
                if (tuningOpt.equalsIgnoreCase("high")) {
                    cropDetector.applyHighPreset();
                } else if (tuningOpt.equalsIgnoreCase("low")) {
                    cropDetector.applyLowPreset();
                }
            }
        }
        // The initial flash mode is parsed by name and applied through the controller; without the
        // option, flashMode stays null.
        String initalState_FlashMode = captureParams.getTuningOpt("initialState_flash");
        if (initalState_FlashMode != null) {
            this.flashMode = com.dranotia.imaging.mobile.activities.FlashMode.fromName(initalState_FlashMode);
            this.setFlashMode(this.flashMode);
        }


        // Only the sensor manager is fetched here; onResume and configureAutoTorch register the
        // listeners.
        this.sensorManager = ((SensorManager) this.context.getSystemService("sensor"));

        this.origUri = captureParams.getOrigUri();

        // Touch flow: the UI listener gets the event first, and when isUsingDefaultCamera is true
        // the touch is consumed without focusing. Markers left from a previous touch are cleared
        // unless a long press is active. The gesture detector may then detect a long press, and on
        // finger up either tap-to-focus runs or the long-press marker is shown.
        final GestureDetector gestureDetector = new GestureDetector(this.context, new LongPressListener());
        this.previewContainer.setOnTouchListener(new ViewGroup.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (captureUi.handleTouch(event)) {
                    return true;
                }
                if (cameraController.isUsingDefaultCamera()) {
                    return true;
                }

                int x = (int) event.getX();
                int y = (int) event.getY();
                Log.d("position", "(" + x + ", " + y + ")");
                // Hides the previous tap marker and cancels its scheduled fade and removal. During
                // a long press these are kept, because the marker created by lockFocusAt must stay
                // visible.
                if ((CaptureFragment.this.focusAreaView != null) && (!CaptureFragment.this.longPressed)) {
                    CaptureFragment.this.focusAreaView.setAlpha(0.0F);
                    CaptureFragment.this.uiHandler.removeCallbacks(CaptureFragment.this.fadeOutFocusRunnable);
                    CaptureFragment.this.uiHandler.removeCallbacks(CaptureFragment.this.removeFocusViewRunnable);
                }
                if ((CaptureFragment.this.focusRectView != null) && (!CaptureFragment.this.longPressed)) {
                    CaptureFragment.this.focusRectView.setAlpha(0.0F);
                    CaptureFragment.this.previewContainer.removeView(CaptureFragment.this.focusRectView);
                    CaptureFragment.this.uiHandler.removeCallbacks(CaptureFragment.this.addFocusRectRunnable);
                    CaptureFragment.this.uiHandler.removeCallbacks(CaptureFragment.this.removeFocusRectRunnable);
                }
                // The detector must see every event; it calls onLongPress while the finger is
                // still down, before ACTION_UP arrives.
                gestureDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!CaptureFragment.this.longPressed) {
                        tapToFocus(x, y);
                    } else {
                        // After a long press the tap marker is hidden and the larger marker takes
                        // its place: added at 0 ms, blinked again at 250 ms, and faded out from
                        // 500 ms.
                        CaptureFragment.this.focusAreaView.setAlpha(0.0F);
                        CaptureFragment.this.focusRectView = new FocusRectView(CaptureFragment.this.context);
                        CaptureFragment.this.uiHandler.postDelayed(CaptureFragment.this.addFocusRectRunnable, 0L);
                        CaptureFragment.this.uiHandler.postDelayed(CaptureFragment.this.addFocusRectRunnable, 250L);
                        CaptureFragment.this.uiHandler.postDelayed(CaptureFragment.this.fadeOutFocusRectRunnable, 500L);
                    }
                    // Reset on every finger up so the next touch starts as a plain tap.
                    CaptureFragment.this.longPressed = false;
                    // Calling performClick keeps click and accessibility handling working for a
                    // view that has its own touch listener.
                    view.performClick();
                }
                return true;
            }
        });
        // The grid is added on top of the views added so far; showGrid brings it to the front
        // again later.
        this.gridEnabled = captureParams.getBooleanProperty("enable_gridOverlay", false);
        if (this.gridEnabled) {
            this.gridOverlay = new GridOverlay(this.context);
            this.previewContainer.addView(this.gridOverlay);
        }
        this.configured = true;
    }

    /**
     * Brings the grid above preview views added after it and attaches it to the container. Within
     * this class only startOpenGlPreview calls it.
     */
    void showGrid() {
        if (this.gridEnabled) {
            this.gridOverlay.bringToFront();
            this.gridOverlay.attachTo(this.previewContainer);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Configuration runs only if configureFragment has already supplied the parameters, UI
        // listener and finish callback. configureFragment must therefore be called before this
        // point, and onCreateView has already created previewContainer.
        super.onActivityCreated(savedInstanceState);
        if ((this.captureParams != null) && (this.captureUi != null) && (this.captureCallback != null)) {
            configureCapture();
        }
        Log.d("CaptureFragment", "onActivityCreated");
    }

    /**
     * Screen-pixel rectangles for the two focus markers. They are rebuilt on every focus touch and
     * read by the markers' onDraw.
     */
    Rect focusAreaRect;
    Rect focusTopRect;
    Rect focusBottomRect;
    Rect focusLeftRect;
    Rect focusRightRect;

    Rect focusOuterRect;
    Rect focusInnerTopRect;
    Rect focusInnerBottomRect;
    Rect focusInnerLeftRect;
    Rect focusInnerRightRect;

    /**
     * Builds a 100x100 camera-area square around the given point and clamps each edge into the
     * -1000..1000 range that Camera.Area uses. For example, centre (0, -500) gives (-50, -550, 50,
     * -450). Centre (980, 0) gives a right edge of 1030, clamped to 1000, so the square narrows at
     * the border.
     */
    private Rect buildFocusRect(int[] xy) {
        int rectLength = 50;
        int rectLeft = xy[0] - rectLength;
        int rectTop = xy[1] - rectLength;
        int rectRight = xy[0] + rectLength;
        int rectBottom = xy[1] + rectLength;

        if ((rectLeft < -1000) || (rectLeft > 1000)) {
            if (rectLeft < -1000)
                rectLeft = -1000;
            else
                rectLeft = 1000;
        }
        if ((rectTop < -1000) || (rectTop > 1000)) {
            if (rectTop < -1000)
                rectTop = -1000;
            else
                rectTop = 1000;
        }
        if ((rectRight < -1000) || (rectRight > 1000)) {
            if (rectRight < -1000)
                rectRight = -1000;
            else
                rectRight = 1000;
        }
        if ((rectBottom < -1000) || (rectBottom > 1000)) {
            if (rectBottom < -1000)
                rectBottom = -1000;
            else
                rectBottom = 1000;
        }

        return new Rect(rectLeft, rectTop, rectRight, rectBottom);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void lockFocusAt(int x, int y) {
        Log.d("METHOD", "LOCK FOCUS/EXPOSURE");
        Camera.Parameters params = this.cameraController.getCameraParameters();
        // Locks are released on this Parameters object first so the new areas take effect. The
        // change reaches the camera only through the applyParameters call further down, which is
        // not reached for an outside point or when no areas are supported.
        if (params.isAutoExposureLockSupported()) {
            params.setAutoExposureLock(false);
        }
        if (params.isAutoWhiteBalanceLockSupported()) {
            params.setAutoWhiteBalanceLock(false);
        }

        // A point outside the container returns without changing focus; points exactly on the
        // edges are accepted.
        if ((x < 0) || (y < 0) || (x > this.previewContainer.getWidth()) || (y > this.previewContainer.getHeight()))
            return;
        Log.d("maxWidth x maxHeight", this.previewContainer.getWidth() + "x" + this.previewContainer.getHeight());
        int[] xy = toCameraCoords(x, y, this.previewContainer.getWidth(), this.previewContainer.getHeight());
        Log.d("Camera.Area Point", "(" + xy[0] + ", " + xy[1] + ")");
        Log.d("focusing", "Max focus areas =" + params.getMaxNumFocusAreas());
        Log.d("focusing", "Max metering areas =" + params.getMaxNumMeteringAreas());
        List<Camera.Area> toFocus = new ArrayList();

        // Needs at least one focus or metering area. Otherwise longPressed is cleared in the else
        // branch, so the coming finger-up runs tapToFocus instead of the long-press branch, which
        // uses the focusAreaView created only here.
        if ((params.getMaxNumFocusAreas() > 0) || (params.getMaxNumMeteringAreas() > 0)) {
            Rect rect = buildFocusRect(xy);
            int density = getResources().getDisplayMetrics().densityDpi;
            Log.d("density", "" + density);
            // Marker sizes scale with screen density. At 480 dpi the tap square's half-size is 96
            // px, the long-press square's is 192 px, and each tick is 24 px long and 2 px thick.
            int outerRectOffset = density / 5;
            int middleRectOffset = outerRectOffset * 2;
            int innerRectOffset = density / 20;

            this.focusAreaRect = new Rect(x - outerRectOffset, y - outerRectOffset, x + outerRectOffset, y + outerRectOffset);
            this.focusTopRect = new Rect(x - 1, y - outerRectOffset, x + 1, y - outerRectOffset + innerRectOffset);
            this.focusBottomRect = new Rect(x - 1, y + outerRectOffset - innerRectOffset, x + 1, y + outerRectOffset);
            this.focusLeftRect = new Rect(x - outerRectOffset, y - 1, x - outerRectOffset + innerRectOffset, y + 1);
            this.focusRightRect = new Rect(x + outerRectOffset - innerRectOffset, y - 1, x + outerRectOffset, y + 1);

            this.focusOuterRect = new Rect(x - middleRectOffset, y - middleRectOffset, x + middleRectOffset, y + middleRectOffset);
            this.focusInnerTopRect = new Rect(x - 1, y - middleRectOffset, x + 1, y - middleRectOffset + innerRectOffset);
            this.focusInnerBottomRect = new Rect(x - 1, y + middleRectOffset - innerRectOffset, x + 1, y + middleRectOffset);
            this.focusInnerLeftRect = new Rect(x - middleRectOffset, y - 1, x - middleRectOffset + innerRectOffset, y + 1);
            this.focusInnerRightRect = new Rect(x + middleRectOffset - innerRectOffset, y - 1, x + middleRectOffset, y + 1);

            Log.d("rectangle of focus", "(" + rect.left + ", " + rect.top + ", " + rect.right + ", " + rect.bottom + ")");
            toFocus.clear();
            // The same single area serves for metering and focusing, with the maximum weight of
            // 1000.
            toFocus.add(new Camera.Area(rect, 1000));
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(toFocus);
            }
            // The label reflects what the camera can lock: "   AE/AF Lock   " with AE-lock support
            // and focus areas, or "   AF Lock   " with focus areas alone.
            boolean focusAndExposureLocked = false;
            if (params.isAutoExposureLockSupported()) {
                focusAndExposureLocked = true;
                this.focusLabel = "   AE";
            }
            if (params.getMaxNumFocusAreas() > 0) {
                // Auto focus mode is needed for the one-shot autoFocus run on the chosen area
                // below.
                params.setFocusMode("auto");
                params.setFocusAreas(toFocus);
                if (focusAndExposureLocked) {
                    this.focusLabel += "/AF";
                } else {
                    this.focusLabel = "   AF";
                }
            }
            this.focusLabel += " Lock   ";
            this.statusText.setText(this.focusLabel);
            this.cameraController.applyParameters(params);
            this.focusAreaView = new FocusAreaView(this.context);
            try {
                this.focusAreaView.setAlpha(0.0F);
                this.previewContainer.addView(this.focusAreaView);
            } catch (Exception localException) {
            }
            this.focusAreaView.setAlpha(1.0F);

            // Shows the label only if it is currently hidden, laid out for the current
            // orientation.
            positionFocusLabel(this.focusLabel);
            Camera cam = this.cameraController.getCamera();
            // When focus completes, successful or not, exposure and white balance are locked and
            // focusLocked is set. The flag stays set until tapToFocus clears it.
            cam.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean success, Camera localCam) {
                    Camera.Parameters params = CaptureFragment.this.cameraController.getCameraParameters();
                    if (params == null) {
                        return;
                    }
                    CaptureFragment.this.focusLocked = true;
                    if (params.isAutoExposureLockSupported()) {
                        params.setAutoExposureLock(true);
                    }
                    if (params.isAutoWhiteBalanceLockSupported()) {
                        params.setAutoWhiteBalanceLock(true);
                    }
                    CaptureFragment.this.cameraController.applyParameters(params);
                }
            });
        } else {
            this.longPressed = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("CaptureFragment", "onAttach");
        if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA")
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 2056);
        }
    }

    /**
     * Stops the preview, clears the preview-callback flag so launchPreview reconfigures on the
     * next start, releases the camera, and removes the CameraPreview view. The overlay views stay
     * in the container for reuse.
     */
    public void releaseCamera() {
        Log.d("CaptureFragment", "recycleLess()");
        if (this.previewContainer != null)
            this.previewContainer.setBackgroundResource(0);
        this.cameraController.stopPreview();
        this.cameraController.setPreviewCallbackEnabled(false);
        this.cameraController.releaseCamera();
        if (this.cameraPreview != null) {
            this.cameraPreview.removeView();
            this.cameraPreview = null;
        }
    }

    /**
     * Hides the label and both focus markers and stops their animations, without removing any of
     * them from the container.
     */
    public void hideOverlays() {
        if (this.statusText != null) {
            this.statusText.clearAnimation();
            this.statusText.setVisibility(View.GONE);
        }
        if (this.focusAreaView != null) {
            this.focusAreaView.clearAnimation();
            this.focusAreaView.setVisibility(View.GONE);
        }
        if (this.focusRectView != null) {
            this.focusRectView.clearAnimation();
            this.focusRectView.setVisibility(View.GONE);
        }
    }

    /**
     * A visible label is hidden at once and re-shown 250 ms later, after its fade-out, through
     * positionFocusLabel with the current orientation. A label that is already hidden stays
     * hidden.
     */
    public void refreshLabel() {
        if (this.statusText != null) {
            boolean appearing = false;
            if (this.statusText.getVisibility() == View.VISIBLE) {
                appearing = true;
                this.uiHandler.postDelayed(this.hideLabelRunnable, 0L);
            }
            if (appearing) {
                this.uiHandler.postDelayed(this.labelUpdateRunnable, 250L);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CaptureFragment", "onCreate");
    }

    protected boolean savePicture(byte[] pictureBytes, String filename, int picRotation) {
        Log.d("CaptureFragment", "savePicture()");
        String path = filename;
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        FileOutputStream fMoutput;
        try {
            fMoutput = new FileOutputStream(path);
            fMoutput.write("hello\n".getBytes());
            fMoutput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean success = false;
        if ((pictureBytes != null) && (path != null)) {
            try {
                Log.d("CaptureFragment", "Trying to save the file to " + path);
                File filename2save = new File(path);
                try {
                    // createNewFile returns false for an existing file. The write below proceeds
                    // either way and replaces the file's contents.
                    if (filename2save.createNewFile()) {
                        Log.d("CaptureFragment", "Created a new file " + filename2save.getAbsolutePath());
                    } else {
                        Log.d("CaptureFragment", "File " + filename2save.getAbsolutePath()
                                + " already exists or cannot be created");
                    }
                } catch (IOException createException) {
                    Log.e("CaptureFragment", "IOException encountered while attempting to create file "
                            + filename2save.getAbsolutePath());
                    createException.printStackTrace();
                }

                FileOutputStream fos = new FileOutputStream(filename2save);
                fos.write(pictureBytes);
                fos.close();
                success = true;
                Log.d("CaptureFragment", "wrote bytes: " + pictureBytes.length);
                // Keeps the size of the last successful write.
                this.savedByteCount = pictureBytes.length;
            } catch (FileNotFoundException notFoundException) {
                Log.e("CaptureFragment", "Unable to save to file: " + filename + ", file not found.");
                notFoundException.printStackTrace();
            } catch (IOException ioException) {
                Log.e("CaptureFragment", "IOException occurred while attempting to save picture to " + filename);
                ioException.printStackTrace();
            } catch (OutOfMemoryError ome) {
                Log.e("CaptureFragment", "Ran out of memory while attempting to save captured image to " + filename);
                ome.printStackTrace();
            }
        } else {
            Log.i("CaptureFragment", "Null parameter(s) were passed in. Unable to save image");
        }

        if (captureParams != null) {
            captureParams.setPicRotation(picRotation);
            captureParams.saveParms();
        }
        return success;
    }

    /**
     * Stops pending label and long-press marker work, switches the controller to camId, and clears
     * the preview-callback flag so the next startPreview sets the camera up again.
     */
    public void cancelCapture(int camId) {
        if (this.statusText != null) {
            this.statusText.clearAnimation();
            this.statusText.setVisibility(View.GONE);
        }
        this.uiHandler.removeCallbacks(this.labelUpdateRunnable);
        this.uiHandler.removeCallbacks(this.addFocusRectRunnable);
        this.uiHandler.removeCallbacks(this.fadeOutFocusRectRunnable);
        this.cameraController.selectCamera(camId);
        this.cameraController.setPreviewCallbackEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("CaptureFragment", "onCreateView");
        this.previewContainer = new FrameLayout(getActivity());
        this.context = getActivity();

        return this.previewContainer;
    }

    @Override
    public void onDestroy() {
        Log.d("CaptureFragment", "onDestroy()");
        super.onDestroy();
        // The GL helper is released before the camera, and only in OpenGL mode, where it was
        // created.
        if (this.cameraController.getPreviewMode() == CameraManager.PreviewMode.OpenGLPreview) {
            this.glPreviewHelper.release();
        }
        releaseCamera();
    }

    /**
     * Affects only the OpenGL preview. A null white point is replaced by a default ValueTriple and
     * stored for the capture's whitepoint tuning option. Its second and third values become a 3x3
     * colour matrix for the renderer. In other modes nothing, not even whitePoint, is stored.
     */
    public void applyWhiteBalance(ValueTriple wp) {
        if (this.cameraController.getPreviewMode() == CameraManager.PreviewMode.OpenGLPreview) {
            if (wp == null) {
                wp = new ValueTriple();
            }
            this.whitePoint = wp;
            float[] transformMatrix = new float[9];
            WhiteBalance.calculateWhiteMatrix(wp.second, wp.third, transformMatrix);
            this.previewRenderer.applyTransform(transformMatrix);
        }
    }

    /**
     * Accepts 1 to 100 percent and ignores other values. Damping becomes 1 minus the fraction: 20
     * gives 0.8, and 100 gives 0, which stops velocity carrying over between samples. The current
     * gravity and linear acceleration are logged for tuning.
     */
    public void setDamping(int percent) {
        if ((percent > 0) && (percent <= 100)) {
            float valueScale = percent / 100.0F;
            Log.v("CaptureFragment", "onProgressChanged() damping changed to " + valueScale);
            this.damping = (1.0F - valueScale);
            Log.v("CaptureFragment", "damping changed. logging current gravity and linear acceleration");
            Log.v("CaptureFragment", "gravity =" +
                    String.format(" %.4f", new Object[]{Float.valueOf(this.gravity[0])}) +
                    String.format(" %.4f", new Object[]{Float.valueOf(this.gravity[1])}) +
                    String.format(" %.4f", new Object[]{Float.valueOf(this.gravity[2])}));

            Log.v("CaptureFragment", "linear_acceleration =" +
                    String.format(" %.4f", new Object[]{Float.valueOf(this.linearAcceleration[0])}) +
                    String.format(" %.4f", new Object[]{Float.valueOf(this.linearAcceleration[1])}) +
                    String.format(" %.4f", new Object[]{Float.valueOf(this.linearAcceleration[2])}));
        }
    }

    /**
     * Called once the renderer's SurfaceTexture exists. It configures the camera, sizes and lays
     * out the preview, and asks the GL view to redraw for each new camera frame. It then binds the
     * texture as the preview target, starts the preview and shows the grid. A failure to bind is
     * rethrown as an unchecked exception.
     */
    public void startOpenGlPreview(SurfaceTexture surfaceTexture) {
        launchPreview();
        this.cameraController.updatePreviewSize(this.previewContainer);
        this.cameraController.layoutPreview(this.previewContainer);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            public void onFrameAvailable(SurfaceTexture s) {
                CaptureFragment.this.glSurfaceView.requestRender();
            }
        });
        try {
            this.cameraController.getCamera().setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        this.cameraController.startPreview();
        showGrid();
    }

    /**
     * Entry point used by onResume and by batch restarts. In OpenGL mode it does nothing until the
     * renderer has a SurfaceTexture.
     */
    public void startPreview() {
        if (this.cameraController == null) {
            Log.e("CaptureFragment", "launchPreview called before configureCapture");
            return;
        }
        if (this.cameraController.getPreviewMode() == CameraManager.PreviewMode.OpenGLPreview) {
            SurfaceTexture surfaceTexture = this.previewRenderer.getSurfaceTexture();
            if (null != surfaceTexture) {
                startOpenGlPreview(surfaceTexture);
            }
        } else {
            launchPreview();
        }
    }


    /**
     * Starts a capture, either by hand or from auto trigger. It focuses first unless focus is
     * locked, then arms captureRequested so onSensorChanged fires the shutter once motion falls
     * below the anti-shake limit, or at once without anti-shake. It also starts a 5 s timer that
     * takes the picture anyway when it runs out.
     */
    public void takeAPicture() {
        if (captureTriggered) {
            Log.e("CaptureFragment", "takeAPicture called after capture already triggered");
            return;
        }
        // With no open camera only a toast is shown, and no state or flag changes.
        if (this.cameraController.isCameraOpen()) {
            Log.d("CaptureFragment", "TakeAPicture: camera not null; antiShake = " + (this.antiShake ? "true" : "false"));
            captureTriggered = true;
            this.captureUi.onCaptureStarted();
            setCaptureState(CaptureState.eStateWaitingForFocus);
            Log.v("CaptureFragment", "TakeAPicture: mCamera.autoFocus()");
            if (!this.focusLocked) {
                Camera cam = this.cameraController.getCamera();
                // Both branches do the same work; they differ only in whether they wait for an
                // autofocus result first. The success flag is not checked, so a failed focus still
                // goes on to the capture.
                cam.autoFocus(new Camera.AutoFocusCallback() {
                    public void onAutoFocus(boolean success, Camera cam) {
                        Log.v("onAutoFocus", "mCapture = true");
                        CaptureFragment.this.captureRequested = true;
                        if (!antiShake) {
                            setCaptureState(CaptureState.eStateProcessing);
                        } else {
                            setCaptureState(CaptureState.eStateStabilizing);
                        }

                        CaptureFragment.this.captureStartTime = Calendar.getInstance().getTimeInMillis();
                        // The timer ticks every second and passes the milliseconds left to the UI,
                        // then 0 at the end. If the sensor path has already shot, it cancels this
                        // timer.
                        CaptureFragment.this.autoFocusTimer = new CountDownTimer(5000L, 1000L) {
                            public void onFinish() {
                                int progress = 0;

                                CaptureFragment.this.captureUi.updateCountdown(progress);

                                // On timeout the picture is taken whatever the motion, and the
                                // velocity at that moment is recorded as timeoutVelocity.
                                if (cameraController.isCameraOpen()) {
                                    Log.d("AFFinish", "Countdown Timer ran out of time: picture taken");
                                    if (CaptureFragment.this.captureParams != null) {
                                        CaptureFragment.this.captureParams.setTuningOpt("timeoutVelocity", Float.toString(CaptureFragment.this.motionVelocity));
                                    }
                                    cameraController.getCamera().takePicture(
                                            CaptureFragment.this.shutterCallback,
                                            CaptureFragment.this.rawPictureCallback,
                                            CaptureFragment.this.jpegPictureCallback);
                                } else {
                                    Log.d("AFFinish", "Countdown Timer ran out; NO picture taken");
                                }
                                // Clearing captureRequested stops onSensorChanged from firing a
                                // second shutter. The logged elapsed time is always the fixed 5000
                                // ms.
                                CaptureFragment.this.captureRequested = false;
                                Log.v("AFFinish", "Capture elapsed msec = " + 5000);
                            }

                            public void onTick(long millisUntilFinished) {
                                int progress = (int) millisUntilFinished;
                                CaptureFragment.this.captureUi.updateCountdown(progress);
                            }
                        }.start();
                    }
                });
            } else {
                Log.v("onAutoFocus", "mCapture = true");
                captureRequested = true;
                if (!antiShake) {
                    CaptureFragment.this.setCaptureState(CaptureState.eStateProcessing);
                } else {
                    CaptureFragment.this.setCaptureState(CaptureState.eStateStabilizing);
                }

                captureStartTime = Calendar.getInstance().getTimeInMillis();
                autoFocusTimer = new CountDownTimer(5000L, 1000L) {
                    public void onFinish() {
                        int progress = 0;

                        CaptureFragment.this.captureUi.updateCountdown(progress);


                        if (cameraController.isCameraOpen()) {
                            Log.d("AFFinish", "Countdown Timer ran out of time: picture taken");
                            if (CaptureFragment.this.captureParams != null) {
                                CaptureFragment.this.captureParams.setTuningOpt("timeoutVelocity", Float.toString(CaptureFragment.this.motionVelocity));
                            }
                            cameraController.getCamera().takePicture(
                                    CaptureFragment.this.shutterCallback,
                                    CaptureFragment.this.rawPictureCallback,
                                    CaptureFragment.this.jpegPictureCallback);
                        } else {
                            Log.d("AFFinish", "Countdown Timer ran out; NO picture taken");
                        }
                        CaptureFragment.this.captureRequested = false;
                        Log.v("AFFinish", "Capture elapsed msec = " + 5000);
                    }

                    public void onTick(long millisUntilFinished) {
                        int progress = (int) millisUntilFinished;
                        CaptureFragment.this.captureUi.updateCountdown(progress);

                    }
                }.start();

            }

            // picRotation is settled here, synchronously, and is read later by the JPEG callback
            // through decodePicture and savePicture.
            Log.v("CaptureFragment", ".TakeAPicture.onClick() picRotation from " +
                    this.picRotation + " to " + this.displayRotation);

            // For the first front camera the side rotations swap: display 90 becomes 270 and 270
            // becomes 90, while 0 and 180 pass through. Other cameras use displayRotation as it
            // is.
            if (cameraController.getFrontCameraIds().size() > 0 &&
                    cameraController.getSelectedCameraId() == cameraController.getFrontCameraIds().get(0)) {
                switch (displayRotation) {
                    case 90:
                        picRotation = 270;
                        break;
                    case 270:
                        picRotation = 90;
                        break;
                    default:
                        picRotation = displayRotation;
                        break;
                }
            } else {
                picRotation = displayRotation;
            }

            // An upside-down check adds 180 degrees; for example, 270 becomes 450 % 360 = 90.
            if (CropMethodParams.CheckOrientation.UPSIDE_DOWN_ORIENT == this.triggerOrientation) {
                picRotation = (picRotation + 180) % 360;
            }
        } else {
            Toast.makeText(this.context,
                    "Cannot take\npicture", Toast.LENGTH_SHORT)
                    .show();
            Log.d("CaptureFragment", "TakeAPicture: camera null");
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void tapToFocus(int x, int y) {
        this.focusLocked = false;
        Camera.Parameters params = this.cameraController.getCameraParameters();
        if (params == null) {
            return;
        }
        if (params.isAutoExposureLockSupported()) {
            params.setAutoExposureLock(false);
        }
        if (params.isAutoWhiteBalanceLockSupported()) {
            params.setAutoWhiteBalanceLock(false);
        }
        // Unlike lockFocusAt, the unlocks are written straight to the camera, so they take effect
        // even when the tap lies outside the view.
        this.cameraController.getCamera().setParameters(params);

        Log.d("METHOD", "TAPTOFOCUS");
        if (this.statusText != null) {
            // A visible label is rotated to the current display rotation and hidden after 10 ms.
            // Pending label and long-press marker work is cancelled so none of it re-shows the
            // label.
            if (this.statusText.getVisibility() == View.VISIBLE) {
                this.statusText.setRotation(this.displayRotation);
                this.uiHandler.postDelayed(this.hideLabelRunnable, 10L);
            }
        }
        this.uiHandler.removeCallbacks(this.labelUpdateRunnable);
        this.uiHandler.removeCallbacks(this.addFocusRectRunnable);
        this.uiHandler.removeCallbacks(this.fadeOutFocusRectRunnable);
        // Taps on the container's edge are accepted. Points outside skip the areas, the marker and
        // the autofocus.
        if ((x >= 0) && (y >= 0) && (x <= this.previewContainer.getWidth()) && (y <= this.previewContainer.getHeight())) {
            Log.d("maxWidth x maxHeight", this.previewContainer.getWidth() + "x" + this.previewContainer.getHeight());
            int[] xy = toCameraCoords(x, y, this.previewContainer.getWidth(), this.previewContainer.getHeight());
            Log.d("Camera.Area Point", "(" + xy[0] + ", " + xy[1] + ")");
            Log.d("focusing", "Max focus areas =" + params.getMaxNumFocusAreas());
            List<Camera.Area> toFocus = new ArrayList();

            if ((params.getMaxNumFocusAreas() > 0) || (params.getMaxNumMeteringAreas() > 0)) {
                Rect rect = buildFocusRect(xy);

                int density = getResources().getDisplayMetrics().densityDpi;
                Log.d("density", "" + density);
                // Example at 480 dpi: the tap marker is a 192 px square with 24 px ticks.
                int outerRectOffset = density / 5;
                int innerRectOffset = density / 20;

                this.focusAreaRect = new Rect(x - outerRectOffset, y - outerRectOffset, x + outerRectOffset, y + outerRectOffset);
                this.focusTopRect = new Rect(x - 1, y - outerRectOffset, x + 1, y - outerRectOffset + innerRectOffset);
                this.focusBottomRect = new Rect(x - 1, y + outerRectOffset - innerRectOffset, x + 1, y + outerRectOffset);
                this.focusLeftRect = new Rect(x - outerRectOffset, y - 1, x - outerRectOffset + innerRectOffset, y + 1);
                this.focusRightRect = new Rect(x + outerRectOffset - innerRectOffset, y - 1, x + outerRectOffset, y + 1);

                Log.d("rectangle of focus", "(" + rect.left + ", " + rect.top + ", " + rect.right + ", " + rect.bottom + ")");
                toFocus.clear();
                toFocus.add(new Camera.Area(rect, 1000));

                // Focus and metering areas are set separately because a camera may support one
                // without the other.
                if (params.getMaxNumFocusAreas() > 0) {
                    params.setFocusAreas(toFocus);
                }
                if (params.getMaxNumMeteringAreas() > 0) {
                    params.setMeteringAreas(toFocus);
                }
                this.cameraController.applyParameters(params);

                this.focusAreaView = new FocusAreaView(this.context);
                try {
                    this.focusAreaView.setAlpha(0.0F);
                    this.previewContainer.addView(this.focusAreaView);
                } catch (Exception localException) {
                }
                this.focusAreaView.setAlpha(1.0F);
                this.uiHandler.postDelayed(this.fadeOutFocusRunnable, 500L);
            }
            // Autofocus runs even when no area could be set, so focus is still refreshed without
            // area support.
            Camera cam = this.cameraController.getCamera();
            cam.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean success, Camera localCam) {
                    Camera.Parameters params = CaptureFragment.this.cameraController.getCameraParameters();
                    if (params == null) {
                        return;
                    }
                    CaptureFragment.this.cameraController.applyParameters(params);
                    // If the mode is not auto, the autofocus run is cancelled. If it is auto, a
                    // supported continuous-picture entry switches focus to that mode.
                    if (!params.getFocusMode().equals("auto")) {
                        CaptureFragment.this.cameraController.getCamera().cancelAutoFocus();
                    } else {
                        List<String> mode = params.getSupportedFocusModes();
                        for (int i = 0; i < mode.size(); i++)
                            if ("continuous-picture".equals(mode.get(i))) {
                                params.setFocusMode("continuous-picture");
                                CaptureFragment.this.cameraController.applyParameters(params);
                            }
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Releases the camera and the preview buffer, releases the GL renderer on the GL thread
        // before pausing the GL view, and unregisters the fragment's sensor listeners and the
        // orientation listener.
        super.onPause();
        releaseCamera();
        if ((this.cameraPreview != null) &&
                (this.cameraPreview.getPreviewBuffer() != null)) {
            this.cameraPreview.setPreviewBuffer(null);
        }
        if (this.cameraController.getPreviewMode() == CameraManager.PreviewMode.OpenGLPreview) {
            // GLSurfaceView runs queued events on its rendering thread, so the renderer's GL
            // resources are released there rather than on the UI thread.
            this.glSurfaceView.queueEvent(new Runnable() {
                public void run() {
                    CaptureFragment.this.previewRenderer.release();
                }
            });
            this.glSurfaceView.onPause();
        }
        this.sensorManager.unregisterListener(this);
        this.orientationListener.disable();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onResume() {
        // Resumes GL drawing, hides the label, registers the motion sensors and, if
        // configureAutoTorch set one, the light sensor. It then installs the orientation listener,
        // picks the orientation offset from the display rotation, and starts the preview.
        super.onResume();
        if (this.cameraController.getPreviewMode() == CameraManager.PreviewMode.OpenGLPreview) {
            this.glSurfaceView.onResume();
        }
        if (this.statusText != null) {
            this.statusText.setVisibility(View.GONE);
        }
        // Tries sensor type 10 first, logged as linear acceleration, and falls back to type 1,
        // logged as the original accelerometer. Both feed the same filter in onSensorChanged.
        boolean OK = this.sensorManager.registerListener(this, this.sensorManager
                .getDefaultSensor(10), 1);
        if (this.lightSensor != null) {
            this.sensorManager.registerListener(this, this.lightSensor, 1);
        }

        if (OK) {
            Log.v("CaptureFragment", "Successfully connected to the LINEAR acceleration service");
            // Gravity is zeroed on success so the filter starts from a known value.
            this.gravity[0] = (this.gravity[1] = this.gravity[2] = 0.0F);
        } else {
            Log.v("CaptureFragment", "Unable to access the LINEAR accelerometer service; retry original");
            if (this.sensorManager.registerListener(this, this.sensorManager
                    .getDefaultSensor(1), 1)) {
                Log.v("CaptureFragment", "Successfully connected to the original accelerometer service");
            } else {
                Log.v("CaptureFragment", "Unable to access either accelerometer service");
            }
        }

        // Buckets the device angle into quarters: 45–135 gives 90, 135–225 gives 180, 225–315
        // gives 270, and anything else gives 360; shared boundaries go to the earlier bucket. The
        // bucket is then made relative to the display with orientationOffset. With offset 720, 100
        // degrees gives 90, then (720 - 90) % 360 = 270; with 630 the same angle gives 180.
        this.orientationListener = new OrientationEventListener(this.context, 3) {
            public void onOrientationChanged(int orientation) {
                if (CaptureFragment.this.orientationLocked) {
                    return;
                }
                // Negative readings, such as the unknown-orientation value, are ignored.
                if ((orientation >= 0) && (orientation <= 360)) {
                    if ((45 <= orientation) && (orientation <= 135))
                        CaptureFragment.this.orientationDegrees = 90;
                    else if ((135 <= orientation) && (orientation <= 225))
                        CaptureFragment.this.orientationDegrees = 180;
                    else if ((225 <= orientation) && (orientation <= 315))
                        CaptureFragment.this.orientationDegrees = 270;
                    else {
                        CaptureFragment.this.orientationDegrees = 360;
                    }

                    int OSTaccel = (CaptureFragment.orientationOffset - CaptureFragment.this.orientationDegrees) % 360;
                    // Adding 360 before the modulo keeps the result within 0..359 even if the
                    // difference were negative.
                    CaptureFragment.this.orientationDegrees = ((OSTaccel + 360) % 360);
                    // The UI is told the old and new values before displayRotation takes the new
                    // one.
                    if (CaptureFragment.this.orientationDegrees != CaptureFragment.this.displayRotation) {
                        CaptureFragment.this.captureUi.onRotationChanged(CaptureFragment.this.displayRotation, CaptureFragment.this.orientationDegrees);
                        CaptureFragment.this.displayRotation = CaptureFragment.this.orientationDegrees;
                    }
                }
            }
        };
        this.orientationListener.enable();
        Log.d("CaptureFragment", "rotation: " + this.orientationDegrees + " cur:" + this.displayRotation);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int k = display.getRotation();
        Log.d("CaptureFragment", "Starting orientation = " + k);
        // A rotation of 2, or any value other than 1, keeps the offset at 720. A rotation of 1
        // uses 630, which shifts every bucket by 90 degrees.
        if (k == 2) {
            Log.d("CaptureFragment", "Setting rotation value for landscape orientation");
            orientationOffset = 720;
        } else if (k == 1) {
            Log.d("CaptureFragment", "Setting rotation value for portrait orientation");
            orientationOffset = 630;
        } else {
            Log.d("CaptureFragment", "Setting rotation value for unknown orientation");
            orientationOffset = 720;
        }
        // Reset so that a capture after resuming counts as failed until a JPEG actually arrives.
        this.pictureSuccess = false;
        startPreview();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void positionFocusLabel(String focusLabel) {
        switch (this.orientationDegrees) {
            case 180:
                if (this.statusText.getVisibility() == View.GONE) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.statusText
                            .getLayoutParams();
                    params.addRule(14, -1);
                    params.addRule(12, -1);
                    params.addRule(15, 0);
                    params.addRule(11, 0);

                    params.setMargins(0, 0, 0, 30);
                    this.statusText.setLayoutParams(params);
                    this.statusText.setRotation(this.orientationDegrees);
                    this.uiHandler.postDelayed(this.showLabelRunnable, 0L);
                }
                break;
            case 270:
            case -90:
                if (this.statusText.getVisibility() == View.GONE) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.statusText
                            .getLayoutParams();
                    params.addRule(14, 0);
                    params.addRule(12, 0);
                    params.addRule(15, -1);
                    params.addRule(11, 0);

                    params.setMargins(0, 0, 0, 0);
                    this.statusText.setLayoutParams(params);
                    this.statusText.setRotation(this.orientationDegrees);
                    this.uiHandler.postDelayed(this.showLabelRunnable, 0L);
                }
                break;
            case 0:
            case 360:
                if (this.statusText.getVisibility() == View.GONE) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.statusText
                            .getLayoutParams();
                    params.addRule(14, -1);
                    params.addRule(12, 0);
                    params.addRule(15, 0);
                    params.addRule(11, 0);

                    params.setMargins(0, 30, 0, 0);
                    this.statusText.setLayoutParams(params);
                    this.statusText.setRotation(this.orientationDegrees);
                    this.uiHandler.postDelayed(this.showLabelRunnable, 0L);
                }
                break;
            case 90:
                if (this.statusText.getVisibility() == View.GONE) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.statusText
                            .getLayoutParams();
                    params.addRule(14, 0);
                    params.addRule(12, 0);
                    params.addRule(15, -1);
                    params.addRule(11, -1);

                    params.setMargins(0, 0, 0, 0);
                    this.statusText.setLayoutParams(params);
                    this.statusText.setRotation(this.orientationDegrees);
                    this.uiHandler.postDelayed(this.showLabelRunnable, 0L);
                }
                break;
        }
    }

    /**
     * Ends the capture: releases the camera and reports -1 (Activity.RESULT_OK) when
     * pictureSuccess is set, or 0 otherwise, together with every ImageParms collected so far.
     */
    protected void finishCapture() {
        Log.d("CaptureFragment", "finish()");
        releaseCamera();
        int result;
        if (this.pictureSuccess) {
            result = -1;
        } else {
            result = 0;
        }
        captureCallback.onCaptureFinished(result, capturedPictures);
    }

    /**
     * Returns a new Pix turned by 90, 180 or 270 degrees, in the directions the log lines state.
     * Any other angle yields a clone, so the result is always a separate object the caller may
     * keep after recycling its input.
     */
    protected static Pix rotatePix(Pix pixToRotate, int rotation) {
        Pix rotated = null;
        if (rotation == 90) {
            Log.d("CaptureFragment", "Rotating 90 degrees counter-clockwise");
            rotated = Rotate.rotateOrth(pixToRotate, 3);
        } else if (rotation == 180) {
            Log.d("CaptureFragment", "Rotating 180 degrees");
            rotated = Rotate.rotateOrth(pixToRotate, 2);
        } else if (rotation == 270) {
            Log.d("CaptureFragment", "Rotating 90 degrees clockwise");
            rotated = Rotate.rotateOrth(pixToRotate, 1);
        } else {
            rotated = pixToRotate.clone();
        }
        return rotated;
    }

    /**
     * Decodes the JPEG with Leptonica, records the original size, optionally measures sharpness on
     * the full image, and makes a display-sized copy whose scale and sizes it records. It then
     * frees the original and rotates the copy by picRotation. Returns null if the bytes cannot be
     * decoded.
     */
    protected Pix decodePicture(byte[] captureData) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Pix orig = ReadFile.readMem(captureData);
        if (orig == null) {
            Log.e("CaptureFragment", "null origPix");
            return null;
        }
        captureParams.setOrigHeight(orig.getHeight());
        captureParams.setOrigWidth(orig.getWidth());
        Pix scaled = ImageUtils.scaleForDisplay(display, orig);

        // Sharpness is measured only for captures with neither crop nor autocrop and with
        // sharpness measuring enabled, and always on the original before it is recycled.
        if (captureParams.getCropEnabled() == false && captureParams.getAutocropEnabled() == false) {
            if (captureParams.getMeasuresharpEnabled()) {
                ImageUtils.measureAndStoreSharpness(captureParams, "sharpnessMetric", orig);
            }
        }
        if (captureParams != null) {
            float origWidth = orig.getWidth();
            int scaledWidth = scaled.getWidth();
            if (scaledWidth > 0) {
                // thumbScale converts thumbnail coordinates back to the original; for example, a
                // 4000 px wide original scaled to 1000 px gives 4.0.
                float thumbScale = origWidth / scaledWidth;
                captureParams.setThumbScale(thumbScale);
                captureParams.setScaledWidth(scaledWidth);
                captureParams.setScaledHeight(scaled.getHeight());
            }
            // cropHeight is the thumbnail's height as it will stand after rotation. For 90 or 270
            // the width becomes the height, so a 1000x750 thumbnail rotated by 90 gives 1000.
            if ((picRotation == 0) || (180 == picRotation)) {
                captureParams.setCropHeight(scaled.getHeight());
            } else {
                captureParams.setCropHeight(scaled.getWidth());
            }
        }


        orig.recycle();
        // The unrotated copy is recycled after rotation, because rotatePix returns a new Pix.
        if (picRotation > 0) {
            Pix rotated = rotatePix(scaled, picRotation);
            scaled.recycle();
            scaled = rotated;
        }
        return scaled;
    }

    /**
     * Returns 0 until configureCapture has created the list.
     */
    public int getCapturedCount() {
        int capturedCount = 0;
        if (this.capturedPictures != null) {
            capturedCount = this.capturedPictures.size();
        }
        return capturedCount;
    }

    /**
     * Creates the list on first use, so callers never receive null.
     */
    public ArrayList<ImageParms> getCapturedPictures() {
        if (this.capturedPictures == null) {
            this.capturedPictures = new ArrayList();
        }
        return this.capturedPictures;
    }


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Per-frame hook of the parsed preview: keeps both outlines above the preview, then runs
        // detectCrop with the preview size held by CameraPreview.
        outlineView.bringToFront();
        transitOutlineView.bringToFront();

        Camera.Size previewSize = cameraPreview.previewSize;
        detectCrop(data, camera, previewSize.width, previewSize.height);
        // Returns the frame's buffer to the camera so it can be filled with a later frame.
        cameraController.getCamera().addCallbackBuffer(data);
    }

    /**
     * Timestamp in nanoseconds of the previous motion event, used to compute the filter's time
     * step.
     */
    long lastSensorTimestamp;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Two sensor families arrive here. Types 1 and 10 feed the gravity and velocity filter and
        // the anti-shake shutter; type 5, registered in configureAutoTorch, switches the torch.
        int typ = event.sensor.getType();
        switch (typ) {
            case 1:
            case 10:
                this.linearAcceleration[0] = event.values[0];
                this.linearAcceleration[1] = event.values[1];
                this.linearAcceleration[2] = event.values[2];
                // On the first event gravity starts at the reading and the timestamp is copied, so
                // dT is 0. Then alpha is 0, gravity keeps the reading, linear acceleration becomes
                // 0, and the velocity step is skipped.
                if (this.firstSensorEvent) {
                    this.gravity[0] = this.linearAcceleration[0];
                    this.gravity[1] = this.linearAcceleration[1];
                    this.gravity[2] = this.linearAcceleration[2];
                    this.lastSensorTimestamp = event.timestamp;
                    this.firstSensorEvent = false;
                    Log.v("CaptureFragment", "event.sensor.getType() = " + typ);
                }

                // Example: events 20 ms apart give dT = 0.02 s, alpha = 0.02 / (0.03 + 0.02) = 0.4
                // and beta = 0.6. Gravity then becomes 0.4 of the old estimate plus 0.6 of the new
                // reading.
                long dTnS = event.timestamp - this.lastSensorTimestamp;
                float dT = (float) dTnS * 1.0e-009F;
                this.lastSensorTimestamp = event.timestamp;
                float Sx = 0.03F;
                float alpha = dT / (Sx + dT);

                float beta = 1.0F - alpha;

                this.gravity[0] = (alpha * this.gravity[0] + beta * this.linearAcceleration[0]);
                this.gravity[1] = (alpha * this.gravity[1] + beta * this.linearAcceleration[1]);
                this.gravity[2] = (alpha * this.gravity[2] + beta * this.linearAcceleration[2]);

                // Subtracting the estimate leaves only the quick changes, which the velocity step
                // integrates.
                this.linearAcceleration[0] -= this.gravity[0];
                this.linearAcceleration[1] -= this.gravity[1];
                this.linearAcceleration[2] -= this.gravity[2];

                if (0.0F < dT) {
                    // The carry-over factor shrinks as speed rises. Damping 0.8 and alpha 0.4 give
                    // 0.32; at a current velocity of 0.2 that becomes 0.32 * 0.1 / 0.2 = 0.16, so
                    // high readings decay faster. The time step is capped at 15 ms.
                    float R = this.damping * alpha;
                    float vel = this.motionVelocity;
                    if (vel > 0.1F) R = R * 0.1F / vel;

                    float maxdT = 0.015F;
                    if (maxdT < dT) dT = maxdT;

                    this.velocity[0] = (R * this.velocity[0] + beta * this.linearAcceleration[0] * dT);
                    this.velocity[1] = (R * this.velocity[1] + beta * this.linearAcceleration[1] * dT);
                    this.velocity[2] = (R * this.velocity[2] + beta * this.linearAcceleration[2] * dT);
                    float velSquare = this.velocity[0] * this.velocity[0] +
                            this.velocity[1] * this.velocity[1] +
                            this.velocity[2] * this.velocity[2];
                    // The vector length is scaled by 62. Components (0.0003, 0.0004, 0) give a
                    // length of 0.0005 and a velocity of 0.031, which is above the default limit
                    // of 0.02.
                    this.motionVelocity = ((float) Math.pow(velSquare, 0.5D) * this.velocityScale);
                }
                // The UI receives every motion update, whether or not a capture is waiting.
                this.captureUi.onMotionUpdate(alpha, dT, this.motionVelocity);
                if (this.captureRequested) {
                    Log.d("CaptureFragment", String.format("motion=%.4f", new Object[]{Float.valueOf(this.motionVelocity)}));
                    // With anti-shake off, the shutter fires on the first motion event after the
                    // request. With it on, it fires only when motion falls under
                    // antiShakeThreshold / 1000; for example, 0.015 passes the default limit of
                    // 0.02.
                    if ((!this.antiShake) ||
                            (this.motionVelocity < this.antiShakeThreshold / 1000.0D)) {
                        if (this.cameraController.isCameraOpen()) {
                            // Cancelling the timer stops its timeout shot. The velocity and any
                            // white point are saved into the parameters before the shutter fires.
                            this.autoFocusTimer.cancel();

                            CaptureFragment.this.captureUi.updateCountdown(0);

                            Log.d("CaptureFragment", "capturing still image; antiShake = " + (this.antiShake ? "true" : "false"));
                            if (this.captureParams != null) {
                                this.captureParams.setTuningOpt("captureVelocity", Float.toString(this.motionVelocity));
                                if (this.whitePoint != null) {
                                    this.captureParams.setTuningOpt("whitepoint", this.whitePoint.toString());
                                }
                                this.captureParams.saveParms();
                            }
                            this.cameraController.getCamera().takePicture(
                                    this.shutterCallback,
                                    this.rawPictureCallback,
                                    this.jpegPictureCallback);
                        }
                        Log.v("CaptureFragment", "Capture elapsed msec = " +
                                (Calendar.getInstance().getTimeInMillis() - this.captureStartTime));
                        // Cleared even if the camera turned out to be closed, so each request
                        // attempts the shutter at most once.
                        this.captureRequested = false;
                    }
                }
                break;
            case 5:
                float lightLevel = event.values[0];
                // The torch changes only when the level crosses the threshold. With threshold 200
                // and a last level of 200, a reading of 150 turns the torch on, 180 changes
                // nothing, and 250 turns it off.
                if ((lightLevel < this.autoTorchThreshold) && (this.lastLightLevel >= this.autoTorchThreshold)) {
                    this.cameraController.setCurrentFlashMode(com.dranotia.imaging.mobile.activities.FlashMode.eTORCH_ON);
                    Camera.Parameters cp = this.cameraController.getCameraParameters();
                    if (cp != null) {
                        cp = this.cameraController.configureFlash(cp);
                        this.cameraController.applyParameters(cp);
                    }
                } else if ((lightLevel >= this.autoTorchThreshold) && (this.lastLightLevel < this.autoTorchThreshold)) {
                    this.cameraController.setCurrentFlashMode(com.dranotia.imaging.mobile.activities.FlashMode.eFLASH_OFF);
                    Camera.Parameters cp = this.cameraController.getCameraParameters();
                    if (cp != null) {
                        cp = this.cameraController.configureFlash(cp);
                        this.cameraController.applyParameters(cp);
                    }
                }
                this.lastLightLevel = lightLevel;
                break;
        }
    }

    /**
     * Reads the flash list straight from the open camera. Returns null when the camera is closed
     * or reports no modes.
     */
    public List<String> getSupportedFlashModes() {
        List<String> flashModes = null;
        if (this.cameraController.isCameraOpen()) {
            Camera cam = this.cameraController.getCamera();
            Camera.Parameters cp = cam.getParameters();
            flashModes = cp.getSupportedFlashModes();
        }
        return flashModes;
    }

    /**
     * True when the controller lists at least one front camera id.
     */
    public boolean hasFlashModes() {
        boolean hasFlashModes = false;
        ArrayList<Integer> frontCameraIds = this.cameraController.getFrontCameraIds();
        if ((frontCameraIds != null) && (frontCameraIds.size() > 0)) {
            hasFlashModes = true;
        }
        return hasFlashModes;
    }

    /**
     * True when the controller lists at least one back camera id.
     */
    public boolean hasExposureOptions() {
        boolean hasExposureOptions = false;
        ArrayList<Integer> backCameraIds = this.cameraController.getBackCameraIds();
        if ((backCameraIds != null) && (backCameraIds.size() > 0)) {
            hasExposureOptions = true;
        }
        return hasExposureOptions;
    }

    /**
     * Stores the UI listener, finish callback and parameters. This must happen before
     * onActivityCreated, which configures the capture only when all three are set.
     */
    public void configureFragment(CaptureViewListener captureUI,
                                  CaptureFinishListener callback,
                                  ImageParms cp) {
        Log.d("CaptureFragment", "Configure capture fragment");
        this.captureUi = captureUI;
        this.captureCallback = callback;
        this.captureParams = cp;
    }

    // Maps a view position to the camera's -1000..1000 area coordinates
    private int[] toCameraCoords(int x, int y, int maxWidth, int maxHeight) {
        // Example: x = 540 in a 1080 px wide view gives 540 / 0.54 - 1000 = 0, the centre; y = 480
        // in a 1920 px tall view gives 480 / 0.96 - 1000 = -500. The view's edges map to -1000 and
        // 1000.
        int newX = (int) (x / (maxWidth / 2000.0) - 1000.0);
        int newY = (int) (y / (maxHeight / 2000.0) - 1000.0);
        return new int[]{newX, newY};
    }

    /**
     * configureCapture overwrites this from the enableAntiShake property if it runs afterwards.
     */
    public void setAntiShake(boolean mode) {
        this.antiShake = mode;
    }

    /**
     * configureCapture overwrites this from the enable_autoTorch property if it runs afterwards,
     * and clears it when no initialState_autoTorch option exists.
     */
    public void setAutoTorch(boolean mode) {
        this.autoTorch = mode;
    }

    /**
     * configureCapture overwrites this from captureParams if it runs afterwards. The JPEG callback
     * reads it to choose between finishing and restarting.
     */
    public void setBatchCapture(boolean mode) {
        this.batchCapture = mode;
    }

    /**
     * Value is in thousandths of velocity. configureCapture resets it to 20 or to a tuning preset,
     * so a later call is needed for a custom value to last.
     */
    public void setAntiShakeThreshold(int val) {
        this.antiShakeThreshold = val;
    }

    /**
     * Checked on every orientation event; while locked, displayRotation and the UI rotation stay
     * where they were.
     */
    public void setOrientationLocked(boolean mode) {
        this.orientationLocked = mode;
    }

    /**
     * Read only in configureCapture, so it has an effect only when set before that runs.
     */
    public void setForceGlPreview(boolean yesno) {
        this.forceGlPreview = yesno;
    }

    /**
     * Delegates to the controller, which configureCapture must already have created.
     */
    public void setFlashMode(FlashMode newFlashMode) {
        this.cameraController.updateFlash(newFlashMode);
    }

    /**
     * Every capture state change goes through here to the UI listener.
     */
    void setCaptureState(CaptureState state) {
        this.captureUi.onStateChanged(state);
    }

    /**
     * Must be set before a diskless capture, because the JPEG callback hands the bytes to it.
     */
    public void setDisklessSaver(DisklessSaver saver) {
        this.disklessSaver = saver;
    }

    /**
     * Last orientation reported to the UI, always 0, 90, 180 or 270.
     */
    public int getDisplayRotation() {
        return this.displayRotation;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public int getDampingPercent() {
        //Returns an integer damping value the percentage of damping used for shutterVelocity calculation in detect motion
        float valueScale = 1.0F - this.damping;
        // Example: damping 0.8 gives 100 * 0.2 + 0.5, about 20.5, which truncates to 20. The added
        // 0.5 rounds values that float error leaves just below a whole number.
        return (int) (100.0F * valueScale + 0.5D);
    }

    /**
     * Null unless the initialState_flash option was present during configureCapture.
     */
    public com.dranotia.imaging.mobile.activities.FlashMode getFlashMode() {
        return this.flashMode;
    }

    public int getAntiShakeThreshold() {
        return this.antiShakeThreshold;
    }

    public boolean isAntiShake() {
        return this.antiShake;
    }

    public boolean isAutoTrigger() {
        return this.autoTrigger;
    }

    public boolean isBatchCapture() {
        return this.batchCapture;
    }

}
