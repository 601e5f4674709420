/*
 * Runs a web-view login screen for LoginFragment3 and keeps its state in that fragment's webView
 * and progressDialog fields. setupWebView must run first: it stores the application context used
 * for the progress text, resets the web view, and starts a sign-out by checking the gateway
 * sign-out URL with the fragment's loginCallback. The inner WebViewClient follows page loads,
 * shows or hides progress, checks connectivity, and reports outcomes through notifyResult.
 * notifyResult maps a result code to an ActionEvent sent to the fragment's parentCallbacks, and
 * the certificate, no-network and identity-host failures show a retry dialog that reports result
 * 1.
 */
package app.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.HttpURLConnection;

import app.base.EventHandler;
import app.drawables.StringIds;
import app.drawables.StyleRes;
import app.drawables.ViewIds;
import events.ActionEvent;
import app.printer.AuthHelper;
import app.printer.ErrorDialogs;
import app.printer.NetworkUtils;
import app.printer.UrlStatusChecker;

public class LoginController2 {
    private final String blankUrl   = "about:blank";
    private final String signOutPath= "/auth/users/sign_out";

     private final LoginFragment3 fragment;
    private EventHandler listener;
    private static final String TAG = "z7.s1";
    /**
     * When true, the blank page and load errors leave the progress dialog as it is.
     */
    private boolean        blankHandled;
     /**
      * Set by signOut and cleared when the next page finishes; that page is then reported as
      * RESULT_OK whatever its URL.
      */
     private boolean signingOut = false;
    private Context appContext;
    /**
     * Points to this instance so the inner client and dialog callbacks can reach the controller's
     * members.
     */
    private final LoginController2 self;

    public LoginController2(LoginFragment3 fragment) {
        self         = this;
        blankHandled = false;
        this.fragment     = fragment;
    }

