/*
 * Holds a certificate subject's name parts plus its serial number as colon-separated uppercase hex
 * byte pairs, and carries all four values across Parcels. The serial is placed after the three
 * DistinguishedName strings in the parcel layout.
 */
package com.dranotia.mobile.print.mobileprintcore.util.certificate;

import android.os.Parcel;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

/**
 * Certificate subject
 */

public class CertificateSubject extends DistinguishedName {

    // No initializer: it would run after super(in) has read the serial and reset it to null.
    private String serial;


    // =========================================================================================
    // Constructors
    // =========================================================================================


    protected CertificateSubject(X509Certificate certificate) {
        super(certificate.getSubjectDN().getName());

        serial = toFormattedHex(certificate.getSerialNumber());
    }


    // =========================================================================================
    // Methods
    // =========================================================================================


    private static String toFormattedHex(BigInteger bigInt) {
        // Example: serial 0x1A2B3 gives "1A2B3", which is padded to "01A2B3" and then built as
        // "01:A2:B3:"; the final substring drops the trailing colon. Any exception yields an empty
        // string instead of propagating.
        try {

            String serial = toHex(bigInt);
            // pad to whole bytes so every pair below is complete
            if (serial.length() % 2 != 0) {
                serial = "0" + serial;
            }
            StringBuilder serialFormatted = new StringBuilder();
            // Steps two characters at a time; the even length keeps charAt(i+1) in range.
            for (int i=0; i<serial.length(); i=i+2) {

                serialFormatted.append(serial.charAt(i));
                serialFormatted.append(serial.charAt(i+1));
                serialFormatted.append(':');
            }

            return serialFormatted.substring(0, serialFormatted.length() - 1);

        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(BigInteger bigInt) {
        // %x renders the BigInteger in hex with no prefix or leading zeros, and uppercasing turns
        // the digits a-f into A-F.
        return String.format("%x", bigInt).toUpperCase();
    }


    // =========================================================================================
    // Accessors
    public String getSerial() {
        return serial;
    }

    // =========================================================================================
    // Parcelable


    @Override
    public void readFromParcel(Parcel in) {
        // Reads the three name strings first and then the serial, matching the order writeToParcel
        // uses.
        super.readFromParcel(in);

        serial = in.readString();
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The serial must follow the superclass fields, because readFromParcel reads it last.
        super.writeToParcel(out, flags);

        out.writeString(serial);
    }


    // =========================================================================================
    // Parcelable.Creator
    // =========================================================================================


    protected CertificateSubject(Parcel in) {
        // super(in) calls the readFromParcel override above, which already reads the serial.
        super(in);
    }


    /**
     * Lets CertificateInfo rebuild the subject through readParcelable.
     */
    public static final Creator<CertificateSubject> CREATOR = new Creator<CertificateSubject>() {

        @Override
        public CertificateSubject createFromParcel(Parcel in) {
            return new CertificateSubject(in);
        }

        @Override
        public CertificateSubject[] newArray(int size) {
            return new CertificateSubject[size];
        }
    };
}
