/*
 * Runs a full-screen camera capture screen. It reads show-control flags and tuning options from an
 * ImageParms extra, builds the controls around a CaptureFragment that does the camera work, and
 * returns the captured ImageParms to the caller as the activity result. Callbacks through the
 * CaptureViewListener and CaptureFinishListener interfaces (onPreviewReady, onStateChanged,
 * onRotationChanged, onMotionUpdate, updateCountdown, onCaptureFinished) fill the flash mode list,
 * show or hide controls, and turn the icons to follow the device. The regular UI uses on-screen
 * flash and advanced-menu pop-ups that a shared Handler hides after five seconds, while the
 * alternate UI uses action bar list navigation and the options menu. The control flags are static,
 * and onPreviewReady must run setFlashModes before setControlsVisible because setFlashModes can
 * clear flashEnabled.
 */
package com.dranotia.imaging.mobile.capture;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import captureui.CaptureFinishListener;
import captureui.CaptureViewListener;

import com.dranotia.imaging.mobile.activities.FlashMode;
import com.dranotia.imaging.mobile.activities.ImageParms;
import com.dranotia.imaging.mobile.api.AdvancedImagingActivity;
import com.dranotia.imaging.mobile.capture.fragment.CaptureFragment;
import com.dranotia.imaging.mobile.whitebalance.LabWheel;

import java.util.ArrayList;
import java.util.List;

import app.capture.result.CaptureState;
import app.drawables.DrawableIds;
import app.drawables.MenuResourceIds;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import app.res.Layout;

public class CaptureActivity extends AdvancedImagingActivity implements SeekBar.OnSeekBarChangeListener, ActionBar.OnNavigationListener, CaptureViewListener, CaptureFinishListener 
{
    /**
     * These flags are static, so every instance in the process shares them, and they keep their
     * values into the next launch until onCreate, setupWhiteBalance or onPreviewReady assigns them
     * again. setFlashModes can also clear flashEnabled, and the camera switch click restores it
     * from the parameters.
     */
    protected static boolean cameraMenuEnabled = false;
    protected static boolean batchControlEnabled = false;
    protected static boolean flashEnabled = false;
    protected static boolean cameraSelectionEnabled = false;
    protected static boolean whiteBalanceShown = false;
    protected static boolean alternateUi = false;
    /**
     * Held only after onCreateOptionsMenu has inflated the camera controls for the alternate UI.
     * The alternate-UI path of toggleAntishake reads it, so that path depends on the menu having
     * been created first.
     */
    private Menu menu;

    /**
     * Parameters from the "parms" extra. They supply the show-control flags and tuning options,
     * and they are returned under "parms" when the session ends with any status other than
     * RESULT_OK.
     */
    ImageParms captureParams;
    protected CaptureFragment captureFragment;

    ListView flashList;
    /**
     * Position in flashModes last picked from either flash list. When setFlashModes rebuilds the
     * list, it reuses this value by position, and only if it is still below the new list size.
     */
    int selectedFlashIndex = 0;

    protected TextView promptText;

    View cameraSwitchIcon;

    ImageButton captureButton;

    ImageButton flashIcon;
    ImageView flashMenuTriangle;
    ImageButton advMenuButton;
    ImageButton motionButton;
    ImageButton antishakeButton;
    LinearLayout advMenuList;

    CompoundButton batchCaptureButton;
    CompoundButton batchIconOff;
    CompoundButton batchIconOn;

    Button finishButton;

    int[] flashIcons;

    /**
     * Becomes true only on a tap in the on-screen flash list. After that, setFlashModes pushes the
     * stored position back to the fragment instead of keeping the fragment's own mode.
     */
    boolean flashUserSelected = false;
    /**
     * Rotation reported by the fragment in onPreviewReady. It is the target angle for the flash
     * icon and flash row animations.
     */
    int cameraOrientation = 0;

    protected boolean captureOnly = false; // set from the "captureOnly" intent extra
    protected boolean motionUiEnabled = false;
    TextView motionBarValue;
    SeekBar motionBar;
    TextView dampBarValue;
    SeekBar dampBar;
    TextView intervalView;
    TextView motionLabel;
    TextView countdownView;

    /**
     * Created with the activity object, so posted tasks run on that thread's looper. It carries
     * the delayed hide of the two pop-ups and the deferred flash row rotation.
     */
    Handler handler = new Handler();

    /**
     * Posted with a five second delay when the flash icon opens the list. The icon, item click,
     * root-touch and handleTouch paths remove it when they close the list sooner.
     */
    Runnable hideFlashListTask = new Runnable() 
    {
        @Override
        public void run() 
        {
            flashMenuTriangle.setVisibility(View.GONE);
            flashList.setVisibility(View.GONE);
        }
    };

    /**
     * Posted with a five second delay when the advanced menu button opens the list. The button,
     * its menu items and the touch handlers remove it when they close the menu sooner.
     */
    Runnable hideAdvMenuTask = new Runnable() 
    {
        @Override
        public void run() 
        {
            advMenuList.setVisibility(View.GONE);
        }
    };

    // show the flash icons with correct orientation 
    Runnable showFlashListTask = new Runnable() 
    {
        @Override
        public void run() 
        {
            // One animation, from the last display rotation to cameraOrientation, is shared by all
            // rows. getChildAt returns null for rows the list has not created yet, and those rows
            // are skipped.
            RotationAnimation myRotate = new RotationAnimation(displayRotation, cameraOrientation, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, null);
            for( int i = 0; i < flashList.getCount(); i++ )
            {
                RelativeLayout v = (RelativeLayout)flashList.getChildAt( i );
                if( v != null )
                {                        
                    v.startAnimation(myRotate);
                }
            }                        
        }
    };

    /**
     * Pairs a FlashMode with its display label. The switch picks the torch, forced-flash or auto
     * string, and every other mode, eFLASH_OFF included, gets the flash-off label.
     */
    class FlashModeItem 
    {
        String label;
        FlashMode flashMode;

        FlashModeItem(FlashMode f) 
        {
            switch (f) 
            {
                case eTORCH_ON:
                    label = getString(StringIds.led_force_torch);
                    break;
                case eFLASH_ON:
                    label = getString(StringIds.led_force_flash);
                    break;
                case eFLASH_AUTO:
                    label = getString(StringIds.led_auto_flash);
                    break;
                default:
                    label = getString(StringIds.led_flash_off);
                    break;
            }
            flashMode = f;
        }

        /**
         * getFlashModeLabels builds the adapter strings from this, so the label is the text shown
         * in both flash lists.
         */
        @Override
        public String toString() 
        {
            return label;
        }
    }

    /**
     * setFlashModes rebuilds this list in the order auto, on, off, torch. Both adapters,
     * onNavigationItemSelected and the item click listener index it by list position, so it must
     * stay in the same order as the labels given to the adapters.
     */
    protected List<FlashModeItem> flashModes = new ArrayList<FlashModeItem>();


    // code for rotating applied from here 

    int displayRotation = 0;    // from last update event from underlying camera/preview object.
    /**
     * Set when an animation starts on a view that is shown, and cleared by each RotationAnimation
     * end. While it is true, onRotationChanged only records the new display rotation.
     */
    boolean animationRunning = false;
    /**
     * Angle the controls have been turned to, kept in 0..359 by onRotationChanged. It is reset to
     * 0 when the controls are hidden, because hiding clears their animations.
     */
    private int rotation;
    /**
     * Number of RotationAnimation starts not yet matched by an end, changed only under
     * animationLock.
     */
    private int pendingAnimations = 0;

    protected final Object animationLock = new Object();

    /**
     * A 500 ms eased rotation about the view's own centre (0.5 of its width and height).
     * setFillAfter keeps the view at the end angle once the animation finishes, which is what
     * leaves the controls turned. With a null listener it listens to itself, so each start and end
     * is counted through beginAnimation and endAnimation. Every caller here passes null.
     */
    private class RotationAnimation extends RotateAnimation implements  Animation.AnimationListener 
    {
        String tag = "CaptureActivity.myRotate";

