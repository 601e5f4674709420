/*
 * Base type for certificate chain cleaners, plus a factory that lets the current platform build
 * the cleaner for a given trust manager.
 */
package app.net.tls;

import app.net.platform.PlatformHolder;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

public abstract class CertificateChainCleaner
{
  public abstract List<Certificate> clean(List<Certificate> chain, String hostname)
    throws SSLPeerUnverifiedException;

  public static CertificateChainCleaner forTrustManager(X509TrustManager trustManager)
  {
    return PlatformHolder.get().buildCertificateChainCleaner(trustManager);
  }

}
