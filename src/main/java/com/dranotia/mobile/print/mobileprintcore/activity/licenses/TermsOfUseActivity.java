package com.dranotia.mobile.print.mobileprintcore.activity.licenses;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dranotia.mobile.print.mobileprintcore.analytics.AnalyticsManager;
import com.dranotia.mobile.print.mobileprintcore.core.BaseActivity;

import app.drawables.StringIds;
import app.drawables.LayoutRes;
import app.drawables.ViewIds;

import prefs.Prefs;

import events.ActionEvent;

/**
 * Shows a WebView with the Terms of Use accept or decline buttons.
 */
@Deprecated
public class TermsOfUseActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Defaults to true from the intent extra; when true the terms must be answered with a button.
	 */
	private boolean showAcceptDecline = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setReadFromDiskEnabled(false);
        super.onCreate(savedInstanceState);
		
        setContentView(LayoutRes.activity_terms_of_use);
        WebView webView = (WebView) findViewById(ViewIds.webViewTou);
        
        // Setup the web view - open links in browser instead of webview.
        webView.setWebViewClient(new LinkOpeningWebViewClient());
        // The asset folder is chosen by a localized string, so each language needs its own
        // terms_of_use.html.
        webView.loadUrl("file:///android_asset/" + getString(StringIds.language) + "/terms_of_use.html");
        
		Button btnAccept = (Button) findViewById(ViewIds.acceptTou);
		Button btnDecline = (Button) findViewById(ViewIds.declineTou);
        btnAccept.setOnClickListener(this);
        btnDecline.setOnClickListener(this);
        
        showAcceptDecline = getIntent().getBooleanExtra("com.dranotia.mobile.print.SHOW_ACCEPT_DECLINE", true);
        if (!showAcceptDecline) {
        	// Hide the button container
        	RelativeLayout buttonContainer = (RelativeLayout) findViewById(ViewIds.rlButtonContainer);
        	buttonContainer.setVisibility(View.GONE);
        }
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keep the latest intent as the activity's intent.
		setIntent(intent);
	}
	
	@Override
	public void handleEvent(String eventName, ActionEvent actionEvent) {
		
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored while accept and decline are shown, so the screen cannot be left without
		// an answer.
		if (!showAcceptDecline) {
			super.onBackPressed();
		}
	}
	
	/**
	 * Handle up button
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
	    switch (menuItem.getItemId()) {	               
	    case android.R.id.home:
	    	// Leaving through the up button counts as a decline.
	    	finishWithAcceptance(false);
	    	return false;	    	
	    default:
	    	return super.onOptionsItemSelected(menuItem);
	    }
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == ViewIds.acceptTou) {
			finishWithAcceptance(true);
		} else if (view.getId() == ViewIds.declineTou) {
			finishWithAcceptance(false);
		}
	}
	
	/**
	 * End activity and set activity result based on whether or not the terms of use is accepted.
	 * @param accepted	true if the terms of use was accepted.  false if declined.
	 */
	private void finishWithAcceptance(boolean accepted) {
		// Store the result
		if (accepted) {
			Prefs.getInstance().putBoolean("is eula accepted", true);
			((AnalyticsManager)getApplication()).setOptOut(true);
		} else {
			Prefs.getInstance().putBoolean("is eula accepted", false);
			((AnalyticsManager)getApplication()).setOptOut(false);
		}
		
		// RESULT_OK is returned for both answers; callers read the stored flag to learn the
		// choice.
		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}
	
	/**
	 * Web View client that opens links in the default browser instead of inside
	 * the web view.
	 */
	private class LinkOpeningWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Local asset links stay in the WebView; every other scheme goes to an external app.
			// Returning true stops the WebView's default loading.
			if (url.startsWith("file:")) {	
				view.loadUrl(url);
			} else {
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			return true;
		}
	}
}
