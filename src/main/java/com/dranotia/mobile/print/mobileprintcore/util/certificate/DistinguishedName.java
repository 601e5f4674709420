/*
 * Parses a distinguished name string into common name, organization and organizational unit, and
 * parcels those three strings for its issuer and subject subclasses. Subclasses extend the Parcel
 * layout by overriding readFromParcel and writeToParcel and appending their own fields after these
 * three.
 */
package com.dranotia.mobile.print.mobileprintcore.util.certificate;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Properties;

/**
 * Distinguished name
 */

public abstract class DistinguishedName implements Parcelable {

    private String commonName       = null;
    private String organization     = null;
    private String organizationalUnit   = null;


    // =========================================================================================
    // Constructors
    // =========================================================================================


    protected DistinguishedName(String issuer) {
        // Example: "CN=Printer,O=Example,OU=Sales" gives CN "Printer", O "Example" and OU "Sales".
        // Segments without "=", or with nothing after it, are skipped. Keys are uppercased, a
        // repeated key keeps its last value, and only the text between the first and second "=" is
        // kept.
        Properties props = new Properties();

        String[] segments = issuer.split(",");
        for (int i=0; i<segments.length; i++) {
            if (segments[i].length() > 0 && segments[i].contains("=")) {
                String[] namePair = segments[i].split("=");
                if (namePair.length > 1) {
                    props.put(namePair[0].toUpperCase(), namePair[1]);
                }
            }
        }

        // Missing attributes become empty strings, so the getters return non-null values after
        // construction from a name.
        commonName = props.getProperty("CN") != null ? props.getProperty("CN") : "";
        organization = props.getProperty("O") != null ? props.getProperty("O") : "";
        organizationalUnit = props.getProperty("OU") != null ? props.getProperty("OU") : "";
    }


    // =========================================================================================
    // Parcelable
    // =========================================================================================


    public void readFromParcel(Parcel in) {
        // The order must match writeToParcel; subclasses read their extra fields after calling
        // this.
        commonName = in.readString();
        organization = in.readString();
        organizationalUnit = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(commonName);
        out.writeString(organization);
        out.writeString(organizationalUnit);
    }


    // =========================================================================================
    // Parcelable.Creator
    // =========================================================================================


    protected DistinguishedName(Parcel in) {
        // Calls readFromParcel, which a subclass may override, before that subclass's own
        // constructor body or field initializers have run.
        readFromParcel(in);
    }


    @Override
    public int describeContents() {
        return 0;
    }


    // =========================================================================================
    // Getters and Setters
    // =========================================================================================


    public String getCommonName() {
        return commonName;
    }

    public String getOrganization() {
        return organization;
    }

    public String getOrganizationalUnit() {
        return organizationalUnit;
    }
}
