/*
 * Capabilities for a service that offers delete-on-server, cloud services and print release. The
 * no-arg constructor applies fixed defaults through the editor, while the parcel constructor
 * relies entirely on the superclass and does not call setDefaultCapabilities itself.
 */
package com.dranotia.mobile.print.mobileprintcore.model.services;

import android.os.Parcel;
import android.os.Parcelable;
import capability.ViewAction;

public class ServiceCapabilities2 extends ServiceCapabilities {
    /**
     * Four flags beyond the base capabilities; no code in this class reads or parcels them
     * directly.
     */
    protected boolean _supportsDeleteOnServer;
    protected boolean _supportsThirdParty;
    protected boolean _supportsCloudServices;
    protected boolean _supportsPrintRelease;

    protected CapabilityEditor _editor = new CapabilitiesEditor();
    protected ServiceBinder _binder = new CapabilitiesDbBinder();

    public ServiceCapabilities2() {
        super();
        this.setDefaultCapabilities();
    }

    @Override
    protected void setDefaultCapabilities() {
        // Copies, color and duplex can be changed and submitted; collation, n-up, title and
        // description are unavailable; Bango, third-party, quota and delegators are off.
        this.getEditor().setSupportsCopies(ViewAction.SUBMIT_UPDATE);
        this.getEditor().setSupportsCollation(ViewAction.UNAVAILABLE);
        this.getEditor().setSupportsColor(ViewAction.SUBMIT_UPDATE);
        this.getEditor().setSupportsNUp(ViewAction.UNAVAILABLE);
        this.getEditor().setSupportsDuplex(ViewAction.SUBMIT_UPDATE);
        this.getEditor().setSupportsBango(false);
        this.getEditor().setSupportsDeleteOnServer(true);
        this.getEditor().setSupportsThirdParty(false);
        this.getEditor().setSupportsCloudServices(true);
        this.getEditor().setSupportsPrintRelease(true);
        this.getEditor().setSupportsQuota(false);
        this.getEditor().setSupportsDelegators(false);
        this.getEditor().setSupportsTitle(ViewAction.UNAVAILABLE);
        this.getEditor().setSupportsDescription(ViewAction.UNAVAILABLE);
    }

    /**
     * Typed on the base class, so newArray returns plain ServiceCapabilities arrays while
     * createFromParcel builds ServiceCapabilities2.
     */
    public static final Parcelable.Creator<ServiceCapabilities> CREATOR = new Parcelable.Creator<ServiceCapabilities>() {
        @Override
        public ServiceCapabilities createFromParcel(Parcel source) {
            return new ServiceCapabilities2(source);
        }

        @Override
        public ServiceCapabilities[] newArray(int size) {
            return new ServiceCapabilities[size];
        }
    };

    protected ServiceCapabilities2(Parcel in) {
        super(in);
    }
}
