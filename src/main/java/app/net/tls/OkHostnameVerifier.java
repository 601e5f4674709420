/*
 * Checks that a TLS peer's leaf certificate matches the host name being connected to. IP hosts are
 * compared as text against the certificate's IP alternative names. Other hosts go through
 * matchDomain against its DNS alternative names, which accepts exact names and one leading
 * wildcard label. Unparsable or absent names give no match rather than an exception.
 */
package app.net.tls;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import app.util.AddressUtil;

public final class OkHostnameVerifier
  implements HostnameVerifier
{
  /**
   * Stateless shared instance; the private constructor keeps it the only one.
   */
  public static final OkHostnameVerifier INSTANCE = new OkHostnameVerifier();

  // Subject alternative name types: 7 is an IP address, 2 is a DNS name
  public static List<String> getSubjectAltNames(X509Certificate certificate)
  {
    List<String> ipAddresses = getSubjectAltNamesOfType(certificate, 7);
    List<String> dnsNames = getSubjectAltNamesOfType(certificate, 2);

    List<String> result = new ArrayList<String>(ipAddresses.size() + dnsNames.size());
    result.addAll(ipAddresses);
    result.addAll(dnsNames);

    return result;
  }

  private static List<String> getSubjectAltNamesOfType(X509Certificate certificate, int type)
  {
    List<String> result = new ArrayList<String>();
    try
    {
      Collection<List<?>> subjectAltNames = certificate.getSubjectAlternativeNames();
      // A certificate without the alternative name extension returns null here, which becomes an
      // empty list.
      if (subjectAltNames == null) {
        return Collections.emptyList();
      }
      Iterator<List<?>> iterator = subjectAltNames.iterator();
      while (iterator.hasNext())
      {
        List<?> entry = iterator.next();

        // Each entry is a list of type then value; null or short entries are skipped.
        if ((entry == null) || (entry.size() < 2)) {
          continue;
        }
        Integer altNameType = (Integer) entry.get(0);

        if ((altNameType == null) || (altNameType.intValue() != type)) {
          continue;
        }
        String altName = (String) entry.get(1);
        if (altName != null) {
          result.add(altName);
        }
      }
      return result; } catch (CertificateParsingException e) {
    }
    // Reached when the alternative names can't be parsed, so such a certificate matches no host.
    return Collections.emptyList();
  }

  private boolean matchCommonName(String expectedHostName, X509Certificate certificate)
  {
    // matchDomain lowercases only the pattern, so lowercasing the host here makes the comparison
    // case-insensitive.
    expectedHostName = expectedHostName.toLowerCase(Locale.US);
    Iterator<String> iterator = getSubjectAltNamesOfType(certificate, 2).iterator();
    while (iterator.hasNext()) {
      if (matchDomain(expectedHostName, iterator.next())) {
        return true;
      }
    }
    return false;
  }

  private boolean matchSubjectAltName(String expectedHostName, X509Certificate certificate)
  {
    List<String> altNames = getSubjectAltNamesOfType(certificate, 7);
    int size = altNames.size();
    for (int i = 0; i < size; i++) {
      if (expectedHostName.equalsIgnoreCase(altNames.get(i))) {
        return true;
      }
    }
    return false;
  }

  public boolean matchesCertificate(String expectedHostName, X509Certificate certificate)
  {
    if (AddressUtil.isIpAddress(expectedHostName)) {
      return matchSubjectAltName(expectedHostName, certificate);
    }
    return matchCommonName(expectedHostName, certificate);
  }

  public boolean matchDomain(String hostName, String domain)
  {
    if (hostName == null) return false;
    if (hostName.length() == 0) return false;
    // Rejects a leading dot or trailing double dot on either side, as well as null or empty names.
    if (hostName.startsWith(".")) return false;
    if (hostName.endsWith("..")) return false;
    if (domain == null) return false;
    if (domain.length() == 0) return false;
    if (domain.startsWith(".")) return false;
    if (domain.endsWith("..")) { return false;
    }
    // Compare both names in absolute form
    if (!hostName.endsWith(".")) {
      hostName = hostName + ".";
    }
    if (!domain.endsWith(".")) {
      domain = domain + ".";
    }
    domain = domain.toLowerCase(Locale.US);
    if (!domain.contains("*")) {
      // Without a wildcard the names must be equal: host example.com and pattern example.com both
      // become example.com. and match.
      return hostName.equals(domain);
    }
    // Only a single leading wildcard label is supported
    if ((!domain.startsWith("*.")) || (domain.indexOf('*', 1) != -1)) {
      return false;
    }
    // A host shorter than the pattern can't fill the wildcard label.
    if (hostName.length() < domain.length()) {
      return false;
    }
    if ("*.".equals(domain)) {
      return false;
    }
    // Strips the star and keeps the leading dot, so *.example.com. becomes .example.com.
    domain = domain.substring(1);
    if (!hostName.endsWith(domain)) {
      return false;
    }

    // The wildcard must not match across a label boundary
    int i = hostName.length() - domain.length();

    return (i <= 0) || (hostName.lastIndexOf('.', i - 1) == -1);
  }

  @Override
  public boolean verify(String expectedHostName, SSLSession session)
  {
    try
    {
      // Only the first peer certificate, the leaf, is checked. An unverified peer throws an
      // SSLException subclass and yields false.
      return matchesCertificate(expectedHostName, (X509Certificate)session.getPeerCertificates()[0]);
    } catch (SSLException e) {
    }
    return false;
  }

  private OkHostnameVerifier()
  {
  }
}