        public RotationAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue, AnimationListener customListener) 
        {
            super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
            this.setDuration(500);
            this.setInterpolator(new AccelerateDecelerateInterpolator());
            this.setFillAfter(true);
            if (customListener == null) 
            {
                this.setAnimationListener(this);
            } 
            else 
            {
                this.setAnimationListener(customListener);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) 
        {
            // animationRunning is cleared before endAnimation runs. A catch-up call to
            // onRotationChanged from endAnimation would return at once if the flag were still
            // true.
            animationRunning = false;
            endAnimation();
            Log.d(tag,"***** Animation stopping *****");
        }

        @Override
        public void onAnimationRepeat(Animation animation) 
        {}

        @Override
        public void onAnimationStart(Animation animation) 
        {
            Log.d(tag,"----- Animation starting -----" + "     animationRunning=" + animationRunning);
            // Each start adds one to pendingAnimations, and the matching end in onAnimationEnd
            // takes it off again.
            beginAnimation();
        }
    }

    /**
     * Starts the animation only on a non-null view whose own visibility is VISIBLE.
     * animationRunning is raised only when isShown() also confirms that every ancestor is visible.
     */
    private void startAnimationIfVisible(View guiElement, Animation animation)
    {
        if( guiElement != null && guiElement.getVisibility() == View.VISIBLE)
        {
            guiElement.startAnimation(animation);
            if( guiElement.isShown() )
            {
                animationRunning = true;
            }
        }
    }

    /**
     * Rotates the GUI elements to follow the device orientation.
     *
     * @param from the previous rotation of the GUI relative to the Device's natural orientation
     * @param to the new rotation of the GUI relative to the Device's natural orientation
     */
    @Override
    public void onRotationChanged(int from, int to) 
    {
        // Stored before the early returns, so endAnimation can still catch up to the latest angle
        // after the running animations finish.
        displayRotation = to;
        if (animationRunning) 
        {
            return;
        }

        // rotation is already in 0..359, so a request for the angle already shown stops here. For
        // example, after a 270 to 0 turn rotation is 0, and a repeated 0 is ignored.
        if (to == rotation) 
        {
            return;
        }

        // Rotate each GUI element by changing the angle of the previous rotation to fit with the
        // new rotation. Don't want to rotate more than one quadrant.
        int newTo = to;

        // If we are going around the clock from 270 to 0 let's animate to 360 (so it looks clock wise)
        if (from == 270 && to == 0) 
        {
            newTo = 360;
        }
        // if we are going from 0 back to 270, let's animate to -90 (so it becomes clock wise 0 -> -90 -> 270)
        else if (from == 0 && to == 270) 
        {
            newTo = -90;
        }

        Log.d("CaptureActivity","ROTATE " + from + " --> " + newTo);

        RotationAnimation myRotate, myrotateFin, myrotateCapCount, myrotateList;
        // Four separate animation objects with the same from and newTo angles, one per group of
        // controls. applyRotationAnimations decides which views share each one.
        myRotate = new RotationAnimation(from, newTo, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, null);
        myrotateFin = new RotationAnimation(from, newTo, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, null);
        myrotateCapCount = new RotationAnimation(from, newTo, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, null);
        myrotateList = new RotationAnimation(from, newTo, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, null);

        // Brings the possibly out-of-range target back into 0..359: 360 becomes (360 + 360) % 360
        // = 0, and -90 becomes (-90 + 360) % 360 = 270. An ordinary 90 to 180 turn stores 180.
        rotation = (newTo + 360) % 360;

        applyRotationAnimations(myRotate, myrotateFin, myrotateCapCount, myrotateList);

        Log.d("CaptureActivity","Setting curr rotation to " + from);
    }

    /**
     * Groups the controls as follows: the capture button alone; the batch icons with the finish
     * button; the camera switch, flash and advanced-menu buttons; and the flash rows with the
     * motion and anti-shake buttons. Nothing starts while a rotation is already running. The flash
     * rows are turned only in the regular UI, where the on-screen list is used.
     */
    protected void applyRotationAnimations(Animation captureButtonAnimation, Animation batchCtrlAnimation, Animation capCountAnimation, Animation rotateListAnimation)
    {
        if( !animationRunning )
        {
            startAnimationIfVisible( captureButton, captureButtonAnimation );
            startAnimationIfVisible( batchIconOff, batchCtrlAnimation );
            startAnimationIfVisible( batchIconOn, batchCtrlAnimation );
            startAnimationIfVisible( cameraSwitchIcon, capCountAnimation );
            startAnimationIfVisible( flashIcon, capCountAnimation );
            startAnimationIfVisible( advMenuButton, capCountAnimation );

            if( !alternateUi ) // regular UI
            {
                for( int i = 0; i < flashList.getCount(); i++ )
                {
                    RelativeLayout v = (RelativeLayout)flashList.getChildAt( i );
                    if( v != null )
                    {                        
                        v.startAnimation( rotateListAnimation );
                        if( v.isShown() )
                        {
                            animationRunning = true;
                        }
                    }
                }                        
            }
            startAnimationIfVisible( motionButton, rotateListAnimation );
            startAnimationIfVisible( antishakeButton, rotateListAnimation );
            startAnimationIfVisible( finishButton, batchCtrlAnimation );
            // Runs after the animations have been started, whether or not any of the views was
            // shown.
            captureFragment.refreshLabel();
            // animationRunning is set above only when an animation starts on a shown view. The
            // listener callbacks that clear it arrive later, on the UI thread.
        }
    }

    /**
     * Both counter methods lock the activity and animationLock, so pendingAnimations changes only
     * under both locks.
     */
    protected synchronized void beginAnimation() 
    {
        synchronized (animationLock) 
        {
            pendingAnimations++;
        }
    }
    protected synchronized void endAnimation() 
    {
        synchronized (animationLock) 
        {
            // once the last running animation has ended, catch up with
            // a rotation that arrived while animating.
            if (--pendingAnimations == 0) 
            {
                // Example: rotation is 90 and displayRotation moved to 180 during the turn. When
                // the last animation ends, a 90 to 180 turn starts, which again goes through the
                // animationRunning and equal-angle checks.
                if (rotation != displayRotation) 
                {
                    onRotationChanged(rotation, displayRotation);
                }
            }
        }
    }

    /**
     * True only when setupWhiteBalance found all five white balance views. setControlsVisible
     * touches those views only while it is true.
     */
    protected boolean whiteBalanceReady = false;
    LabWheel whiteBalanceWheel;
    TextView whiteBalanceText;
    Button startWhiteBalanceButton;
    Button stopWhiteBalanceButton;
    Button resetWhiteBalanceButton;

