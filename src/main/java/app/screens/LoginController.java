/*
 * Runs a web sign-in inside a WebView owned by a LoginFragment2 and reports the outcome to the
 * host. setupWebView prepares the view and starts the authorize request, and a custom
 * WebViewClient watches each navigation. When the browser reaches the local redirect carrying a
 * code, an AsyncTask exchanges that code through ProviderRequest. A successful exchange is
 * followed by loading the sign-out page, and when that page finishes, handleResult sends an
 * ActionEvent to the host's parentListener, as the error and retry dialogs also do. The controller
 * reads and writes the host's webView, progressDialog, started and userName fields, and keeps two
 * flags of its own that steer how finished pages and load errors are handled.
 */
package app.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import events.ActionEvent;
import app.base.EventHandler;
import app.drawables.StringIds;
import app.drawables.StyleRes;
import app.drawables.ViewIds;
import app.printer.ActivityCallback;
import app.printer.AppConfig;
import app.printer.AuthHelper;
import app.printer.ErrorDialogs;
import app.printer.NetworkUtils;
import app.printer.ProviderRequest;
import app.printer.UrlStatusChecker;

public class LoginController {
    public static final String TAG = "z7.q1";
    private final String authorizePath = "/oauth/authorize?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=http://localhost:3333";
    private final String blankUrl = "about:blank";
    private Context context;
    /**
     * True from the moment a code is captured until exchangeCode returns normally. While it is
     * true, a finished blank page or a load error leaves the progress dialog showing.
     */
    private boolean exchangingToken = false;
    private LoginFragment2 host;
    public EventHandler listener;
    private final String logoutPagePath = "login.print-vendor.example/logout.html";
    private final String microsoftHost = "login.microsoftonline.com";
    private final String redirectPrefix = "http://localhost:3333/?code=";
    private final String sessionCookieName = "_DranotiaISSIdentityProvider_session";
    private final String signInPath = "/auth/users/sign_in";
    private final String signOutPath = "/auth/users/sign_out";
    /**
     * Set by startLogout and cleared by startLogin or by the next finished page. While it is true,
     * any finished page other than the redirect ends the flow with result -1.
     */
    private boolean signingOut = false;
    /**
     * Always this instance, assigned in the constructor; the inner classes reach controller state
     * through it.
     */
    private LoginController self;

