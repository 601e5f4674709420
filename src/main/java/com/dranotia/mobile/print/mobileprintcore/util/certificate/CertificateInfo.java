/*
 * Summarizes an X509Certificate as issuer and subject name parts plus its validity dates as
 * strings, and carries that summary across Parcel boundaries. Construction reads everything from
 * the certificate once; after that the fields are plain values that setters may replace. The
 * Parcel form is written and read in a fixed order, and the nested issuer and subject are restored
 * through their own CREATORs.
 */
package com.dranotia.mobile.print.mobileprintcore.util.certificate;

import android.os.Parcel;
import android.os.Parcelable;

import java.security.cert.X509Certificate;

/**
 * Certificate info
 */

public class CertificateInfo implements Parcelable {

    private CertificateIssuer   issuer;
    private CertificateSubject  subject;
    /**
     * Both dates hold Date.toString() text, or an empty string when the certificate lacks that
     * date, so construction from a certificate never leaves them null.
     */
    private String issuedOn;
    private String expiresOn;


    // =========================================================================================
    // Constructors
    // =========================================================================================


    public CertificateInfo(X509Certificate certificate) {
        issuer = new CertificateIssuer(certificate);
        subject = new CertificateSubject(certificate);

        issuedOn = certificate.getNotBefore() != null ? certificate.getNotBefore().toString() : "";
        expiresOn = certificate.getNotAfter() != null ? certificate.getNotAfter().toString() : "";
    }


    // =========================================================================================
    // Parcelable
    // =========================================================================================


    private void readFromParcel(Parcel in) {

        // Must read in exactly the order writeToParcel writes: the two date strings, then issuer,
        // then subject. A mismatch would misassign every later value.
        issuedOn = in.readString();
        expiresOn = in.readString();

        // Each nested object is rebuilt through the CREATOR of the class named in the parcel,
        // loaded with that class's own class loader.
        issuer = in.readParcelable(CertificateIssuer.class.getClassLoader());
        subject = in.readParcelable(CertificateSubject.class.getClassLoader());
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(issuedOn);
        out.writeString(expiresOn);

        out.writeParcelable(issuer, flags);
        out.writeParcelable(subject, flags);
    }


    // =========================================================================================
    // Parcelable.Creator
    // =========================================================================================


    protected CertificateInfo(Parcel in) {
        readFromParcel(in);
    }


    /**
     * Required by Parcelable; readParcelable and Intent extras find this field by name to rebuild
     * instances.
     */
    public static final Creator<CertificateInfo> CREATOR = new Creator<CertificateInfo>() {

        @Override
        public CertificateInfo createFromParcel(Parcel in) {
            return new CertificateInfo(in);
        }

        @Override
        public CertificateInfo[] newArray(int size) {
            return new CertificateInfo[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }


    // =========================================================================================
    // Getters and Setters
    // =========================================================================================


    public String getExpiresOn() {
        return expiresOn;
    }

    public String getIssuedOn() {
        return issuedOn;
    }

    public CertificateIssuer getIssuer() {
        return issuer;
    }

    public CertificateSubject getSubject() {
        return subject;
    }

    public void setExpiresOn(String expiresOn) {
        this.expiresOn = expiresOn;
    }

    public void setIssuedOn(String issuedOn) {
        this.issuedOn = issuedOn;
    }

    public void setIssuer(CertificateIssuer issuer) {
        this.issuer = issuer;
    }

    public void setSubject(CertificateSubject subject) {
        this.subject = subject;
    }
}