    /**
     * Hiding clears the animations and resets the stored angle. Showing picks one of three
     * layouts: the finish button with a picture count, the batch controls, or neither. It then
     * applies the static show flags to the camera switch, flash, advanced-menu and white balance
     * controls.
     */
    protected void setControlsVisible(boolean visible) 
    {
        if (!visible) 
        {
            // clearAnimation drops the fill-after transform and puts the views back at 0 degrees,
            // so the stored angle is reset to match. The next onRotationChanged then turns them
            // again from the current angle.
            rotation = 0;
            captureButton.clearAnimation();
            captureButton.setVisibility(View.INVISIBLE);

            if (batchCaptureButton != null) 
            {
                batchCaptureButton.setVisibility(View.GONE);
            }
            batchIconOff.setVisibility(View.GONE);
            batchIconOn.setVisibility(View.GONE);

            if (cameraSwitchIcon != null && cameraSwitchIcon.getVisibility() == View.VISIBLE) 
            {
                cameraSwitchIcon.clearAnimation();
                cameraSwitchIcon.setVisibility(View.INVISIBLE);
            }
            if (flashIcon != null && flashIcon.getVisibility() == View.VISIBLE) 
            {
                flashIcon.clearAnimation();
                flashIcon.setVisibility(View.INVISIBLE);
            }
            if (advMenuButton != null && advMenuButton.getVisibility() == View.VISIBLE)
            {
                advMenuButton.clearAnimation();
                advMenuButton.setVisibility(View.INVISIBLE);
            }
            if (finishButton != null && finishButton.getVisibility() == View.VISIBLE) 
            {
                finishButton.clearAnimation();
                finishButton.setVisibility(View.GONE);
            }
            captureFragment.hideOverlays();
        } 
        else 
        {
            if (captureFragment.getCapturedCount() > 0) 
            {
                Log.d("CaptureActivity","setting prompt to count " + captureFragment.getCapturedCount());
                // baseFinishText is captured only once, so repeated calls replace the count
                // instead of adding another. "Finish" becomes "Finish (2)", and after a third
                // picture "Finish (3)", not "Finish (2) (3)".
                if (baseFinishText == null) 
                {
                    baseFinishText = finishButton.getText();
                }
                finishButton.setText(baseFinishText + " (" + captureFragment.getCapturedCount() + ")");               
                
                promptText.setVisibility(View.GONE);

                if (batchCaptureButton != null) 
                {                
                    batchCaptureButton.setVisibility(View.GONE);
                }
                batchIconOff.setVisibility(View.GONE);
                batchIconOn.setVisibility(View.GONE);
            } 
            else if (batchControlEnabled) 
            {
                // Reached only when nothing has been captured yet and batch control is enabled.
                // The toggle and both batch icons are shown together.
                batchCaptureButton.setVisibility(View.VISIBLE);
                batchIconOff.setVisibility(View.VISIBLE);
                batchIconOn.setVisibility(View.VISIBLE);

                // Both batch mode control and camera buttons showing,
                // so hide the "Tap to capture" prompt for a cleaner view.
                promptText.setVisibility(View.GONE);
            } 
            else 
            {
                if (batchCaptureButton != null)
                {
                    batchCaptureButton.setVisibility(View.GONE);
                }
                batchIconOff.setVisibility(View.GONE);
                batchIconOn.setVisibility(View.GONE);
                
                promptText.setVisibility(View.GONE);
            }

            if (cameraSwitchIcon != null) 
            {
                if (cameraSelectionEnabled) 
                {
                    cameraSwitchIcon.setVisibility(View.VISIBLE);
                } 
                else 
                {
                    cameraSwitchIcon.setVisibility(View.GONE);
                }
            }

            if (flashIcon != null) 
            {
                // When flash is not enabled the icon is set INVISIBLE rather than GONE, so it
                // keeps its place in the layout.
                flashIcon.setVisibility(flashEnabled ? (View.VISIBLE) : (View.INVISIBLE));
            }

            if (advMenuButton != null) 
            {
                advMenuButton.setVisibility(cameraMenuEnabled ? View.VISIBLE : View.GONE);
            }

            // When whiteBalanceShown is true, only the text and the start button appear. The stop
            // and reset buttons belong to an active wheel session.
            if (whiteBalanceReady) 
            {
                if (whiteBalanceShown) 
                {
                    whiteBalanceText.setVisibility(View.VISIBLE);
                    startWhiteBalanceButton.setVisibility(View.VISIBLE);
                    stopWhiteBalanceButton.setVisibility(View.GONE);
                    resetWhiteBalanceButton.setVisibility(View.GONE);
                } 
                else 
                {
                    whiteBalanceText.setVisibility(View.GONE);
                    startWhiteBalanceButton.setVisibility(View.GONE);
                    stopWhiteBalanceButton.setVisibility(View.GONE);
                    resetWhiteBalanceButton.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Called when a capture begins. The batch controls lose their backgrounds, and the prompt
     * becomes small, start-aligned and visible for the state messages from onStateChanged.
     * setControlsVisible(false) then hides the capture controls.
     */
    @Override
    @SuppressLint("RtlHardcoded")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onCaptureStarted()
    {
        if (batchCaptureButton != null)
        {
            batchCaptureButton.setBackground(null);
        }
        batchIconOff.setBackground(null);
        batchIconOn.setBackground(null);
        promptText.setTextSize(14);
        promptText.setGravity(Gravity.START);
        promptText.setVisibility(View.VISIBLE);
        setControlsVisible(false);
    }

    /**
     * Specifies the content of the action bar for a camera preview
     *
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
        Log.v("CaptureActivity","onPrepareOptionsMenu");

        return true;
    }    

    /**
     * Sets up the option menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Returns true in every case, including before captureFragment exists. The menu is
        // inflated only in the alternate UI with the camera menu or flash enabled. Without the
        // camera menu, the anti-shake and motion items are removed again. With flash, the action
        // bar switches to list navigation over the flash labels.
        if (captureFragment == null) 
        {
            return true;
        }
        Log.v("CaptureActivity","onCreateOptionsMenu cameraMenu=" + (cameraMenuEnabled ? "true" : "false") );

        if ((cameraMenuEnabled || flashEnabled) && alternateUi ) 
        {
            this.menu = menu;
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(MenuResourceIds.camera_controls, menu);

            if (!cameraMenuEnabled) 
            {
                menu.removeItem(ViewIds.menu_cam_antishake);
                menu.removeItem(ViewIds.menu_cam_motion_UI);
            }

            if (flashEnabled && alternateUi ) 
            {
                final ActionBar actionBar = this.getSupportActionBar();
                final String[] flashModeLabels = getFlashModeLabels();
                final FlashModeAdapter flashModeAdapter = new FlashModeAdapter(actionBar.getThemedContext(), Layout.flash_row, flashModeLabels);
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                actionBar.setListNavigationCallbacks(flashModeAdapter, this);

                // set the flash mode once the list is created.
                if (captureFragment.getFlashMode() != null) 
                {
                    // A linear search by mode, because list positions depend on which modes the
                    // camera supports. If the fragment's mode is not in flashModes, the navigation
                    // selection is left as it is.
                    int selectedFlashMode = -1;
                    for (int i = 0; i < flashModes.size(); i++) 
                    {
                        if (flashModes.get(i).flashMode == captureFragment.getFlashMode()) 
                        {
                            selectedFlashMode = i;
                            break;
                        }
                    }
                    if (selectedFlashMode >= 0) 
                    {
                        actionBar.setSelectedNavigationItem(selectedFlashMode);
                    }
                    return true;
                }
            }
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Only the motion and anti-shake items are handled and consumed here; any other item goes
        // to the superclass.
        int itemId = item.getItemId();
        if (itemId == ViewIds.menu_cam_motion_UI) 
        {
            setMotionUiVisible(!motionUiEnabled);
        } 
        else if (itemId == ViewIds.menu_cam_antishake) 
        {
            toggleAntishake();
        } 
        else 
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * In the alternate UI it flips the fragment's anti-shake and retitles the menu item. In the
     * regular UI it flips it and swaps the button drawable. The two branches exclude each other,
     * so the state flips once per call, and without the camera menu nothing changes.
     */
    void toggleAntishake() 
    {
        if (cameraMenuEnabled && alternateUi) 
        {
            MenuItem ashake = menu.findItem(ViewIds.menu_cam_antishake);
            captureFragment.setAntiShake(!captureFragment.isAntiShake());
            if (captureFragment.isAntiShake()) 
            {
                ashake.setTitle(StringIds.cam_antishake);
            } 
            else 
            {
                ashake.setTitle(StringIds.cam_shake);
            }
        }
        if (cameraMenuEnabled && !alternateUi) 
        {
            captureFragment.setAntiShake(!captureFragment.isAntiShake());
            if (captureFragment.isAntiShake()) 
            {
                // With anti-shake active, the button shows antishake_button_off; with it inactive,
                // antishake_button_on. onCreate sets the first drawable by the same rule.
                antishakeButton.setImageResource(DrawableIds.antishake_button_off);
            } 
            else 
            {
                antishakeButton.setImageResource(DrawableIds.antishake_button_on);
            }
        }
    }

    /**
     * Finish button text before any count was appended. setControlsVisible captures it on first
     * use.
     */
    private CharSequence baseFinishText = null;

    /**
     * Looks up flashIcons by a fixed index: auto is 0, on is 1, torch is 3, and off or any other
     * mode is 2. flashIcons is set in onCreate and must exist before this is called.
     */
    private int flashIconFor(FlashMode mode)
    {
        switch (mode)
        {
            case eFLASH_AUTO:
                return flashIcons[0];
            case eFLASH_ON:
                return flashIcons[1];
            case eTORCH_ON:
                return flashIcons[3];
            default:
                return flashIcons[2];
        }
    }

    /**
     * Also stores the new state in motionUiEnabled, so the menu item and the motion button each
     * toggle from the current state.
     */
    protected void setMotionUiVisible(boolean show) 
    {
        int showAttr = show ? View.VISIBLE : View.GONE;
        dampBar.setVisibility(showAttr);
        motionBar.setVisibility(showAttr);
        motionLabel.setVisibility(showAttr);
        motionBarValue.setVisibility(showAttr);
        intervalView.setVisibility(showAttr);
        dampBarValue.setVisibility(showAttr);
        motionUiEnabled = show;
    }

    /**
     * A callback that displays motion detection values. 
     */
    @Override
    public void onMotionUpdate( float value, float aveValue, float relValue ) 
    {
        // value goes to the damp text and aveValue to the interval text, each with four decimals.
        // relValue is multiplied by 1000 for the secondary progress, so 0.25 shows as 250, in the
        // same thousandths as the threshold held as primary progress.
        dampBarValue.setText(String.format("%.4f", value) );        
        intervalView.setText(String.format("%.4f", aveValue) );
        motionBar.setSecondaryProgress( (int) (relValue * 1000));
    }

    /**
     * The labels come out in flashModes order, so adapter position i always means
     * flashModes.get(i).
     */
    private String[] getFlashModeLabels() 
    {
        String[] modes = new String[flashModes.size()];
        for (int i = 0; i < flashModes.size(); i++) 
        {
            modes[i] = flashModes.get(i).toString();
        }
        return modes;
    }

    /**
     * Sets the flash modes. 
     *
     * @param pList	list of supported modes
     */
    private void setFlashModes(List<String> pList) 
    {
        // Only "torch", "on" and "auto" decide whether a flash list is built, and off is added
        // whenever any of them is present. For example, "off", "auto" and "torch" give auto, off,
        // torch. A null list, or one with none of those three, takes the last branch and clears
        // the static flashEnabled.
        boolean torchOn = false;
        boolean forceFlash = false;
        boolean autoFlash = false;
        // make a list of our possible flashes
        flashModes.clear();

        if (pList == null) 
        {
            Log.w("CaptureActivity","setFlashModes: null mCamera.getParameters().getSupportedFlashModes()");
        } 
        else 
        {
            Log.v("CaptureActivity","setFlashModes: pList = mCamera.getParameters().getSupportedFlashModes()");
            torchOn = pList.contains("torch");
            forceFlash = pList.contains("on");
            autoFlash = pList.contains("auto");
        }

        if (torchOn || forceFlash || autoFlash) 
        {

            if (autoFlash) 
            {
                flashModes.add(new FlashModeItem(FlashMode.eFLASH_AUTO));
            }
            if (forceFlash) 
            {
                flashModes.add(new FlashModeItem(FlashMode.eFLASH_ON));
            }

            // Always add OFF
            flashModes.add(new FlashModeItem(FlashMode.eFLASH_OFF));

            if (torchOn) 
            {
                flashModes.add(new FlashModeItem(FlashMode.eTORCH_ON));
            }

            // Only add a list if the camera supports more than one flash mode
            if (flashModes.size() > 1 && flashEnabled && alternateUi ) 
            {
                // Inside this branch at least one of auto, on or torch is present, plus off, so
                // the list holds two or more entries and the size tests pass.
                final ActionBar actionBar = this.getSupportActionBar();
                actionBar.show();
            }

            if (flashModes.size() > 1 && flashEnabled && !alternateUi) 
            {
                // One animation object, from the last display rotation to cameraOrientation, turns
                // the flash, advanced-menu and camera switch icons.
                RotationAnimation myRotate = new RotationAnimation(displayRotation, cameraOrientation, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, null);
                flashIcon.startAnimation(myRotate);
                advMenuButton.startAnimation(myRotate);
                if (cameraSwitchIcon != null)
                {
                    cameraSwitchIcon.startAnimation(myRotate);
                }
                flashIcon.setVisibility(View.VISIBLE);                
                // A position the user tapped earlier is reapplied by index whenever it is still
                // inside the rebuilt list.
                if( flashUserSelected && selectedFlashIndex < flashModes.size() ) {
                    captureFragment.setFlashMode( flashModes.get(selectedFlashIndex).flashMode );
                }
            }

            if (flashEnabled && alternateUi ) 
            {
                // Rebuilds the action bar list from the new labels. A saved position beyond the
                // new list falls back to the first entry.
                final ActionBar actionBar = this.getSupportActionBar();
                final String[] flashModeLabels = getFlashModeLabels();
                final FlashModeAdapter flashModeAdapter = new FlashModeAdapter(actionBar.getThemedContext(), Layout.flash_row,flashModeLabels);
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                actionBar.setListNavigationCallbacks(flashModeAdapter, this);

                // set the flash mode once the list is created.
                actionBar.setSelectedNavigationItem(selectedFlashIndex < flashModes.size() ? selectedFlashIndex : 0);
            }

            if (flashIcon != null ) 
            {                
                if (flashEnabled && !alternateUi) 
                {
                    Log.d("CaptureActivity","flashicon checking flash list");
                    if (!flashModes.isEmpty()) 
                    {
                        Log.d("CaptureActivity","flashicon flash list is not empty");
                        String[] flashModeLabels = getFlashModeLabels();
                        final FlashModeAdapter flashModeAdapter = new FlashModeAdapter(this, Layout.flash_row, flashModeLabels);
                        flashList.setAdapter(flashModeAdapter);

                        // set the flash mode once the list is created.
                        if (captureFragment.getFlashMode() != null) 
                        {
                            int selectedFlashMode = -1;
                            for (int i = 0; i < flashModes.size(); i++) 
                            {
                                if (flashModes.get(i).flashMode == captureFragment.getFlashMode()) 
                                {
                                    selectedFlashMode = i;
                                    break;
                                }
                            }
                            if (selectedFlashMode >= 0) 
                            {
                                // The found position is also pushed back to the fragment and its
                                // icon shown, so the list, the fragment and the icon agree.
                                flashList.setSelection(selectedFlashMode);
                                captureFragment.setFlashMode(flashModes.get(selectedFlashMode).flashMode);
                                // flashIcons is indexed by flash mode, in the order auto, on, off, torch.
                                flashIcon.setImageResource(flashIconFor(flashModes.get(selectedFlashMode).flashMode));
                            }
                        }

                        // A tap stores the position and marks the choice as the user's. It then
                        // cancels the pending auto-hide, sets the mode on the fragment, closes the
                        // list and updates the icon.
                        flashList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
                        {

                            @Override
                            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
                            {
                                flashUserSelected = true;
                                selectedFlashIndex = position;
                                handler.removeCallbacks(hideFlashListTask);
                                captureFragment.setFlashMode(flashModes.get(position).flashMode);
                                flashMenuTriangle.setVisibility(View.GONE);
                                flashList.setVisibility(View.GONE);
                                flashIcon.setImageResource(flashIconFor(flashModes.get(position).flashMode));
                            }
                        });
                    }
                }
                else 
                {
                    // Taken when the on-screen flash list is not used, that is, with flash
                    // disabled or in the alternate UI. The list, its triangle, the icon and the
                    // action bar are all hidden.
                    flashList.setVisibility(View.GONE);
                    flashMenuTriangle.setVisibility(View.GONE);
                    flashIcon.setVisibility(View.GONE);
                    getSupportActionBar().hide();
                }
            }
        } 
        else 
        {
            // Clearing the static flag here makes the setControlsVisible(true) call that follows
            // in onPreviewReady set the flash icon to INVISIBLE.
            flashEnabled = false;
            if (!cameraMenuEnabled && alternateUi ) 
            {
                final ActionBar actionBar = this.getSupportActionBar();
                actionBar.hide();
            }
            else if (cameraMenuEnabled && alternateUi ) 
            {
                final ActionBar actionBar = this.getSupportActionBar();
                final String[] flashModeLabels = getFlashModeLabels();
                final FlashModeAdapter flashModeAdapter = new FlashModeAdapter(actionBar.getThemedContext(), Layout.flash_row,flashModeLabels);
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                actionBar.setListNavigationCallbacks(flashModeAdapter, this);
            } 
            else 
            {
                // Removes the pending auto-hide before hiding the list, the triangle and the icon.
                // The icon's animation is cleared as well.
                handler.removeCallbacks(hideFlashListTask);
                flashList.setVisibility(View.GONE);
                flashIcon.clearAnimation();
                flashIcon.setVisibility(View.GONE);
                flashMenuTriangle.setVisibility(View.GONE);                            
            }
        }
    }

    /**
     * Called from the flash mode action bar drop down list.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) 
    {
        // itemPosition indexes flashModes directly. This works because the action bar adapter was
        // built from getFlashModeLabels, which keeps the same order.
        captureFragment.setFlashMode(flashModes.get(itemPosition).flashMode);
        selectedFlashIndex = itemPosition;
        return true;
    }

    /**
     * Moves the wheel marker to a touched point inside the colour circle and sends the resulting
     * colour to the camera. Repeated events at the same pixel are skipped, and every event is
     * consumed.
     */
    private View.OnTouchListener whiteBalanceTouchListener = new View.OnTouchListener() 
    {
        // Last handled touch point, truncated to whole pixels. An event that lands on the same
        // pixel pair is consumed without changing the colour.
        protected int lastX;
        protected int lastY;
        // The order is set coordinates, redraw, then send. This way the camera gets the colour for
        // the new coordinates.
        private void updateColor( double x, double y ){
            whiteBalanceWheel.setColorCoords( x, y );
            whiteBalanceWheel.invalidate();                  // redraws the wheel
            captureFragment.applyWhiteBalance(whiteBalanceWheel.getCurrentColor()); // Calls camera to change WB
        }
        @Override
        public boolean onTouch( View v, MotionEvent event )
        {                                    
            final int action = event.getAction();
            // touchCount holds the masked action code, which is compared below with ACTION_DOWN
            // and ACTION_UP. pointerIndex comes from the pointer index bits, which are 0 for a
            // plain move.
            final int touchCount = action & MotionEvent.ACTION_MASK;
            final int pointerIndex = 
                    ( action & MotionEvent.ACTION_POINTER_INDEX_MASK) 
                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

            final int x;
            final int y;
            if( touchCount == MotionEvent.ACTION_DOWN ) 
            {
                // A new press forgets the previous gesture's point. A press on the same pixel
                // where the last gesture ended is therefore still handled.
                lastX = -1;
                lastY = -1;
            }

            x = (int)event.getX( pointerIndex );
            y = (int)event.getY( pointerIndex );
            if (x != lastX || y != lastY) 
            {
                lastX = x;
                lastY = y;
            } 
            else 
            {
                return true;
            }

            final LabWheel imageView = (LabWheel) v;
            // Inverting the image matrix maps the touch from view coordinates into the wheel
            // image's own coordinates. Scaling or offset of the drawable then does not shift the
            // picked point.
            final Matrix invertMatrix = new Matrix();
            imageView.getImageMatrix().invert( invertMatrix );
            float[] f = {event.getX( pointerIndex ), event.getY( pointerIndex )};
            invertMatrix.mapPoints(f);
            int xPos = (int)f[0];
            int yPos = (int)f[1];
            final int radius = (int)imageView.getRadius();

            // Offsets are measured from (radius, radius), taken as the wheel centre. colorDiameter
            // is radius minus 10 and is compared below as a radius.
            int relX = xPos - radius;
            int relY = yPos - radius;
            final int colorDiameter = radius - 10;

            // Clip to circle
            if ( ( relX * relX ) + ( relY * relY ) <= ( colorDiameter * colorDiameter ) ) 
            {
                // With radius 100 the limit is 90. Image point (150, 160) gives (50, 60), and 2500
                // + 3600 = 6100 <= 8100, so it is applied. Point (180, 180) gives (80, 80), and
                // 12800 > 8100, so the marker stays put. Before updateColor, both values are
                // halved and y is negated.
                whiteBalanceWheel.setPosition( relX, relY );                                    
                updateColor( whiteBalanceWheel.getXPos() / 2.0, -whiteBalanceWheel.getYPos() / 2.0 );
            }
            if (touchCount == MotionEvent.ACTION_UP) 
            {
                // A release calls performClick, which keeps the view's click handling, such as
                // accessibility actions, in step with this touch handling.
                v.performClick();
            }
            return true;
        }
    };

    /**
     * Reads whether the white balance control is requested and looks up the five white balance
     * views. If any is missing, whiteBalanceReady stays false and neither the wheel listener nor
     * the button handlers are attached. The start, stop and reset handlers swap the wheel with the
     * capture and batch controls.
     */
    private void setupWhiteBalance() 
    {
        whiteBalanceShown = captureParams.getBooleanProperty("showControl_precapWhitebalance", false);
        // Set before the views are checked, so the fragment follows the parameter even when the
        // layout has no white balance views.
        captureFragment.setForceGlPreview(whiteBalanceShown);
        // Set up the white balance button and text
        whiteBalanceText = (TextView) findViewById(ViewIds.whiteBalanceText);
        startWhiteBalanceButton = (Button) findViewById(ViewIds.startWhiteBalanceBtn);
        stopWhiteBalanceButton = (Button) findViewById(ViewIds.stopWhiteBalanceBtn);
        resetWhiteBalanceButton = (Button) findViewById(ViewIds.resetWhiteBalanceBtn);
        whiteBalanceWheel = (LabWheel) findViewById(ViewIds.whiteBalanceWheel);

        whiteBalanceReady = (whiteBalanceWheel != null && whiteBalanceText != null && startWhiteBalanceButton != null && resetWhiteBalanceButton != null && stopWhiteBalanceButton != null);

        if( !whiteBalanceReady ) 
        {
            return;
        }
        
        whiteBalanceWheel.setOnTouchListener( whiteBalanceTouchListener );                               

        if (startWhiteBalanceButton != null 
            && stopWhiteBalanceButton != null 
            && whiteBalanceText != null) 
        {

            startWhiteBalanceButton.setOnClickListener(new View.OnClickListener() 
                { // Begins the WB capture
                @Override
                public void onClick(View v) 
                {
                    // Shows the wheel with the stop and reset buttons and hides the capture
                    // button. With batch control on, the batch controls and finish button are
                    // hidden too; otherwise only the finish button is hidden, and only once a
                    // picture exists.
                    whiteBalanceWheel.setVisibility(View.VISIBLE);
                    startWhiteBalanceButton.setVisibility(View.GONE);
                    stopWhiteBalanceButton.setVisibility(View.VISIBLE);
                    // Hide buttons that are incompatible with the white balance wheel
                    if (batchCaptureButton != null && batchControlEnabled) 
                    {
                        batchCaptureButton.setVisibility(View.GONE);
                        batchIconOff.setVisibility(View.GONE);
                        batchIconOn.setVisibility(View.GONE);
                        finishButton.setVisibility(View.GONE);
                    } 
                    else if (captureFragment.getCapturedCount() > 0) 
                    {
                        finishButton.setVisibility(View.GONE);                                            
                    }
                    resetWhiteBalanceButton.setVisibility(View.VISIBLE);
                    captureButton.setVisibility(View.GONE);
                    captureButton.clearAnimation();
                }
            }
            );

            stopWhiteBalanceButton.setOnClickListener(new View.OnClickListener() 
                { // Ends the WB capture
                @Override
                public void onClick(View v) 
                {
                    // Restores what start hid, according to the current state. With batch control
                    // on, the finish button comes back once pictures exist, or the batch controls
                    // if there are none. The capture button returns only when the fragment is not
                    // set to trigger automatically.
                    stopWhiteBalanceButton.setVisibility(View.GONE);
                    startWhiteBalanceButton.setVisibility(View.VISIBLE);

                    // Show hidden buttons from above when the wheel is going off screen
                    if (batchCaptureButton != null && batchControlEnabled) 
                    {
                        if (captureFragment.getCapturedCount() > 0) 
                        {
                            finishButton.setVisibility(View.VISIBLE);
                        } 
                        else 
                        {
                            batchCaptureButton.setVisibility(View.VISIBLE);
                            batchIconOn.setVisibility(View.VISIBLE);
                            batchIconOff.setVisibility(View.VISIBLE);
                        }                                      
                    } 
                    else if (captureFragment.getCapturedCount() > 0) 
                    {
                        finishButton.setVisibility(View.VISIBLE);
                    }

                    resetWhiteBalanceButton.setVisibility(View.GONE);
                    if( !captureFragment.isAutoTrigger() )
                    {
                        captureButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        captureButton.setVisibility(View.GONE);
                    }
                    whiteBalanceWheel.setVisibility(View.GONE);
                }
            }
            );

            resetWhiteBalanceButton.setOnClickListener(new View.OnClickListener() 
                { // Resets the WB to the wheel's center
                @Override
                public void onClick(View v) 
                {
                    // Moves both the marker and the colour coordinates to (0, 0), redraws, and
                    // sends the resulting colour to the camera.
                    whiteBalanceWheel.setPosition( 0, 0 );                                    
                    whiteBalanceWheel.setColorCoords( 0, 0 );
                    whiteBalanceWheel.invalidate();
                    captureFragment.applyWhiteBalance(whiteBalanceWheel.getCurrentColor() ); // Calls camera to change WB
                }
            }
            );
        }

    }

    /*
     * This notification from the camera sets the status 
     */
    @Override
    public void onStateChanged( CaptureState state ) 
    {
        // Each busy state puts its own message in the prompt and shows it. Any other state hides
        // the prompt.
        int visibility;

        switch( state )
        {
            case eStateProcessing:
            {
                promptText.setText(getString(StringIds.processing));
                visibility = View.VISIBLE;
                break;
            }
            case eStateStabilizing:
            {
                promptText.setText(getString(StringIds.waiting_for_stable));
                visibility = View.VISIBLE;
                break;
            }
            case eStateWaitingForFocus:
            {
                promptText.setText(getString(StringIds.waiting_for_focus));
                visibility = View.VISIBLE;
                break;
            }
            case eStateTakingPicture:
            {
                promptText.setText(getString(StringIds.taking_picture));
                visibility = View.VISIBLE;
                break;
            }
            default:
            {
                visibility = View.GONE;
                break;
            }
        }            
        promptText.setVisibility( visibility );
    }

    @Override
    public void updateCountdown(int time) 
    {
        // A negative time hides the view, and zero shows it empty. A positive time shows the whole
        // thousands with the remainder dropped: 2500 shows "2" and 999 shows "0".
        if (countdownView == null) // not every layout has a countdown view
        {
            return;
        }
        if (time < 0) 
        {
            countdownView.setVisibility(View.GONE);
        } 
        else 
        {
            countdownView.setVisibility(View.VISIBLE);
            if (time == 0) 
            {
                countdownView.setText("");
            } 
            else 
            {
                countdownView.setText(String.valueOf(time / 1000));
            }
        }
    }

    /**
     * This is called as soon as the ui details are known. 
     * 
     * Key detail is whether flash and camera buttons are supported.
     */
    @Override
    public void onPreviewReady() 
    {
        // Order matters here. setFlashModes may clear flashEnabled, and camera selection is
        // switched off when the fragment lacks flash modes or exposure options, before
        // setControlsVisible(true) reads both static flags. The turn to the fragment's display
        // rotation comes last, after the controls are shown.
        CaptureActivity.this.setFlashModes(captureFragment.getSupportedFlashModes());
        if( !captureFragment.hasFlashModes()
            || !captureFragment.hasExposureOptions())
        {
            Log.d("CaptureActivity","Disabling camera select control");
            cameraSelectionEnabled = false;
        }
        setControlsVisible(true);

        cameraOrientation = captureFragment.getDisplayRotation();
        onRotationChanged(displayRotation, cameraOrientation);
    }

    /*
     * Returns the result of the capture session to the caller.
     */
    @Override
    public void onCaptureFinished(int status, ArrayList<ImageParms> parms) 
    {
        // On RESULT_OK, one picture is returned under "parms" and several under "parmsList". An
        // empty list sets no result and leaves the activity open. Any other status returns
        // captureParams under "parms", whatever parms holds, including the null passed from
        // onCreate.
        Log.d("CaptureActivity","capture finished");
        Intent finishIntent = new Intent();
        if (Activity.RESULT_OK == status) 
        {
            if (parms.size() > 0) 
            {
                if (parms.size() > 1) 
                {
                    finishIntent.putParcelableArrayListExtra("parmsList", parms);
                } 
                else 
                {
                    finishIntent.putExtra("parms",parms.get(0));
                }
            
                setResult(status,finishIntent);
                finish();
            }
        } 
        else 
        {
            finishIntent.putExtra("parms", captureParams);
            setResult(status, finishIntent);
            finish();
        }
    }

    /*
     * Shows the finish and capture buttons in place of the batch and camera switch controls.
     */
    @Override
    public void onNewCaptureStarted() 
    {
        // Once a picture exists, the batch and camera switch controls give way to finish and
        // capture. The call to setControlsVisible(true) then writes the picture count onto the
        // finish button.
        if (batchCaptureButton != null)
        {
            batchCaptureButton.setVisibility(View.GONE);
        }
        batchIconOff.setVisibility(View.GONE);
        batchIconOn.setVisibility(View.GONE);
        if (cameraSwitchIcon != null) 
        {
            cameraSwitchIcon.setVisibility(View.GONE);
        }
        if (finishButton != null) 
        {
            finishButton.setVisibility(View.VISIBLE);
        }
        captureButton.setVisibility(View.VISIBLE);
        setControlsVisible(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        Log.d("CaptureActivity","onCreate()");
        // The parameters are read before setContentView because they choose the layout. The
        // fragment must be found and configured before any other fragment call, and after that the
        // views are looked up and wired. Several lookups are null-checked, so those controls are
        // optional in the layout.
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );
        Intent intent = getIntent();
        captureParams = (ImageParms) intent.getParcelableExtra("parms");
        flashEnabled = captureParams.getBooleanProperty("showControl_flash", false);
        cameraSelectionEnabled = captureParams.getBooleanProperty("showControl_cameraSelection", false);
        cameraMenuEnabled = captureParams.getBooleanProperty("showControl_cameraMenu", false);
        alternateUi  = captureParams.getBooleanProperty("showAlternateCaptureUI",false);

        // The captureActivityLayoutId tuning option can replace the layout resource and is parsed
        // as a decimal id. A value that does not parse is logged, and the default layout is kept.
        int captureLayoutId = Layout.lxk_mobile_imaging_capture; // Default layout 
        String layoutTuning = captureParams.getTuningOpt("captureActivityLayoutId");
        if( layoutTuning != null )         
        {
            try
            {
                captureLayoutId = Integer.parseInt(layoutTuning);
            }
            catch( NumberFormatException nfe )
            {
                Log.e("CaptureActivity","badly formatted capture layout id " + layoutTuning);
            }
        }
        setContentView(captureLayoutId);

        captureFragment = (CaptureFragment) getSupportFragmentManager().findFragmentById(ViewIds.lxkCaptureFragment);
        // Without the fragment nothing can capture, so the activity ends at once as cancelled.
        // onCaptureFinished then returns captureParams on its non-OK path.
        if (captureFragment == null) 
        {
            Log.e("CaptureActivity","No capture fragment in activity layout");
            this.onCaptureFinished(Activity.RESULT_CANCELED, null);
            return;
        }

        // This activity is passed as both listeners, so the fragment's callbacks arrive at the
        // methods above.
        captureFragment.configureFragment(this, this, captureParams);
        
        if (captureParams.isDisklessModeEnabled()) 
        {
            captureFragment.setDisklessSaver(getController());
        }

        captureOnly = intent.getBooleanExtra("captureOnly", false);
        
        // Indexed by flashIconFor, with a slot for each mode.
        flashIcons = new int[] { DrawableIds.device_access_flash_automatic, DrawableIds.device_access_flash_on,
            DrawableIds.device_access_flash_off, DrawableIds.device_access_torch_on};

        flashList = (ListView) findViewById(ViewIds.flashList);
        flashIcon = (ImageButton) findViewById(ViewIds.flash_icon);
        flashMenuTriangle = (ImageView) findViewById(ViewIds.flashMenuTriangle);
        motionButton = (ImageButton) findViewById(ViewIds.motion_button);
        antishakeButton = (ImageButton) findViewById(ViewIds.antishake_button);
        advMenuButton = (ImageButton) findViewById(ViewIds.advmenu_button);
        advMenuList = (LinearLayout) findViewById(ViewIds.adv_menu_list);     

        // With neither flash nor the camera menu requested, the action bar and both on-screen
        // buttons are hidden.
        if (!flashEnabled && !cameraMenuEnabled) 
        {
            getSupportActionBar().hide();
            if (flashIcon != null) 
            {
                flashIcon.setVisibility(View.GONE);
            }
            if( advMenuButton != null )
            {
                advMenuButton.setVisibility(View.GONE);
            }
        }

        // In the regular UI, flash is offered through the on-screen list, so the action bar is
        // hidden there as well.
        if( false == alternateUi && flashEnabled )
        {
            getSupportActionBar().hide(); 
        }

        RelativeLayout toolBar = (RelativeLayout) findViewById(ViewIds.toolbar);

        // The toolbar is hidden only in the regular UI with the flash, camera-selection and
        // camera-menu flags all off.
        if( false == alternateUi && flashEnabled == false && cameraSelectionEnabled == false && cameraMenuEnabled == false ){
            toolBar.setVisibility( android.view.View.GONE );
        }

        setTitle(StringIds.capture_title);

        motionBarValue = (TextView) findViewById(ViewIds.motionBarValue);
        motionLabel = (TextView) findViewById(ViewIds.motion);
        intervalView = (TextView) findViewById(ViewIds.interval);
        motionBar = (SeekBar) findViewById(ViewIds.motionBar);
        dampBarValue = (TextView) findViewById(ViewIds.dampBarValue);
        dampBar = (SeekBar) findViewById(ViewIds.dampBar);
        countdownView = (TextView) findViewById(ViewIds.countdownView);

        captureButton = (ImageButton) findViewById(ViewIds.cam_button1);

        captureButton.setOnClickListener(new View.OnClickListener() 
            {
            @Override
            public void onClick(View v) 
            {
                Log.d("CaptureActivity","cameraSelectVis="+(cameraSwitchIcon != null ? cameraSwitchIcon.getVisibility() : "none"));
                // close flash list if view is clicked
                if( flashList != null && flashList.getVisibility() == View.VISIBLE )
                {
                    flashIcon.performClick();
                }
                if( advMenuList != null && advMenuList.getVisibility() == View.VISIBLE )
                {
                    advMenuButton.performClick();
                }
                // v is the clicked button, so the null test matters only for direct calls. A
                // disabled button takes no picture, although the pop-ups are still closed.
                if (null == v || v.isEnabled()) 
                {
                    captureFragment.takeAPicture();
                }
            }
        }
        );

        promptText = (TextView) findViewById(ViewIds.promptText);
        setupWhiteBalance();

        if (flashEnabled) 
        {
            captureFragment.setAutoTorch(false);
        }

        batchControlEnabled = captureParams.getShowBatchModeControl();

        batchCaptureButton = (CompoundButton) findViewById(ViewIds.batch_capture_button);
        batchIconOff = (CompoundButton) findViewById(ViewIds.batch_icon_off);
        batchIconOn = (CompoundButton) findViewById(ViewIds.batch_icon_on);
        if (batchCaptureButton != null) 
        {
            // The toggle starts in the fragment's batch state. Its listener flips the fragment
            // state instead of reading isChecked, so the two must stay in step.
            batchCaptureButton.setChecked(captureFragment.isBatchCapture());
            batchCaptureButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
                {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
                {
                    // close flash list if view is clicked
                    if (flashList != null && flashList.getVisibility() == View.VISIBLE) 
                    {
                        flashIcon.performClick();
                    }
                    if (advMenuList != null && advMenuList.getVisibility() == View.VISIBLE) 
                    {
                        advMenuButton.performClick();
                    }
                    captureFragment.setBatchCapture(!captureFragment.isBatchCapture());
                }
            }
            );
            // The off and on icons act as setters. Each one clicks the toggle only when the
            // fragment's state differs, so tapping the icon for the current state changes nothing.
            batchIconOff.setOnClickListener(new View.OnClickListener()
                {
                @Override
                public void onClick(View v) 
                {
                    // close flash list if view is clicked
                    if (flashList != null && flashList.getVisibility() == View.VISIBLE) 
                    {
                        flashIcon.performClick();
                    }
                    if (advMenuList != null && advMenuList.getVisibility() == View.VISIBLE)
                    {
                        advMenuButton.performClick();
                    }
                    if (captureFragment.isBatchCapture()) 
                    {
                        batchCaptureButton.performClick();
                    }
                }
            }
            );
            batchIconOn.setOnClickListener(new View.OnClickListener()
                {
                @Override
                public void onClick(View v) 
                {
                    // close flash list if view is clicked
                    if (flashList != null && flashList.getVisibility() == View.VISIBLE) 
                    {
                        flashIcon.performClick();
                    }
                    if (advMenuList != null && advMenuList.getVisibility() == View.VISIBLE)
                    {
                        advMenuButton.performClick();
                    }
                    if (!captureFragment.isBatchCapture()) 
                    {
                        batchCaptureButton.performClick();
                    }
                }
            }
            );
        }
        finishButton = (Button) findViewById(ViewIds.finish);
        if (finishButton != null) 
        {
            // Closes any open pop-up, then ends with RESULT_OK and the captured pictures. With
            // none captured, onCaptureFinished sets no result and the activity stays open.
            finishButton.setOnClickListener(new View.OnClickListener() 
                {
                @Override
                public void onClick(View v) 
                {
                    // close flash list if view is clicked
                    if (flashList != null && flashList.getVisibility() == View.VISIBLE) 
                    {
                        flashIcon.performClick();
                    }

                    if (advMenuList != null && advMenuList.getVisibility() == View.VISIBLE)
                    {
                        advMenuButton.performClick();
                    }
                    onCaptureFinished(Activity.RESULT_OK, captureFragment.getCapturedPictures());
                }
            }
            );
        }

        cameraSwitchIcon = findViewById(ViewIds.cam_switch_icon);

        if (cameraSwitchIcon != null) 
        {
            cameraSwitchIcon.setOnClickListener(new View.OnClickListener() 
                {
                @Override
                public void onClick(View v) 
                {
                    // close advanced menu if view is clicked
                    if (advMenuList != null && advMenuList.getVisibility() == View.VISIBLE)
                    {
                        advMenuButton.performClick();
                    }
                    // Cancels any capture in progress, then restores flashEnabled from the
                    // parameters because setFlashModes may have cleared it for the previous
                    // camera. Finally it releases the camera and restarts the preview.
                    captureFragment.cancelCapture(-1);
                    flashEnabled = captureParams.getBooleanProperty("showControl_flash", false);
                    captureFragment.releaseCamera();
                    captureFragment.startPreview();                    
                }
            });
        }          

        if( advMenuButton != null )
        {
            // Opening schedules the five second auto-hide, and closing by tap removes it so it
            // cannot close a later opening early. An open flash list is closed first through its
            // own toggle.
            advMenuButton.setOnClickListener(new View.OnClickListener() 
                {
                @Override
                public void onClick(View v) 
                {
                    if( flashList.getVisibility() == View.VISIBLE )
                    {
                        flashIcon.performClick();
                    }
                    if( advMenuList.getVisibility() == View.VISIBLE )
                    {
                        advMenuList.setVisibility( View.GONE );
                        handler.removeCallbacks(hideAdvMenuTask);
                    }
                    else
                    {
                        advMenuList.setVisibility( View.VISIBLE );
                        handler.postDelayed(hideAdvMenuTask, 5000);
                    }
                }
            }
            );
        }

        if( motionButton != null )
        {
            motionButton.setOnClickListener(new View.OnClickListener() 
                {
                @Override
                public void onClick(View v) 
                {
                    setMotionUiVisible(!motionUiEnabled);
                    advMenuList.setVisibility( View.GONE );
                    handler.removeCallbacks(hideAdvMenuTask);                    
                }
            }
            );
        }

        if (antishakeButton != null) 
        {
            antishakeButton.setOnClickListener(new View.OnClickListener() 
                {
                @Override
                public void onClick(View v) 
                {
                    toggleAntishake();
                    advMenuList.setVisibility( View.GONE );                        
                    handler.removeCallbacks(hideAdvMenuTask);
                }
            }
            );
        }

        // The threshold is stored in thousandths and shown divided by 1000, so 250 shows "0.2500".
        // The damping percent is shown divided by 10, so 30 shows "3.0000".
        motionBar.setProgress(captureFragment.getAntiShakeThreshold());
        dampBar.setProgress(captureFragment.getDampingPercent());

        motionBarValue.setText(String.format("%.4f", (double) captureFragment.getAntiShakeThreshold() / 1000.0));
        dampBarValue.setText(String.format("%.4f", ((double) captureFragment.getDampingPercent() / 10.0)));
        dampBar.setOnSeekBarChangeListener(this);
        motionBar.setOnSeekBarChangeListener(this);

        motionUiEnabled = captureParams.getBooleanProperty("enableMotionUI", false);        
        setMotionUiVisible(motionUiEnabled);
        if (motionUiEnabled) 
        {
            motionLabel.setVisibility(View.VISIBLE);
        } 
        else 
        {
            motionLabel.setVisibility(View.GONE);
        }
        // The value "default" keeps the layout's prompt text, and any other value replaces it.
        String textTuning = captureParams.getTuningOpt("capturePromptText");
        if( textTuning != null && !textTuning.equals("default") )
        {
            promptText.setText(textTuning);
        }
        
        String orientationTuning = captureParams.getTuningOpt("forceCaptureOrientation");
        // Only "landscape", in any letter case, locks the orientation; any other value is ignored.
        if( orientationTuning != null && orientationTuning.equalsIgnoreCase("landscape") )
        {
            captureFragment.setOrientationLocked(true);
        }

        if( flashIcon != null ) // if flash icon found listen for clicks to pop out the flash menu list
        {
            Log.d("CaptureActivity","have flashicon");
            // Toggles the on-screen list. Opening posts the five second auto-hide and, 1 ms later,
            // the row rotation, which therefore runs after this click has been handled. Closing
            // removes the pending hide. An open advanced menu is closed in either case.
            flashIcon.setOnClickListener(new View.OnClickListener() 
                {
                @Override
                public void onClick(View v) 
                {
                    if (flashList.getVisibility() == View.VISIBLE) 
                    {
                        flashMenuTriangle.setVisibility(View.GONE);
                        flashList.setVisibility(View.GONE);
                        handler.removeCallbacks(hideFlashListTask);
                    } 
                    else 
                    {
                        flashMenuTriangle.setVisibility(View.VISIBLE);
                        flashList.setVisibility(View.VISIBLE);
                        handler.postDelayed(hideFlashListTask, 5000);
                        handler.postDelayed(showFlashListTask, 1);
                    }
                    if( advMenuList.getVisibility() == View.VISIBLE )
                    {
                        advMenuList.setVisibility( View.GONE );
                        handler.removeCallbacks(hideAdvMenuTask);
                    }
                }
            });
        }
        if( flashList != null || advMenuList != null )
        {
            RelativeLayout relativeLayout = (RelativeLayout)findViewById(ViewIds.camera_capture);

            // Any touch on the root layout closes an open pop-up. Returning false leaves the event
            // unconsumed, and performClick runs for every event, moves included.
            relativeLayout.setOnTouchListener( new View.OnTouchListener() 
                {
                @Override
                public boolean onTouch(View v, MotionEvent ev) 
                {                        
                    if (flashList != null && flashList.getVisibility() == View.VISIBLE) 
                    {
                        flashMenuTriangle.setVisibility(View.GONE);
                        flashList.setVisibility(View.GONE);
                        handler.removeCallbacks(hideFlashListTask);
                    }
                    if( advMenuList != null && advMenuList.getVisibility() == View.VISIBLE )
                    {
                        advMenuList.setVisibility( View.GONE );
                        handler.removeCallbacks(hideAdvMenuTask);
                    }
                    v.performClick();
                    return false;
                }
            }
            );
        }

        // Sets the first visibility of the advanced-menu button and the first anti-shake drawable
        // from the fragment's current state.
        if( !cameraMenuEnabled )
        {
            if( advMenuButton != null )
            {
                advMenuButton.setVisibility(View.GONE);
            }
        }
        else if (antishakeButton != null) 
        {
            if (captureFragment.isAntiShake()) 
            {
                antishakeButton.setImageResource(DrawableIds.antishake_button_off);
            } 
            else 
            {
                antishakeButton.setImageResource(DrawableIds.antishake_button_on);
            }
        }
    }

    /**
     * Both the closed view and the drop-down rows come from createFlashRowView, which ignores
     * convertView and inflates a new row each time. Rows take their label and icon from flashModes
     * by position, not from the strings passed in, so those strings must be in flashModes order.
     * The flashRowLayoutId tuning option can change the row layout; a value that does not parse
     * keeps Layout.flash_row.
     */
    class FlashModeAdapter extends ArrayAdapter<String> 
    {
        public FlashModeAdapter(Context context, int resId, String[] strings) 
        {
            super(context, resId, strings);
        }

        public View createFlashRowView (int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = getLayoutInflater();
            int layoutId = Layout.flash_row;
            String layoutTuning = captureParams.getTuningOpt("flashRowLayoutId");
            if( layoutTuning != null )
            {
                try
                {
                    layoutId = Integer.parseInt(layoutTuning);
                }
                catch( NumberFormatException nfe )
                {
                    Log.e("CaptureActivity","badly formatted flash row layout id " + layoutTuning);
                }
            }
            View rowView = inflater.inflate(layoutId, parent, false);

            TextView flashMode = (TextView) rowView.findViewById(ViewIds.flashMode);
            flashMode.setText(flashModes.get(position).toString());
            ImageView image = (ImageView) rowView.findViewById(ViewIds.icon);
            image.setImageResource(flashIconFor(flashModes.get(position).flashMode));
            return rowView;        
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) 
        {
            return createFlashRowView(position,convertView,parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            return createFlashRowView(position,convertView,parent);
        }
    }

    @Override
    public boolean handleTouch(MotionEvent event) 
    {
        // Closes any open pop-up and cancels its auto-hide, then returns false to report the event
        // as not consumed.
        if (this.flashList != null || this.advMenuList != null)
        {
            if (this.flashList != null && this.flashList.getVisibility() == View.VISIBLE) 
            {
                flashMenuTriangle.setVisibility(View.GONE);
                this.flashList.setVisibility(View.GONE);
                handler.removeCallbacks(hideFlashListTask);
            }
            if (this.advMenuList != null && this.advMenuList.getVisibility() == View.VISIBLE) 
            {
                this.advMenuList.setVisibility(View.GONE);
                handler.removeCallbacks(hideAdvMenuTask);
            }
        }
        return false;        
    }    

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
    {
        // Any bar other than motionBar is taken to be dampBar. The motion text is progress in
        // thousandths, so 250 shows "0.2500". The damp text shows (100 - progress) / 10, so
        // progress 30 shows "7.0000", while the raw progress goes to setDamping.
        if (seekBar == motionBar)
        {
            motionBarValue.setText(String.format("%.4f", progress / 1000.0));
            captureFragment.setAntiShakeThreshold(progress);
        } 
        else 
        {            
            dampBarValue.setText(String.format("%.4f", ((100.0f - (float)progress) / 10.0)));
            captureFragment.setDamping(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) 
    {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) 
    {}


    @Override
    public void onPause() 
    {
        Log.d("CaptureActivity","onPause()");
        super.onPause();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onResume() 
    {
        super.onResume();

        // Each resume runs setControlsVisible(true) again, so the controls follow the current
        // flags and picture count.
        setControlsVisible(true);
    }

    /**
     * If the user backs out, set result to cancelled
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back is consumed here and goes no further, while any other key goes to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) 
        {
            Log.d("CaptureActivity","Back pressed; cancelling");
            // Back cancels but still hands over the captured pictures. On the cancelled path,
            // onCaptureFinished returns the incoming parameters instead.
            onCaptureFinished(Activity.RESULT_CANCELED, captureFragment.getCapturedPictures());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() 
    {
        Log.d("CaptureActivity","onStop()");
        super.onStop();
    }
}
