/*
 * Shows an untrusted server certificate to the user through Activity-managed dialogs and records
 * whether the user chose to trust it. showLastCertificate clears the answered flag and posts the
 * trust dialog for the last certificate in the chain. The Activity builds the trust and detail
 * dialogs with createTrustDialog and createDetailDialog from the ids and bundles passed to
 * showDialog. The two dialogs switch back and forth through those ids. Cancel, Continue or a
 * cancel event set trusted, then set answered and notify on this instance's monitor to wake
 * whatever waits for the decision.
 */
package app.printer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;

import java.security.cert.X509Certificate;

import app.drawables.ColorResources;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.StyleRes;

import com.dranotia.mobile.print.mobileprintcore.util.certificate.CertificateInfo;

public class UntrustedCertificateDialog {

    /**
     * Dialog ids for Activity.showDialog and dismissDialog. The Activity's dialog callbacks
     * receive them with the bundle, so they must not clash with other dialog ids used by that
     * Activity.
     */
    private final static int INITIAL_UNTRUSTED_CERT_DIALOG = 43215432;
    private final static int CERT_DETAIL_DIALOG = 456789123;

    /**
     * A single shared instance, so trusted and answered describe only the most recent certificate
     * shown.
     */
    private static UntrustedCertificateDialog instance = null;
    private boolean trusted = false;
    /**
     * False from the time a certificate is shown until the user answers; a thread waiting for the
     * answer waits again on any wakeup that comes before it.
     */
    private boolean answered = false;


    private UntrustedCertificateDialog() {
    }

    public static UntrustedCertificateDialog getInstance() {
        if ( instance == null ){
            instance = new UntrustedCertificateDialog();
        }
        return instance;
    }

