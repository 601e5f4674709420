/*
 * Holds the common name, organization and unit of a certificate's issuer, parsed by
 * DistinguishedName from the issuer DN string, and restores them from a Parcel.
 */
package com.dranotia.mobile.print.mobileprintcore.util.certificate;

import android.os.Parcel;

import java.security.cert.X509Certificate;

/**
 * Certificate issuer
 */

public class CertificateIssuer extends DistinguishedName {

    // =========================================================================================
    // Constructors
    // =========================================================================================


    protected CertificateIssuer(X509Certificate certificate) {
        // Name parsing and the empty-string defaults for missing parts happen in the superclass
        // constructor.
        super(certificate.getIssuerDN().getName());
    }


    // =========================================================================================
    // Parcelable
    // =========================================================================================


    protected CertificateIssuer(Parcel in) {
        super(in);
    }


    /**
     * Needed so CertificateInfo can rebuild the issuer with readParcelable.
     */
    public static final Creator<CertificateIssuer> CREATOR = new Creator<CertificateIssuer>() {

        @Override
        public CertificateIssuer createFromParcel(Parcel in) {
            return new CertificateIssuer(in);
        }

        @Override
        public CertificateIssuer[] newArray(int size) {
            return new CertificateIssuer[size];
        }
    };
}
