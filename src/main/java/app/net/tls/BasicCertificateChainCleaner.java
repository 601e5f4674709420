/*
 * Rebuilds a presented certificate chain from its leaf toward a trusted root. clean asks the
 * TrustRootIndex for a trusted issuer of the newest link; failing that, it pulls the matching
 * signer out of the remaining presented certificates. Equality and hash code rest on the trust
 * index alone.
 */
package app.net.tls;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class BasicCertificateChainCleaner extends CertificateChainCleaner
{
  /**
   * Caps the loop in clean at 9 steps; a chain still unresolved after that is rejected as too
   * long.
   */
  private static final int MAX_SIGNERS = 9;
  private final TrustRootIndex trustRootIndex;

  public BasicCertificateChainCleaner(TrustRootIndex trustRootIndex)
  {
    this.trustRootIndex = trustRootIndex;
  }

  private boolean isIssuedBy(X509Certificate toVerify, X509Certificate signingCert)
  {
    // Cheap name comparison first; the signature is verified only when the names agree, and any
    // verification failure counts as not issued.
    if (!toVerify.getIssuerDN().equals(signingCert.getSubjectDN()))
    {
      return false;
    }
    try
    {
      toVerify.verify(signingCert.getPublicKey());
      return true;
    } catch (GeneralSecurityException e) {
    }
    return false;
  }

  @Override
  public List<Certificate> clean(List<Certificate> chain, String hostname)
    throws SSLPeerUnverifiedException
  {
    // Works on copies, so the caller's list is untouched; an empty input makes removeFirst throw
    // NoSuchElementException.
    Deque queue = new ArrayDeque(chain);
    chain = new ArrayList();

    chain.add((Certificate) queue.removeFirst());

    int i = 0;
    boolean foundTrustedCertificate = false;
    while (i < MAX_SIGNERS)
    {
      X509Certificate toVerify = (X509Certificate)chain.get(chain.size() - 1);

      X509Certificate trustedCert = this.trustRootIndex.findByIssuerAndSignature(toVerify);
      if (trustedCert != null)
      {
        // Avoids adding the leaf twice when the leaf itself is the trusted certificate.
        if ((chain.size() > 1) || (!toVerify.equals(trustedCert))) {
          chain.add(trustedCert);
        }
        // A self-signed trusted certificate ends the chain
        if (isIssuedBy(trustedCert, trustedCert)) {
          return chain;
        }
        foundTrustedCertificate = true;
      }
      else
      {
        boolean foundSigner = false;
        Iterator iterator = queue.iterator();
        while(iterator.hasNext())
        {
          X509Certificate signingCert = (X509Certificate)iterator.next();
          // The first remaining certificate that verifies as issuer moves from the queue to the
          // chain, so it can't be used twice.
          if (!isIssuedBy(toVerify, signingCert))continue;
          iterator.remove();
          chain.add(signingCert);
          foundSigner = true;
          break;
        }
        if (!foundSigner)
        {
          // A missing signer is accepted only after a trusted certificate has joined the chain.
          if (foundTrustedCertificate) {
            return chain;
          }
          throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
        }
      }

      i++;
    }

    throw new SSLPeerUnverifiedException("Certificate chain too long: " + chain);
  }

  @Override
  public boolean equals(Object other)
  {
    return (other == this) || (((other instanceof BasicCertificateChainCleaner)) && (
    		((BasicCertificateChainCleaner)other).trustRootIndex.equals(this.trustRootIndex)));
  }

  @Override
  public int hashCode()
  {
    return this.trustRootIndex.hashCode();
  }
}
