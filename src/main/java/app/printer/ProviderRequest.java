/*
 * Holds one provider's connection settings and its current access token. execute and the three
 * sign-in methods all go through send. send fills in the url placeholders and builds a new
 * HttpUrlConnectionExecutor whose SSL step is replaced by secure. It also keeps that executor so
 * release can stop it. The token field is loaded from CredentialStore when the object is built and
 * is overwritten by every successful token reply. Timeouts, client credentials, the base url and
 * the trust callback must be set before the first request to take effect.
 */
package app.printer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

import app.documents.TokenInfoRequest;
import app.http.HttpUrlConnectionExecutor;
import print.api.ApiRequest;
import print.api.FormRequest;
import print.http.FallbackTrustManager;

/**
 * The HTTPS session with one print-release server. Requests go to the provider's home server (or
 * the base url when it has none) with their {user} and {source} placeholders filled in and the
 * stored access token. Sign-in (password or authorization code) and token refresh post to the
 * authentication server's /oauth/token and keep the tokens in CredentialStore: slot 0 the access
 * token, slot 1 the refresh token. The server certificate must be trusted by the system, by the
 * provider's trust store or, through the activity callback, by the user.
 */
public class ProviderRequest {

    /** Token request of the OAuth2 grants the server offers. */
    private static class TokenRequest extends FormRequest {
        /**
         * The path is relative, and send puts the chosen server in front of it. grant_type is
         * always the first form field.
         */
        TokenRequest(String grantType) {
            super("/oauth/token");
            addFormField("grant_type", grantType);
        }

        /**
         * Lets the outer class append fields after construction; requestTokens adds the client id
         * and secret after the grant-specific fields.
         */
        void add(String name, String value) {
            addFormField(name, value);
        }
    }

    private final Context context;
    private final LspsaasService provider;
    /**
     * Both start empty rather than null, so every token request carries client_id and
     * client_secret fields even when the setters are never called.
     */
    private String clientId = "";
    private String clientSecret = "";
    /**
     * The last fallback address; pick uses it only when the provider's own home or authentication
     * address is empty.
     */
    private String baseUrl;
    /**
     * Taken from AppConfig when the object is built, and applied to each connection in secure.
     */
    private int connectTimeout;
    private int readTimeout;
    private ActivityCallback callback;
    /**
     * Null means not signed in. It is read from the store at construction and by
     * applyRefreshedToken, and set from the reply by requestTokens.
     */
    private String accessToken;
    /**
     * Replaced on every send, so release can only stop the most recent request.
     */
    private HttpUrlConnectionExecutor executor;

