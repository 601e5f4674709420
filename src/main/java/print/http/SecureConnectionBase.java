/*
 * Base for connection classes. It configures an HTTPS URLConnection with a FallbackTrustManager, a
 * host name verifier that accepts every name, and the configured timeouts. configureSsl builds a
 * new trust manager and a new TLS 1.2 context on every call, using the key store, validator and
 * token from the AppConfig singleton.
 */
package print.http;

import java.net.URLConnection;
import java.security.GeneralSecurityException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import app.printer.AppConfig;

public abstract class SecureConnectionBase {

    protected URLConnection connection;

    private final HostnameVerifier hostnameVerifier;

    public SecureConnectionBase(){

        // Returns true for every host, so whether a connection proceeds depends only on the
        // certificate checks.
        hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return true;
            }
        };
    }

    /**
     * This method sets the ssl socket factory property for the connection and configures the trust manager.
     */
    protected URLConnection configureSsl(URLConnection connection) {

        AppConfig config = AppConfig.getInstance();

        final FallbackTrustManager trustManager = new FallbackTrustManager(config.getKeyStore(),
                    config.getCertificateValidator(), config.getToken());

        TrustManager[] trustManagers = {trustManager};
        SSLContext sc;

        try{
            sc = SSLContext.getInstance("TLSv1.2");
            // Null randomness makes the context use the default SecureRandom.
            sc.init(null, trustManagers, null);
        }
        catch (GeneralSecurityException gse) {
            gse.printStackTrace();
            // can't recover from this
            throw new RuntimeException("Unable to create SSL Context" );
        }

        SSLSocketFactory sslSocketFactory = sc.getSocketFactory();

        // Set the new socket factory
        try{
            // A non-HTTPS connection makes this cast throw a ClassCastException, which is caught
            // below. The connection then comes back unchanged, with neither the socket factory nor
            // the timeouts applied.
            HttpsURLConnection httpsConnection = ( HttpsURLConnection )connection;
            httpsConnection.setSSLSocketFactory(sslSocketFactory);

            // Install the all-trusting host verifier.
            httpsConnection.setHostnameVerifier( hostnameVerifier );

            httpsConnection.setConnectTimeout(config.getConnectTimeout());
            httpsConnection.setReadTimeout(config.getReadTimeout());
            return httpsConnection;
        }catch (Exception e){
            e.printStackTrace();
        }

        return connection;
    }
}
