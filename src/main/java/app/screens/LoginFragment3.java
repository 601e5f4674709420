/*
 * Hosts the login web view screen and hands its setup to a LoginController2 created with the view.
 * The controller gets this fragment as its listener, prepares login on each resume and clears its
 * session on destroy. Both calls are skipped until the view exists. loginCallback passes URL
 * status results to the controller through the fragment recorded in onCreate.
 */
package app.screens;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.base.BaseFragment;
import app.base.EventHandler;
import app.drawables.LayoutRes;
import events.ActionEvent;
import app.printer.UrlStatusChecker;

public class LoginFragment3 extends BaseFragment {

	public static final String TAG = LoginFragment3.class.getName();

	private LoginController2 loginPresenter;
	/**
	 * Set to this in onCreate; loginCallback reaches the presenter only through it.
	 */
	private LoginFragment3 activeFragment = null;
	public EventHandler parentCallbacks;

	protected ProgressDialog progressDialog;

	public WebView webView = null;
	
	public boolean resumed = false;

	/********************************************************************************
	 * Life cycle methods
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activeFragment = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loginPresenter != null) {
			loginPresenter.clearSession();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Set on pause, not on resume, and only ever set to true in this class.
		resumed = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (loginPresenter != null) {
			loginPresenter.prepareLogin();
		}
	}

	@Override
	public void onViewCreated(View aView, Bundle savedInstanceState) {
		super.onViewCreated(aView, savedInstanceState);

		// A new presenter is made on each view creation and replaces any earlier one.
		loginPresenter = new LoginController2(this);
		loginPresenter.setListener(this);
		loginPresenter.setupWebView(aView);
	}

	@Override
	public View onCreateView(final LayoutInflater aInflater,
			final ViewGroup aContainer, final Bundle aSavedInstanceState) {
		final View rootView = aInflater.inflate(LayoutRes.frag_login_screen,
				aContainer, false);
		return rootView;
	}

	/*
	 * Events are not handled here.
	 */
	@Override
	public void handleEvent(String eventName, ActionEvent eventData) {
	}

	@Override
	public void setListener(EventHandler listener) {
		parentCallbacks = listener;
	}

	/**
	 * Passes a checked URL and its status code to the active fragment's
	 * presenter.
	 */
	public final UrlStatusChecker.ResultCallback loginCallback = new UrlStatusChecker.ResultCallback() {
		@Override
		public void onResult(String aUrl, int aStatusCode) {

			// Results are dropped until both onCreate and onViewCreated have run.
			if (activeFragment != null
					&& activeFragment.loginPresenter != null) {
				activeFragment.loginPresenter.loadUrlIfAllowed(aUrl,
						aStatusCode);
			}
		}
	};
}
