/*
 * Hosts the print-from-web screen, run by WebPrintController. If setup is incomplete, onCreate
 * sends the user to setup and finishes. Otherwise it reads any shared text, then builds the
 * controller's fragments, toolbar and start page. Web capture callbacks become controller preview
 * calls, except that capture start steps the web view back and finish closes the screen with
 * RESULT_CANCELED. While the web fragment is showing, back presses first walk back through the
 * page history.
 */
package com.dranotia.mobile.print.mobileprintcore.activity.lantania;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;
import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.core.web.WebCaptureListener;
import com.dranotia.mobile.print.mobileprintcore.core.web.WebPageCapture;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

import events.ActionEvent;
import app.drawables.LayoutRes;
import app.drawables.ViewIds;
import app.printer.PrintIntents;
import app.screens.BookmarkListFragment;
import app.screens.WebPrintFragment;
import app.screens.WebPrintPresenter;

public class PrintFromWebActivity extends BaseActivity  implements  ViewCustomComp.CustomCompClickListener , WebCaptureListener
{
	
	 public WebPrintFragment webFragment;
	 public BookmarkListFragment webOptions;
	 public WebPrintPresenter webViewState;
	 /**
	  * Text shared in through Intent.EXTRA_TEXT; stays null when there is no launch intent or no
	  * such extra.
	  */
	 protected String sharedText = null;

	 

	@Override
	public void onComplete(WebPageCapture capture) {
		presenter.onPreviewReady(capture);
	}

	@Override
	public void onError(Error er) {
		presenter.onPreviewError(er);
	}

	@Override
	public void onCaptureStarted() {
		presenter.goBackInWeb();
		
	}
	@Override
	public void onFinish() {
		finishWithCancel();

	}


	@Override
	public void onException(Exception e) {
		presenter.onPreviewFailure(e);
	}
	 
	private WebPrintController presenter;

	/**
	 * Marks the result as cancelled before finishing, so a caller that started this screen for a
	 * result sees RESULT_CANCELED.
	 */
	private void finishWithCancel()
	{
		setResult(RESULT_CANCELED);
		finish();
	}
	private void loadSharedText(){
		Intent i = getIntent();
    	if(i!=null){
    		sharedText = i.getStringExtra(Intent.EXTRA_TEXT);
    	}
	}

	@Override
	public void onBackPressed()
	{
		// Looks up the fragment in the content container to see whether the web page is on screen.
		final FragmentManager fMgr = getSupportFragmentManager();
        final int frameId = ViewIds.frag_content_container;
        final Fragment fragment = fMgr.findFragmentById(frameId);
        // Let the web page go back first while it has history
        if (fragment instanceof WebPrintFragment)
        {
        	if(webViewState != null) {
        		 // While the page has history, cleanup runs, the page steps back and the press is
        		 // consumed without leaving the screen. Otherwise the base class handles back and
        		 // cleanup follows.
        		 if (webViewState.canGoBack()) {
                     presenter.onCleanup();
                     webViewState.goBack();
                     return;
                 }
        	}
        }
		super.onBackPressed();
        presenter.onCleanup();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_base);
		 // With setup incomplete, the setup screen is launched with a flag to show a dialog on
		 // resume, and this screen finishes.
		 if(!AppConfig.isSetupComplete)
		 {
			  AppContext.setShowDialogOnResume(true);
			  Intent intent = PrintIntents.setupIntent(this);
			  startActivity(intent);

			  finish();
		 }
		 hideActionBar();
	     
	     // Shared text is read before the controller is built.
	     loadSharedText();
	     
	     presenter = new WebPrintController(this);
	     presenter.setupFragments();
	     presenter.initBottomToolbar();
	     presenter.showStartPage();

			Log.d("web", "ProviderFactory.getInstance().deleteV1SaaS()");
			// Removes V1 SaaS providers from the registry each time this screen is created.
			ServiceProviderRegistry.getInstance().deleteV1SaaSProviders(getApplicationContext());
	}

	 @Override
	 protected Dialog onCreateDialog(int id, Bundle args) 
	 {
			// The controller gets the first chance at every dialog id; a null result falls through
			// to the base class.
			final Dialog dialog = this.presenter.createProgressDialog(id, args);
		  if(dialog != null)
		  {
				return dialog;
		  }
		return super.onCreateDialog(id, args);
	 }

	 @Override
	 protected void onDestroy()
	 {
		 super.onDestroy();
		 // The controller's web cancel runs after the base class is destroyed.
		 this.presenter.onWebCancel();
	 }
	 
	 @Override
	 public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
	 {
		  super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		  
		  this.presenter.handlePermissionResult(requestCode, permissions, grantResults);
	 }
	 
	 @Override
	 public void onResume()
	 {
		  super.onResume();
		  // The controller's onPrintReady runs on every resume.
		  this.presenter.onPrintReady();
	 }

	
	@Override
	public void handleEvent(String eventName, ActionEvent event)
	{
		// Events and clicks go unchanged to the controller.
		presenter.handleEvent(eventName, event);
		
	}
	@Override
	public void onClickCustomComp(View view) {
		
		presenter.onClickCustomComp(view);
		
	}
}
