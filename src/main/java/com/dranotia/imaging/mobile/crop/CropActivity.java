/*
 * Lets the user adjust a crop region over a scaled image, either as a four-corner perspective
 * quadrilateral or as an axis-aligned rectangle. The starting corners come from saved instance
 * state, from the crop strings in parms, or from a background PixLoader that finds them. Touch
 * events fill per-pointer arrays, updateCornersFromTouch moves the corners of the shared cropModel
 * in view coordinates, and the inner CropOverlayView redraws the shaded region, handles, preview
 * outlines and a magnifier from that model and the activity's fields. Done writes the crop
 * strings, sizes and rotation into parms, can crop, scale and clean a thumbnail, saves parms and
 * calls initLoader; onThumbnailCreated then returns parms with RESULT_OK. onResume has to run
 * before drawing, because it loads cachedPix, gives the models the image size and builds the
 * overlay.
 */
package com.dranotia.imaging.mobile.crop;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;

import app.loader.PixLoader;
import androidx.loader.content.Loader;
import app.res.IdRes;
import app.res.Layout;
import app.drawables.MenuResourceIds;
import app.res.StringRes;

import com.googlecode.leptonica.android.Box;
import com.googlecode.leptonica.android.Clip;
import com.googlecode.leptonica.android.LeptCompat;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.Scale;
import com.googlecode.leptonica.android.WriteFile;
import com.dranotia.imaging.mobile.activities.AutoCropQuad;
import com.dranotia.imaging.mobile.activities.AutoCropQuad.CoordinateSpace;
import com.dranotia.imaging.mobile.activities.CornerPoint;
import com.dranotia.imaging.mobile.activities.CropMethod;
import com.dranotia.imaging.mobile.activities.DisplaySizes;
import com.dranotia.imaging.mobile.activities.ImageEditActivity;
import com.dranotia.imaging.mobile.activities.ImageUtils;
import com.dranotia.imaging.mobile.activities.PixFileUtilities;
import com.dranotia.imaging.mrc.BackgroundRemoval;
import com.dranotia.imaging.mrc.Crop;
import com.dranotia.imaging.mrc.CropMethodParams;
import com.dranotia.imaging.mrc.CropMethodParams.CropAlgorithm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the touch listener of cropTextView, so every pointer event over the crop
 * area reaches onTouch.
 */
public class CropActivity extends ImageEditActivity implements View.OnTouchListener {

	// View references
	FrameLayout cropFrame;
	/**
	 * Receives the touch listener in displayCropInterface2; touches on this view drive corner
	 * dragging.
	 */
	TextView cropTextView;
	/**
	 * Enabled only by enableButtons, which the overlay calls when it draws a ready model; disabled
	 * again while waiting or processing.
	 */
	View finishButton;
	/**
	 * Chosen in bindButtons between the back-to-camera and cancel views; both paths end in
	 * cancelCrop.
	 */
	View backButton;
	ImageView imageView;
	
	/**
	 * Selects the drag rules, the drawing branch and the serialization (quad string or rect
	 * string); replaced in onCreate and flipped by switchCropMethod.
	 */
	CropMethod cropMethod = CropMethod.PERSPECTIVE;
	/**
	 * Algorithm settings handed to PixLoader; its algorithm value is stored in instance state and
	 * compared in startAutoCrop to decide whether a running loader can be reused.
	 */
	CropMethodParams cropParams = new CropMethodParams();
	/**
	 * Set to line-based cropping in onCreate, optionally overridden by the cropAlgorithm tuning
	 * option, and copied into cropParams when perspective mode is entered.
	 */
	CropMethodParams lineCropParams = new CropMethodParams();
	LoaderManager loaderManager = null;

	/**
	 * Taken from parms.getHandle() in onCreate and passed to PixLoader; startAutoCrop compares it
	 * with the running loader's handle.
	 */
	String cropHandle;
	/**
	 * Serialized result of the last auto-crop for each method; redoAutocrop restores it,
	 * rotateImage rotates it, and onDoneClicked writes it back to parms when non-null.
	 */
	String autoCropQuad = null;
	String autoCropRect = null;
	/**
	 * Read from the enableClean tuning option in onDoneClicked; when true, cleanAndSaveThumbnail
	 * recycles its pix and returns null.
	 */
	private boolean cleanEnabled;
	/**
	 * Read from the variableClean tuning option in onDoneClicked; only when true is a cropped
	 * thumbnail built and passed to cleanAndSaveThumbnail.
	 */
	private boolean variableClean;
	/**
	 * Smaller of the screen's width and height, set in onResume to choose cornerTouchRadius.
	 */
	private int minScreenSide;

	/* Touch position of the current event */
	protected int touchX;
	protected int touchY;
	/* A touch reported at this position is ignored */
	protected int lastTouchX;
	protected int lastTouchY;
	/* True while exactly one pointer is down */
	protected boolean singleTouch;
	
	// Multiplier of the handle size within which a touch selects a corner;
	// set from the smaller side of the screen.
	protected int cornerTouchRadius = 10;

	// This is computed from DisplayMetrics density
	protected int cornerSize = 15;
	
	/* Overlay properties */
	private int overlayColor = Color.YELLOW;
	/**
	 * Style passed to each new CropOverlayView; the overlay's updateStyle turns it into handle
	 * paint settings.
	 */
	private OverlayStyle overlayStyle = OverlayStyle.TRANSPARENT;
	private float overlayStrokeWidth = 2.75f;

	/* Image cropping data */
	Bitmap cropBitmap = null;
	/**
	 * Holds the four corners for whichever method is active; onTouch, the overlay, save, rotate
	 * and done all read and write this one instance.
	 */
	AutoCropQuad cropModel = null;   // the model for the active crop method
	/**
	 * Non-null only when the matching tuning option carries a quad string; the overlay draws it as
	 * an outline and it never takes part in dragging.
	 */
	AutoCropQuad previewCaptureModel = null;
	AutoCropQuad previewTransitModel = null;
	/**
	 * Rebuilt by displayCropInterface2 each time the crop interface is shown; every invalidate
	 * call in this class goes to the current instance.
	 */
	CropOverlayView overlayView = null;	// view for drawing edges, including crop edges and captured previews

	/**
	 * Reused by showToast so that one Toast object carries each new message.
	 */
	Toast toast = null;
	
	/* Progress Bar */
	ProgressDialog progressDialog = null;

	
	/* per-pointer touch tracking - set on touch up/ down/ move */
	float[] touchXs = new float[10];
	/**
	 * Last position per pointer id, written on down, up and move; move events subtract it from the
	 * new position to get the deltas below.
	 */
	float[] touchYs = new float[10];
	/**
	 * Set on down and cleared on up or cancel; only slots 0 to 3 are read when moving corners or
	 * drawing the magnifier.
	 */
	boolean[] pointerDown = new boolean[10];
	/**
	 * Movement since the previous move event for each pointer id; updateCornersFromTouch adds
	 * these to the dragged corner.
	 */
	float[] touchDeltaXs = new float[10];
	float[] touchDeltaYs = new float[10];
	/**
	 * Number of corner slots; the drag, magnifier and sort loops only look at pointer slots below
	 * it.
	 */
	final int cornerCount = 4;
	
	/*
	 * Loader ID's
	 */
	static final int LOADER_ID_PIX = 13;
	
	/**
	 * NONE marks a pointer slot that is not dragging a corner; snapshotCorners never maps it,
	 * which is why updateCornersFromTouch turns a null lookup back into NONE.
	 */
	enum CornerPosition { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, NONE }

	/**
	 * One entry per pointer slot 0 to 3, holding the corner that pointer drags; a slot gets a
	 * corner on its first move near one and loses it on up.
	 */
	protected CornerPosition[] activeCorners;

	/**
	 * True once corners exist, from saved state or a finished loader; onSaveInstanceState stores
	 * nothing while it is false and the overlay shows only the image until it is set.
	 */
	protected boolean cropReady = false;
	/**
	 * While true, the overlay draws just the background and keeps the buttons disabled; cleared by
	 * onLoadFinished, by a saved crop in onCreate, or by the overlay once cropReady is set.
	 */
	protected boolean waitingForCrop = true;
	/**
	 * Set when onCreate assigns corners from saved state or from parms; it decides the starting
	 * value of waitingForCrop.
	 */
	private boolean hasSavedCrop = false;

	/**
	 * From the enableCropmodeAlgorithmToggle option; when true, switching out of quad mode first
	 * steps through crop algorithms and entering quad mode always reruns autocrop.
	 */
	private boolean algorithmToggleEnabled = false;

	/**
	 * Size of the scaled image, starting at 1 and set from cachedPix in onResume and rotateImage
	 * before it is given to the models.
	 */
	protected int imageWidth = 1;
	protected int imageHeight = 1;
	
	/**
	 * Crop of the method that is not active, kept so switchCropMethod can restore it and
	 * onDoneClicked can write it to parms next to the active crop.
	 */
	protected String savedRectCrop = null;
	protected String savedQuadCrop = null;

	/**
	 * Filled by bindButtons from each layout button's initial visibility; onCreateOptionsMenu
	 * drops the menu item for every control that already has a visible button.
	 */
	private boolean showToggleButton = false;
	/**
	 * From the showControlCropMode option; when false, both the toggle button and its menu item
	 * are hidden while switching stays reachable through the code paths that call
	 * switchCropMethod.
	 */
	private boolean showControlMode = true;

	private boolean showSetCornersButton = false;

	private boolean showRedoAutocropButton = false;

	private boolean showRotateButton = false;
	/**
	 * From the enableMotionUI option; lets getPromptText replace the prompt with velocity values.
	 */
	private boolean motionUiEnabled = false;

	protected boolean drawCropFill = true;	//Cleared while a corner is being dragged,
												//set again when the touch ends

	public CropActivity() {
		// Every slot starts as NONE, so the first move of each pointer picks the corner nearest to
		// it.
		super();
		activeCorners = new CornerPosition[] { CornerPosition.NONE,
				CornerPosition.NONE, CornerPosition.NONE, CornerPosition.NONE };
	}

