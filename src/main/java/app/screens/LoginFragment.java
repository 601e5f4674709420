/*
 * Hosts the provider login web screen: it inflates the login layout and hands web view setup and
 * login handling to a LoginWebController, which is created once the view exists. Lifecycle steps
 * and URL status checks are forwarded to that controller when it exists, and ProviderLoginTask
 * results go to it directly.
 */
package app.screens;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;

import app.base.BaseFragment;
import app.base.EventHandler;
import events.ActionEvent;
import app.drawables.LayoutRes;
import app.printer.ProviderLoginTask;
import app.printer.UrlStatusChecker;

public class LoginFragment  extends BaseFragment implements ProviderLoginTask.ResultCallback  {

	public static final String TAG = LoginFragment.class.getName( );
	
	protected ProgressDialog progressDialog;
	public boolean resumed = false;
	private LoginFragment activeFragment = null;
	public static ProviderLoginTask providerLoginTask = null;
	public WebView webView = null;
	public String url = null;
	private LoginWebController loginPresenter;


	/**
	 * Status results are routed through activeFragment, which is set in onCreate, so checks that
	 * finish before onCreate or before the controller exists are dropped.
	 */
	public UrlStatusChecker.ResultCallback progressListener = new UrlStatusChecker.ResultCallback() {

		@Override
		public void onResult(String location, int status) {

			if( activeFragment != null && activeFragment.loginPresenter != null ) {
				activeFragment.loginPresenter.loadUrlIfOk(location, status);
			}
		}
	};
		
	public LoginFragment( ) {
		
	}
	
	/**
	 * Takes the URL to open; the no-argument constructor leaves url null.
	 */
	@SuppressLint("ValidFragment")
	public LoginFragment(String url) {
		this.url = url;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		activeFragment = this;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// The controller exists only after onViewCreated, so destroying or resuming before that
		// skips it.
		if( loginPresenter != null )
			loginPresenter.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		if( loginPresenter != null )
			loginPresenter.onLoginDone();
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );

		loginPresenter = new LoginWebController(this);
		loginPresenter.setupWebView(view);
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
	    return inflater.inflate(LayoutRes.frag_login_screen, container, false);
	}

	@Override
	public void handleEvent( String udn, ActionEvent action ) {

	}
	
	public void setHost(EventHandler host) {
		this.listener = host;
	}

	@Override
	public void onResult(JSONObject responseObject, int statusCode, Exception exception) {
		// There is no null check here, so the result has to arrive after onViewCreated has created
		// the controller.
		loginPresenter.onLoginResult(responseObject, statusCode, exception);
	}
}
