/*
 * Has a single lookup method, so it can be given as a lambda, as PlatformHolder does.
 */
package app.net.tls;

import java.security.cert.X509Certificate;

/**
 * Finds the trusted certificate that issued and signed a certificate, or null.
 */
public interface TrustRootIndex {
  X509Certificate findByIssuerAndSignature(X509Certificate cert);
}
