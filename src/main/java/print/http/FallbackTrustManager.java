/*
 * Decides TLS trust in up to three stages: the platform's default trust store, then an optional
 * key store supplied by the app, then an optional CertificateValidator callback for server chains.
 * The constructor builds both delegate trust managers and merges their accepted issuers once. That
 * merged array later decides which chain certificates the callback is shown. Client checks use
 * only the first two stages. The inner KeyStoreTrustManager wraps the supplied key store and
 * rejects every chain when that store is empty or cannot report its size.
 */
package print.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class FallbackTrustManager implements X509TrustManager {

    private X509TrustManager primaryTrustManager;
    private X509TrustManager fallbackTrustManager;
    /**
     * Platform issuers followed by key-store issuers, computed once in the constructor and never
     * rebuilt.
     */
    private X509Certificate[] acceptedIssuers;
    private CertificateValidator callback;
    /**
     * Opaque value passed unchanged to every callback.validate call.
     */
    private Object token;

    public FallbackTrustManager(final KeyStore keyStore, CertificateValidator callback, Object token) {
        this.callback = callback;
        this.token = token;

        try{
            // Create default X509TrustManager to use
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store, so the
            // primary stage never consults the app's key store.
            tmf.init((KeyStore)null);

            primaryTrustManager = findX509TrustManager(tmf);
            if(primaryTrustManager == null)
                throw new IllegalStateException("Couldn't find X509TrustManager");

            final List<X509Certificate> allIssuers = new ArrayList<X509Certificate>();
            Collections.addAll(allIssuers, primaryTrustManager.getAcceptedIssuers());

            // With a null key store, fallbackTrustManager stays null, and both check methods treat
            // that as having no second stage.
            if(keyStore != null){
                fallbackTrustManager = new KeyStoreTrustManager(keyStore);
                Collections.addAll(allIssuers, fallbackTrustManager.getAcceptedIssuers());
            }

            acceptedIssuers = allIssuers.toArray(new X509Certificate[allIssuers.size()]);
        }
        catch(GeneralSecurityException e) {
            // Any algorithm or key store failure makes construction throw an unchecked exception
            // that wraps the cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the chain certificates that are not in the merged accepted-issuer list, in chain
     * order, using certificate equality. Example: if the chain is [leaf, intermediate, root] and
     * only root is an accepted issuer, the result is [leaf, intermediate]. If every certificate is
     * known, the result is an empty array.
     */
    private X509Certificate[] getUnknownIssuers(X509Certificate[] certChain){
        List<X509Certificate> accepted = new ArrayList<>(Arrays.asList(getAcceptedIssuers()));
        List<X509Certificate> unknowns = new ArrayList<>();
        for (X509Certificate cert : certChain) {
            if (!accepted.contains(cert))
                unknowns.add(cert);
        }

        return unknowns.toArray(new X509Certificate[unknowns.size()]);
    }

    /**
     * Returns the first X509TrustManager that the factory offers, or null if there is none; both
     * callers turn null into an IllegalStateException.
     */
    private static X509TrustManager findX509TrustManager(TrustManagerFactory tmf){
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Client chains never reach the callback. A primary failure is retried on the fallback,
        // and the fallback's own exception propagates.
        try {
            primaryTrustManager.checkClientTrusted(chain, authType);
        }
        catch (CertificateException ce) {
            if (fallbackTrustManager == null) {
                // no fallback supplied, so, rethrow the exception from the primary trust manager
                throw ce;
            }
            // Exception; try the fallback trust manager
            fallbackTrustManager.checkClientTrusted(chain, authType); // will throw an exception if still fails
        }
    }

    /**
     * This routine will check the cert chain to see if it is valid in several ways.
     * First check if it is valid using the primary trustmanager.
     * If that fails, look for a keystore that was supplied by the app and check it.
     * If that fails the callback decides whether the chain is accepted. If it is not,
     * this routine will raise an exception and the system will decline.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            primaryTrustManager.checkServerTrusted(chain, authType); // standard checks
        }
        catch (CertificateException ce) {
            // Without a key store the callback sees the whole chain. A null callback or a false
            // answer rethrows the primary's exception.
            if (fallbackTrustManager == null) {
                //No local keystore passed in; let the callback decide on the whole chain
                if(callback == null || !callback.validate(chain, token)){
                    throw ce;
                }
            }
            else {
                // Exception; try the fallback trust manager
                try {
                    fallbackTrustManager.checkServerTrusted(chain, authType); // will throw an exception if still fails
                }catch(CertificateException ce2) {
                    // In this branch, the exception reported is the fallback's exception, not the
                    // primary's.
                    if(callback == null){
                        throw ce2;
                    }

                    // Unlike the branch without a key store, the callback sees only the
                    // certificates that are not accepted issuers, so it may receive an empty
                    // array.
                    X509Certificate[] unknown = getUnknownIssuers(chain);
                    // Callback as to whether to continue or abort
                    if(!callback.validate(unknown, token)){
                        throw ce2;
                    }
                }
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns the stored array itself. Changes a caller makes to it therefore also change what
        // getUnknownIssuers treats as known.
        return acceptedIssuers;
    }

    /**
     * This is a local trust manager that only has access to the local trusted keystore supplied by the app.
     */
    static class KeyStoreTrustManager implements X509TrustManager {

        private KeyStore keyStore;
        private X509TrustManager trustManager;

        /**
         * The factory is initialised with only the supplied key store, so this manager's trust
         * anchors come from that store and not from the platform's default store.
         */
        KeyStoreTrustManager(KeyStore keyStore) {
            this.keyStore = keyStore;

            try{
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);

                trustManager = findX509TrustManager(tmf);
                if(trustManager == null)
                    throw new IllegalStateException("Couldn't find X509TrustManager");
            }
            catch(GeneralSecurityException e) {
                throw new RuntimeException(e);
            }
        }

        /*
        * Checks to see if we'll trust the chain for this server
        *
        * An exception will be thrown if this is not successful
        *
        */
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException{

            // A null or empty chain returns without throwing, so this stage counts it as trusted.
            if(chain == null || chain.length == 0)
                return;

            int keyStoreSize = 0;
            try{
                keyStoreSize = keyStore.size();
            }
            catch (KeyStoreException kse){
                // KeyStore.size throws when the store was never loaded. Turning that into a
                // CertificateException lets the outer manager treat it like any other rejection.
                throw new CertificateException("Peer could not be validated, local store may be corrupt");
            }

            // An empty store could trust nothing, so the check fails early with a clearer message.
            if(keyStoreSize == 0){
                throw new CertificateException("Peer could not be validated, local store is empty");
            }
            trustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException{
            // Client checks skip the store size checks and go straight to the delegate.
            trustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return trustManager.getAcceptedIssuers();
        }
    }
}
