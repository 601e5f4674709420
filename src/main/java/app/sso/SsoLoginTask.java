/*
 * Runs the OAuth2 authorization-code exchange as an AsyncTask. The constructor prepares a
 * cancellable progress dialog, and onPreExecute shows it. doInBackground posts the stored code to
 * the ADFS token endpoint and decodes the id token's claims, then onPostExecute reports to the
 * Callback. Failures are split into network errors and server errors through the error and
 * serverError fields, which the background thread writes and the UI thread reads afterwards. The
 * task never dismisses its dialog itself; the caller does that through dismissProgress.
 */
package app.sso;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;

import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import prefs.Prefs;

/**
 * Trades the auth code that SsoRedirectActivity stored for a token at the ADFS server, with a
 * progress dialog; the callback gets the user (from the id token), the token and its type.
 */
public class SsoLoginTask extends AsyncTask<Bundle, Integer, String[]> {
    /**
     * Each run calls exactly one of these methods: onCancelled2 after a cancel, otherwise one of
     * the other three from onPostExecute.
     */
    public interface Callback {
        void onSuccess(String username, String displayName, String token, String tokenType);
        void onNetworkError(String message);
        void onServerError(String message);
        void onCancelled2();
    }

    private final ProgressDialog progress;
    private final String authServerUrl;
    private final Callback callback;
    private String error;
    private boolean serverError;

    public SsoLoginTask(Activity activity, String title, String message, String cancelLabel, String authServerUrl, Callback callback) {
        this.authServerUrl = authServerUrl;
        this.callback = callback;
        progress = new ProgressDialog(activity);
        progress.setTitle(title);
        progress.setMessage(message);
        // cancel(true) also interrupts the background thread, and AsyncTask then calls onCancelled
        // instead of onPostExecute.
        progress.setButton(ProgressDialog.BUTTON_NEGATIVE, cancelLabel, (d, w) -> cancel(true));
    }

    @Override
    protected void onPreExecute() {
        progress.show();
    }

    @Override
    protected String[] doInBackground(Bundle... params) {
        try {
            // With no stored code the empty string is sent, and the server's reply decides the
            // outcome.
            String code = Prefs.getString("com.dranotia.mobile.print.mobileprintcore.sso.AUTH_CODE", "");
            HttpURLConnection c = (HttpURLConnection) new URL(authServerUrl + "/adfs/oauth2/token").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String form = "grant_type=authorization_code&code=" + URLEncoder.encode(code, "UTF-8")
                    + "&client_id=" + URLEncoder.encode(AppConfig.Sso.ssoClientId, "UTF-8")
                    + "&redirect_uri=" + URLEncoder.encode(AppConfig.Endpoints.baseUrl, "UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            // Any status other than 200 counts as a server error, reported as "HTTP" plus the
            // code, e.g. "HTTP 400".
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                serverError = true;
                error = "HTTP " + c.getResponseCode();
                return null;
            }
            JSONObject reply;
            // The \A delimiter makes next() return the whole body as one token. An empty body
            // becomes "{}", which then fails at access_token and ends as a server error.
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                reply = new JSONObject(s.hasNext() ? s.next() : "{}");
            }
            // A JWT has the form header.payload.signature, and only the middle part holds the
            // claims. A missing id_token gives a single empty part, so the claims stay empty and
            // both names become "".
            String[] jwt = reply.optString("id_token").split("\\.");
            // The payload is base64url text, hence the URL_SAFE flag.
            JSONObject claims = jwt.length > 1 ? new JSONObject(new String(Base64.decode(jwt[1], Base64.URL_SAFE), "UTF-8")) : new JSONObject();
            // The order matches onSuccess: upn as username, unique_name as display name, then the
            // access token and its type. getString throws when access_token is absent, which lands
            // in the server-error branch.
            return new String[] { claims.optString("upn"), claims.optString("unique_name"),
                    reply.getString("access_token"), reply.optString("token_type") };
        } catch (IOException e) {
            // An IOException, including a failed connect, counts as a network error; its message
            // may be null.
            error = e.getMessage();
        } catch (Exception e) {
            serverError = true;
            error = e.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String[] result) {
        if (result != null) {
            callback.onSuccess(result[0], result[1], result[2], result[3]);
        } else if (serverError) {
            callback.onServerError(error);
        } else {
            callback.onNetworkError(error);
        }
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled2();
    }

    public void dismissProgress() {
        if (progress.isShowing()) {
            progress.dismiss();
        }
    }
}