    /**
     * The CertificateInfo is built on the calling thread. Only showDialog is posted to the UI
     * thread, which lets a background thread call this method.
     */
    private void showUntrustedDialog(final Activity activity, final X509Certificate certificate) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("UNTRUSTED_CERTIFICATE", new CertificateInfo(certificate));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showDialog(INITIAL_UNTRUSTED_CERT_DIALOG, bundle);
            }
        });
    }

    /**
     * Builds the detail view as one HTML string of <br /> line breaks and bold section headings,
     * rendered by Html.fromHtml. A null subject or issuer field shows up as the text "null",
     * because of string concatenation.
     */
    public AlertDialog createDetailDialog(final Activity activity, final CertificateInfo certificate) {

        AlertDialog.Builder  builder = new AlertDialog.Builder( activity, StyleRes.AppThemeDialog);

        builder.setPositiveButton(StringIds.CORE_ok, new DialogInterface.OnClickListener() {

            // OK puts the same certificate back into a new bundle and reopens the trust dialog, so
            // the user still has to choose Cancel or Continue. Closing the details never counts as
            // an answer.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Go back to the other dialog
                Bundle bundle = new Bundle();
                bundle.putParcelable("UNTRUSTED_CERTIFICATE", certificate);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showDialog(INITIAL_UNTRUSTED_CERT_DIALOG, bundle);
                    }
                });
                dialog.dismiss();
            }
        });

        builder.setTitle(StringIds.UntrustedCertificatePopup_certificate_detail_title);

        String sb = activity.getResources().getText( StringIds.UntrustedCertificatePopup_certificate_detail_body)  + "<br />" +
                "<br />" +
                boldTag(activity.getResources().getText( StringIds.UntrustedCertificatePopup_certificate_detail_issued_to)) ;

        sb += "<br />" + "<br />" +
                activity.getResources().getText( StringIds.UntrustedCertificatePopup_certificate_detail_common_name ) +
                "<br />" +
                certificate.getSubject().getCommonName() +
                "<br />" +
                "<br />" +
                activity.getResources().getText( StringIds.UntrustedCertificatePopup_certificate_detail_organization ) +
                "<br />" +
                certificate.getSubject().getOrganization();

        sb += "<br />" +
                "<br />" +
                activity.getResources().getText( StringIds.UntrustedCertificatePopup_certificate_detail_organizational_unit ) +
                "<br />" +
                certificate.getSubject().getOrganizationalUnit() +
                "<br />" + "<br />" +
                activity.getResources().getText( StringIds.UntrustedCertificatePopup_certificate_detail_serial_number );


        sb += "<br />"+
                certificate.getSubject().getSerial() + "<br />" +
                "<br />"+
                "<br />" +
                boldTag( activity.getResources().getText( StringIds.UntrustedCertificatePopup_certificate_detail_issued_by ));

        sb += "<br />" +
                "<br />" +
                activity.getResources().getText( StringIds.UntrustedCertificatePopup_certificate_detail_common_name ) +
                "<br />" + certificate.getIssuer().getCommonName() + "<br />" + "<br />" +
                activity.getResources().getText( StringIds.UntrustedCertificatePopup_certificate_detail_organization ) +
                "<br />" + certificate.getIssuer().getOrganization() + "<br />" + "<br />" +
                activity.getResources().getText( StringIds.UntrustedCertificatePopup_certificate_detail_organizational_unit ) +
                "<br />" + certificate.getIssuer().getOrganizationalUnit() +
                "<br />" + "<br />" + "<br />" +
                boldTag( activity.getResources().getText( StringIds.UntrustedCertificatePopup_certificate_detail_validity ));

        sb += "<br />" +
                "<br />" +
                activity.getResources().getText( StringIds.UntrustedCertificatePopup_certificate_detail_issued_on ) +
                "<br />" + certificate.getIssuedOn() + "<br />" + "<br />" +
                activity.getResources().getText( StringIds.UntrustedCertificatePopup_certificate_detail_expires_on ) +
                "<br />" + certificate.getExpiresOn() + "<br />";

        // set the message
        builder.setMessage(Html.fromHtml(sb));

        return builder.create();
    }

    public AlertDialog createTrustDialog(final Activity activity, final CertificateInfo certificate) {
        String detailsStr = activity.getResources().getString( StringIds.UntrustedCertificatePopup_initial_view_certificate_button);
        String cancelStr = activity.getResources().getString( StringIds.CORE_cancel);
        String continueStr = activity.getResources().getString( StringIds.CORE_continue);
        // Masking with 0xFFFFFF drops the alpha byte, so the HTML font color gets six hex digits.
        // For example, 0xFF3366CC becomes "#3366CC".
        String colorHeader = String.format("#%06X", (0xFFFFFF & activity.getResources().getColor( ColorResources.colorHighlight, activity.getTheme())) );

        final CharSequence[] items = new CharSequence[3];
        items[0] = Html.fromHtml("<b><font color='"+colorHeader+"'>" + detailsStr + "</font></b>");
        items[1] = Html.fromHtml("<b><font color='"+colorHeader+"'>" + cancelStr + "</font></b>");
        items[2] = Html.fromHtml("<b><font color='"+colorHeader+"'>" + continueStr + "</font></b>");

        AlertDialog.Builder  builder = new AlertDialog.Builder( activity, StyleRes.AppThemeDialog);
        LayoutInflater inflater = activity.getLayoutInflater();
        builder.setCustomTitle(inflater.inflate( LayoutRes.untrusted_cert_dialog_title, null));
        // The back button and outside touches cannot dismiss this dialog. The cancel listener
        // below therefore fires only if cancel() is called in code.
        builder.setCancelable(false);

        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Showing the details dismisses this dialog without setting answered, so a
                    // waiting thread keeps waiting until the user comes back and picks Cancel or
                    // Continue.
                    case 0:
                        // view details dialog
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("UNTRUSTED_CERTIFICATE", certificate);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showDialog(CERT_DETAIL_DIALOG, bundle);
                            }
                        });
                        dialog.dismiss();
                        break;
                    case 1:
                        // trusted is set before answered is raised and notify is called. A woken
                        // thread that checks answered first therefore reads the decision that
                        // belongs to this answer.
                        trusted = false;
                        synchronized(UntrustedCertificateDialog.this) {
                            answered = true;
                            UntrustedCertificateDialog.this.notify();
                        }
                        dialog.dismiss();
                        break;
                    case 2:
                        // Same order as Cancel, but records trust. notify wakes only one thread
                        // waiting on this instance.
                        trusted = true;
                        synchronized(UntrustedCertificateDialog.this) {
                            answered = true;
                            UntrustedCertificateDialog.this.notify();
                        }
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel counts as a refusal, and still sets answered so that no waiting thread
                // is left blocked.
                trusted = false;
                // No decision has been made
                synchronized(UntrustedCertificateDialog.this) {
                    answered = true;
                    UntrustedCertificateDialog.this.notify();
                }
            }
        });

        return builder.create();
    }


    private String boldTag( CharSequence value ){
        return "<b>" + value + "</b>";
    }

    /**
     * Describes a certificate by its issuer and serial number.
     *
     * @return issuer DN and serial number, separated by " : "
     */
    public static String describeIssuerAndSerial(final X509Certificate certificate) {
        // The serial is a BigInteger, so it appears as a decimal number after the issuer's
        // distinguished name.
        return certificate.getIssuerDN().toString() +
                " : " + certificate.getSerialNumber().toString();
    }

    /**
     * Dismissal is posted to the UI thread. Each dismissDialog has its own try block, so a missing
     * trust dialog does not stop the detail dialog from being dismissed.
     */
    public void dismissDialogs(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.dismissDialog(INITIAL_UNTRUSTED_CERT_DIALOG);
                } catch (IllegalArgumentException iae) {
                    // This is OK, it means that the dialog was never shown
                }
                try {
                    activity.dismissDialog(CERT_DETAIL_DIALOG);
                } catch (IllegalArgumentException iae) {
                    // This is OK, it means that the dialog was never shown
                }
            }
        });
    }

    public boolean isTrusted() {
        return trusted;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void showLastCertificate(Activity activity, X509Certificate[] chain) {
        // answered is reset before the dialog is posted, so isAnswered returns false until this
        // certificate gets a decision. An empty chain throws ArrayIndexOutOfBoundsException here,
        // after the reset.
        answered = false;
        showUntrustedDialog( activity, chain[chain.length - 1]);
    }

    /** The certificate's SHA-1 fingerprint in hex, or null when it cannot be encoded. */
    public static String getCertificateHash(X509Certificate certificate) {
        // SHA-1 gives 20 bytes, and each one becomes two lowercase hex digits, so the result has
        // 40 characters. A negative byte such as -1 prints as "ff". An encoding or digest failure
        // returns null.
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
