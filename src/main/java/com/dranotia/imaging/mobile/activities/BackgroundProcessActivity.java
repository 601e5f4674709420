package com.dranotia.imaging.mobile.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Window;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.loader.CryptoLoader;
import app.loader.CryptoLoader.CryptOp;
import app.loader.MeasureSharpnessLoader;
import app.loader.ParmsLoader;
import app.loader.PixLoader;
import app.loader.TransactionalLoader;

import com.googlecode.leptonica.android.Pix;
import com.dranotia.imaging.mrc.CropMethodParams;

import java.util.ArrayList;

import javax.crypto.SecretKey;

/**
 * Launch an activity to run one or more of the available background algorithms.
 * You can pass in either a single ImageParms object, or a list of ImageParms.
 */
public class BackgroundProcessActivity extends ImageEditActivity {
    private int currentOp;
    private ArrayList<ImageParms> parmsList = null;
    
    private CropMethod cropMethod;
    private CropMethodParams cropParams;

    ProgressDialog progressDialog = null;
    
	private SecretKey secretKey;
	private CryptOp cryptOp;
    private boolean autocropEnabled;
    private boolean analysisOnlyEnabled;
    private boolean createThumbEnabled;
    private boolean measureSharpEnabled;
    private boolean disklessModeEnabled;
    
    private int listIndex;
    
    @Override
    protected void onThumbnailCreated() {
    	Log.d("BkgrndProcessActivity", "thumbnailCreated");
    }    
 
    /**
     * If we created the progress dialog, call cancel() to get rid of it properly.
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
    	Log.d("BkgrndProcessActivity", "onDestroy()");
        super.onDestroy();
        
        // Only cancelled if still showing; onLoadFinished may already have dismissed it and
        // cleared the field.
        if ((progressDialog != null) && progressDialog.isShowing()) {
        	Log.d("BkgrndProcessActivity", "Dismissing progress dialog");
        	progressDialog.cancel();
        }
    }

    /**
     * If we created the progress dialog, call cancel() to get rid of it properly.
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
    	Log.d("BkgrndProcessActivity", "onPause()");
    	super.onPause();
        
        // The dialog is cancelled when the activity pauses. It is not shown again on resume.
        if ((progressDialog != null) && progressDialog.isShowing()) {
        	Log.d("BkgrndProcessActivity", "Dismissing progress dialog");
        	progressDialog.cancel();
        }
    }
    
    /**
     * Call setResult() and finish the activity.
     */
    private void returnToCaller() {
    	Log.d("BkgrndProcessActivity", "returnToCaller()");
    	
    	int resultStatus;
        // In list mode each parms object was already saved after its ops finished. The whole list
        // goes back with RESULT_OK regardless of crypto failures.
        if (parmsList != null) { 
            // for a list of parms objects, return the whole list
            Intent intent = new Intent();
            intent.putExtra("DONE", true);
            intent.putParcelableArrayListExtra("parmsList", parmsList);
            setResult(Activity.RESULT_OK, intent);       
        	finish();
        }
        else {
        	// a crypto loader reporting failure makes the result RESULT_CANCELED
        	Loader<?> loader = getSupportLoaderManager().getLoader(cryptOp == CryptOp.DECRYPT_OP ? 26 : 25);
        	if (loader instanceof CryptoLoader)
        		resultStatus = ((CryptoLoader) loader).isSuccess() ? RESULT_OK : RESULT_CANCELED;
        	else
        		resultStatus = RESULT_OK;        		
        	
            // In single mode the parms object is saved here, once, just before it is returned.
            parms.saveParms();       
        	Intent intent = new Intent();
        	intent.putExtra("DONE", true);
        	intent.putExtra("parms", (Parcelable) parms);        	
			setResult(resultStatus, intent);    
        	finish();
        }
    }
    
