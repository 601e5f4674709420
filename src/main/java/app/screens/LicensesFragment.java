package app.screens;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import app.drawables.ViewIds;
import events.ActionEvent;

/**
 * LicensesFragment, shows a license asset file in a web view.
 */
public class LicensesFragment extends BaseFragment {

	/** WebView that renders the asset. **/
	private WebView webView;

	/** The relative asset file path to render. **/
	private String assetPath;

	@Override
	public void onViewCreated(final View aView, final Bundle aSavedInstanceState) {
		super.onViewCreated(aView, aSavedInstanceState);

		webView = (WebView) aView.findViewById(ViewIds.licensesWebView);
		webView.setWebViewClient(new LicensesWebViewClient());
		// assetPath must be set before the view is created, or "null" is appended to the asset
		// URL.
		webView.loadUrl("file:///android_asset/" + assetPath);
	}

	@Override
	public void onCreate(final Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				LayoutRes.frag_licenses, container,
				false);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void handleEvent(String eventName, ActionEvent eventData) {
		// nothing to handle
	}

	public void setAssetPath(final String aAssetPath) {
		assetPath = aAssetPath;
	}

	/**
	 * Web View Client that loads file links in place and opens all other
	 * links with an external view intent.
	 */
	private class LicensesWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(final WebView aView, final String aUrl) {
			// File links stay inside the web view; anything else goes to an external viewer, and
			// returning true stops the web view loading it itself.
			if (aUrl.startsWith("file:")) {
				aView.loadUrl(aUrl);
			} else {
				final Context context = aView.getContext();
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
				context.startActivity(intent);
			}
			return true;
		}
	}
}
