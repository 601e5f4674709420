package com.dranotia.imaging.mobile.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.loader.FinalizeLoader;
import app.loader.PdfParseLoader;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create the document file for a job, or parse a PDF when PDF utilities are enabled.
 * Runs the loader (optionally showing a progress dialog) and returns its result
 * to the caller.
 */
public class FinalizeActivity extends FragmentActivity 
	implements LoaderManager.LoaderCallbacks<Boolean> {
	
	private JSONObject jobArgs;
	private String outputPath;

    private String outputUuid = null;
    ProgressDialog progressDialog = null;
    
    private boolean pdfUtilsEnabled;

    @Override
    public void onPause() {
    	Log.d("FinalizeActivity", "onPause()");
    	super.onPause();
        
        if ((progressDialog != null) && progressDialog.isShowing()) {
        	Log.d("FinalizeActivity", "Dismissing progress dialog");
        	progressDialog.cancel();
        }
    }
    
    /**
     * Start up the finalize (or PDF parse) loader for the current output uuid.
     */
   protected void startFinalizeLoader() {
    	LoaderManager loaderManager = getSupportLoaderManager();
       	Loader<?> loader;
       	// 29 is the PDF parse loader, 22 the finalize loader
       	if (pdfUtilsEnabled)
       		loader = loaderManager.getLoader(29);
       	else
       		loader = loaderManager.getLoader(22);
    	if (loader == null) {
    		Log.d("FinalizeActivity", "init new loader for output " + outputUuid);
    		if (pdfUtilsEnabled)
    			loaderManager.initLoader(29, null, this);
    		else
    			loaderManager.initLoader(22, null, this);
    	}
    	else {
    		// The loader kept across recreation carries the uuid it was built for. A match means
    		// the same output can be reattached instead of recomputed.
    		String lastUuid = pdfUtilsEnabled ?
    			((PdfParseLoader) loader).getHandle() : ((FinalizeLoader) loader).getJobId();
    		
       		// outputUuid is restored from saved state. Without that, each recreation would
       		// generate a new uuid and always restart the loader.
       		if (lastUuid.equals(outputUuid)) {
    			Log.d("FinalizeActivity", "init existing finalize loader for uuid " + outputUuid);
    			// Reattaching a finished loader redelivers its result, so the caller still gets
    			// the document after a rotation.
    			loaderManager.initLoader(pdfUtilsEnabled ? 29 : 22, null, this);
       		}
    		else {
    			Log.d("FinalizeActivity", "restart loader for uuid " + outputUuid);
    			loaderManager.restartLoader(pdfUtilsEnabled ? 29 : 22, null, this);
    		}
    	}
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        
        if (savedInstanceState != null) {                   // recovering after destruction 
           	outputUuid = savedInstanceState.getString("com.dranotia.imaging.mobile.activities.outputUUID");   
       		Log.d("FinalizeActivity", "retrieved uuid " + outputUuid);
        } else 
        	outputUuid = UUID.randomUUID().toString();
        
        // extract all the info that will be needed from the intent
    	String jobIntentArgs = intent.getStringExtra("jobargs");
    	// If jobargs is missing or not valid JSON, jobArgs stays null and the loader receives
    	// null.
    	if (jobIntentArgs != null) {
    		try {
				jobArgs = new JSONObject(jobIntentArgs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	outputPath = intent.getStringExtra("outputPath");
        
		// see if caller disabled the finalize progress dialog
        boolean noprogress = intent.getBooleanExtra("com.dranotia.imaging.mobile.activities.disable_finalize_progress_dialog", false);
    	String progress    = intent.getStringExtra("com.dranotia.imaging.mobile.activities.finalize_progress_string");
    	if (progress == null)
    		progress = "Processing. Please wait...";
        
        if (!noprogress) {
        	Log.d("FinalizeActivity", "Displaying progress dialog");
            progressDialog = ProgressDialog.show(this, "", progress, true);
        }
        
        // Must be read before startFinalizeLoader, which picks loader id 29 or 22 from it.
        pdfUtilsEnabled = intent.getBooleanExtra("com.dranotia.imaging.mobile.activities.pdfutilsEnabled", false);
        
        // initialize loader
        startFinalizeLoader();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	Log.d("FinalizeActivity", "onSaveInstanceState()");
        outState.putString("com.dranotia.imaging.mobile.activities.outputUUID", outputUuid);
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
     * Creates the PDF parse loader or the finalize loader, depending on the intent.
     * 
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     * 
     * @param id
     * @param args
     * @return
     */
	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle args) {
    	// The id is not checked; the type is chosen by pdfUtilsEnabled, which is fixed for the
    	// activity's lifetime.
    	if (pdfUtilsEnabled)
    		return new PdfParseLoader(this, jobArgs, outputPath, outputUuid);
    	else
    		return new FinalizeLoader(this, jobArgs, outputPath, outputUuid);
	}
	
	/**
     * Dismisses the progress dialog, returns the loader's result to the caller
     * and finishes this activity.
     * 
     * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoadFinished(Loader, java.lang.Object)
     * 
     * @param loader
     * @param status
     */
	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean status) {
		// The result is returned with RESULT_OK whatever status the loader reports.
		if ((progressDialog != null) && progressDialog.isShowing())
			progressDialog.dismiss();
    	Intent intent = new Intent();
    	intent.putExtra("DONE", true);
    	
    	if (loader instanceof FinalizeLoader)
    		intent.putExtra("docUri", ((FinalizeLoader) loader).getOutputPath());
    	else if (loader instanceof PdfParseLoader)
    		intent.putExtra("pdfParseResultObj", ((PdfParseLoader) loader).getResult().toString());
    	
		setResult(Activity.RESULT_OK, intent);     	
    	finish();
	}
}