	/**
	 * Applies the latest move deltas to the corners held by pointer slots 0 to 3. A pointer that
	 * is down but holds no corner first picks the nearest one; a lifted pointer releases its slot.
	 * In rectangular mode a dragged corner carries its two neighbours so the shape stays
	 * axis-aligned; in perspective mode only that corner moves and the corners are then re-sorted.
	 * The model is committed and redrawn once, after all slots are handled.
	 */
	private void updateCornersFromTouch() {

		for (int pid = 0; pid < cornerCount; pid++) {

			// A pointer that is down keeps the corner it already holds, so a finger cannot jump to
			// another corner in the middle of a drag.
			if (pointerDown[pid]) {
				if (activeCorners[pid] == CornerPosition.NONE)
					activeCorners[pid] = nearestCorner(touchXs[pid], touchYs[pid]);
			} else {
				activeCorners[pid] = CornerPosition.NONE;
				continue;
			}

			// Corners are read again for each slot, so a second pointer sees the move the first
			// one just made.
			CornerPoint topLeft = cropModel.getTopLeft();
			CornerPoint topRight = cropModel.getTopRight();
			CornerPoint bottomRight = cropModel.getBottomRight();
			CornerPoint bottomLeft = cropModel.getBottomLeft();

			// If the current shape already has two corners within twice cornerSize, the spacing
			// test below is skipped so that a move can pull them apart again.
			boolean existingCornersOverlap = hasOverlappingCorners(topLeft,
					topRight, bottomLeft, bottomRight,
					cornerSize);
			// Rectangular mode: each case builds the dragged corner plus its two neighbours and
			// writes all three only if the spacing and validity tests pass.
			if (cropMethod == CropMethod.RECTANGULAR) {

				switch (activeCorners[pid]) {
				
				case TOP_LEFT: {
					
					// The dragged top-left takes both deltas, top-right takes the new top edge and
					// bottom-left the new left edge. Example: delta (-5, 3) with TL (100,100), TR
					// (300,100), BL (100,400) gives TL (95,103), TR (300,103), BL (95,400).
					CornerPoint newTL = new CornerPoint(topLeft.x
							+ touchDeltaXs[pid], topLeft.y + touchDeltaYs[pid]);
					CornerPoint newTR = new CornerPoint(topRight.x, topRight.y
							+ touchDeltaYs[pid]);
					CornerPoint newBL = new CornerPoint(bottomLeft.x
							+ touchDeltaXs[pid], bottomLeft.y);
					
					// A drag that only moves away from the rectangle skips the validity test; for
					// the top-left that means left with no downward motion, or up with no
					// rightward motion.
					boolean canMoveOutside = false;
					
					if (touchDeltaXs[pid] < 0 && touchDeltaYs[pid] <= 0) {
						canMoveOutside = true;
					} else if (touchDeltaXs[pid] <= 0 && touchDeltaYs[pid] < 0) {
						canMoveOutside = true;
					}

					// The move is rejected when the new corner lands within twice cornerSize of
					// either neighbour, unless the shape was already crowded.
					if (existingCornersOverlap
							|| (!isWithinDistance(newTL, newTR, cornerSize) && !isWithinDistance(
									newTL, newBL, cornerSize))) {
						// The top-left must stay more than cornerSize to the left of and above the
						// unchanged bottom-right, unless the drag is outward.
						if (isCornerValid(newTL, bottomRight, cornerSize,
								canMoveOutside)) {
							cropModel.setTopLeft(CoordinateSpace.VIEW, newTL);
							cropModel.setTopRight(CoordinateSpace.VIEW, newTR);
							cropModel.setBottomLeft(CoordinateSpace.VIEW, newBL);
						}
					}
					break;
				}

				// Mirror of the top-left case: the top edge moves with the delta's y and the right
				// edge with its x.
				case TOP_RIGHT: {
					CornerPoint newTL = new CornerPoint(topLeft.x, topLeft.y
							+ touchDeltaYs[pid]);
					// The dragged corner takes both deltas; newTL and newBR carry only the shared
					// edge.
					CornerPoint newTR = new CornerPoint(topRight.x
							+ touchDeltaXs[pid], topRight.y
							+ touchDeltaYs[pid]);
					CornerPoint newBR = new CornerPoint(bottomRight.x
							+ touchDeltaXs[pid], bottomRight.y);
					
					// For the top-right, outward means right with no downward motion, or up with
					// no leftward motion.
					boolean canMoveOutside = false;
					
					if (touchDeltaXs[pid] > 0 && touchDeltaYs[pid] <= 0) {
						canMoveOutside = true;
					} else if (touchDeltaXs[pid] >= 0 && touchDeltaYs[pid] < 0) {
						canMoveOutside = true;
					}

					if (existingCornersOverlap
							|| (!isWithinDistance(newTR, newTL, cornerSize) && !isWithinDistance(
									newTR,
									newBR, cornerSize))) {

						// The new top-left and bottom-right are checked as the pair that has to
						// keep the rectangle's minimum size.
						if (isCornerValid(newTL, newBR, cornerSize,
								canMoveOutside)) {
							cropModel.setTopLeft(CoordinateSpace.VIEW, newTL);
							cropModel.setTopRight(CoordinateSpace.VIEW, newTR);
							cropModel.setBottomRight(CoordinateSpace.VIEW, newBR);
						}
						
					}
					break;
				}

				// Bottom-left moves the left edge with the delta's x and the bottom edge with its
				// y.
				case BOTTOM_LEFT: {
					CornerPoint newTL = new CornerPoint(topLeft.x
							+ touchDeltaXs[pid], topLeft.y);
					CornerPoint newBL = new CornerPoint(bottomLeft.x
							+ touchDeltaXs[pid], bottomLeft.y
							+ touchDeltaYs[pid]);
					CornerPoint newBR = new CornerPoint(bottomRight.x, bottomRight.y
							+ touchDeltaYs[pid]);
					
					// For the bottom-left, outward means left with no upward motion, or down with
					// no rightward motion.
					boolean canMoveOutside = false;
					
					if (touchDeltaXs[pid] < 0 && touchDeltaYs[pid] >= 0) {
						canMoveOutside = true;
					} else if (touchDeltaXs[pid] <= 0 && touchDeltaYs[pid] > 0) {
						canMoveOutside = true;
					}

					// Same spacing rule as the other corners, measured from the new bottom-left to
					// its two neighbours.
					if (existingCornersOverlap || (!isWithinDistance(newBL, newBR, cornerSize) && !isWithinDistance(newBL, newTL, cornerSize))) {

						if (isCornerValid(newTL, newBR, cornerSize, canMoveOutside)) {
							cropModel.setTopLeft(CoordinateSpace.VIEW, newTL);
							cropModel.setBottomLeft(CoordinateSpace.VIEW, newBL);
							cropModel.setBottomRight(CoordinateSpace.VIEW, newBR);
						}

					}
					break;
				}

				// Bottom-right moves the right edge with the delta's x and the bottom edge with
				// its y; the top-left stays put.
				case BOTTOM_RIGHT: {
					CornerPoint newTR = new CornerPoint(topRight.x
							+ touchDeltaXs[pid], topRight.y);
					CornerPoint newBL = new CornerPoint(bottomLeft.x,
							bottomLeft.y + touchDeltaYs[pid]);
					CornerPoint newBR = new CornerPoint(bottomRight.x
							+ touchDeltaXs[pid], bottomRight.y
							+ touchDeltaYs[pid]);
					
					// For the bottom-right, outward means right with no upward motion, or down
					// with no leftward motion.
					boolean canMoveOutside = false;
					
					if (touchDeltaXs[pid] > 0 && touchDeltaYs[pid] >= 0) {
						canMoveOutside = true;
					} else if (touchDeltaXs[pid] >= 0 && touchDeltaYs[pid] > 0) {
						canMoveOutside = true;
					}

					if (existingCornersOverlap
							|| (!isWithinDistance(newBR, newBL, cornerSize) && !isWithinDistance(
									newBR, newTR, cornerSize))) {

						// The unchanged top-left is paired with the new bottom-right for the
						// minimum-size check.
						if (isCornerValid(topLeft, newBR, cornerSize,
								canMoveOutside)) {

							cropModel.setTopRight(CoordinateSpace.VIEW, newTR);
							cropModel.setBottomLeft(CoordinateSpace.VIEW, newBL);
							cropModel.setBottomRight(CoordinateSpace.VIEW, newBR);
						}
					}
					break;
				}

				default:
					break;
				}

			} else if (cropMethod == CropMethod.PERSPECTIVE) {

				// Stays null unless a corner actually moved; only then are the active slots
				// relabelled.
				Map<CornerPosition, CornerPosition> convexRemapping = null;

				switch (activeCorners[pid]) {
				
				case TOP_LEFT: {
					// Only the dragged corner moves in perspective mode; the other three stay
					// fixed.
					CornerPoint newTL = new CornerPoint(topLeft.x
							+ touchDeltaXs[pid], topLeft.y + touchDeltaYs[pid]);

					//Check whether quadrilateral would still be convex
					if (AutoCropQuad.isConvex(newTL, bottomRight, bottomLeft, topRight)) {

						//Check whether new quad would have any edges with
						//nearly-coincident corners
						if (existingCornersOverlap
								|| !hasOverlappingCorners(newTL, topRight, bottomLeft, bottomRight, cornerSize)) {
							cropModel.setTopLeft(CoordinateSpace.VIEW, newTL);
							// A drag can carry a point past a neighbour, for example a top-left
							// dragged to the right of the top-right, so the corners are re-sorted
							// and the relabelling is kept for the active slots.
							convexRemapping = snapshotCorners();
						}
					}
					break;
				}

				case TOP_RIGHT: {
					CornerPoint newTR = new CornerPoint(topRight.x
							+ touchDeltaXs[pid], topRight.y + touchDeltaYs[pid]);

					//Check whether quadrilateral would still be convex
					if (AutoCropQuad.isConvex(topLeft, bottomRight, bottomLeft, newTR)) {

						//Check whether new quad would have any edges with
						//nearly-coincident corners
						if (existingCornersOverlap || !hasOverlappingCorners(topLeft, newTR, bottomLeft, bottomRight, cornerSize)) {
							cropModel.setTopRight(CoordinateSpace.VIEW, newTR);
							convexRemapping = snapshotCorners();
						}
					}
					break;
				}

				case BOTTOM_LEFT: {
					
					CornerPoint newBL = new CornerPoint(bottomLeft.x
							+ touchDeltaXs[pid], bottomLeft.y + touchDeltaYs[pid]);

					//Check whether quadrilateral would still be convex
					if (AutoCropQuad.isConvex(topLeft, bottomRight, newBL, topRight)) {

						//Check whether new quad would have any edges with
						//nearly-coincident corners
						if (existingCornersOverlap
								|| !hasOverlappingCorners(topLeft,
										topRight, newBL, bottomRight,
										cornerSize)) {
							cropModel.setBottomLeft(CoordinateSpace.VIEW, newBL);
							convexRemapping = snapshotCorners();
						}
					}
					break;
				}

				case BOTTOM_RIGHT: {
					CornerPoint newBR = new CornerPoint(bottomRight.x
							+ touchDeltaXs[pid], bottomRight.y + touchDeltaYs[pid]);

					//Check whether quadrilateral would still be convex
					if (AutoCropQuad.isConvex(topLeft, newBR, bottomLeft, topRight)) {

						//Check whether new quad would have any edges with
						//nearly-coincident corners
						if (existingCornersOverlap
								|| !hasOverlappingCorners(topLeft,
										topRight, bottomLeft, newBR,
										cornerSize)) {
							cropModel.setBottomRight(CoordinateSpace.VIEW, newBR);
							convexRemapping = snapshotCorners();
						}
					}
					break;
				}

				default:
					break;
				}

				// Example: slot 0 dragging TOP_LEFT, and the point now sorts as TOP_RIGHT, so slot
				// 0 becomes TOP_RIGHT and keeps dragging the same point.
				if (convexRemapping != null) {
					//Follow each active corner to its position after the
					//corners were re-sorted
					for (int i = 0; i < cornerCount; i++) {
						activeCorners[i] = convexRemapping
								.get(activeCorners[i]);

						// NONE is not a key in the remapping, so a free slot looks up null and is
						// set back to NONE here.
						if (activeCorners[i] == null) {
							activeCorners[i] = CornerPosition.NONE;
						}
					}
				}
			}
		}
		// The model is committed once for all slots, and the overlay redraws from the new corners.
		cropModel.commit();
		overlayView.invalidate();
	}

	/**
	 * Takes the cropped, scaled thumbnail pix and runs background removal on it with a tunable
	 * factor. Depending on the flags it writes a debug raw JPEG and sample images, the cleaned
	 * result, or the uncleaned crop, and records their paths or URIs as tuning options. It returns
	 * pix, except when cleaning is enabled: then it recycles pix and returns null. The caller
	 * recycles any non-null result.
	 */
	private Pix cleanAndSaveThumbnail(Pix pix) {
		// Any non-null rawThumb option turns on the debug output: the raw JPEG here and the three
		// samples below.
		String rawThumbPath = parms.getTuningOpt("rawThumb");
		if (rawThumbPath != null) {
			Uri rawFileUri = parms.createUri("rawThumb.jpg");
			new PixFileUtilities().saveImageToJpeg(rawFileUri.getPath(), pix);
		}

		// Defaults to 100; a value that does not parse as an integer leaves 100, so "80" gives 80
		// and "eighty" gives 100.
		int cleanFactor = 100;
		String cs = parms.getTuningOpt("cleanFactor");
		if (cs != null) {
			try {
				cleanFactor = Integer.parseInt(cs);
			} catch (NumberFormatException nfe) {
			}
		}
		BackgroundRemoval mtd = new BackgroundRemoval(pix, cleanFactor);
		if (rawThumbPath != null) {
			Uri dstfile = parms.createUri("uniform.jpg");
			File uniform = new File(dstfile.getPath());
			// The uniform sample's path is published under rawThumbUri for later steps to read.
			parms.setTuningOpt("rawThumbUri", dstfile.getPath());
			Uri destfile = parms.createUri("contrast.jpg");
			File contrast = new File(destfile.getPath());
			Uri destfile2 = parms.createUri("clean.jpg");
			File clean = new File(destfile2.getPath());
			mtd.createCleanSamples(uniform, contrast, clean);
		}
		// Variable clean without full cleaning: the corrected copy is saved and its URI recorded,
		// then that copy is recycled here; the original pix is returned.
		if (variableClean && !cleanEnabled) {
			Pix cpix = mtd.corrected();
			Uri destfile = parms.createUri("clean.jpg");
			Uri iuri = new PixFileUtilities().saveImageToJpeg(
					destfile.getPath(), cpix);
			cpix.recycle();
			if (iuri != null) {
				parms.setTuningOpt("variableClean_cleanUri", iuri.toString());
			}
		}
		// Variable clean with full cleaning: the uncleaned crop is saved first, because pix is
		// recycled just below.
		if (variableClean && cleanEnabled) {
			Uri destfile = parms.createUri("cropped.jpg");
			Uri iuri = new PixFileUtilities().saveImageToJpeg(
					destfile.getPath(), pix);
			if (iuri != null) {
				parms.setTuningOpt("variableClean_croppedUri",
						iuri.toString());
			}
		}
		if (cleanEnabled) {
			pix.recycle();
			pix = null;
		}
		return pix;
	}