    /**
     * Select the next operation to run, based on currentOp and the list of options
     * 
     * @return true if a new operation was selected, false if we're all done.
     */
    private boolean setupNextOperation() {
    	Log.d("BkgrndProcessActivity", "setupNextOperation()");
    	
    	// set to -1 to terminate; only change it if we have dependencies
    	int lastOp = currentOp;
    	// Starts from -1 so any op without a follow-up ends the chain. Only autocrop and sharpness
    	// measurement lead on to another op.
    	currentOp = -1;
    	
    	switch (lastOp) {
    	// Autocrop leads to sharpness measurement, or straight to the thumbnail if measurement is
    	// off.
    	case 21:	// autocrop
    		if (measureSharpEnabled)
    			currentOp = 23;
    		else if (createThumbEnabled)
    			currentOp = 22;
    		break;
    		
    	case 23:	// measure sharpness
    		if (createThumbEnabled)
    			currentOp = 22;
    		break;
    		
    	// These ops are terminal: nothing is chained after them, so at most one of encrypt,
    	// decrypt, diskless or analysis-only runs per parms object.
    	case 22:	// create thumbnail
    	case 25:	// encrypt
    	case 26:	// decrypt
    	case 27:	// diskless processing
    	case 28:	// analysis only
    		break;

    	// Entry point for a fresh parms object (currentOp is -1). It picks the first enabled op in
    	// a fixed priority order. Autocrop is skipped when parms already holds a result for this
    	// crop method.
    	default:
    		// if autocrop is enabled, but not done, run autocrop
    		if (autocropEnabled && !parms.hasBeenAutocropped(cropMethod))
    			currentOp = 21;
    		else if (measureSharpEnabled)
    			currentOp = 23;
    		else if (createThumbEnabled)
    			currentOp = 22;
    		else if (this.cryptOp == CryptOp.ENCRYPT_OP)
    			currentOp = 25;
    		else if (this.cryptOp == CryptOp.DECRYPT_OP)
    			currentOp = 26;
    		else if (disklessModeEnabled)
    			currentOp = 27;
    		else if (analysisOnlyEnabled)
    			currentOp = 28;    		
    		break;
    	}

    	// Returns false only when no case above assigned an op, so the caller either starts the
    	// new op or finishes this parms object.
    	return (-1 != currentOp);
    }
    
    /**
     * Initialize the loader for the current op. If a loader exists for the op, reinit it for the current parms.
     */
   protected void startOperation() {
    	Log.d("BkgrndProcessActivity", "startOperation()");
    	
    	if (-1 == currentOp) {
    		returnToCaller();
    		return;
    	}
    	
    	LoaderManager loaderManager = getSupportLoaderManager();
    	Loader<?> loader = loaderManager.getLoader(currentOp);
    	if (loader == null) {
    		Log.d("BkgrndProcessActivity", "init new loader for handle " + parms.getHandle());
    		loaderManager.initLoader(currentOp, null, this);
    	}
    	else {
    		boolean needsRestart;
    		if (21 == currentOp || 28 == currentOp) {	// autocrop or analysis only
    			PixLoader pixLoader = (PixLoader) loader;
    			CropMethod loaderMethod = pixLoader.getCropType();
    			String loaderHandle = pixLoader.getHandle();
    			CropMethodParams.CropAlgorithm loaderAlgorithm = pixLoader.getCropAlgorithm();
    			
    			// restart loader if its method, handle or algorithm differs
    			needsRestart = ((loaderMethod != cropMethod) || !loaderHandle.equals(parms.getHandle())) ||
    					loaderAlgorithm != cropParams.cropAlgorithm;
    		}
    		else {
    			// For all other loaders, just check the handle
        		String handle;
    			// Any loader type not listed here is treated as a MeasureSharpnessLoader by the
    			// final cast.
    			if (loader instanceof ParmsLoader)
    				handle = ((ParmsLoader) loader).getHandle();
    			else if (loader instanceof CryptoLoader)
    				handle = ((CryptoLoader) loader).getHandle();
    			else if (loader instanceof TransactionalLoader)
    				handle = ((TransactionalLoader) loader).getHandle();
    			else
    				handle = ((MeasureSharpnessLoader) loader).getHandle();
        			
    			// Loaders here are keyed only by op id, so a handle mismatch means the cached
    			// loader belongs to an earlier parms object.
    			needsRestart = !handle.equals(parms.getHandle());
    		}
    		
    		if (needsRestart) {
   				Log.d("BkgrndProcessActivity", "restart loader for handle " + parms.getHandle());
   				loaderManager.restartLoader(currentOp, null, this);
   			}
    		else {
   				Log.d("BkgrndProcessActivity", "init existing loader for handle " + parms.getHandle());
   				// initLoader on an existing loader with the same id reattaches the callbacks. A
   				// finished loader redelivers its result through onLoadFinished.
   				loaderManager.initLoader(currentOp, null, this);
   			}
    	}
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	Log.d("BkgrndProcessActivity", "onCreate");
    	supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);        
    	
        intent = getIntent();
        
