/*
 * Shows the terms of use from a language-specific HTML asset in a WebView and records the user's
 * answer. Accept or decline clears print preferences, stores the acceptance and finishes with
 * RESULT_OK plus an EXTRA_RESULT_ACCEPTED boolean, so callers tell the answer apart by the extra,
 * not by the result code. When the launching intent sets EXTRA_REQUEST_SHOW_ACCEPT to false, both
 * buttons are hidden and Back and Up just close the screen.
 */
package com.dranotia.print.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.log.AppLog;
import print.settings.PrintPreferences;

import com.dranotia.print.plugin.R;

public class TermsOfServiceActivity extends AppCompatActivity
{
	/**
	 * Set from EXTRA_REQUEST_SHOW_ACCEPT, which defaults to true when absent; while true, Back is
	 * ignored and Up records a decline.
	 */
	private boolean acceptRequired = false;
	
	private View.OnClickListener acceptListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			recordResponse(true);
		}		
	};
	
	private View.OnClickListener declineListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			recordResponse(false);
		}
	};

	private void recordResponse(boolean isAccepted)
	{
		// Preferences are cleared before setEulaAccepted, so the stored answer is written afresh
		// after the clear.
		PrintPreferences.clearPreferences (this);
		PrintPreferences.setEulaAccepted(isAccepted);
		
		Intent callbackIntent = new Intent();
		callbackIntent.putExtra("com.dranotia.print.plugin.activity.EXTRA_RESULT_ACCEPTED", isAccepted);
		setResult(Activity.RESULT_OK, callbackIntent);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// With acceptance required Back is swallowed, so the screen can only be left through
		// Accept, Decline or Up.
		if (!acceptRequired)
		{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent thisIntent = getIntent();
		
		// A null intent returns before setContentView, leaving an empty screen with no buttons
		// wired.
		if (thisIntent == null)
		{
			AppLog.logDebug("Could not get intent");
			return;
		}

		setContentView(R.layout.tos_activity);
        setTitle(R.string.tos_title);

        WebView webFrame = findViewById(R.id.tos);
        webFrame.loadUrl("file:///android_asset/" + getString(R.string.language) + "/terms_of_use.html");

        Button accept = findViewById(R.id.accept);
        Button decline = findViewById(R.id.decline);
        acceptRequired = thisIntent.getBooleanExtra("com.dranotia.print.plugin.activity.EXTRA_REQUEST_SHOW_ACCEPT", true);
        if (!acceptRequired)
        {
			accept.setVisibility(View.GONE);
			decline.setVisibility(View.GONE);
        }
		
		accept.setOnClickListener(acceptListener);
		decline.setOnClickListener(declineListener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Pressing Up counts as a decline when acceptance is required.
				if (acceptRequired)
				{
					// Up must still leave a recorded answer when one is required, so it goes
					// through the same path as Decline.
					recordResponse(false);
				}
				else
				{
					finish();
				}
				return false;
			default:
				break;
		}
	
		return super.onOptionsItemSelected(item);
	}
}