	/**
	 * Cuts the crop out of pix, which has to be in image coordinates; note that the parameter
	 * order is TL, BL, BR, TR. It returns null when pix is null or recycled, or when the method is
	 * neither rectangular nor perspective.
	 */
	private Pix getCroppedPix2(Pix pix, CornerPoint topLeft, CornerPoint bottomLeft,
			CornerPoint bottomRight, CornerPoint topRight, CropMethod method) {
		Log.d("CropActivity", "getCroppedPix()  THREAD=" + Thread.currentThread().getId());
		Pix croppedPix = null;
		if (pix != null && !LeptCompat.isRecycled(pix)) {
			if (method == CropMethod.RECTANGULAR) {
				// Rectangular crops use the bounding box of all four corners, truncated to ints.
				// Example: x from 10.7 to 200.2 and y from 20.3 to 120.9 give x=10, y=20,
				// width=(int)189.5=189, height=(int)100.6=100.
				double right = Math.max(Math.max(topLeft.x, topRight.x), Math.max(bottomLeft.x, bottomRight.x));
				double bottom = Math.max(Math.max(topLeft.y, topRight.y), Math.max(bottomLeft.y, bottomRight.y));
				double left = Math.min(Math.min(topLeft.x, topRight.x), Math.min(bottomLeft.x, bottomRight.x));
				double top = Math.min(Math.min(topLeft.y, topRight.y), Math.min(bottomLeft.y, bottomRight.y));
				int x = (int) left;
				int y = (int) top;
				int width = (int) (right - left);
				int height = (int) (bottom - top);
				Log.i("CropActivity", "Cropping to " + width + "x" + height + "@" + x + "," + y);
				croppedPix = Clip.clipRectangle(pix, new Box(x, y, width, height));
			} else if (method == CropMethod.PERSPECTIVE) {
				// Each coordinate is held at least 10 pixels inside the image before the
				// perspective crop. Example: width 1000 maps x=-3 to 10 and x=995 to 990.
				float tlX = clampX(pix, topLeft.x, 10);
				float trX = clampX(pix, topRight.x, 10);
				float blX = clampX(pix, bottomLeft.x, 10);
				float brX = clampX(pix, bottomRight.x, 10);
				float tlY = clampY(pix, topLeft.y, 10);
				float trY = clampY(pix, topRight.y, 10);
				float blY = clampY(pix, bottomLeft.y, 10);
				float brY = clampY(pix, bottomRight.y, 10);
				Log.d("CropActivity",
						"Cropping corners: \n\ttopLeft = (" + tlX + ", " + tlY + ")\n\ttopRight = (" + trX + ", " + trY
						+ ")\n\tbottomLeft = (" + blX + ", " + blY + ")\n\tbottomRight = (" + brX + ", " + brY + ")");
				croppedPix = Crop.cropCorners(pix, tlX, tlY, trX, trY, blX, blY, brX, brY);
			}
		}
		return croppedPix;
	}

	/**
	 * Starts from the cropPromptText option. With the motion UI on, a set captureVelocity, or else
	 * a set timeoutVelocity together with shutterVelocity, replaces it with a velocity summary.
	 * Returns null when nothing applies.
	 */
	private String getPromptText() {
		String promptText = parms.getTuningOpt("cropPromptText");
		if (motionUiEnabled) {
			String captureVelocity = parms.getTuningOpt("captureVelocity");
			String timeoutVelocity = parms.getTuningOpt("timeoutVelocity");
			String shutterVelocity = parms.getTuningOpt("shutterVelocity");
			if (captureVelocity != null) {
				promptText = "Stable at: " + captureVelocity + "; taken at " + shutterVelocity;
			} else if (timeoutVelocity != null && shutterVelocity != null) {
				promptText = "Timed out at: " + timeoutVelocity + "; taken at " + shutterVelocity;
			}
		}
		return promptText;
	}

	/**
	 * Re-sorts the crop corners and returns, for each corner position before
	 * sorting, the position it holds afterwards.
	 */
	private Map<CornerPosition, CornerPosition> snapshotCorners() {
		// The old corner objects are used as map keys, and nearestPoint below only returns keys of
		// this map, so each remove finds its entry.
		CornerPoint topLeft = cropModel.getTopLeft();
		CornerPoint topRight = cropModel.getTopRight();
		CornerPoint bottomRight = cropModel.getBottomRight();
		CornerPoint bottomLeft = cropModel.getBottomLeft();
		HashMap<CornerPosition, CornerPosition> remapping = new HashMap<>();
		HashMap<CornerPoint, CornerPosition> positions = new HashMap<>();
		positions.put(topLeft, CornerPosition.TOP_LEFT);
		positions.put(topRight, CornerPosition.TOP_RIGHT);
		positions.put(bottomLeft, CornerPosition.BOTTOM_LEFT);
		positions.put(bottomRight, CornerPosition.BOTTOM_RIGHT);
		// sortCorners writes the sorted corners back into the model; refresh runs only when the
		// model reports itself dirty, before the getters are read again.
		sortCorners();
		if (cropModel.isDirty()) {
			cropModel.refresh();
		}
		// The getters are read again after the sort. They return new points, so each is matched
		// to the nearest old point, and remove() gives that point's previous label. That label
		// then maps to the label the point holds now. Example: a point that was
		// TOP_RIGHT and now sits top-left gives TOP_RIGHT→TOP_LEFT.
		remapping.put(positions.remove(nearestPoint(positions, cropModel.getTopLeft())), CornerPosition.TOP_LEFT);
		remapping.put(positions.remove(nearestPoint(positions, cropModel.getTopRight())), CornerPosition.TOP_RIGHT);
		remapping.put(positions.remove(nearestPoint(positions, cropModel.getBottomLeft())), CornerPosition.BOTTOM_LEFT);
		remapping.put(positions.remove(nearestPoint(positions, cropModel.getBottomRight())), CornerPosition.BOTTOM_RIGHT);
		// The map holds one entry per corner, keyed by the old label. onLoadFinished calls this
		// only for its sorting side effect and ignores the map.
		return remapping;
	}

	/**
	 * Linear scan by Euclidean distance. On a tie the first point in iteration order wins, and an
	 * empty map returns null. In snapshotCorners the map shrinks from four candidates to one, so
	 * the last lookup has no choice.
	 */
	private static CornerPoint nearestPoint(Map<CornerPoint, CornerPosition> points, CornerPoint p) {
		CornerPoint nearest = null;
		for (CornerPoint q : points.keySet()) {
			if (nearest == null || Math.hypot(q.x - p.x, q.y - p.y) < Math.hypot(nearest.x - p.x, nearest.y - p.y)) {
				nearest = q;
			}
		}
		return nearest;
	}

	/**
	 * The ImageView gets a black drawable before the bitmap is recycled, so it no longer draws a
	 * recycled bitmap. Each field is nulled so the later null checks skip it.
	 */
	private void recycleData() {
		Log.d("CropActivity", "recycle() data members");
		if (imageView != null) {
			imageView.setImageDrawable(new ColorDrawable(0xff000000));
		}
		if (cropBitmap != null && !cropBitmap.isRecycled()) {
			cropBitmap.recycle();
			cropBitmap = null;
		}
		if (cachedPix != null && !LeptCompat.isRecycled(cachedPix)) {
			cachedPix.recycle();
			cachedPix = null;
		}
	}

	/**
	 * Returns the corner nearest to the given view position, or NONE if that
	 * corner is not within the touch radius.
	 */
	protected CornerPosition nearestCorner(float x, float y) {
		// Equals cornerSize, because the overlay is built with cornerSize as its handle size.
		float handleSize = overlayView.getHandleSize();
		CornerPosition corner = CornerPosition.NONE;
		CornerPoint topLeft = cropModel.getTopLeft();
		CornerPoint topRight = cropModel.getTopRight();
		CornerPoint bottomRight = cropModel.getBottomRight();
		CornerPoint bottomLeft = cropModel.getBottomLeft();
		// Touch radius in view pixels. Example: cornerSize 30 and cornerTouchRadius 8 give 240, so
		// a touch 250 pixels from every corner selects NONE.
		double maxDistance = handleSize * cornerTouchRadius;
		double distTL = Math.sqrt(Math.pow(Math.abs(topLeft.x - x), 2.0) + Math.pow(Math.abs(topLeft.y - y), 2.0));
		double distTR = Math.sqrt(Math.pow(Math.abs(topRight.x - x), 2.0) + Math.pow(Math.abs(topRight.y - y), 2.0));
		double distBR = Math.sqrt(Math.pow(Math.abs(bottomRight.x - x), 2.0) + Math.pow(Math.abs(bottomRight.y - y), 2.0));
		double distBL = Math.sqrt(Math.pow(Math.abs(bottomLeft.x - x), 2.0) + Math.pow(Math.abs(bottomLeft.y - y), 2.0));
		// Only the nearest corner is considered; if even that one is out of range, NONE comes back
		// instead of the next nearest. Ties go to the first branch tested, TL before TR before BR
		// before BL.
		if (distTL <= distTR && distTL <= distBL && distTL <= distBR) {
			if (distTL < maxDistance) {
				corner = CornerPosition.TOP_LEFT;
			}
		} else if (distTR <= distTL && distTR <= distBL && distTR <= distBR) {
			if (distTR < maxDistance) {
				corner = CornerPosition.TOP_RIGHT;
			}
		} else if (distBR <= distTL && distBR <= distBL && distBR <= distTR) {
			if (distBR < maxDistance) {
				corner = CornerPosition.BOTTOM_RIGHT;
			}
		} else if (distBL <= distTL && distBL <= distBR && distBL <= distTR && distBL < maxDistance) {
			corner = CornerPosition.BOTTOM_LEFT;
		}
		return corner;
	}