    /** Exchanges the authorization code taken from the redirect URL. */
    public class ExchangeTokenTask extends AsyncTask<String, String, Integer> {
        public ExchangeTokenTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Dialogs are shown here, on the main thread; without a network the exchange is not run.
            if (!LoginController.this.self.ensureNetwork()) {
                LoginController.this.self.exchangingToken = false;
                cancel(true);
                return;
            }
            LoginController.this.self.showProgress();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Marks an exchange as running so that the web client does not launch a second task
            // for a repeated redirect.
            LoginController.this.self.host.started = true;
            int result = 0;
            try {
                ProviderRequest request = new ProviderRequest(LoginController.this.context, LoginController.this.self.host.service);
                AppConfig appConfig = AppConfig.getInstance();
                request.setClientId(appConfig.getClientId());
                request.setClientSecret(appConfig.getClientSecret());
                // The callback is attached only when the stored context is an Activity.
                if (LoginController.this.context instanceof Activity) {
                    request.setActivityCallback(new ActivityCallback((Activity) LoginController.this.context));
                }
                // Sends the code that was stored in host.userName. If this or any setup step above
                // throws, the result is -1 and exchangingToken stays true.
                request.exchangeCode(LoginController.this.self.host.userName, "http://localhost:3333");
                LoginController.this.self.exchangingToken = false;
                // A failure of the request itself still reports success to onPostExecute
                try {
                    request.initialize(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
            return Integer.valueOf(result);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Guard for a null host; nothing is updated in that case.
            if (LoginController.this.self.host == null) {
                return;
            }
            LoginController.this.self.host.started = false;
            try {
                // A result of 0 means the code was exchanged: the WebView is hidden and the
                // sign-out URL is probed, and when that page finishes it reports -1 through
                // handleResult. A result of -1 shows the sign-in error dialog. doInBackground
                // returns only 0 or -1.
                if (result.intValue() == 0) {
                    LoginController.this.self.host.webView.setVisibility(View.INVISIBLE);
                    LoginController.this.self.startLogout();
                } else if (result.intValue() == -1) {
                    LoginController.this.self.showSignInError();
                } else {
                    LoginController.this.self.handleResult(0);
                }
                LoginController.this.self.host.started = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    private class LoginWebViewClient extends WebViewClient {
        private LoginWebViewClient() {
        }

        @Override
        public void onPageStarted(WebView view, String strUrl, Bitmap favicon) {
            Log.d(LoginController.TAG, "onPageStarted: url : " + withoutQuery(strUrl));
            try {
                // Hides the soft keyboard on every navigation. Failures, such as the fragment
                // having no activity, are only printed.
                View focusedView = LoginController.this.self.host.getActivity().getCurrentFocus();
                if (focusedView != null) {
                    ((InputMethodManager) LoginController.this.self.host.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The blank page is the controller's own resting page, so it gets no network check and
            // no spinner.
            if (strUrl.contains("about:blank")) {
                return;
            }
            if (!LoginController.this.self.ensureNetwork()) {
                view.loadUrl("about:blank");
                return;
            }
            LoginController.this.self.showProgress();
            if (strUrl.contains("http://localhost:3333/?code=")) {
                view.loadUrl("about:blank");
                LoginController.this.self.host.userName = strUrl.replace("http://localhost:3333/?code=", "");
                if (LoginController.this.self.host.userName != null && !LoginController.this.self.host.userName.isEmpty()) {
                    LoginController.this.self.host.webView.stopLoading();
                    // host.started is true while an exchange is running, so a second redirect
                    // returns here without starting another task.
                    if (LoginController.this.self.host.started) {
                        return;
                    }
                    LoginController.this.self.exchangingToken = true;
                    new ExchangeTokenTask().execute(new String[0]);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
            Log.d(LoginController.TAG, "shouldOverrideUrlLoading: strUrl : " + withoutQuery(strUrl));
            // Every link is loaded in this same WebView, and returning true suppresses the default
            // handling.
            view.loadUrl(strUrl);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String strUrl) {
            Log.d(LoginController.TAG, "onPageFinished: url : " + withoutQuery(strUrl));
            String cookieString = CookieManager.getInstance().getCookie(strUrl);
            // Branch order matters. A redirect keeps the spinner. Sign-out completion, known by
            // URL or by the signingOut flag, reports -1. The blank page drops the spinner unless
            // an exchange is pending.
            if (strUrl.contains("http://localhost:3333/?code=")) {
                LoginController.this.self.showProgress();
            } else if (strUrl.contains("/auth/users/sign_out") || strUrl.contains("login.print-vendor.example/logout.html") || LoginController.this.self.signingOut) {
                LoginController.this.self.signingOut = false;
                LoginController.this.self.handleResult(-1);
            } else if (strUrl.contains("about:blank")) {
                if (!LoginController.this.self.exchangingToken) {
                    LoginController.this.self.dismissProgress();
                }
            } else if (strUrl.contains("/oauth/authorize?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=http://localhost:3333")) {
                // An authorize page whose cookies lack the provider session cookie leads to the
                // invalid-server retry dialog. A null cookie string leaves the spinner as it is.
                if (cookieString != null && !cookieString.contains("_DranotiaISSIdentityProvider_session")) {
                    LoginController.this.self.dismissProgress();
                    view.loadUrl("about:blank");
                    LoginController.this.self.showRetryDialog();
                }
            } else {
                LoginController.this.self.dismissProgress();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // After blanking the view, errors on the authorize page fall through to the spinner
            // handling. Errors on the local redirect address return early and leave the spinner
            // up.
            if (failingUrl.contains("/oauth/authorize?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=http://localhost:3333")) {
                view.loadUrl("about:blank");
            } else if (failingUrl.contains("login.microsoftonline.com")) {
                view.loadUrl("about:blank");
                LoginController.this.self.showSignInError();
            } else if (failingUrl.contains("http://localhost:3333")) {
                return;
            }
            if (LoginController.this.self.exchangingToken) {
                return;
            }
            LoginController.this.self.dismissProgress();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // On any certificate error the load is cancelled and the sign-in error dialog is
            // shown; its action reports result 1.
            handler.cancel();
            LoginController.this.self.dismissProgress();
            LoginController.this.self.showSignInError();
        }
    }

    public LoginController(LoginFragment2 newHost) {
        this.self = this;
        this.host = newHost;
    }

    /** Drops the query so that authorization codes do not reach the log. */
    private static String withoutQuery(String url) {
        int queryStart = url == null ? -1 : url.indexOf('?');
        return queryStart < 0 ? url : url.substring(0, queryStart);
    }

    /**
     * Shows the invalid-server dialog, whose action reports result 1, and drops the spinner.
     * Nothing happens when the host is null.
     */
    private void showRetryDialog() {
        if (this.host != null) {
            ErrorDialogs.createInvalidAcimServerDialog(this.host.getActivity(), new ErrorDialogs.ActionCallback() {
                @Override
                public void onAction() {
                    LoginController.this.self.handleResult(1);
                }
            }).show();
            this.self.dismissProgress();
        }
    }

    private void showSignInError() {
        if (this.host != null) {
            ErrorDialogs.createUntrustedCertificateDialog(this.host.getActivity(), new ErrorDialogs.ActionCallback() {
                @Override
                public void onAction() {
                    LoginController.this.self.handleResult(1);
                }
            }).show();
            this.self.dismissProgress();
        }
    }

    /**
     * Clears signingOut and asks UrlStatusChecker to probe the authorize URL on the identity
     * gateway. The answer goes to host.loginCallback, not back to this method.
     */
    private void startLogin() {
        this.self.signingOut = false;
        String url = AuthHelper.getIdpGateway() + "/oauth/authorize?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=http://localhost:3333";
        this.self.showProgress();
        UrlStatusChecker.getInstance().checkUrl(url, this.host.loginCallback);
    }

    /**
     * Sets signingOut before probing, so that the next finished page ends the flow even if its URL
     * does not match the sign-out path.
     */
    private void startLogout() {
        this.self.signingOut = true;
        String url = AuthHelper.getIdpGateway() + "/auth/users/sign_out";
        this.self.showProgress();
        UrlStatusChecker.getInstance().checkUrl(url, this.host.loginCallback);
    }

    public void loadUrlIfOk(String url, int statusCode) {
        if (statusCode == 200) {
            this.host.webView.loadUrl(url);
        } else if (url.contains("https://")) {
            this.host.webView.loadUrl(url);
        } else {
            this.self.dismissProgress();
        }
    }

    /**
     * Maps results to event codes: -1 (sign-out finished) becomes 100, 1 (a dialog action) becomes
     * 300, and anything else becomes 200. The spinner is dismissed before the event is sent.
     */
    private void handleResult(int result) {
        dismissProgress();
        ActionEvent actionEvent = new ActionEvent();
        if (result == -1) {
            actionEvent.setCode(100);
        } else if (result == 1) {
            actionEvent.setCode(300);
        } else {
            actionEvent.setCode(200);
        }
        this.host.parentListener.handleEvent(LoginFragment2.TAG, actionEvent);
    }

    /**
     * Returns true when the host is null or a network is available. Otherwise it drops the
     * spinner, shows a retry dialog whose action reports 1, and returns false so that callers
     * stop.
     */
    private boolean ensureNetwork() {
        if (this.host == null || NetworkUtils.isNetworkAvailable(this.host.getActivity())) {
            return true;
        }
        this.self.dismissProgress();
        ErrorDialogs.createNoNetworkRetryDialog(this.host.getActivity(), new ErrorDialogs.ActionCallback() {
            @Override
            public void onAction() {
                LoginController.this.self.handleResult(1);
            }
        }).show();
        return false;
    }

    /**
     * Does nothing when no dialog is showing. Exceptions, for example when there is no host, are
     * printed.
     */
    public void dismissProgress() {
        try {
            if (this.host.progressDialog != null && this.host.progressDialog.isShowing()) {
                this.host.progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public void setupWebView(View v) {
        // The application context is kept for resource lookups and for ProviderRequest.
        this.context = this.host.getActivity().getApplicationContext();
        this.host.webView = (WebView) v.findViewById(ViewIds.webviewLoginScreen);
        this.host.webView.setWebViewClient(new LoginWebViewClient());
        // Clears cached pages, history, stored SSL decisions and form data so that each login
        // starts from an empty WebView.
        this.host.webView.clearCache(true);
        this.host.webView.clearHistory();
        this.host.webView.clearSslPreferences();
        this.host.webView.clearDisappearingChildren();
        this.host.webView.clearFocus();
        this.host.webView.clearFormData();
        this.host.webView.clearMatches();
        this.host.webView.getSettings().setJavaScriptEnabled(true);
        // Mode 2 is WebSettings.LOAD_NO_CACHE, so pages are fetched from the network rather than
        // from the cache.
        this.host.webView.getSettings().setCacheMode(2);
        // Must come after the client is attached, so that the client sees every page of the
        // authorize request.
        startLogin();
    }

    public void destroyWebView() {
        // Deletes all cookies and stops accepting new ones. After destroy the WebView must not be
        // used again.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        CookieManager.getInstance().setAcceptCookie(false);
        if (this.host.webView != null) {
            this.host.webView.clearCache(true);
            this.host.webView.clearFormData();
            this.host.webView.clearHistory();
            this.host.webView.clearSslPreferences();
            this.host.webView.destroy();
        }
        if (this.host.progressDialog != null && this.host.progressDialog.isShowing()) {
            this.host.progressDialog.dismiss();
        }
    }

    /**
     * Deletes cookies and turns cookie acceptance back on, which undoes destroyWebView's setting.
     * It then runs the network check, which may show the no-network dialog; the check's boolean
     * result is dropped.
     */
    public void clearSession() {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        CookieManager.getInstance().setAcceptCookie(true);
        this.self.ensureNetwork();
    }

    /**
     * Creates a new indeterminate, non-cancellable dialog only when none is showing, so repeated
     * calls from page events do not stack dialogs. It is skipped while the activity is finishing.
     * The message text needs the context that setupWebView stores.
     */
    public void showProgress() {
        try {
            if (!this.host.getActivity().isFinishing()) {
                if (this.host.progressDialog == null || !this.host.progressDialog.isShowing()) {
                    this.host.progressDialog = new ProgressDialog(this.host.getActivity(), StyleRes.AppThemeProgressDialog);
                    this.host.progressDialog.setTitle("");
                    this.host.progressDialog.setMessage(this.context.getResources().getText(StringIds.CORE_loading));
                    this.host.progressDialog.setIndeterminate(true);
                    this.host.progressDialog.setCancelable(false);
                    this.host.progressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(EventHandler newListener) {
        this.listener = newListener;
    }
}
