/*
 * Lets the user pick a white point by touching a Lab color wheel, previews the correction on a
 * thumbnail, and saves the chosen point into parms. onCreate turns the uncorrected thumbnail into
 * originalBitmap, makes two ARGB_8888 working copies, and restores the color from saved instance
 * state or the "whitepoint" tuning option. Touches are mapped through the wheel's inverse image
 * matrix to coordinates relative to the wheel center, halved, and passed to applyColor, which
 * starts a WhiteBalanceTask writing into bitmaps[bitmapIndex]. While the static balanceTask is
 * non-null, touches, reset and new tasks are skipped. OK saves the parms and starts the loader,
 * and onThumbnailCreated returns parms with RESULT_OK.
 */
package com.dranotia.imaging.mobile.whitebalance;

import app.drawables.DrawableIds;
import app.drawables.ViewIds;
import app.res.Layout;
import app.drawables.MenuResourceIds;
import app.task.WhiteBalanceTask;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.googlecode.leptonica.android.LeptCompat;
import com.googlecode.leptonica.android.WriteFile;
import com.dranotia.imaging.mobile.activities.DisplaySizes;
import com.dranotia.imaging.mobile.activities.ImageEditActivity;
import com.dranotia.imaging.mobile.activities.ImageParms;
import com.dranotia.imaging.mobile.activities.ValueTriple;

