/*
 * Works directly on LoginFragment's fields (webView, progressDialog, url) and on its static
 * providerLoginTask. setupWebView shows a non-cancelable dialog and starts ProviderLoginTask with
 * the fragment as its result callback. The outcome arrives in onLoginResult, which sets the
 * activity result. The done flag covers a result that arrives while the fragment is paused:
 * onLoginResult sets it, and onLoginDone finishes the activity on resume.
 */
package app.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dranotia.mobile.print.mobileprintcore.activity.login.CustomTabsLoginActivity;

import org.json.JSONObject;

import app.drawables.StringIds;
import app.drawables.StyleRes;
import app.drawables.ViewIds;
import app.printer.ErrorDialogs;
import app.printer.ProviderLoginTask;

/**
 * Presenter of LoginFragment: exchanges the redirect code the Custom Tabs login brought back for
 * the provider's tokens and closes the screen when that is done.
 */
public class LoginWebController {
    private final LoginFragment host;
    /**
     * Set once any result other than an untrusted certificate has arrived; it is never reset.
     */
    private boolean done = false;

    public LoginWebController(LoginFragment host) {
        this.host = host;
    }

    public void setupWebView(View v) {
        host.webView = (WebView) v.findViewById(ViewIds.webviewLoginScreen);
        showProgress();
        Bundle params = new Bundle();
        params.putParcelable("PROVIDER", CustomTabsLoginActivity.provider);
        params.putString("REDIRECT_CODE", host.url);
        // Overwrites any earlier task in the static field; onLoginResult clears it again.
        LoginFragment.providerLoginTask = new ProviderLoginTask(host.getActivity());
        LoginFragment.providerLoginTask.setResultCallback(host);
        LoginFragment.providerLoginTask.execute(params);
    }

    public void loadUrlIfOk(String url, int status) {
        // Only a 200 status loads the page; any other status, including -1, leaves the web view
        // unchanged.
        if (status == 200 && host.webView != null) {
            host.webView.loadUrl(url);
        }
    }

    /** Called when the fragment goes away: the dialog must not outlive it. */
    public void onStart() {
        if (host.progressDialog != null && host.progressDialog.isShowing()) {
            host.progressDialog.dismiss();
        }
    }

    /** Called on resume: a login that ended while the screen was away closes it now. */
    public void onLoginDone() {
        if (done && host.getActivity() != null) {
            host.getActivity().finish();
        }
    }

    public void onLoginResult(JSONObject result, int statusCode, Exception exception) {
        // Dismisses the progress dialog first, even when the activity is already gone.
        onStart();
        LoginFragment.providerLoginTask = null;
        final Activity activity = host.getActivity();
        if (activity == null) {
            return;
        }
        // -1 means the certificate was not trusted. The dialog's action closes the screen, and
        // done stays false.
        if (statusCode == -1) {
            ErrorDialogs.createUntrustedCertificateDialog(activity, new ErrorDialogs.ActionCallback() {
                @Override
                public void onAction() {
                    activity.finish();
                }
            }).show();
            return;
        }
        done = true;
        // Any exception or non-zero status cancels; for example, status 401 with no exception
        // still gives RESULT_CANCELED.
        if (exception != null || statusCode != 0) {
            activity.setResult(Activity.RESULT_CANCELED);
        } else {
            activity.setResult(Activity.RESULT_OK);
        }
        // While the fragment is paused, finishing waits for onLoginDone on resume.
        if (host.isResumed()) {
            activity.finish();
        }
    }

    private void showProgress() {
        host.progressDialog = new ProgressDialog(host.getActivity(), StyleRes.AppThemeProgressDialog);
        host.progressDialog.setMessage(host.getResources().getText(StringIds.CORE_loading));
        host.progressDialog.setIndeterminate(true);
        host.progressDialog.setCancelable(false);
        host.progressDialog.show();
    }
}
