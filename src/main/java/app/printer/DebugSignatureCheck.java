/*
 * Checks once per process whether any signing certificate of the app carries the subject of the
 * Android debug key, and caches the answer in static fields.
 */
package app.printer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class DebugSignatureCheck {

    private static final X500Principal ANDROID_DEBUG_PRINCIPAL =
            new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * Once resultCached is set, later calls return cachedResult without touching the context, even
     * if the first lookup failed and stored false.
     */
    private static boolean resultCached = false;
    private static boolean cachedResult = false;

    /**
     * Determine whether the application has been signed with the Android
     * Debug Key.
     */
    public static boolean isDebugSigned(Context context) {
        if (resultCached) {
            return cachedResult;
        }
        boolean debugSigned = false;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            final Signature[] signatures = info.signatures;
            final CertificateFactory certificateFactory =
                    CertificateFactory.getInstance("X.509");

            // The loop stops at the first matching certificate; X500Principal.equals compares
            // canonical names, so case and spacing in attribute values do not matter.
            for (int i = 0; i < signatures.length && !debugSigned; i++) {
                final ByteArrayInputStream inputStream = new ByteArrayInputStream(
                        signatures[i].toByteArray());
                final X509Certificate certificate = (X509Certificate) certificateFactory
                        .generateCertificate(inputStream);
                final X500Principal principal = certificate.getSubjectX500Principal();
                debugSigned = principal.equals(ANDROID_DEBUG_PRINCIPAL);
            }
        } catch (PackageManager.NameNotFoundException | CertificateException e) {
            // Ignore the exception
        }
        // A missing package or an unparsable certificate reaches here with false, which is cached
        // like any other result.
        cachedResult = debugSigned;
        resultCached = true;
        return debugSigned;
    }
}
