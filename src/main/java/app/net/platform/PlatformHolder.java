/*
 * Holds one shared instance that builds certificate chain cleaners, whose issuer lookup searches a
 * trust manager's accepted issuers.
 */
package app.net.platform;

import app.net.tls.BasicCertificateChainCleaner;
import app.net.tls.CertificateChainCleaner;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * The platform's TLS helpers: chains are cleaned against the trust manager's accepted issuers.
 */
public class PlatformHolder {
  private static final PlatformHolder PLATFORM = new PlatformHolder();

  public static PlatformHolder get() {
    return PLATFORM;
  }

  public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
    // The issuer array is fetched once, when the cleaner is built, and every later lookup reuses
    // it.
    X509Certificate[] roots = trustManager.getAcceptedIssuers();
    return new BasicCertificateChainCleaner(cert -> {
      for (X509Certificate root : roots) {
        // A root must both name the certificate's issuer and verify its signature; a failing
        // signature tries the next root, and no match gives null.
        if (!root.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) continue;
        try {
          cert.verify(root.getPublicKey());
          return root;
        } catch (GeneralSecurityException e) {
        }
      }
      return null;
    });
  }
}
