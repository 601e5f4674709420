/*
 * Sends each message to the Android platform log at the matching level and keeps the Context
 * passed to setContext. Its level check treats every level as loggable when the app is signed with
 * the Android debug certificate. Otherwise it defers to the platform's per-tag setting.
 */
package app.logging2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class LogcatLogger implements LogDelegate {

    /**
     * Subject of the certificate in Android's default debug keystore. Each signing certificate is
     * compared against it.
     */
    private static final X500Principal androidDebugPrincipal = new X500Principal("CN=Android Debug,O=Android,C=US");
    public static final int NO_LEVEL = 0;

    /**
     * Parses each package signature as an X.509 certificate and returns true as soon as one has
     * the debug subject. Any exception, including one caused by a null Context before setContext,
     * yields false.
     */
    private boolean isAndroidDebugSigned(Context context) {
        boolean isDebug = false;
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                for (Signature signature : signatures) {
                    X509Certificate x509Certificate = (X509Certificate) certificateFactory
                            .generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                    isDebug = x509Certificate.getSubjectX500Principal().equals(androidDebugPrincipal);
                    if (isDebug) {
                        break;
                    }
                }
            }
        } catch (Exception ignored){
        }
        return isDebug;
    }

    private Context context;

    @Override
    public boolean isLoggable(String tag, int level) {
        // Log.isLoggable can reject tags longer than 23 characters, so longer tags are cut to
        // their first 22. Example: a 30-character tag is checked as its first 22 characters.
        if(tag.length() > 23) {
            tag = tag.substring(0, 22);
        }
        // The signature check runs first and is repeated on every call, querying the package
        // manager each time.
        return isAndroidDebugSigned(context) || Log.isLoggable(tag, level);
    }

    @Override
    public void wtf(String tag, String msg, Exception e) {
        Log.wtf(tag, msg, e);
    }

    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void warnWithException(String tag, String msg, Exception e) {
        Log.w(tag, msg, e);
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void errorWithException(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void debugWithException(String tag, String msg, Exception e) {
        Log.d(tag, msg, e);
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }
}