public class WhiteBalanceActivity extends ImageEditActivity 
	implements View.OnTouchListener
{
	private final String tag = "WhiteBalance";

	ImageView imageView;

	LabWheel labWheel;
	protected int lastX;
	protected int lastY;

	Bitmap originalBitmap = null;
	Bitmap[] bitmaps = null;
	/**
	 * Static, so it outlives any one instance; onCreate sets it back to 1 each time.
	 */
	public static int bitmapIndex = 1;

	protected boolean debugLog = false;
	private ValueTriple savedColor = null;

	Object lock = new Object();

	/**
	 * Non-null means a task is in progress; applyColor starts a new task only when this is null.
	 */
	static public WhiteBalanceTask balanceTask = null;
	
	
	@Override
	protected void onThumbnailCreated() {
		Log.d(tag, "thumbnailCreated");
		
		// return image path to caller
		Intent resultIntent = new Intent();
		resultIntent.putExtra("done", true);
		resultIntent.putExtra("parms", parms);
		setResult(Activity.RESULT_OK,resultIntent);

		finish();
	}

	/**
	 * The tuning option is set before saveParms so the saved profile includes it; the string form
	 * is what onCreate later parses with new ValueTriple(String).
	 */
	protected void saveAndExit(){
		Log.d(tag, "saveAndExit called");
		
		// save white point
		parms.setTuningOpt("whitepoint", labWheel.getCurrentColor().toString());
		
		// save parms to profile
		parms.saveParms();
		
		// create thumbnail
		super.initLoader();
		
	}

	/**
	 * The color is stored on the wheel first, so the marker and onSaveInstanceState see it even
	 * when no task is started because bitmaps is null or a task is still running.
	 */
	protected void applyColor(double xPos, double yPos) {	
		labWheel.setColorCoords(xPos, yPos);

		labWheel.invalidate();
		
		if (bitmaps != null) {

			if (balanceTask == null) {
				Log.d(tag, "handing off bitmap " + bitmapIndex + " for processing");
				balanceTask = new WhiteBalanceTask(imageView,
						originalBitmap, bitmaps[bitmapIndex], labWheel.getCurrentColor().second, labWheel.getCurrentColor().third);
				balanceTask.execute();
			}

		}
		
		
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		Log.d("WhiteBalance", "onCreate");

		// load view
		setContentView(Layout.activity_white_balance);
		
		imageView = (ImageView) findViewById(ViewIds.imageViewImage);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(ViewIds.RelativeLayoutlabWheel);
		labWheel = new LabWheel(this);
		
		// Set size for lab wheel view based on available space.
		Point point = new Point();
		DisplaySizes.getDisplaySize(getWindowManager().getDefaultDisplay(), point);
		ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        // Capped at 304 px: with a display height of 1280, point.y / 2 is 640, so the width
        // becomes 304.
        layoutParams.width = Math.min(point.y / 2, 304);
		relativeLayout.setLayoutParams(layoutParams);

		// The wheel itself is a square of half the display height, anchored to the container's
		// bottom-right corner.
		RelativeLayout.LayoutParams ovalParams = new RelativeLayout.LayoutParams(point.y / 2, point.y / 2);
		ovalParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		ovalParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		labWheel.setImageResource(DrawableIds.lab_wheel);
		labWheel.setBackgroundColor(Color.TRANSPARENT);
		labWheel.setOnTouchListener(this);
		labWheel.setAdjustViewBounds(true);
		relativeLayout.addView(labWheel, ovalParams);
		Button okButton = (Button) findViewById(ViewIds.ok_button);
		// save the chosen color when OK is pressed
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveAndExit();
			}
		});

		intent = getIntent();
		ImageParms parmsIn = intent.getParcelableExtra("parms");
		parms = parmsIn;

		// restore the color saved before the activity was recreated
		if (savedInstanceState != null) {
			Log.d(tag, "Accessing savedInstanceState bundle");
			String savedString = savedInstanceState.getString("currentColor");
			savedColor = new ValueTriple(savedString);
		}
		
		cachedPix = getImgPix(intent, ImageSource.UNCORRECTED_THUMBNAIL);
		if (cachedPix == null || LeptCompat.isRecycled(cachedPix)) {
			Log.e(tag, "Cannot access image");
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		
		try {
			originalBitmap = WriteFile.writeBitmap(cachedPix);
			// If writeBitmap throws OutOfMemoryError, cachedPix is left unrecycled and
			// originalBitmap stays null, which leads to the cancel branch below.
			cachedPix.recycle();
			cachedPix = null;
		} catch (OutOfMemoryError e) {
			Log.e(tag, "Unable to display captured image pix: Out of memory");
			e.printStackTrace();
		}

		if (originalBitmap == null) {
			Log.e(tag, "Cannot convert to Bitmap");
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		
		// create empty bitmaps
		bitmaps = new Bitmap[2];
		// The working copies are taken before the config check, so they are ARGB_8888 whatever
		// originalBitmap's config was.
		bitmaps[0] = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
		bitmaps[1] = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
	
		// After this step originalBitmap is ARGB_8888 too, matching the working bitmaps.
		if (originalBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
			Bitmap argbBM = originalBitmap.copy(Bitmap.Config.ARGB_8888, false);
			originalBitmap.recycle();
			originalBitmap = argbBM;
		}


		// get color from saved settings
		ValueTriple currentColor;
		if (savedColor != null) {
			Log.d(tag, "saved color is " + savedColor.toString());
			currentColor = savedColor;
		} else {
			currentColor = new ValueTriple(parms.getTuningOpt("whitepoint"));
		}
		bitmapIndex = 1;
		// apply and paint current color
		if (!currentColor.isDefault()) {
			// setPendingSync makes the wheel recompute its marker from the color on the next draw
			// (x = 2 * second, y = -2 * third).
			applyColor(currentColor.second, currentColor.third);
			labWheel.setPendingSync(true);
					
		} else {
			Log.d(tag, "Setting bitmap 0 as initial");
			// A default color needs no task, so the unmodified copy is shown directly.
			imageView.setImageBitmap(bitmaps[0]);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuResourceIds.activity_white_balance, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == ViewIds.menu_reset_color) {
			// Like touches, reset is ignored while a task is still working on the bitmaps.
			if (balanceTask != null) {
				return true;
			}
			// Color and marker both go back to the wheel center.
			labWheel.setColorCoords(0.0, 0.0);
			labWheel.setPosition(0, 0);

			if (labWheel != null) {
				labWheel.invalidate();
			}
			if (originalBitmap != null && bitmaps != null) {
				// Every working bitmap is recycled and replaced with a fresh mutable copy of the
				// original.
				if (bitmaps != null)
					for (int i = 0; i < bitmaps.length; i++) {
						bitmaps[i].recycle();
					}
				for (int i = 0; i < bitmaps.length; i++) {
					bitmaps[i] = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
				}
				imageView.setImageBitmap(bitmaps[0]);
			}
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		Log.d("WhiteBalance.onResume()", "onResume()");
		super.onResume();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(tag, "onSaveInstanceState()");
		// Read back under the same key in onCreate.
		outState.putString("currentColor", labWheel.getCurrentColor().toString());
	}

	/* Touch listener implementation for whitepoint adjustment.
	 * If the touch position has changed and no color adjust task
	 * is running, start the color adjust task.
	 */
    @Override
	public boolean onTouch(View v, MotionEvent event) {
	
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// The pointer index comes from the action's pointer bits; it is 0 for ACTION_DOWN,
		// ACTION_MOVE and ACTION_UP.
		int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	
		if (balanceTask != null) {
			if (debugLog) Log.d(tag, "Still processing; ignored " + action);
			return true;
		}

		// reset on first pointer down
		if (action == MotionEvent.ACTION_DOWN) {
			// -1 makes the first coordinates of a new gesture count as a change.
			lastX =  -1;
			lastY = -1;
		}
	
		// check current finger position matches last position.
		int xPos = (int) event.getX(pointerIndex);
		int yPos = (int) event.getY(pointerIndex);
		
		if (xPos == lastX && yPos == lastY) {
			if (debugLog) Log.d(tag, "do not balance again; no coordinate change");
			return true;
		}
		
		if (debugLog) Log.d(tag, "touch event=" + action + " x=" + xPos + " y=" + yPos);
		lastX = xPos;
		lastY = yPos;
		
	
		if (debugLog) Log.d(tag, "touch at " + xPos + "," + yPos);	
	
		// figure out point on color wheel from mapped touch point.
		LabWheel view = (LabWheel) v;
		Matrix matrix = view.getImageMatrix();
		Matrix invertedMatrix = new Matrix();
		// Inverting the matrix undoes the view's scaling and inset, mapping the touch into
		// drawable coordinates, the reverse of the mapping LabWheel.onDraw applies to its marker.
		matrix.invert(invertedMatrix);
		float[] pts = {event.getX(pointerIndex), event.getY(pointerIndex)};
		invertedMatrix.mapPoints(pts);
		
		if (debugLog) Log.d(tag, "inverted points x=" + pts[0] + " y=" + pts[1]);
		
		int fixedX = (int)pts[0];
		int fixedY = (int)pts[1];
		// The radius is half the drawable's intrinsic height, as last set by onDraw, and the
		// circle center is taken as (radius, radius).
		int radius = (int) view.getRadius();
		
		// check for point inside circle. If so, set current color to the translated
		// point of the touch, relative to circle center.
		// inside means: (x - cx) squared + (y - cy) squared <= ((r - 10) squared).
		int xIn = fixedX - radius;
		int yIn = fixedY - radius;
		// The usable circle is 10 pixels smaller than the wheel: with radius 152 and a touch
		// mapped to (250, 152), xIn = 98 and yIn = 0, so 9604 <= 142 * 142 = 20164 and the point
		// is inside.
		int rIn = radius - 10;
		
		if (xIn * xIn + yIn * yIn <= rIn * rIn) {
			labWheel.setPosition(xIn, yIn);
			// Halving reverses the 2x scale in LabWheel.onDraw, and negating y makes upward
			// touches give positive third values; the example above gives applyColor(49, -0.0).
			applyColor(labWheel.getXPos() / 2.0, -labWheel.getYPos() / 2.0);
		}
	
		
		if (action == MotionEvent.ACTION_UP) {
			// Calling performClick on ACTION_UP keeps the view's click handling and accessibility
			// events working while this listener consumes every touch.
			v.performClick();
		}
			
		return true;
	}

}