        // currentOp is restored so the op that was running resumes instead of the chain starting
        // over. The loader for that id may still be kept by the LoaderManager.
        if (savedInstanceState != null) {                   // recovering after destruction
            listIndex            = savedInstanceState.getInt("listIndex", 0);
            currentOp = savedInstanceState.getInt("currentOp");
        } else {
        	listIndex = 0;
    		currentOp = -1;
        }
        
    	autocropEnabled       = intent.getBooleanExtra("com.dranotia.imaging.mobile.activities.autocropEnabled", false);
    	analysisOnlyEnabled   = intent.getBooleanExtra("com.dranotia.imaging.mobile.activities.analysisonlyEnabled", false);
    	createThumbEnabled    = intent.getBooleanExtra("com.dranotia.imaging.mobile.activities.createthumbEnabled", false);
    	measureSharpEnabled   = intent.getBooleanExtra("com.dranotia.imaging.mobile.activities.measuresharpEnabled", false);
    	disklessModeEnabled   = intent.getBooleanExtra("com.dranotia.imaging.mobile.activities.disklessModeEnabled", false);
    	
    	boolean noprogress = intent.getBooleanExtra("com.dranotia.imaging.mobile.activities.disableBackgroundProgressDialog", false);
    	String progress    = intent.getStringExtra("com.dranotia.imaging.mobile.activities.backgroundProgressString");
    	
    	boolean encrypt = intent.getBooleanExtra("com.dranotia.imaging.mobile.activities.encrypt", false);
    	boolean decrypt = intent.getBooleanExtra("com.dranotia.imaging.mobile.activities.decrypt", false);
    	if      (encrypt) cryptOp = CryptOp.ENCRYPT_OP;
    	else if (decrypt) cryptOp = CryptOp.DECRYPT_OP;
    	else cryptOp = CryptOp.NO_OP;
    	// The key is read only when an encrypt or decrypt op was requested. Encrypt wins if both
    	// flags are set.
    	if (cryptOp != CryptOp.NO_OP)
    		secretKey = (SecretKey) intent.getSerializableExtra("key");
        
    	// check whether we're processing a single parms object or a list
    	ArrayList<Parcelable> extraList = intent.getParcelableArrayListExtra("parmList");
        if (extraList != null) {
        	parmsList = new ArrayList<>(extraList.size());
        	for(Parcelable p : extraList)
        		parmsList.add((ImageParms) p);

        	// listIndex comes from saved state, so after recreation processing resumes at the same
        	// list entry.
        	parms = parmsList.get(listIndex);       		
        }
        else {
            parms = intent.getParcelableExtra("parms");
        }
        
        cropMethod = parms.getCropMethod();
        final String algValue = parms.getTuningOpt("cropAlgorithm");
        cropParams = new CropMethodParams();
        // cropParams is built once from the first parms object and reused for every list entry.
        // cropMethod is refreshed per entry in onLoadFinished.
        ImageUtils.setCropMethodFromName(cropParams, algValue, true);
        ImageUtils.configureCropParams(cropParams, parms);
        
        Log.d("BkgrndProcessActivity", "Displaying progress dialog");
        if (!noprogress) {
        	if (progress == null)
        		progress = "Processing. Please wait...";
        	progressDialog = ProgressDialog.show(this, "", progress, true);
        }
        
        // Only a fresh start picks the first op. A restored currentOp (not -1) is started as-is.
        if (currentOp == -1)
        	setupNextOperation();
        startOperation();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	Log.d("BkgrndProcessActivity", "onSaveInstanceState()");
        outState.putInt("listIndex", listIndex);
        outState.putInt("currentOp", currentOp);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Called by the loader manager when a loader is reset. Nothing to do here.
     * 
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoaderReset(Loader)
     */
	@Override
	public void onLoaderReset(Loader<Boolean> loader) {
	}

