/*
 * Premise variant of the LSP SaaS service: its constructor swaps in delete-on-server options and
 * ServiceCapabilities2 defaults, parcelling is left wholly to the superclass, and it reports its
 * own provider type and content-provider type string.
 */
package com.dranotia.mobile.print.mobileprintcore.model.services;

import android.os.Parcel;
import android.os.Parcelable;

public class LspPremiseService extends LspsaasService {
    public LspPremiseService() {
        super();

        // Runs after super(), so these two objects replace whatever the superclass constructor
        // set.
        this._options = new DeleteOnServerOptions();
        this._capabilities = new ServiceCapabilities2();
    }
    public static final Parcelable.Creator<LspPremiseService> CREATOR = new Parcelable.Creator<LspPremiseService>() {
        @Override
        public LspPremiseService createFromParcel(Parcel source) {
            return new LspPremiseService(source);
        }

        @Override
        public LspPremiseService[] newArray(int size) {
            return new LspPremiseService[size];
        }
    };

    protected LspPremiseService(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel( dest, flags );
    }

    @Override
    public ServiceProvider.ProviderType getType() {
        return ServiceProvider.ProviderType.TYPE_LSP_PREMISE;
    }

    @Override
    public String getContentProviderType() {
        return "LSPPREMISE";
    }
}