	/**
	 * Receives the corners PixLoader found; loader 22 goes to the base class. The crop is marked
	 * ready even when no corners came back, so the overlay stops waiting. Perspective corners are
	 * serialized into the autoCropQuad option and into the model. Rectangular corners are turned
	 * into an origin and size first. Either way the progress dialog closes and the crop UI is
	 * built or redrawn.
	 */
	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
		Log.d("CropActivity", "onLoadFinished() = " + result);
		// Loader 22 is handled by the base activity
		if (22 == loader.getId()) {
			super.onLoadFinished(loader, result);
			return;
		}
		// Crop corners found: populate the crop view with them
		waitingForCrop = false;
		// Set before the corners are checked, so a null result still ends the waiting state.
		cropReady = true;
		PixLoader pixLoader = (PixLoader) loader;
		CornerPoint[] unitCorners = pixLoader.getCropCorners();
		if (unitCorners == null) {
			Log.e("CropActivity", "onLoadFinished(): null unitCorners");
		} else {

			String quadstr;
			String rectstr;
			switch (cropMethod) {
			case PERSPECTIVE:
				quadstr = CornerPoint.serialize(unitCorners);

				// If the model does not accept the quad, a quad is derived from its rectangle and
				// that string becomes the stored auto-crop instead.
				parms.setTuningOpt("autoCropQuad", quadstr);
				cropModel.setQuad(quadstr);
				if(!cropModel.isQuadSet()) {
					cropModel.deriveQuadFromRect();
					autoCropQuad = cropModel.getQuadString();
				} else {
					autoCropQuad = quadstr;
				}
				snapshotCorners();
				parms.updateFromCropInfo(pixLoader.getCropInfo());
				break;
			case RECTANGULAR:
				// rectCorners holds the top left corner and the (width, height)
				CornerPoint[] rectCorners = new CornerPoint[2];
				// Entries 0 and 2 are read as opposite corners. Example: (40,30) and (440,330)
				// give rectCorners (40,30) and (400,300).
				float width = unitCorners[2].x - unitCorners[0].x;
				float height = unitCorners[2].y - unitCorners[0].y;
				rectCorners[0] = new CornerPoint(unitCorners[0].x,
						unitCorners[0].y);
				rectCorners[1] = new CornerPoint(width, height);

				rectstr = CornerPoint.serialize(rectCorners);
				parms.setTuningOpt("autoCropRect", rectstr);

				autoCropRect = rectstr;
				cropModel.setRect(rectstr);
				break;
			default:
				break;
			}
		}
		// Closes the loading dialog opened by startAutoCrop.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The first result builds the overlay; later results, such as a rerun after switching the
		// algorithm, only redraw it.
		if (overlayView == null) {
			this.displayCropInterface2();
		} else {
			overlayView.invalidate();
		}
	}

	/**
	 * Hands the updated parms back with done=true and RESULT_OK, then closes.
	 */
	@Override
	public void onThumbnailCreated() {
		Log.d("CropActivity", "thumbnailCreated");
		Intent data = new Intent();
		data.putExtra("done", true);
		data.putExtra("parms", parms);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * @return x limited to the range [minMargin, image width - minMargin]
	 */
	public static float clampX(Pix pix, float x, int minMargin) {

		// Example: minMargin 10 and width 1000 map x=5 to 10 and x=995 to 990; anything between
		// stays as it is.
		if (x < (float) minMargin) {
			x = (float) minMargin;
		} else if (x > (float) (pix.getWidth() - minMargin)) {
			x = (float) (pix.getWidth() - minMargin);
		}

		return x;
	}
	
	/**
	 * @return y limited to the range [minMargin, image height - minMargin]
	 */
	public static float clampY(Pix pix, float y, int minMargin) {

		// Same clamping as clampX, against the image height.
		if (y < (float) minMargin) {
			y = (float) minMargin;
		} else if (y > (float) (pix.getHeight() - minMargin)) {
			y = (float) (pix.getHeight() - minMargin);
		}

		return y;
	}
	
	/**
	 * Cancels the crop and returns the parameters to the caller
	 */
	protected void cancelCrop() {
		// Reports done=false with the current parms; used by the back key and the back button.
		Log.d("CropActivity", "Cancel triggered");
		Intent data = new Intent();
		data.putExtra("done", false);
		data.putExtra("parms", parms);
		setResult(RESULT_CANCELED, data);
		finish();
	}

	/**
	 * Null checks are needed because some layouts have no back button and bindButtons may leave it
	 * null.
	 */
	protected void disableButtons() {
		if (finishButton != null) {
			finishButton.setEnabled(false);
		}
		if (backButton != null) {
			backButton.setEnabled(false);
		}
	}

	/**
	 * Builds the crop UI. If there is no live bitmap, it converts cachedPix to one and recycles
	 * the pix; if that fails, the activity ends with RESULT_CANCELED. If a bitmap already exists,
	 * any leftover cachedPix is recycled. The crop frame is then cleared and gets a fresh overlay.
	 * Called from onResume, onLoadFinished and rotateImage.
	 */
	protected void displayCropInterface2() {
		Log.d("CropActivity", "displayCropInterface()");

		disableButtons();

		if (cropBitmap == null || cropBitmap.isRecycled()) {
			try {
				// An OutOfMemoryError is caught below and leaves cropBitmap null, which sends
				// control into the cancel branch.
				cropBitmap = WriteFile.writeBitmap(cachedPix);
				// Clean up cached pixel references
				if (cachedPix != null && !LeptCompat.isRecycled(cachedPix)) {
					cachedPix.recycle();
					cachedPix = null;
				}
			} catch (OutOfMemoryError e) {
				Log.e("CropActivity",
						"displayCropInterface(): Unable to display captured image pix: Out of memory");
				e.printStackTrace();
			}

			if (cropBitmap != null) {
				// Display the bitmap
				imageView.setImageBitmap(cropBitmap);
				// The view's maximum height is capped at the bitmap's height.
				imageView.setMaxHeight(cropBitmap.getHeight());
			} else {
				Log.e("CropActivity", "displayCropInterface(): Cannot convert to Bitmap");
				setResult(RESULT_CANCELED);
				recycleData();
				finish();
				return;
			}
		} else if (cachedPix != null && !LeptCompat.isRecycled(cachedPix)) {
			cachedPix.recycle();
			cachedPix = null;
		}

		// Listen for touch events
		cropTextView.setOnTouchListener(this);

		if (cropFrame == null) {
			cropFrame = (FrameLayout) findViewById(IdRes.crop_frame_id);
		} else {
			cropFrame.removeAllViews();
		}

		// A new overlay starts with matrixApplied false, so its first draw copies the image matrix
		// into the models.
		overlayView = new CropOverlayView(this, overlayColor, overlayStyle, cornerSize, overlayStrokeWidth);
		cropFrame.addView(overlayView);
		// The fill is shown by default; onTouch hides it while a pointer is down.
		drawCropFill = true;
		overlayView.invalidate();
	}

	/**
	 * Keeps a single Toast and updates its text and duration before showing it again.
	 */
	protected void showToast(String msg, int duration) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), msg, duration);
		} else {
			toast.setText(msg);
			toast.setDuration(duration);
		}
		toast.show();
	}

	/**
	 * Also cancels the progress dialog. The overlay calls this on every draw of a ready model,
	 * which is how the loading dialog gets closed after a redraw.
	 */
	protected void enableButtons() {
		if (finishButton != null) {
			finishButton.setEnabled(true);
		}
		if (backButton != null) {
			backButton.setEnabled(true);
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			Log.d("CropActivity", "Dismissing progress dialog");
			progressDialog.cancel();
		}
	}

	/**
	 * Builds the PixLoader over the scaled image. configureCropParams updates cropParams from
	 * parms after the log line, so the log shows the values from before that update. Any other id
	 * goes to the base class.
	 */
	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle args) {
		switch (id) {
		// Ask PixLoader to find the corners of the image
		case LOADER_ID_PIX:
			Pix ipix = getImgPix(intent, ImageSource.SCALED);

			Log.d("CropActivity", "Starting crop loader for method "
					+ cropMethod + " using alg " + cropParams);
			ImageUtils.configureCropParams(cropParams, parms);
			return new PixLoader(this, ipix, cropMethod, cropHandle, cropParams);
		default:
			return super.onCreateLoader(id, args);
		}
	}

	/**
	 * Restore the last auto-crop: the auto-crop quad in quad mode,
	 * the auto-crop rect in rect mode.
	 */
	protected void redoAutocrop() {
		// The quad is restored in perspective mode and the rectangle in every other mode.
		if (CropMethod.PERSPECTIVE == cropMethod) {
			cropModel.setQuad(autoCropQuad);
		} else {
			cropModel.setRect(autoCropRect);
		}
		overlayView.invalidate();
	}

	/**
	 * This function creates an activity that displays the input image and provides the user with a cropping/selection interface.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout and buttons come first, then the option flags, then the crop
		// state. A crop from saved instance state wins over the parms crop, and with neither,
		// autocrop starts.
		super.onCreate(savedInstanceState);
		Log.d("CropActivity", "onCreate()");
		intent = getIntent();
		parms = intent.getParcelableExtra("parms");

		// The cropActivityLayoutId option can replace the layout; a value that does not parse is
		// logged and the default is kept.
		int layoutResId = Layout.crop_activity;
		String lidtext = parms.getTuningOpt("cropActivityLayoutId");
		if (lidtext != null) {
			try {
				layoutResId = Integer.parseInt(lidtext);
			} catch (NumberFormatException nfe) {
				Log.e("CropActivity", "badly formatted crop layout id "
						+ lidtext);
			}
		}
		setContentView(layoutResId);
		cropFrame = (FrameLayout)findViewById(IdRes.crop_frame_id);
		cropTextView = (TextView) findViewById(IdRes.crop_text_id);

		finishButton = findViewById(IdRes.crop_finish);
		imageView = (ImageView)findViewById(IdRes.cropImageView);
		imageView.setImageDrawable(new ColorDrawable(0xff000000));

		bindButtons();

		// Each flag is reset to its default first, then overridden only when its option is
		// present.
		showControlMode = true;
		String cmtext = parms.getTuningOpt("showControlCropMode");
		if (cmtext != null) {
			showControlMode = Boolean.parseBoolean(cmtext);
		}

		algorithmToggleEnabled = false;
		String algtext = parms.getTuningOpt("enableCropmodeAlgorithmToggle");
		if (algtext != null) {
			algorithmToggleEnabled = Boolean.parseBoolean(algtext);
		}

		motionUiEnabled = false;
		String muitext = parms.getTuningOpt("enableMotionUI");
		if (muitext != null) {
			motionUiEnabled = Boolean.parseBoolean(muitext);
		}

		TextView prompt = (TextView) findViewById(IdRes.promptText);
		String promptText = getPromptText();
		if ((prompt != null) && (promptText != null)) {
			prompt.setText(promptText);
		}

		Log.d("CropActivity", "Called by: " + getCallingPackage());

		cropModel = new AutoCropQuad();
		String prevQuad = null;
		String prevRect = null;
		String activeCrop = null;
		// Restoring from saved state: method, algorithm, rotation and the saved and auto crop
		// strings all come back, and activeCrop is assigned to the model further down.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("active_crop")) {
			Log.d("CropActivity.onCreate",
					"Accessing savedInstanceState bundle");
			activeCrop = savedInstanceState.getString("active_crop");

			autoCropQuad = savedInstanceState.getString("autoCropQuad");
			autoCropRect = savedInstanceState.getString("autoCropRect");

			rotation = savedInstanceState.getInt("applied_rotation");

			savedQuadCrop = savedInstanceState.getString("saved_quad_crop");
			savedRectCrop = savedInstanceState.getString("saved_rect_crop");

			cropMethod = CropMethod.fromName(savedInstanceState.getString("active_crop_method"));
			int cropAlgorithm = savedInstanceState.getInt("active_crop_algorithm");
			// This restored algorithm can be overwritten just below when the cropAlgorithm option
			// is set and the method is perspective.
			cropParams.setToCropUsingMode(cropAlgorithm);
		} 
		
		// Line cropping is the base; a cropAlgorithm option changes lineCropParams, and only
		// perspective mode copies it into cropParams.
		lineCropParams.setToCropUsingLines();
		if (parms != null) {
			// Parms supply the crop only on a fresh start; after a restart the saved bundle
			// already holds it.
			if (savedInstanceState == null) {
				cropMethod = parms.getCropMethod();
				// The crop of the inactive method is kept as the saved crop so that switching
				// methods restores it.
				if (cropMethod == CropMethod.PERSPECTIVE) {
					prevQuad = parms.getCropQuad();
					savedRectCrop = parms.getCropRect();
				}
				if (cropMethod == CropMethod.RECTANGULAR) {
					prevRect = parms.getCropRect();
					savedQuadCrop = parms.getCropQuad();
				}
				autoCropQuad = parms.getTuningOpt("autoCropQuad");
				autoCropRect = parms.getTuningOpt("autoCropRect");
			}
			String aligname = parms.getTuningOpt("cropAlgorithm");
			if (aligname != null) {
				ImageUtils.setCropMethodFromName(lineCropParams, aligname, false);
				if (cropMethod == CropMethod.PERSPECTIVE) {
					cropParams.setFromParams(lineCropParams);
				}
			}
			// Preview outlines are optional; each model is built only when its option has a quad
			// string.
			String pqstring = parms.getTuningOpt("previewCaptureQuad");
			if(pqstring!=null){
				previewCaptureModel = new AutoCropQuad();
				previewCaptureModel.setQuad(pqstring);
			}
			pqstring = parms.getTuningOpt("previewTransitQuad");
			if(pqstring!=null){
				previewTransitModel = new AutoCropQuad();
				previewTransitModel.setQuad(pqstring);
			}
		}
		// Set the action bar title based on the crop method.
		if (CropMethod.PERSPECTIVE == cropMethod)
			setTitle(StringRes.quad_crop_mode);
		else
			setTitle(StringRes.rect_crop_mode);

		// get the parameters saved by the caller
		cropHandle = parms.getHandle();

		// prepare for crop
		if (activeCrop != null) {
			// A quad string is used for perspective mode and a rect string for every other mode,
			// matching what onSaveInstanceState stored.
			Log.d("CropActivity.onCreate", "Assigning corners from saved state");
			if (cropMethod == CropMethod.PERSPECTIVE) {
				cropModel.setQuad(activeCrop);
			} else {
				cropModel.setRect(activeCrop);
			}
			cropReady = true;
			hasSavedCrop = true;
		} else if (prevQuad != null && prevQuad.length() > 0) {
			Log.d("CropActivity.onCreate",
					"Assigning quad corners from saved string");
			cropModel.setQuad(prevQuad);
			hasSavedCrop = true;
			cropReady = true;
		} else if (prevRect != null && prevRect.length() > 0) {
			Log.d("CropActivity.onCreate",
					"Assigning rect corners from saved string");
			cropModel.setRect(prevRect);
			hasSavedCrop = true;
			cropReady = true;
		} else {
			// Corners will come from onLoadFinished; until then cropReady stays false and the
			// overlay shows just the image.
			Log.d("CropActivity.onCreate", "Need to start autocrop");
			hasSavedCrop = false;
			cropReady = false;
			Bundle args = new Bundle();
			args.putString("handle", parms.getHandle());

			// start the PixLoader
			startAutoCrop();
			
		}

		// With a saved crop there is nothing to wait for; otherwise the overlay waits for the
		// loader.
		if (hasSavedCrop) {
			waitingForCrop = false;
		} else {
			waitingForCrop = true;
		}
	}

	/**
	 * Attaches the click handlers. For camera captures, back_to_cam is the back button and
	 * cancel_crop_btn is hidden. Otherwise cancel_crop_btn is preferred and back_to_cam is hidden
	 * if both exist. The show flags record each optional button's visibility as set by the layout,
	 * and onCreateOptionsMenu uses them.
	 */
	private void bindButtons() {
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled views ignore clicks, so done cannot run twice while a crop is
				// processing.
				if (v.isEnabled())
					onDoneClicked(v);
			}
		});
		View cancel = null;
		if (parms.isCameraCapture()) {
			backButton = findViewById(IdRes.back_to_cam);
			cancel = findViewById(IdRes.cancel_crop_btn);
		} else {
			backButton = findViewById(IdRes.cancel_crop_btn);
			if (backButton == null) {
				backButton = findViewById(IdRes.back_to_cam);
			} else {
				cancel = findViewById(IdRes.back_to_cam);
			}
		}
		if (backButton != null) {
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.isEnabled())
						cancelCrop();
				}
			});
		}
		if (cancel != null) {
			cancel.setVisibility(View.GONE);
		}
		View btnCropMode = findViewById(IdRes.toggle_crop_mode);
		if (btnCropMode != null) {
			btnCropMode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchCropMethod();
				}
			});
			
			// Visibility is recorded before the button may be hidden below, so the flag reflects
			// the layout.
			showToggleButton = ((btnCropMode.getVisibility()==View.VISIBLE)?true:false);
			if(showToggleButton && !showControlMode){
				//We can switch through the menu item but don't show the toggle
				btnCropMode.setVisibility(View.INVISIBLE);
			}
		}
		
		View btnSetToCorners = findViewById(IdRes.set_crop_to_corners);
		if(btnSetToCorners != null) {
			btnSetToCorners.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cropModel.resetToImageBounds();
					overlayView.invalidate();
				}
			});
			// Same rule for the corners, redo and rotate buttons: a visible button replaces its
			// menu item.
			showSetCornersButton = btnSetToCorners.getVisibility()==View.VISIBLE;
		}
		
		View btnRedoAutocrop = findViewById(IdRes.redo_autocrop);
		if (btnRedoAutocrop != null) {
			btnRedoAutocrop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					redoAutocrop();
				}
			});
			showRedoAutocropButton = btnRedoAutocrop.getVisibility() == View.VISIBLE;
		}
		
		View btnRotate = findViewById(IdRes.crop_rotate_90cw);
		if (btnRotate != null) {
			btnRotate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each press adds 270 to the accumulated rotation.
					rotateImage(270);
				}
			});
			showRotateButton = btnRotate.getVisibility()==View.VISIBLE; 
		}
	}

	/**
	 * No menu at all when every control has a visible button. Otherwise the menu is inflated and
	 * each item whose button is visible is removed. The switch item is also removed when control
	 * mode is hidden.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean allControlsShown =
				showToggleButton &&
				showControlMode &&
				showSetCornersButton &&
				showRedoAutocropButton &&
				showRotateButton;
		if (allControlsShown) {
			return false;
		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(MenuResourceIds.lxk_crop_activity, menu);
			if (showToggleButton || !showControlMode) {
				menu.removeItem(IdRes.menu_switch_crop_method);
			}
			if (showSetCornersButton) {
				menu.removeItem(IdRes.menu_set_to_corners);
			}
			if (showRedoAutocropButton) {
				menu.removeItem(IdRes.menu_redo_autocrop);
			}
			if (showRotateButton) {
				menu.removeItem(IdRes.menu_crop_rotate_90cw);
			}
			return true;
		}
	}

	/**
	 * Base teardown runs first, then the bitmap and pix are released.
	 */
	@Override
	public void onDestroy() {
		Log.d("CropActivity", "onDestroy()");
		super.onDestroy();

		// Release any cached resources
		recycleData();
	}

	/**
	 * Back cancels the crop and the key still goes to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (KeyEvent.KEYCODE_BACK == keyCode) { 
			Log.d("CropActivity", "Back pressed; cancelling"); 
			cancelCrop(); 
		} 
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Menu items call the same actions as their buttons; unknown ids go to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		if (id == IdRes.menu_set_to_corners) {
			cropModel.resetToImageBounds();
			overlayView.invalidate();
		} else if (id == IdRes.menu_redo_autocrop) {
			redoAutocrop();
		} else if (id == IdRes.menu_crop_rotate_90cw) {
			rotateImage(270);
		} else if (id == IdRes.menu_switch_crop_method) {
			switchCropMethod();
		} else {
			handled = false;
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * A progress dialog still on screen is cancelled when the activity pauses.
	 */
	@Override
	public void onPause() {
		Log.d("CropActivity", "onPause()");
		super.onPause();

		if (progressDialog != null && progressDialog.isShowing()) {
			Log.d("CropActivity", "Dismissing progress dialog");
			progressDialog.cancel();
		}
	}

	/**
	 * Reloads the scaled image on each resume and sizes the handles from screen density. Example:
	 * density 2.0 gives cornerSize 30. The touch radius is 8 handle sizes on screens whose short
	 * side is 720 pixels or less, and 10 otherwise. All models get the image size before the
	 * overlay is built. If the image cannot be loaded, the activity cancels and finishes.
	 */
	@Override
	public void onResume() {
		Log.d("CropActivity", "onResume()");
		super.onResume();

		// Buttons stay off until the overlay draws a ready model.
		disableButtons();
		
		cachedPix = getImgPix(intent, ImageSource.SCALED);
		
		final Point scrn = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		cornerSize = Math.round(15 * metrics.density);
		DisplaySizes.getDisplaySize(display, scrn);
		Log.d("CropActivity", "Display size " + scrn.x + "x" + scrn.y
				+ " density=" + metrics.density + " dDpi="
				+ metrics.densityDpi + " pixels=" + metrics.widthPixels
				+ "x" + metrics.heightPixels);
		minScreenSide = Math.min(scrn.x, scrn.y);
		cornerTouchRadius = (minScreenSide <= 720) ? 8 : 10;
		
		if (cachedPix != null && !LeptCompat.isRecycled(cachedPix)) {
			
			imageWidth = cachedPix.getWidth();
			imageHeight = cachedPix.getHeight();
			// The models need the image size before drawing so they can map between image and view
			// coordinates.
			cropModel.setImageSize(imageWidth, imageHeight);
			if (previewCaptureModel != null) {
				previewCaptureModel.setImageSize(imageWidth, imageHeight);
			}
			if (previewTransitModel != null) {
				previewTransitModel.setImageSize(imageWidth, imageHeight);
			}
			
			Log.d("CropActivity.onResume()",
					"ipixScaled.getWidth() = " + cachedPix.getWidth()
					+ ", ipixScaled.getHeight() = "
					+ cachedPix.getHeight());
			Log.d("CropActivity.onResume()",
					"Displaying crop interface");
			// This converts cachedPix into a bitmap, or recycles it if a bitmap already exists.
			displayCropInterface2();
			String promptText = getPromptText();
			if (promptText != null)
				showToast(promptText, Toast.LENGTH_LONG);
		} else {
			Log.e("CropActivity.onResume()", "Cannot access image");
			setResult(RESULT_CANCELED);
			recycleData();
			finish();
		}
	}

	/**
	 * Stores state only when a crop exists; otherwise the bundle lacks active_crop and onCreate
	 * starts autocrop again. The active crop is saved in the format of the current method.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("CropActivity", "onSaveInstanceState()");
		if (cropReady) {
			String activeQuad = (CropMethod.PERSPECTIVE == cropMethod ? cropModel.getQuadString() : cropModel.getRectString());
			outState.putString("active_crop", activeQuad);
			outState.putString("saved_rect_crop", savedRectCrop);
			outState.putString("saved_quad_crop", savedQuadCrop);
			outState.putString("active_crop_method", cropMethod.toString());
			outState.putString("autoCropQuad", autoCropQuad);
			outState.putString("autoCropRect", autoCropRect);
			outState.putInt("applied_rotation", rotation);
			outState.putInt("active_crop_algorithm",
					cropParams.cropAlgorithm.getValue());
		}
	}

	@Override
	public void onStop() {
		Log.d("CropActivity", "onStop()");
		super.onStop();
	}

	/**
	 * Pointer ids index the tracking arrays. Up and cancel release the pointer's slot and show the
	 * fill again. Down marks the pointer, may move it into a lower free slot, and hides the fill.
	 * Move stores each pointer's delta from its last position and then moves the corners. Every
	 * event is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		int eventAction = (event.getAction() & MotionEvent.ACTION_MASK);
		int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		int pointerId = event.getPointerId(pointerIndex);
		
		touchX = 0;
		touchY = 0;

		touchX = (int)event.getX(pointerIndex);
		touchY = (int)event.getY(pointerIndex);

		// Ignore a touch at the recorded last position
		if (touchX == lastTouchX && touchY == lastTouchY) {
			return true;
		}
		
		// Releasing the pointer frees its corner; performClick on the final up keeps the view's
		// click behaviour, which a touch listener would otherwise swallow.
		if((eventAction == MotionEvent.ACTION_POINTER_UP ) || 
				(eventAction == MotionEvent.ACTION_UP) || 
				(eventAction == MotionEvent.ACTION_CANCEL)) {
			
			if (eventAction == MotionEvent.ACTION_UP) {
				v.performClick();
			}
			singleTouch = false;
			
			pointerDown[pointerId] = false;
			
			touchXs[pointerId] = (int) event.getX(pointerIndex);
			touchYs[pointerId] = (int) event.getY(pointerIndex);

			// The lifted pointer no longer drags a corner
			if (pointerId < 4 && pointerId >= 0) {
				activeCorners[pointerId] = CornerPosition.NONE;
			}
			
			drawCropFill = true;
			overlayView.invalidate();
			
		} else if((eventAction == MotionEvent.ACTION_POINTER_DOWN) || (eventAction == MotionEvent.ACTION_DOWN )) {
				
			singleTouch = (event.getPointerCount() == 1);
						
			// Example: pointer id 2 goes down while slot 0 holds no corner; slot 2's corner moves
			// to slot 0, slot 2 is set to NONE, and this pointer's down flag and position are
			// written to slot 0.
			if (pointerId < 4 && pointerId >= 0) {
				//Look for a lower slot without an active corner and move
				//this pointer into it.
				for(int pid = 0; pid < pointerId; pid++){
					if(activeCorners[pid] == CornerPosition.NONE){
						activeCorners[pid] = activeCorners[pointerId];
						activeCorners[pointerId] = CornerPosition.NONE;
						pointerId = pid;
						break;
					}
				}
			}
			
			// Position is stored so the first move computes its delta from the touch-down point.
			pointerDown[pointerId] = true;
				
			touchXs[pointerId] = (int) event.getX(pointerIndex);
			touchYs[pointerId] = (int) event.getY(pointerIndex);
			
			//Stop drawing the fill rect until the user finishes
			drawCropFill = false;
			overlayView.invalidate();
		} else if (eventAction == MotionEvent.ACTION_MOVE) {

			// The magnifier is drawn only while exactly one pointer is down.
			if(event.getPointerCount() == 1){
				singleTouch = true;
			}else{
				singleTouch = false;
			}
			
			// Track corners for all active pointers
			int index;
			// Example: stored (100,200) and a new position (104,195) give deltas (4,-5) for that
			// pointer id.
			for (index = 0; index < event.getPointerCount(); ++index) {
				
				int movedPointerId = event.getPointerId(index);
				
				float oldX = touchXs[movedPointerId];
				float oldY = touchYs[movedPointerId];

				//Update touch point locations
				touchXs[movedPointerId] = event.getX(index);
				touchYs[movedPointerId] = event.getY(index);

				//Save the change in coordinates
				touchDeltaXs[movedPointerId] = (touchXs[movedPointerId] - oldX);
				touchDeltaYs[movedPointerId] = (touchYs[movedPointerId] - oldY);
			}

			// Update corner coordinates
			updateCornersFromTouch();
			
			// Redraws the overlay after the corners move.
			overlayView.invalidate();
			
		} else {
			overlayView.invalidate();
		}
		
		return true;
	}

	/**
	 * Relabels the four corners by position. The two points with the smallest y become the top
	 * pair, and within each pair the smaller x becomes the left one. Example: TL(50,10),
	 * TR(300,40), BL(40,400), BR(310,380) sort by y as 10, 40, 380, 400, which gives top-left
	 * (50,10), top-right (300,40), bottom-left (40,400) and bottom-right (310,380).
	 */
	protected void sortCorners() {
		CornerPoint topLeft = cropModel.getTopLeft();
		CornerPoint topRight = cropModel.getTopRight();
		CornerPoint bottomRight = cropModel.getBottomRight();
		CornerPoint bottomLeft = cropModel.getBottomLeft();


		//Group coordinates by y-coordinate
		final float[] yVals =
				{topLeft.y, topRight.y, bottomLeft.y, bottomRight.y};

		CornerPoint[] tempPoints = new CornerPoint[cornerCount];

		//Create an alternate dataset to rearrange
		ArrayList<CornerPoint> corners = new ArrayList<CornerPoint>();
		corners.add(topLeft);
		corners.add(topRight);
		corners.add(bottomLeft);
		corners.add(bottomRight);

		//Sort in ascending order
		Arrays.sort(yVals);
		int i = 0;

		// Each sorted y takes the first remaining corner with that y and removes it, so two
		// corners with equal y are both placed.
		for (int yValIndex = 0; yValIndex < cornerCount; ++yValIndex) {

			for (int dataIndex = 0; dataIndex < corners.size(); ++dataIndex) {
				if (yVals[yValIndex] == corners.get(dataIndex).y) {
					tempPoints[i] = corners.remove(dataIndex);
					++i;
					break;
				}
			}
		}

		//Sort the two halves of the set of points by the x-coordinate
		if (tempPoints[0].x < tempPoints[1].x) {
			cropModel.setTopLeft(CoordinateSpace.VIEW, tempPoints[0]);
			cropModel.setTopRight(CoordinateSpace.VIEW, tempPoints[1]);
		} else {
			cropModel.setTopLeft(CoordinateSpace.VIEW, tempPoints[1]);
			cropModel.setTopRight(CoordinateSpace.VIEW, tempPoints[0]);
		}
		if (tempPoints[2].x < tempPoints[3].x) {
			cropModel.setBottomLeft(CoordinateSpace.VIEW, tempPoints[2]);
			cropModel.setBottomRight(CoordinateSpace.VIEW, tempPoints[3]);
		} else {
			cropModel.setBottomLeft(CoordinateSpace.VIEW, tempPoints[3]);
			cropModel.setBottomRight(CoordinateSpace.VIEW, tempPoints[2]);
		}
	}

	/**
	 * Checks all six pairs of corners against twice cornerSize; a single close pair makes it true.
	 */
	protected boolean hasOverlappingCorners(CornerPoint newTL,
			CornerPoint newTR,
			CornerPoint newBL,
			CornerPoint newBR,
			int cornerSize) {
		return (isWithinDistance(newTL, newTR, cornerSize)
				|| isWithinDistance(newTL, newBL, cornerSize)
				|| isWithinDistance(newTL, newBR, cornerSize)
				|| isWithinDistance(newTR, newBL, cornerSize)
				|| isWithinDistance(newTR, newBR, cornerSize) || isWithinDistance(
						newBL, newBR,
						cornerSize));
	}

	/**
	 * Returns true if the distance between the points is at most twice the
	 * given distance.
	 *
	 * @return true if the points are within twice the distance of each other
	 */
	private boolean isWithinDistance(CornerPoint pt1, CornerPoint pt2, int distance) {

		// Example: distance 30 gives a threshold of 60, and points (0,0) and (36,48) are exactly
		// 60 apart, so the result is true.
		int edgeLength = distance * 2;

		double pointDistance =
				Math.sqrt(Math.pow(pt1.x - pt2.x, 2.0) + Math.pow(pt1.y - pt2.y, 2.0));

		return pointDistance <= edgeLength;
	}

	/**
	 * Finishes the crop. It stores the active and inactive crop strings and the auto crops,
	 * estimates the output size from the bitmap, and applies any rotation to the scaled image
	 * file. With variable clean it also crops, scales and cleans a thumbnail here. It then saves
	 * parms and calls initLoader. Buttons stay disabled from here on.
	 */
	protected void onDoneClicked(View v) {

		disableButtons();
		// The processing dialog is skipped when parms disable it.
		if (!parms.getBackgroundProgressDialogDisabled()) {
			Log.d("CropActivity", "Displaying progress dialog");
			progressDialog = ProgressDialog.show(v.getContext(),
					"",
					getString(StringRes.processing_wait),
					true);
		}
		
		//Save the result points
		if (CropMethod.PERSPECTIVE == cropMethod) {

			// The active crop goes into the parms field for its method.
			String cropQuad = cropModel.getQuadString();
			parms.setCropQuad(cropQuad);

		} else {
			String cropRect = cropModel.getRectString();
			parms.setCropRect(cropRect);
		}
		// The other method's saved crop is written too, so parms hold both crops.
		if (CropMethod.PERSPECTIVE == cropMethod) {
			if (savedRectCrop != null)
				parms.setCropRect(savedRectCrop);
		} else {
			if (savedQuadCrop != null)
				parms.setCropQuad(savedQuadCrop);
		}
		if (autoCropRect != null) {
			parms.setTuningOpt("autoCropRect", autoCropRect);
		}
		if (autoCropQuad != null) {
			parms.setTuningOpt("autoCropQuad", autoCropQuad);
		}
		// The output box comes from the crop in parms and the bitmap's size; when present it sets
		// both the thumbnail and crop dimensions.
		Box cropbox = ImageUtils.getCropOutputBox(parms, cropBitmap.getWidth(), cropBitmap.getHeight());
		if (cropbox != null) {
			Log.d("CropActivity", "Est crop size: " + cropbox.getWidth() + "x"
					+ cropbox.getHeight());
			parms.setThumbWidth(cropbox.getWidth());
			parms.setThumbHeight(cropbox.getHeight());
			parms.setCropHeight(cropbox.getHeight());
			parms.setCropWidth(cropbox.getWidth());
		}
		parms.setCropMethod(cropMethod);
		// Both flags are read here at each done; cleanAndSaveThumbnail uses them.
		cleanEnabled = Boolean.parseBoolean(parms.getTuningOpt("enableClean"));
		variableClean = Boolean.parseBoolean(parms.getTuningOpt("variableClean"));

		// The rotation is applied to the scaled file and added to the stored picture rotation,
		// kept below 360. Example: 180 plus 270 is 450, which becomes 90.
		if (rotation > 0) {
			Uri f = parms.getScaledUri();
			PixFileUtilities.rotateImageFile(f.getPath(), rotation);
			int rot = parms.getPicRotation();
			rot += rotation;
			while (360 <= rot)
				rot -= 360;
			parms.setPicRotation(rot);
		}

		ImageUtils imu = new ImageUtils();
		ImageUtils.FitLayout fitLayout = imu.computeLayout(parms);
		Pix ipix = null;

		// Variable clean builds the thumbnail here from a freshly loaded scaled pix, using the
		// model's image-space corners.
		if (variableClean) {

			cachedPix = getImgPix(intent, ImageSource.SCALED);
			
			// If any two corners are within twice cornerSize, the whole image is cloned instead of
			// cutting a degenerate crop.
			boolean outsideCorners = hasOverlappingCorners(
					cropModel.getTopLeft(),
					cropModel.getTopRight(),
					cropModel.getBottomLeft(),
					cropModel.getBottomRight(),
					cornerSize);
			
			if (outsideCorners) {
				
				ipix = cachedPix.clone();
				
			} else {
				ipix = getCroppedPix2(cachedPix,
						cropModel.getTopLeftScaled(),
						cropModel.getBottomLeftScaled(),
						cropModel.getBottomRightScaled(),
						cropModel.getTopRightScaled(),
						cropMethod);
			}
			// The source pix is freed once the crop or clone exists.
			cachedPix.recycle();
			cachedPix = null;
		}

		// With fit layout on, the thumbnail size becomes the rounded target; under variable clean
		// the crop is stretched to that size with FILL.
		if (fitLayout.enabled) {
			if (variableClean) {
				Pix spix = Scale.scaleToSize(ipix, Math.round(fitLayout.targetWidth), Math
						.round(fitLayout.targetHeight),
						Scale.ScaleType.FILL);
				ipix.recycle();
				ipix = spix;
			}
			parms.setThumbHeight(Math.round(fitLayout.targetHeight));
			parms.setThumbWidth(Math.round(fitLayout.targetWidth));
		}

		// The thumbnail comes back non-null only when cleaning is off; the null check below skips
		// the recycle in the other case.
		if (variableClean) {
			ipix = cleanAndSaveThumbnail(ipix);
		}

		if (ipix != null) {
			ipix.recycle();
			ipix = null;
		}

		// Parms are saved before initLoader.
		parms.saveParms();
		initLoader();
	}

	/**
	 * Rotates the image and every crop string by rotDeg. Rotation accumulates below 360; example:
	 * 180 plus 270 gives 90. The scaled image is reloaded and redisplayed, the active crop and the
	 * auto and saved crops are rotated, and the overlay is rebuilt. If the image cannot be loaded,
	 * the activity cancels.
	 */
	protected void rotateImage(int rotDeg) {
		String quadstr = null;
		String rectstr = null;
		
		cropBitmap.recycle();
		
		rotation += rotDeg;
		while (rotation >= 360)
			rotation -= 360;
		
		cachedPix = getImgPix(intent, ImageSource.SCALED);
		if (cachedPix != null && !LeptCompat.isRecycled(cachedPix)) {
			
			imageWidth = cachedPix.getWidth();
			imageHeight = cachedPix.getHeight();
			// The model gets the new image size before the active crop string is read and rotated.
			cropModel.setImageSize(imageWidth, imageHeight);

			cropBitmap = WriteFile.writeBitmap(cachedPix);
			
			// Perspective and any other non-rectangular method go through the quad string; only
			// rectangular goes through the rect string.
			switch (cropMethod) {
			default:
				quadstr = ImageUtils.rotateQuadString(
						cropModel.getQuadString(),
						rotDeg);
				break;
			case RECTANGULAR:
				rectstr = ImageUtils.rotateRectString(
						cropModel.getRectString(),
						rotDeg);
				break;
			}
			
			if(overlayView != null) {
				overlayView.invalidate();
			}
			
			// Stored crops of both methods are rotated so that redo and method switching stay
			// aligned with the image.
			if (autoCropQuad != null) {
				autoCropQuad = ImageUtils.rotateQuadString(autoCropQuad, rotDeg);
			}
			
			if (autoCropRect != null) {
				autoCropRect = ImageUtils.rotateRectString(autoCropRect, rotDeg);
			}
			
			if (savedQuadCrop != null) {
				savedQuadCrop = ImageUtils.rotateQuadString(savedQuadCrop, rotDeg);
			}
			
			if (savedRectCrop != null) {
				savedRectCrop = ImageUtils.rotateRectString(savedRectCrop, rotDeg);
			}

			imageView.setImageBitmap(cropBitmap);
			imageView.invalidate();

			// The rotated active crop goes back into the model in the same format it was read in.
			switch (cropMethod) {
			default:
				cropModel.setQuad(quadstr);
				break;
			case RECTANGULAR:
				cropModel.setRect(rectstr);
				break;
			}
			
			// The new bitmap already exists, so this recycles the reloaded cachedPix and builds a
			// fresh overlay, which applies the image matrix again on its first draw.
			displayCropInterface2();

		} else {
			Log.e("CropActivity", "Cannot access image");
			setResult(RESULT_CANCELED);
			recycleData();
			finish();
		}
	}

	/**
	 * Copies the ImageView's current matrix into every model so their view-coordinate corners line
	 * up with the displayed bitmap; called on the overlay's first draw and on size changes.
	 */
	void updateImageMatrix() {
		Matrix mat = imageView.getImageMatrix();
		cropModel.setImageMatrix(mat);
		if (previewCaptureModel != null) {
			previewCaptureModel.setImageMatrix(mat);
		}
		if (previewTransitModel != null) {
			previewTransitModel.setImageMatrix(mat);
		}
	}

	/**
	 * Reuses a running corner loader when its method, handle and algorithm match the current ones;
	 * otherwise it restarts the loader with the current settings. A loading dialog is shown unless
	 * one is already up; onLoadFinished or enableButtons closes it.
	 */
	protected void startAutoCrop() {
		LoaderManager lm = getSupportLoaderManager();
		// make sure image Pix loader is running
		Loader<Boolean> pixlo = lm.getLoader(LOADER_ID_PIX);
		if (pixlo == null) {
			lm.initLoader(LOADER_ID_PIX, null, this);
		} else {
			PixLoader pixLoader = (PixLoader) pixlo;
			CropMethod loadingCropMethod = pixLoader.getCropType();
			String loadingHandle = pixLoader.getHandle();
			CropAlgorithm loadingAlgorithm = pixLoader.getCropAlgorithm();
			if (loadingCropMethod == cropMethod
					&& loadingHandle == cropHandle
					&& loadingAlgorithm == cropParams.cropAlgorithm) {
				Log.d("CropActivity", "already loading " + cropParams.cropAlgorithm);
				lm.initLoader(LOADER_ID_PIX, null, this);
			} else { // loader settings have changed
				Log.d("CropActivity", "loader does not match; " + loadingAlgorithm + "!=" + cropParams.cropAlgorithm);
				lm.restartLoader(LOADER_ID_PIX, null, this);
			}
		}
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(this,
					"",
					getString(StringRes.loading_wait),
					true);
		}
	}

	/**
	 * Swap current quad crop with the rect crop, or vice versa.
	 * With the algorithm toggle enabled, quad mode first steps through the
	 * crop algorithms before switching to rect mode.
	 */
	protected void switchCropMethod() {

		// Rectangular to perspective: the rect is saved, and the saved quad or the parms quad is
		// restored, with autocrop if that string is empty. With the algorithm toggle on, the quad
		// string stays empty, so autocrop always runs. From perspective, the toggle first tries
		// the next algorithm and stays in quad mode while one is left; otherwise the quad is saved
		// and the rect is restored or autocropped.
		Log.d("CropActivity", "switch crop method: from " + cropMethod.toString());
		boolean reloadImage = true;
		
		switch (cropMethod) {
		case RECTANGULAR:
			
			//Save the current crop coordinates for later
			savedRectCrop = cropModel.getRectString();
			Log.d("CropActivity", "saved cropRect " + savedRectCrop);
			cropMethod = CropMethod.PERSPECTIVE;
			String cropQuad = "";
			
			if (!algorithmToggleEnabled) {
				cropQuad = savedQuadCrop;
				if (cropQuad != null) {
					cropParams.setFromParams(lineCropParams);
				} else {
					cropQuad = parms.getCropQuad();
					cropParams.setFromParams(lineCropParams);
				}
			}
			
			if (cropQuad.length() > 0) {
				Log.d("CropActivity", "restore cropQuad " + cropQuad);
				cropModel.setQuad(cropQuad);
				overlayView.invalidate();
			} else {
				startAutoCrop();
			}
			showToast(getString(StringRes.quad_crop_mode), Toast.LENGTH_SHORT);
			setTitle(StringRes.quad_crop_mode);
			break;
		default:
			if (algorithmToggleEnabled) {
				// While another algorithm is available, quad mode reruns autocrop with it and the
				// method does not change.
				if (cropParams.nextCropAlgorithm()) {
					showToast(getString(StringRes.quad_crop_mode) + " using " + cropParams.cropAlgorithm, Toast.LENGTH_SHORT);
					startAutoCrop();
					reloadImage = false;
				}
			}
			if (reloadImage) {
				Log.d("CropActivity", "saved cropQuad " + savedQuadCrop);
				// The quad is saved before the switch, so switching back restores it.
				savedQuadCrop = cropModel.getQuadString();
				cropMethod = CropMethod.RECTANGULAR;
				String cropRect = savedRectCrop;
				// A null saved rect falls back to the rect in parms.
				if (cropRect == null) {
					cropRect = parms.getCropRect();
				}
				if (cropRect.length() > 0) {
					Log.d("CropActivity", "restore cropRect " + cropRect);
					cropModel.setRect(cropRect);
					overlayView.invalidate();
				} else {
					startAutoCrop();
				}
				showToast(getString(StringRes.rect_crop_mode), Toast.LENGTH_SHORT);
				setTitle(StringRes.rect_crop_mode);
			}
			break;
		}
		Log.d("CropActivity", "crop method now " + cropMethod.toString()
				+ " algorithm is " + cropParams.cropAlgorithm);
	}
	
	/**
	 * @return true if verticalCorner lies more than cornerSize to the left of
	 * and above horizontalCorner, or if the corner may move outside
	 */
	private boolean isCornerValid(CornerPoint verticalCorner,
			CornerPoint horizontalCorner,
			int cornerSize,
			boolean canMoveCornerOutside) {
		
		// Example: cornerSize 30, vertical corner (100,100), horizontal corner (125,300): 130 <
		// 125 fails, so the result is false unless the move is outward.
		boolean withinDistance = verticalCorner.x + cornerSize < horizontalCorner.x
				&& verticalCorner.y + cornerSize < horizontalCorner.y;
		
		return withinDistance || canMoveCornerOutside;
	}

	/**
	 * The activity keeps no reference to the loader's data, so there is nothing to release.
	 */
	@Override
	public void onLoaderReset(Loader<Boolean> loader) {
	}
	
	/**
	 * Overlay drawn above the image view. It reads the outer activity's model, bitmap, flags and
	 * pointer arrays directly. Each draw shades the image outside the crop, draws the crop outline
	 * and handles, draws any preview outlines, and, during a single-pointer touch, draws a
	 * magnified view of the dragged corner.
	 */
	private class CropOverlayView extends View {

		/**
		 * Defines the styles the overlay draw methods are able to use
		 */
		private OverlayStyle style;

		/**
		 * Defines the size of the crop handles
		 */
		private int handleSize;

		/**
		 * The size of the stroke used for drawing
		 */
		private float strokeWidth;

		/**
		 * The (single) color used for drawing
		 */
		private int color;

		/**
		 * Reused on every draw; reset at the start of each frame.
		 */
		private Path path;

		private RectF cropRectF;
		
		/**
		 * Square around the dragged corner that the magnifier samples.
		 */
		private Rect cornerRect;
		
		/**
		 * cornerRect clipped to the bitmap's bounds; the magnifier copies these pixels.
		 */
		private Rect bitmapSrc;
		
		/**
		 * Screen box where the magnifier appears.
		 */
		private RectF handleBounds;
		
		/**
		 * handleBounds with each edge shifted for any part of the sample lost to clipping.
		 */
		private RectF handleDest;
		
		private Rect clipRect;

		/**
		 * The paints used to draw the rect & existing samples
		 */
		private Paint strokePaint;
		private Paint handlePaint;
		private Paint fillPaint;

		private Paint handleBorderPaint;
		
		private Paint shadePaint;
		
		private Paint cornerMarkPaint;

		private Paint previewCapturePaint;
		private Paint previewTransitPaint;
		
		/**
		 * Reused holder that the model fills with the dragged corner's position.
		 */
		private CornerPoint cornerTarget;
		
		private CornerPoint minBound;
		
		private CornerPoint maxBound;

		/*
		 * Model holding the image bounds in view coordinates.
		 */
		private AutoCropQuad imageModel = new AutoCropQuad();
		/**
		 * Set once the image matrix has been applied on the first draw.
		 */
		private boolean matrixApplied;

		/**
		 * Clears the canvas and then stretches the whole bitmap over the image view's size; used
		 * while no crop is ready.
		 */
		private void drawBackground(Canvas c) {
			Paint p = new Paint();
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			c.drawPaint(p);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			if (cropBitmap != null && !cropBitmap.isRecycled()
					&& imageView != null) {
				c.drawBitmap(
						cropBitmap,
						null,
						new Rect(0, 0, imageView.getWidth(), imageView.getHeight()),
						null);
			}
		}
		
		/**
		 * A null style falls back to TRANSPARENT with a warning; updateStyle then sets up the
		 * paints from the stored values.
		 */
		public CropOverlayView(Context context, int color,  OverlayStyle style, int handleSize, float strokeWidth) {
			super(context);
			
			if(style == null) {
				Log.w("Crop.ImageSelector", "ImageSelector constructed with null style");
				this.style = OverlayStyle.TRANSPARENT;
			} else {
				this.style = style;
			}
			
			this.color = color;
			
			this.handleSize = handleSize;
			this.strokeWidth = strokeWidth;
			
			path = new Path();
			cropRectF = new RectF();
			
			cornerRect = new Rect();
			bitmapSrc = new Rect();
			handleBounds = new RectF();
			handleDest = new RectF();
			clipRect = new Rect();
			
			strokePaint = new Paint();
			strokePaint.setStyle(Paint.Style.STROKE);
			
			handlePaint = new Paint();
			handlePaint.setStyle(Paint.Style.FILL);
			
			fillPaint = new Paint();
			fillPaint.setStyle(Paint.Style.FILL);
			
			handleBorderPaint = new Paint();
			handleBorderPaint.setColor(0xFFFFFF00);
			handleBorderPaint.setStyle(Paint.Style.STROKE);
			handleBorderPaint.setStrokeWidth(5.0f);
			handleBorderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			
			shadePaint = new Paint();
			shadePaint.setColor(0xFF000000);
			shadePaint.setStyle(Paint.Style.FILL);
			
			cornerMarkPaint = new Paint();
			cornerMarkPaint.setColor(0xFFFFFF00);
			cornerMarkPaint.setStyle(Paint.Style.FILL);
			
			previewCapturePaint = new Paint();
			previewCapturePaint.setColor(0xFF00FFFF);
			previewCapturePaint.setStyle(Paint.Style.STROKE);
			previewTransitPaint = new Paint();
			previewTransitPaint.setColor(0xFFFF00FF);
			previewTransitPaint.setStyle(Paint.Style.STROKE);
			
			cornerTarget = new CornerPoint(0, 0);
			
			minBound = new CornerPoint(1, 1);
			maxBound = new CornerPoint(1, 1);

			updateStyle();
		}

		/**
		 * Method which resets the paints of the ImageSelector to match the selected
		 * style.
		 */
		public void updateStyle() {
			
			// Handle paint is reset from the stored color, stroke and style; the TRANSPARENT style
			// uses alpha 95 out of 255. The fill paint keeps its default color with alpha 150, and
			// draws the shading outside the crop.
			if(handlePaint != null) {
				handlePaint.setShader(null);
			}
			
			strokePaint.setColor(color);
			strokePaint.setStrokeWidth(strokeWidth);
			handlePaint.setStrokeWidth(strokeWidth);
			
			switch(style) {
				case SOLID: {
					handlePaint.setColor(color);
					handlePaint.setStyle(Paint.Style.FILL);
					
					break;
				}
				case TRANSPARENT: {
					//Add a transparent background
					handlePaint.setColor(Color.argb(95, Color.red(color), Color.green(color), Color.blue(color)));
					handlePaint.setStyle(Paint.Style.FILL);
					
					break;
				}
				case HOLLOW: {
					handlePaint.setColor(color);
					handlePaint.setStyle(Paint.Style.STROKE);
					
					break;
				}
				default: {
					Log.e("Crop.ImageSelector", "Invalid style being used");
					break;
				}
			}

			fillPaint.setAlpha(150);
			fillPaint.setStyle(Paint.Style.FILL);
		}

		/**
		 * The first draw copies the image matrix into the models. While waiting for a crop, only
		 * the image is drawn, until cropReady is set. A model that is not ready gets the image and
		 * disabled buttons. Otherwise buttons are enabled and the crop is drawn. Preview outlines
		 * and the magnifier are drawn after that in every case.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			if (!matrixApplied) {
				matrixApplied = true;
				updateImageMatrix();
				Log.d("Crop.ImageSelector", "image size is " + imageWidth + "x" + imageHeight + " drawn in " + imageView.getWidth() + "x" + imageView.getHeight());
			}

			// Once cropReady is set, the waiting state ends here and the crop is drawn in the same
			// frame.
			if (waitingForCrop) {
				drawBackground(canvas);
				disableButtons();
				
				if (!cropReady) {
					return;
				}
				
				Log.d("Crop.ImageSelector", "Done waiting for crop");
				waitingForCrop = false;
			}

			if (!cropModel.isReady()) {
				Log.d("Crop.ImageSelector", "imgScreen: blackScreen == true");
				drawBackground(canvas);
				disableButtons();
			}
			else if (matrixApplied) {
				enableButtons();
				
				handlePaint.setShader(null);
				
				CornerPoint topLeft = cropModel.getTopLeft();
				CornerPoint topRight = cropModel.getTopRight();
				CornerPoint bottomRight = cropModel.getBottomRight();
				CornerPoint bottomLeft = cropModel.getBottomLeft();

				// The image bounds are computed in view coordinates through the same matrix as the
				// crop corners.
				imageModel.setImageMatrix(imageView.getImageMatrix());
				imageModel.setImageSize(imageWidth, imageHeight);
				imageModel.resetToImageBounds();

				//Draw a path which contains all pixels inside the bounds of the image.
				//Even-odd rule is used, which means that the area between the inner
				//and outer rects is filled, but the inner rect is not
				final CornerPoint iTL = imageModel.getTopLeft();
				final CornerPoint iBR = imageModel.getBottomRight();
				path.reset();
				//Outer rect, drawn clockwise
				path.addRect(iTL.x, iTL.y, iBR.x, iBR.y, Path.Direction.CW);
				// With the image rectangle and the crop shape in one even-odd path, the fill
				// covers only the image area outside the crop.
				path.setFillType(Path.FillType.EVEN_ODD);

				if (cropMethod == CropMethod.RECTANGULAR) {

					// The rectangle is the truncated bounding box of the four corners, the same
					// box getCroppedPix2 cuts in image space.
					int rRightEdge = (int) Math.max(Math.max(topLeft.x, topRight.x), Math.max(bottomLeft.x, bottomRight.x));
					int rBottom = (int) Math.max(Math.max(topLeft.y, topRight.y), Math.max(bottomLeft.y, bottomRight.y));
					int rLeftEdge = (int) Math.min(Math.min(topLeft.x, topRight.x), Math.min(bottomLeft.x, bottomRight.x));
					int rTopEdge = (int) Math.min(Math.min(topLeft.y, topRight.y), Math.min(bottomLeft.y, bottomRight.y));

					Log.d("Crop.ImageSelector", "drawing in " + rLeftEdge + "," + rTopEdge + " " + rRightEdge + "," + rBottom);
					cropRectF.set(rLeftEdge, rTopEdge, rRightEdge, rBottom);
					path.moveTo(rLeftEdge, rTopEdge);
					path.lineTo(rRightEdge, rTopEdge);
					path.lineTo(rRightEdge, rBottom);
					path.lineTo(rLeftEdge, rBottom);
					path.close();
					if (drawCropFill) {
						canvas.drawPath(path, fillPaint);
					}
					
					canvas.drawRect(cropRectF, strokePaint);
					
					// Each rectangular handle is an L of two bars. Example: handleSize 30 gives an
					// arm of 30 and a half-thickness of 11.25, so each bar is 22.5 pixels thick.
					float arm = (float)handleSize;
					float thickness = (float)handleSize * 0.375f;
					canvas.drawRect(topLeft.x - thickness, topLeft.y - thickness, topLeft.x + arm, topLeft.y + thickness, handlePaint);
					canvas.drawRect(topLeft.x - thickness, topLeft.y + thickness, topLeft.x + thickness, topLeft.y + arm, handlePaint);
					
					canvas.drawRect(bottomLeft.x - thickness, bottomLeft.y - arm, bottomLeft.x + thickness, bottomLeft.y - thickness, handlePaint);
					canvas.drawRect(bottomLeft.x - thickness, bottomLeft.y - thickness, bottomLeft.x + arm, bottomLeft.y + thickness, handlePaint);
					
					canvas.drawRect(bottomRight.x - thickness, bottomRight.y - arm, bottomRight.x + thickness, bottomRight.y - thickness, handlePaint);
					canvas.drawRect(bottomRight.x - arm, bottomRight.y - thickness, bottomRight.x + thickness, bottomRight.y + thickness, handlePaint);
					
					canvas.drawRect(topRight.x - thickness, topRight.y + thickness, topRight.x + thickness, topRight.y + arm, handlePaint);
					canvas.drawRect(topRight.x - arm, topRight.y - thickness, topRight.x + thickness, topRight.y + thickness, handlePaint);
				}
				else if (cropMethod == CropMethod.PERSPECTIVE) {
					// The quad is drawn in TL, TR, BR, BL order, which needs the corners sorted so
					// the outline does not cross itself.
					path.moveTo(topLeft.x, topLeft.y);
					path.lineTo(topRight.x, topRight.y);
					path.lineTo(bottomRight.x, bottomRight.y);
					path.lineTo(bottomLeft.x, bottomLeft.y);
					path.close();
					if (drawCropFill) {
						canvas.drawPath(path, fillPaint);
					}
					
					canvas.drawLine(topLeft.x, topLeft.y, topRight.x, topRight.y, strokePaint);
					canvas.drawLine(topLeft.x, topLeft.y, bottomLeft.x, bottomLeft.y, strokePaint);
					canvas.drawLine(bottomLeft.x, bottomLeft.y, bottomRight.x, bottomRight.y, strokePaint);
					canvas.drawLine(bottomRight.x, bottomRight.y, topRight.x, topRight.y, strokePaint);

					// Perspective handles are circles with a radius of handleSize, the same size
					// nearestCorner scales its touch radius by.
					canvas.drawCircle(topLeft.x, topLeft.y, handleSize, handlePaint);
					canvas.drawCircle(topRight.x, topRight.y, handleSize, handlePaint);
					canvas.drawCircle(bottomLeft.x, bottomLeft.y, handleSize, handlePaint);
					canvas.drawCircle(bottomRight.x, bottomRight.y, handleSize, handlePaint);
				}
			}

			// Preview outlines are drawn on every frame, with no handles and no fill.
			if (previewCaptureModel != null) {
				CornerPoint pTL = previewCaptureModel.getTopLeft();
				CornerPoint pTR = previewCaptureModel.getTopRight();
				CornerPoint pBR = previewCaptureModel.getBottomRight();
				CornerPoint pBL = previewCaptureModel.getBottomLeft();
				
				canvas.drawLine(pTL.x, pTL.y,  pTR.x, pTR.y, previewCapturePaint);
				canvas.drawLine(pTL.x, pTL.y,  pBL.x, pBL.y, previewCapturePaint);
				canvas.drawLine(pBL.x, pBL.y,  pBR.x, pBR.y, previewCapturePaint);
				canvas.drawLine(pBR.x, pBR.y,  pTR.x, pTR.y, previewCapturePaint);
			}

			if (previewTransitModel != null) {
				CornerPoint pTL = previewTransitModel.getTopLeft();
				CornerPoint pTR = previewTransitModel.getTopRight();
				CornerPoint pBR = previewTransitModel.getBottomRight();
				CornerPoint pBL = previewTransitModel.getBottomLeft();
				
				canvas.drawLine(pTL.x, pTL.y,  pTR.x, pTR.y, previewTransitPaint);
				canvas.drawLine(pTL.x, pTL.y,  pBL.x, pBL.y, previewTransitPaint);
				canvas.drawLine(pBL.x, pBL.y,  pBR.x, pBR.y, previewTransitPaint);
				canvas.drawLine(pBR.x, pBR.y,  pTR.x, pTR.y, previewTransitPaint);
			}
			
			// Sizes are density-scaled. The sample is 60 dp across (outerRad on each side) and is
			// drawn into a 120 dp box, giving a twofold zoom; example: density 2 samples 120
			// pixels into a 240-pixel box.
			if (singleTouch) {
				float displayDensity = getResources().getDisplayMetrics().density;
				float outerRad = 30f*displayDensity;
				float innerRad = 60f*displayDensity;
				float boxSize = 120f*displayDensity;
				
				float serifOuter = 50f*displayDensity;
				float serifInner = 70f*displayDensity;
				float serifCenterMin = 59f*displayDensity;
				float serifCenterMax = 61f*displayDensity;
				
				// Clip bounds keep the magnifier inside the visible canvas area.
				canvas.getClipBounds(clipRect);
				
				int leftBound = Math.max(clipRect.left, 0);
				int rightBound = Math.min(clipRect.right, canvas.getWidth());
				int topBound = Math.max(clipRect.top, 0);
				
				// Once a pointer without a corner is seen, no further magnifier is drawn
				boolean valid = true;
				
				// Corners are assigned here as in updateCornersFromTouch, so a touch that has not
				// moved yet still shows the magnifier.
				for (int pid = 0; pid < cornerCount; pid++) {
					if (pointerDown[pid]) {
						if (activeCorners[pid] == CornerPosition.NONE) {
							activeCorners[pid] = nearestCorner(touchXs[pid], touchYs[pid]);
						}

						switch (activeCorners[pid]) {
						// A top-left drag puts the box at the top-right of the canvas; every other
						// corner puts it at the top-left.
						case TOP_LEFT:
							cropModel.fillTopLeft(cornerTarget);

							handleBounds.set(rightBound - boxSize - strokeWidth, 0 + strokeWidth, rightBound - strokeWidth, 0 + boxSize + strokeWidth);
							break;
						case TOP_RIGHT:
							cropModel.fillTopRight(cornerTarget);

							handleBounds.set(leftBound + strokeWidth, topBound + strokeWidth, boxSize + strokeWidth, strokeWidth + boxSize);
							break;
						case BOTTOM_LEFT:
							cropModel.fillBottomLeft(cornerTarget);

							handleBounds.set(leftBound + strokeWidth, topBound + strokeWidth, boxSize + strokeWidth, strokeWidth + boxSize);
							break;
						case BOTTOM_RIGHT:
							cropModel.fillBottomRight(cornerTarget);

							handleBounds.set(leftBound + strokeWidth, topBound + strokeWidth, boxSize + strokeWidth, strokeWidth + boxSize);
							break;
						default:
							valid = false;
							break;
						}
						
						// After a pointer with no corner, valid stays false for the rest of this
						// frame.
						if (valid) {
							
							// Square of side twice outerRad around the corner, sampled from the
							// bitmap.
							cornerRect.set((int) (cornerTarget.x - outerRad), (int) (cornerTarget.y - outerRad), (int) (cornerTarget.x + outerRad), (int) (cornerTarget.y + outerRad));
							
							cropModel.fillBounds(minBound, maxBound);
							
							bitmapSrc.set(cornerRect);

							// Clipping to the bitmap shrinks the source rectangle when the corner
							// sits near an edge.
							bitmapSrc.intersect(0, 0, cropBitmap.getWidth(), cropBitmap.getHeight());

							handleDest.set(handleBounds);
							
							// Each clipped edge moves the matching destination edge by the same
							// amount times innerRad over outerRad, so the zoom stays even.
							// Example: a corner at x=10 with outerRad 30 gives a sample left of
							// -20, clipped to 0, so the destination's left edge moves by
							// 20×60/30=40.
							handleDest.bottom = adjustEdge(handleDest.bottom, bitmapSrc.bottom - cornerRect.bottom, outerRad, innerRad);
							handleDest.left = adjustEdge(handleDest.left, bitmapSrc.left - cornerRect.left, outerRad, innerRad);
							handleDest.right = adjustEdge(handleDest.right, bitmapSrc.right - cornerRect.right, outerRad, innerRad);
							handleDest.top = adjustEdge(handleDest.top, bitmapSrc.top - cornerRect.top, outerRad, innerRad);
							
							// Drawing order: a solid backing, the zoomed pixels, the border, then
							// two thin bars that mark the corner inside the box.
							canvas.drawRect(handleBounds, shadePaint);
							
							canvas.drawBitmap(cropBitmap, bitmapSrc, handleDest, null);
							
							canvas.drawRect(handleBounds, handleBorderPaint);
							
							canvas.drawRect(handleBounds.left + serifCenterMin, serifOuter, handleBounds.left + serifCenterMax, serifInner, cornerMarkPaint);
							canvas.drawRect(handleBounds.left + serifOuter, serifCenterMin, handleBounds.left + serifInner, serifCenterMax, cornerMarkPaint);
						}
					}
				}
			}
		}
		
		/**
		 * The first layout, with an old size of 0, is skipped because the first draw applies the
		 * matrix; later resizes copy the new matrix and redraw.
		 */
		@Override
		protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
			if(oldWidth != 0 && oldHeight != 0) {
				Log.d("ImageSelector", "resize to " + width + "x" + height + " from " + oldWidth + "x" + oldHeight);
				updateImageMatrix();
				invalidate();
			}
		}
		
		/**
		 * Scales a clip offset from source pixels to destination pixels; a zero offset leaves the
		 * edge unchanged.
		 */
		private float adjustEdge(float edge, int deltaEdge, float origDim, float newDim) {

			if (deltaEdge != 0) {
				return edge + deltaEdge * newDim / origDim;
			}

			return edge;
		}
		
		/**
		 * Read by nearestCorner to scale its touch radius.
		 */
		public int getHandleSize() {
			return handleSize;
		}
	}
	
	/**
	 * SOLID and TRANSPARENT fill the handles, the latter at reduced alpha; HOLLOW strokes them.
	 */
	enum OverlayStyle {
		SOLID, TRANSPARENT, HOLLOW
	}

}
