/*
 * Shows license notices from an HTML file in the app's assets in a WebView, with an up button that
 * closes the screen.
 */
package com.dranotia.print.plugin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dranotia.print.plugin.R;

import app.log.AppLog;

public class LicenseActivity extends AppCompatActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.license_activity);
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		Intent initialIntent = this.getIntent();
		// Returning here leaves the page unloaded and the title unset.
		if (initialIntent == null) {
			AppLog.logError("Could not get intent LicenseActivity");
			return;
		}
		String title = this.getString(R.string.licenses);
		
		WebView webView = (WebView) this.findViewById(R.id.license);
		webView.loadUrl("file:///android_asset/notice_files.html");

		this.setTitle(title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:

			this.finish();
			// Finishes the screen and returns false, so the item is reported as not consumed.
			return false;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