     private void hideProgress() {
        try {
            // Any exception from checking or dismissing the dialog is printed and ignored.
            if (self.fragment.progressDialog != null && self.fragment.progressDialog.isShowing()) {
                self.fragment.progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRetryDialog() {
        if (null != fragment) {
            final Dialog dialog = ErrorDialogs.createUntrustedCertificateDialog(fragment.getActivity(),
                    new ErrorDialogs.ActionCallback() {
                        @Override
                        public void onAction() {
                            // Retry reports result 1, which notifyResult turns into action 300.
                            self.notifyResult(1);
                        }
                    });
            dialog.show();
            self.hideProgress();
        }
    }

    private void signOut()
    {
        self.signingOut = true;
        // The URL is the IdP gateway followed by signOutPath; progress is shown before the check
        // starts.
        final String url = AuthHelper.getIdpGateway() + signOutPath;

        self.showProgress();
        UrlStatusChecker.getInstance().checkUrl(url, self.fragment.loginCallback);
    }

    private void notifyResult(int resultCode) {
        self.hideProgress();
        ActionEvent event = new ActionEvent();
        // Activity.RESULT_OK (-1) gives action 100, 1 gives action 300, and any other code, such
        // as 0, gives action 200; progress is hidden first in every case.
        switch (resultCode) {
            case Activity.RESULT_OK:
                event.setAction(100);
                break;
            case 1:
                event.setAction(300);
                break;
            default:
                event.setAction(200);
                break;
        }
        self.fragment.parentCallbacks.handleEvent(LoginConstants.LOGIN_EVENT, event);
     }

    private boolean checkConnectivity() {
        boolean retValue = true;

        // A null fragment counts as connected. When offline, progress is hidden and a retry dialog
        // is shown that reports result 1.
        if (null != fragment && !NetworkUtils.isConnected(fragment.getActivity())) {
            retValue = false;
            self.hideProgress();

            final Dialog dialog = ErrorDialogs.createNoNetworkRetryDialog(fragment.getActivity(),
                    new ErrorDialogs.ActionCallback() {
                        @Override
                        public void onAction() {
                            self.notifyResult(1);
                        }
                    });
            dialog.show();
        }

        return retValue;
    }

    private void showProgress() {
        try {
            // Does nothing while the activity is finishing or a dialog is already showing, so
            // repeated page starts create only one dialog. The message reads appContext, which
            // setupWebView sets, and any exception here is printed and ignored.
            if (!self.fragment.getActivity().isFinishing()) {
                if (self.fragment.progressDialog != null && self.fragment.progressDialog.isShowing()) {
                    return;
                }

                self.fragment.progressDialog = new ProgressDialog(self.fragment.getActivity(), StyleRes.AppThemeProgressDialog);

                self.fragment.progressDialog.setTitle("");
                self.fragment.progressDialog.setMessage(appContext.getResources().getText(StringIds.CORE_loading));
                self.fragment.progressDialog.setIndeterminate(true);
                self.fragment.progressDialog.setCancelable(false);

                self.fragment.progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView(View rootView) {
        // Assigned before signOut calls showProgress, which reads the loading text through it.
        appContext = fragment.getActivity().getApplicationContext();
        fragment.webView = (WebView) rootView.findViewById(ViewIds.webviewLoginScreen);
        fragment.webView.setWebViewClient(new LoginWebViewClient());
        // Clears cached pages, history, SSL choices and form data so each setup starts from an
        // empty web view; caching is also turned off for later loads.
        fragment.webView.clearCache(true);
        fragment.webView.clearHistory();
        fragment.webView.clearSslPreferences();
        fragment.webView.clearDisappearingChildren();
        fragment.webView.clearFocus();
        fragment.webView.clearFormData();
        fragment.webView.clearMatches();
        fragment.webView.getSettings().setJavaScriptEnabled(true);
        fragment.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Every setup ends by starting the sign-out check.
        this.signOut();
    }

     void loadUrlIfAllowed(String url, int responseCode)
    {
        if (responseCode == HttpURLConnection.HTTP_OK) {
            fragment.webView.loadUrl(url);
        }
        else {
            if (url.contains("https://")) {
                fragment.webView.loadUrl(url);
            }
            else {
                self.hideProgress();
            }
        }
    }

    public void clearSession()
    {
        // Clears cookies and turns cookie acceptance off, then destroys the web view, which cannot
        // be used again afterwards; prepareLogin turns acceptance back on.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        CookieManager.getInstance().setAcceptCookie(false);

        if (null != self.fragment.webView) {
            self.fragment.webView.clearCache(true);
            self.fragment.webView.clearFormData();
            self.fragment.webView.clearHistory();
            self.fragment.webView.clearSslPreferences();
            self.fragment.webView.destroy();
        }
        if (null != self.fragment.progressDialog && self.fragment.progressDialog.isShowing()) {
            self.fragment.progressDialog.dismiss();
        }
    }

    public void prepareLogin() {
        // Starts with no cookies but with acceptance on, then runs the connectivity check, which
        // shows the retry dialog when offline.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        CookieManager.getInstance().setAcceptCookie(true);
        self.checkConnectivity();
    }

    public void setListener(EventHandler listener) {
        this.listener = listener;
    }

    private class LoginWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished: url : " + url);
            CookieManager.getInstance().getCookie(url);
            // A page on the sign-out path, the logout page, or any page that finishes while
            // signingOut is set resets the flag and reports RESULT_OK. The blank page hides
            // progress unless blankHandled is set, and every other page hides it.
            if (url.contains(signOutPath) || url.contains("login.printco.example/logout.html") ||
                    self.signingOut) {
                self.signingOut = false;
                self.notifyResult(Activity.RESULT_OK);
            }
            else if (url.contains(blankUrl)) {
                if (!self.blankHandled) { self.hideProgress(); }
            }
            else {

                self.hideProgress();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted: url : " + url);
            try {
                // Hides the soft keyboard from the focused view before each navigation; errors
                // here are printed and the method goes on.
                View focus = self.fragment.getActivity().getCurrentFocus();
                if (null != focus) {
                    InputMethodManager inputManager = (InputMethodManager) self.fragment.getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // The blank page is the offline fallback, so it returns early; without this, loading
            // it offline would fail the connectivity check and load the blank page again and
            // again.
            if (url.contains(blankUrl)) {
                return;
            }
            if (!self.checkConnectivity()) {
                view.loadUrl(blankUrl);
            }
            else {
                self.showProgress();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // For the first host the page is replaced by the blank page and the retry dialog is
            // shown, and the code then goes on to the blankHandled check. The localhost address
            // returns with no changes.
            if (failingUrl.contains("login.microsoftonline.com")) {
                 view.loadUrl(blankUrl);
                self.showRetryDialog();
            } else if (failingUrl.contains("http://localhost:3333")) {
                return;
            }
            if (self.blankHandled) { return; }
            else { self.hideProgress(); }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load; the retry dialog then reports result 1.
            handler.cancel();
            self.hideProgress();
            self.showRetryDialog();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the URL itself and returns true, so the WebView does not load it a second time.
            view.loadUrl(url);
            return true;
        }
    }
}
