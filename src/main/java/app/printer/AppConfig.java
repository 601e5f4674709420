/*
 * Acts as one shared settings object: ports are read from Prefs on every call, so a changed value
 * applies at once; the timeouts are fixed; and TLS settings given by callers are kept in fields
 * for later connections. newExecutor joins a server address, a port and a request path into one
 * connection.
 */
package app.printer;

import java.io.IOException;
import java.net.URL;
import java.security.KeyStore;

import app.http.HttpUrlConnectionExecutor;
import app.http.RequestExecutor;
import print.api.ApiRequest;

import prefs.Prefs;
import print.http.CertificateValidator;

/**
 * Network settings of the app: the ports of printers and servers (the managed configuration's
 * "network" keys, kept in Prefs as text; the defaults are those AndroidForWorkReceiver offers),
 * the timeouts and the client credentials sent to the print-release server.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * The stored text is trimmed and parsed, so " 8443 " gives 8443; text that is not a number
     * throws NumberFormatException.
     */
    private static int port(String key, int defaultPort) {
        Prefs.init();
        return Integer.parseInt(Prefs.getString(key, Integer.toString(defaultPort)).trim());
    }

    /** Raw printer port: PJL queries and reachability. */
    public int getCapabilitiesDataPort() { return port("printer-capabilities-data-port", 9100); }

    /** IPP port of directly used printers. */
    public int getDirectPrintingPort() { return port("direct-printing-port", 631); }

    public int getWebPort() { return port("web-port", 80); }

    public int getSecurePrintReleasePort() { return port("secure-print-release-port", 443); }

    public int getPremiseServerSslPort() { return port("premise-server-ssl-port", 9743); }

    /**
     * Both timeouts are fixed and ignore Prefs.
     */
    public int getConnectTimeout() { return 15000; }

    public int getReadTimeout() { return 10000; }

    /**
     * The four client values fall back to fixed default texts when Prefs has no entry for their
     * key.
     */
    public String getClientId() {
        Prefs.init();
        return Prefs.getString("client-id", "YOUR_CLIENT_ID");
    }

    public String getClientSecret() {
        Prefs.init();
        return Prefs.getString("client-secret", "YOUR_CLIENT_SECRET");
    }

    public String getApiKey() {
        Prefs.init();
        return Prefs.getString("api-key", "YOUR_API_KEY");
    }

    public String getApiSecret() {
        Prefs.init();
        return Prefs.getString("api-secret", "YOUR_API_SECRET");
    }

    /**
     * Taken from AuthHelper on each call, not from Prefs.
     */
    public String getBaseUrl() {
        return AuthHelper.getApiGateway();
    }

    /** No app-wide token: requests authenticate with their provider's stored credentials. */
    public String getAuthToken() { return null; }

    /** Connection, request and server settings are the ones held here. */
    public AppConfig getServerConfig() { return this; }
    /**
     * Every settings view returns this same object, so a value set through one is seen by all.
     */
    public AppConfig getConnectionSettings() { return this; }
    public AppConfig getRequestSettings() { return this; }

    /** The trust store, validator and validator token that the next connections' TLS falls back to. */
    private KeyStore keyStore;
    private CertificateValidator validator;
    private Object token;

    public KeyStore getKeyStore() { return keyStore; }
    public CertificateValidator getCertificateValidator() { return validator; }
    public Object getToken() { return token; }

    /**
     * The validator and the token are replaced together; a later call overwrites both.
     */
    public void setCertificateCollector(CertificateValidator validator, Object token) {
        this.validator = validator;
        this.token = token;
    }

    public void setCredentials(KeyStore keyStore) { this.keyStore = keyStore; }

    /**
     * An executor for request at server (scheme, host, optional port and path) and port, which a port
     * in the server address overrides; the request's {source} placeholder is filled in as ProviderRequest
     * does. The third argument is not used here.
     */
    public RequestExecutor newExecutor(String server, int port, int kind, ApiRequest request) throws IOException {
        // A malformed server address throws MalformedURLException, which is an IOException.
        URL url = new URL(server);
        return new HttpUrlConnectionExecutor(new URL(url.getProtocol(), url.getHost(), url.getPort() < 0 ? port : url.getPort(),
                url.getPath() + request.getUrl().replace("{source}", "mobile")).openConnection(), "", request);
    }
}
