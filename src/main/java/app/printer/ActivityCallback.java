package app.printer;

import android.app.Activity;

import java.security.cert.X509Certificate;

import print.http.CertificateValidator;

/**
 * Lets network code ask the user, on the given activity, whether to trust a server certificate
 * the device does not know. validate blocks the network thread until the user decides; the
 * activity builds the dialogs with UntrustedCertificateDialog under its dialog ids.
 */
public class ActivityCallback implements CertificateValidator {
    private final Activity activity;

    public ActivityCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean validate(X509Certificate[] chain, Object token) {
        UntrustedCertificateDialog dialog = UntrustedCertificateDialog.getInstance();
        synchronized (dialog) {
            dialog.showLastCertificate(activity, chain);
            try {
                while (!dialog.isAnswered()) {
                    dialog.wait();
                }
            } catch (InterruptedException e) {
                return false;
            }
        }
        return dialog.isTrusted();
    }

    public void dismiss() {
        UntrustedCertificateDialog.getInstance().dismissDialogs(activity);
    }
}