    public ProviderRequest(Context context, LspsaasService provider) {
        this.context = context;
        this.provider = provider;
        AppConfig config = AppConfig.getInstance();
        connectTimeout = config.getConnectTimeout();
        readTimeout = config.getReadTimeout();
        // Picks up a token stored by an earlier session, so execute can work without a new
        // sign-in.
        applyRefreshedToken();
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setActivityCallback(ActivityCallback callback) {
        this.callback = callback;
    }

    private Uri serviceUri() {
        return provider.getServiceUri(context);
    }

    private static String pick(String address, String fallback) {
        return TextUtils.isEmpty(address) ? fallback : address;
    }

    /** Takes up the access token that the last sign-in or refresh stored. */
    public void applyRefreshedToken() {
        // If nothing is stored this sets the field back to null, which makes isConnected false.
        accessToken = CredentialStore.retrieveToken(context, serviceUri(), 0);
    }

    public boolean isConnected() {
        return accessToken != null;
    }

    /**
     * Sends the request to the home server. The reply is a String for JSON, otherwise an
     * InputStream; a non-2xx status throws HttpStatusException.
     */
    public Object execute(ApiRequest request) throws Exception {
        // Ordinary requests only ever go to the home server or baseUrl, never to the
        // authentication server.
        return send(pick(provider.getHomeServer(), baseUrl), request, accessToken);
    }

    private Object send(String server, ApiRequest request, String token) throws Exception {
        // The user id is URL-encoded, so "a b@c" becomes "a+b%40c"; with no user id, {user}
        // becomes an empty string.
        String user = provider.getUserId() == null ? "" : URLEncoder.encode(provider.getUserId(), "UTF-8");
        URLConnection connection = new URL(server + request.getUrl().replace("{user}", user).replace("{source}", "mobile")).openConnection();
        // A null token becomes an empty authorization value rather than "Bearer null".
        executor = new HttpUrlConnectionExecutor(connection, token == null ? "" : "Bearer " + token, request) {
            @Override
            protected URLConnection configureSsl(URLConnection connection) {
                // The parent's SSL setup runs first; secure then replaces the socket factory and
                // sets the timeouts.
                return secure(super.configureSsl(connection));
            }
        };
        return executor.execute(request);
    }

    /** Trusts what the system or the provider's trust store trusts, else asks the callback. */
    private URLConnection secure(URLConnection connection) {
        KeyStore trusted = null;
        try {
            // If the trust store fails to load, the error is only printed and trusted stays null,
            // so FallbackTrustManager gets no provider store.
            trusted = provider.getCredentials().loadKeyStore(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A plain http connection fails the HttpsURLConnection cast on the next line, and that
            // failure surfaces as the RuntimeException below.
            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            sc.init(null, new TrustManager[] { new FallbackTrustManager(trusted, callback, null) }, null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            throw new RuntimeException("Unable to create SSL Context", e);
        }
        // The timeouts are applied here, inside the SSL hook, using whatever values the
        // constructor or the setters left.
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        return connection;
    }

    /** Password sign-in; the user name is the user id of the requests that follow. */
    public void login(String userName, String password) throws Exception {
        TokenRequest request = new TokenRequest("password");
        request.add("username", userName);
        request.add("password", password);
        ((LspsaasService.LspsaasEditor) provider.getEditor()).setUserId(userName);
        // The user id is set before the tokens are requested, so storeCredentials records the
        // tokens under this user name.
        requestTokens(request);
    }

    /** Exchanges the authorization code the sign-in page redirected with. */
    public void exchangeCode(String code, String redirectUri) throws Exception {
        // Unlike login, this sets no user id; storeCredentials gets whatever id the provider
        // already holds.
        TokenRequest request = new TokenRequest("authorization_code");
        request.add("code", code);
        request.add("redirect_uri", redirectUri);
        requestTokens(request);
    }

    /** Trades the stored refresh token for new tokens; false when there is none. */
    public boolean refreshToken() throws Exception {
        String refreshToken = CredentialStore.retrieveToken(context, serviceUri(), 1);
        if (refreshToken == null) {
            return false;
        }
        TokenRequest request = new TokenRequest("refresh_token");
        request.add("refresh_token", refreshToken);
        requestTokens(request);
        return true;
    }

    private void requestTokens(TokenRequest request) throws Exception {
        // The client credentials are appended last, after the grant-specific fields, for every
        // grant type.
        request.add("client_id", clientId);
        request.add("client_secret", clientSecret);
        // Server order: the authentication server, else the home server, else baseUrl.
        String server = pick(provider.getAuthenticationServer(), pick(provider.getHomeServer(), baseUrl));
        // Sent without a bearer token. A reply without access_token makes getString throw
        // JSONException before anything is stored.
        JSONObject tokens = new JSONObject((String) send(server, request, null));
        accessToken = tokens.getString("access_token");
        Uri uri = serviceUri();
        CredentialStore.storeCredentials(context, uri, provider.getUserId(), accessToken);
        // The same token goes into the credentials entry and into slot 0, the slot that
        // applyRefreshedToken reads.
        CredentialStore.storeCredentialValue(context, uri, accessToken, 0);
        String refreshToken = tokens.optString("refresh_token");
        // optString gives "" when the field is missing. In that case the refresh token already in
        // slot 1 is kept, so later refreshes reuse it.
        if (!TextUtils.isEmpty(refreshToken)) {
            CredentialStore.storeCredentialValue(context, uri, refreshToken, 1);
        }
    }

    /**
     * Asks the authentication server whom the access token belongs to and takes (and saves) that user id;
     * a connection failure is retried until the attempts are used up.
     */
    public JSONObject initialize(int attempts) throws Exception {
        String server = pick(provider.getAuthenticationServer(), pick(provider.getHomeServer(), baseUrl));
        // Example: attempts 3 gives up to three tries, and an IOException on the third is
        // rethrown. Attempts of 0 or 1 both mean a single try. Exceptions other than IOException
        // end the loop on the first failure.
        for (int attempt = 1; ; attempt++) {
            try {
                JSONObject info = new JSONObject((String) send(server, new TokenInfoRequest(), accessToken));
                ((LspsaasService.LspsaasEditor) provider.getEditor()).setUserId(info.getString("userId"));
                if (provider.getId() > 0) {
                    provider.getBinder().update2(context); // the screens that follow load the provider by id
                }
                return info;
            } catch (IOException e) {
                if (attempt >= attempts) {
                    throw e;
                }
            }
        }
    }

    /** True when stored credentials are given and the server still accepts the access token. */
    public boolean checkSupported(String credentials) throws Exception {
        // Empty credentials return false without contacting the server. Otherwise initialize
        // either returns its reply or throws, so a rejected token comes back as an exception, not
        // as false.
        return !TextUtils.isEmpty(credentials) && initialize(1) != null;
    }

    /** Ends the request in progress, if any. */
    public void release() {
        // Does nothing before the first send; after that, only the latest executor is stopped.
        if (executor != null) {
            executor.shutdown();
        }
    }
}
