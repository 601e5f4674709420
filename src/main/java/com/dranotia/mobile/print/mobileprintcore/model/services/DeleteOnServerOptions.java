/*
 * Print options that carry only the delete-on-server flag and the row id across a parcel. They
 * inherit PrintOptions2's defaults, editor and content-provider binder, so the writer and the
 * parcel constructor must keep the int-then-long order in step.
 */
package com.dranotia.mobile.print.mobileprintcore.model.services;

import android.os.Parcel;
import android.os.Parcelable;

public class DeleteOnServerOptions extends PrintOptions2 {
    /**
     * Typed as a PrintOptions2 creator but builds DeleteOnServerOptions, reading this class's
     * short two-field layout.
     */
    public static final Parcelable.Creator<PrintOptions2> CREATOR = new Parcelable.Creator<PrintOptions2>() {
        @Override
        public DeleteOnServerOptions createFromParcel(Parcel source) {
            return new DeleteOnServerOptions(source);
        }

        @Override
        public DeleteOnServerOptions[] newArray(int size) {
            return new DeleteOnServerOptions[size];
        }
    };

    public DeleteOnServerOptions() {
        super();
    }

    // Only the delete-on-server flag and the id are parcelled; the other options keep their defaults.
    private DeleteOnServerOptions(final Parcel in) {
        this.getEditor().setDeleteOnServer( 0 != in.readInt() );
        this.getEditor().setId( in.readLong() );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._deleteOnServer? 1 : 0);
        dest.writeLong(this.getId());
    }
}
