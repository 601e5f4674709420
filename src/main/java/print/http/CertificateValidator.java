/*
 * Callback that is asked whether to accept a certificate chain after the standard checks reject
 * it.
 */
package print.http;

import java.security.cert.X509Certificate;

public interface CertificateValidator {
    boolean validate(X509Certificate[] chain, Object token);
}