	/**
     * Creates the loader for the given operation id.
     * 
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     * 
     * @param id
     * 
     * @return 
     */
    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
    	Log.d("BkgrndProcessActivity", "onCreateLoader()");
    	if (21 == id || 28 == id) {	// autocrop or analysis only
    		// The pix is loaded and prepared (rotated, scaled, cropped, converted) on the calling
    		// thread before the loader is created.
    		Pix scaledPix = getImgPix(intent, ImageSource.SCALED);    		
    		return new PixLoader(this, scaledPix, cropMethod, parms.getHandle(), cropParams);
        }
    	else if (23 == id) {	// measure sharpness
    		return new MeasureSharpnessLoader(this, parms);
    	}    		
    	else if (25 == id || 26 == id) {	// encrypt or decrypt
    		return new CryptoLoader(this, parms, cryptOp, secretKey);    		
    	}
    	else if (27 == id) {	// diskless processing
    		// Diskless processing works on the controller's transaction. Its output is kept as
    		// bytes and not written to disk.
    		return new TransactionalLoader(this, parms, getController().getTransaction());    		
    	}
    	else
    		return new ParmsLoader(this, parms);
    }
	
	/**
     * Stores the result of the finished operation in the parms, then starts the next
     * operation or returns to the caller when everything is done.
     * 
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoadFinished(Loader, java.lang.Object)
     * 
     * @param loader
     * @param status
     */
    @Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean status) {
    	Log.d("BkgrndProcessActivity", "onLoadFinished");
    	if (loader.getId() == 21) {	// autocrop
    		PixLoader pixLoader = (PixLoader) loader;
    		// Corners come back as four points. The rectangular branch reads only indices 0 and 2
    		// as opposite corners.
    		CornerPoint outCorners[] = pixLoader.getCropCorners();
    		switch (cropMethod) {
    			case PERSPECTIVE:
	    			String quadString = CornerPoint.serialize(outCorners);
	    			AutoCropQuad quad = new AutoCropQuad();
	    	    	quad.setQuadString(quadString);
	    	    	Log.d("BkgrndProcessActivity", "finished autoCrop for alg " + cropParams);

	    			String finalStr = quadString;
	    	    	// An invalid quad is normalized before storing. Both the autocrop and current
	    	    	// crop quad options get the same string.
	    	    	if (!quad.isValid()) {
	    	    		quad.normalize();
	    	    		finalStr = quad.toQuadString();
	    	    	}
	    	    	
	    	    	Log.d("BkgrndProcessActivity", "quad background autocrop: " + finalStr);
	    	    	parms.setTuningOpt("autoCropQuad", finalStr);
	    	    	parms.setTuningOpt("cropQuad", finalStr);
	    	    	
	    	    	parms.updateFromCropInfo(pixLoader.getCropInfo());
	    	    	break;
    			
    			case RECTANGULAR:
    				CornerPoint rectPoints[] = new CornerPoint[2];
    				// The rectangle is stored as origin plus size. For example, corners (0.1,0.2)
    				// and (0.9,0.7) give origin (0.1,0.2) and size (0.8,0.5).
    				float w = outCorners[2].x - outCorners[0].x;
    				float h = outCorners[2].y - outCorners[0].y;
    				rectPoints[0] = new CornerPoint(outCorners[0].x, outCorners[0].y);
    				rectPoints[1] = new CornerPoint(w, h);
    				
    	    		String rectStr = CornerPoint.serialize(rectPoints);
    	    		Log.d("BkgrndProcessActivity", "rect background autocrop: " + rectStr);
    	    		parms.setTuningOpt("autoCropRect", rectStr);
    	    		parms.setTuningOpt("cropRect", rectStr);
    				
    			default:
    		}
    	}
    	else if (loader.getId() == 27) {	// diskless processing
    		TransactionalLoader thisLoader = (TransactionalLoader) loader;
    		byte docBytes[] = thisLoader.getImageBytes();

    		getController().setDocumentBytes(docBytes);
    	}
    	else if (loader.getId() == 28) {	// analysis only
    		PixLoader pixLoader = (PixLoader) loader;
    		parms.updateFromCropInfo(pixLoader.getCropInfo());
    	}    		
    	
        // if there are other loaders to start, set up the op and start it
    	if (parmsList != null) {     
        	if (setupNextOperation())
        		startOperation();
        	else {
        	    // when all the ops have completed, save their results
    	    	parms.saveParms();
    	    	
        		// done w/this parms object; do next on the list
	        	while (++listIndex < parmsList.size()) {
	    			parms = parmsList.get(listIndex);        	        		
	    			// currentOp is still -1 here, so setupNextOperation takes its default branch
	    			// and chooses the first op for the new entry.
	    			cropMethod = parms.getCropMethod();
	        		if (setupNextOperation())
	        			break;
	        	}
	        	if (listIndex < parmsList.size())
	        		startOperation();
	            else
	            	returnToCaller();        		
        	}
        }
        else {
	        if (setupNextOperation())
	        	startOperation();
	        else
	        	returnToCaller();
        }
        
        // if we've returned to the caller, dismiss the progress dialog, if we created one
        if (-1 == currentOp && (progressDialog != null) && progressDialog.isShowing()) {
        	progressDialog.dismiss();
        	progressDialog = null;
        }
    }
}
