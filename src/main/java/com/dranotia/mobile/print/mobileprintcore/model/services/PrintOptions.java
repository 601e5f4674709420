/*
 * Holds one print job's settings: copies, collation, colour, n-up, duplex, paper tray, paper size,
 * staple, hole punch, output bin, the matching option lists and a bango id. The binder saves every
 * setting to one content-provider row at the IPP options URI for getId() and loads them back,
 * storing booleans as 1/0 and duplex and tray as strings. The Parcel form uses ints for booleans
 * and enum ordinals for duplex and tray, and writeToParcel and the private constructor must keep
 * the same field order. The editor's setters write straight into this object's fields, and the
 * public constructor starts from setDefaultOptions.
 */
package com.dranotia.mobile.print.mobileprintcore.model.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.dranotia.mobile.print.mobileprintcore.model.provider.services.ServicesContract;

public class PrintOptions extends JobOptions {
    protected class OptionsBinder extends JobOptionsBinderBase {
        @Override
        public void save(Context context) throws Exception {
            ContentValues values = new ContentValues();
            values.put("copies", Integer.valueOf(getCopies()));
            // Booleans go in as 1 or 0, and loadFromCursor treats any non-zero value as true.
            values.put("color", Integer.valueOf(getColor() ? 1 : 0));
            values.put("nup", Integer.valueOf(getNup()));
            values.put("collation", Integer.valueOf(getCollation() ? 1 : 0));

            values.put("bango_id", getBangoId());

            // The default branch also catches any DuplexOption constant not listed here, so such a
            // value is saved as "one-sided"; load turns these tokens back into a value through
            // DuplexOption.fromString.
            switch (getDuplex()) {
                case PRINTER:
                    values.put("duplex", "printer");
                    break;
                case SHORT_EDGE:
                    values.put("duplex", "two-sided-short-edge");
                    break;
                case LONG_EDGE:
                    values.put("duplex", "two-sided-long-edge");
                    break;
                case ONE_SIDED:
                default:
                    values.put("duplex", "one-sided");
                    break;
            }

            // The tray is stored as the string PaperTray.toValue returns, and loadFromCursor reads
            // it back through PaperTray.fromString.
            values.put("paper_source", PaperTray.toValue(getPaperTray()));
            values.put("paper_size", getPaperSize());
            values.put("staple", getStaple());
            values.put("hole_punch", getHolePunch());
            values.put("output_bin", getOutputBin());
            values.put("paper_sources", getPaperSources());
            values.put("staple_options", getStapleOptions());
            values.put("hole_punch_options", getHolePunchOptions());
            values.put("output_bin_options", getOutputBinOptions());

            // Exactly one row must change; no matching row for this id, or more than one, raises
            // the exception, so a row has to exist before save is called.
            int updated = context.getContentResolver().update(ServicesContract.getIppOptionsUri(context, getId()), values, null, null);

            if (1 != updated) {
                throw new Exception("Update was not successful");
            }
        }


        @Override
        public void load(Context context) {
            // Requests "_id" plus every column save writes, so loadFromCursor finds all of them.
            String[] projection =
                    {
                            "_id",
                            "copies",
                            "collation",
                            "color",
                            "nup",
                            "duplex",
                            "bango_id",
                            "paper_source",
                            "paper_size",
                            "staple",
                            "hole_punch",
                            "output_bin",
                            "paper_sources",
                            "staple_options",
                            "hole_punch_options",
                            "output_bin_options"
                    };

            Cursor cursor = context.getContentResolver().query(ServicesContract.getIppOptionsUri(context, getId()), projection, null, null, null);

            // Only the first row is read, because the URI is built for a single id.
            if ((null != cursor) && (cursor.moveToFirst())) {
                loadFromCursor(cursor);
                cursor.close();
            }
        }

        /**
         * "_id" is required and getColumnIndexOrThrow throws if it is missing; every other column
         * is optional and leaves the current value in place when absent. A cursor with a partial
         * projection therefore updates only the fields it carries.
         */
        public void loadFromCursor(Cursor cursor) {
            getEditor().setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));

            if (-1 != cursor.getColumnIndex("copies")) {
                getEditor().setCopies(cursor.getInt(cursor.getColumnIndexOrThrow("copies")));
            }

            if (-1 != cursor.getColumnIndex("collation")) {
                // Any non-zero int counts as true, matching the 1/0 that save writes.
                getEditor().setCollate(0 != cursor.getInt(cursor.getColumnIndexOrThrow("collation")));
            }

            if (-1 != cursor.getColumnIndex("color")) {
                getEditor().setColor(0 != cursor.getInt(cursor.getColumnIndexOrThrow("color")));
            }

            if (-1 != cursor.getColumnIndex("nup")) {
                getEditor().setNup(cursor.getInt(cursor.getColumnIndexOrThrow("nup")));
            }

            if (-1 != cursor.getColumnIndex("duplex")) {
                getEditor().setDuplex(DuplexOption.fromString(cursor.getString(cursor.getColumnIndexOrThrow("duplex"))));
            }

            if (-1 != cursor.getColumnIndex("bango_id")) {
                getEditor().setBangoId(cursor.getString(cursor.getColumnIndexOrThrow("bango_id")));
            }

            if (-1 != cursor.getColumnIndex("paper_source")) {
                getEditor().setPaperTray(PaperTray.fromString(cursor.getString(cursor.getColumnIndexOrThrow("paper_source"))));
            }

            if (-1 != cursor.getColumnIndex("paper_size")) {
                getEditor().setPaperSize(cursor.getString(cursor.getColumnIndexOrThrow("paper_size")));
            }

            if (-1 != cursor.getColumnIndex("staple")) {
                getEditor().setStaple(cursor.getString(cursor.getColumnIndexOrThrow("staple")));
            }

            if (-1 != cursor.getColumnIndex("hole_punch")) {
                getEditor().setHolePunch(cursor.getString(cursor.getColumnIndexOrThrow("hole_punch")));
            }

            if (-1 != cursor.getColumnIndex("output_bin")) {
                getEditor().setOutputBin(cursor.getString(cursor.getColumnIndexOrThrow("output_bin")));
            }

            if (-1 != cursor.getColumnIndex("paper_sources")) {
                getEditor().setPaperSources(cursor.getString(cursor.getColumnIndexOrThrow("paper_sources")));
            }


            if (-1 != cursor.getColumnIndex("staple_options")) {
                getEditor().setStapleOptions(cursor.getString(cursor.getColumnIndexOrThrow("staple_options")));
            }

            if (-1 != cursor.getColumnIndex("hole_punch_options")) {
                getEditor().setHolePunchOptions(cursor.getString(cursor.getColumnIndexOrThrow("hole_punch_options")));
            }

            if (-1 != cursor.getColumnIndex("output_bin_options")) {
                getEditor().setOutputBinOptions(cursor.getString(cursor.getColumnIndexOrThrow("output_bin_options")));
            }
        }
    }

    /**
     * Covers only the string-valued settings, each stored directly in this object's fields;
     * copies, collation, colour, n-up, duplex, tray and id use setters inherited from
     * JobOptionsEditorImpl.
     */
    protected class OptionsEditor extends JobOptionsEditorImpl {

        @Override
        public void setPaperSources(String paperSources) {
            _paperSources = paperSources;
        }

        @Override
        public void setBangoId(String bangoId) {
            _bangoId = bangoId;
        }

        @Override
        public void setHolePunchOptions(String HolePunchOptions) {
            _holePunchOptions = HolePunchOptions;
        }

        @Override
        public void setPaperSize(String paperSize) {
            _paperSize = paperSize;
        }

        /**
         * The value is dropped; getDeleteOnServer throws UnsupportedOperationException whatever is
         * passed here.
         */
        @Override
        public void setDeleteOnServer(boolean deleteOnServer) {
        }

        @Override
        public void setStapleOptions(String stapleOptions) {
            _stapleOptions = stapleOptions;
        }

        @Override
        public void setOutputBin(String outputBin) {
            _outputBin = outputBin;
        }

        @Override
        public void setHolePunch(String holePunch) {
            _holePunch = holePunch;
        }

        @Override
        public void setStaple(String staple) {
            _staple = staple;
        }

        @Override
        public void setOutputBinOptions(String outputBinOptions) {
            _outputBinOptions = outputBinOptions;
        }
    }

    @Override
    protected void setDefaultOptions() {
        // These values are what a new PrintOptions holds until load or an editor call replaces
        // them.
        getEditor().setCopies(1);
        getEditor().setCollate(true);
        getEditor().setColor(true);
        getEditor().setNup(1);
        getEditor().setDuplex(DuplexOption.ONE_SIDED);
        getEditor().setPaperTray(PaperTray.AUTO);

        // Paper size and bango id start as empty strings, not null.
        getEditor().setPaperSize("");
        getEditor().setBangoId("");

        // The finishing settings and their option lists start as fixed tokens such as "OFF",
        // "UPPER" and "TRAY1".
        getEditor().setStaple("OFF");
        getEditor().setHolePunch("OFF");
        getEditor().setOutputBin("UPPER");
        getEditor().setPaperSources("TRAY1");
        getEditor().setStapleOptions("OFF");
        getEditor().setHolePunchOptions("OFF");
        getEditor().setOutputBinOptions("UPPER");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in PrintOptions(Parcel) exactly: four ints,
        // the duplex ordinal, bango id, the tray ordinal, eight strings, then the id as a long.
        // Moving one write without moving the matching read shifts every value after it.
        dest.writeInt(_copies);
        dest.writeInt(_collate ? 1 : 0);
        dest.writeInt(_color ? 1 : 0);
        dest.writeInt(_nup);
        // Ordinals depend on the enum declaration order, so a parcel can only be read by code
        // whose DuplexOption and PaperTray declare their constants in the same order.
        dest.writeInt(_duplex.ordinal());

        dest.writeString(_bangoId);
        dest.writeInt(_paperTray.ordinal());
        dest.writeString(getPaperSize());
        dest.writeString(getStaple());
        dest.writeString(getHolePunch());
        dest.writeString(getOutputBin());
        dest.writeString(getPaperSources());
        dest.writeString(getStapleOptions());
        dest.writeString(getHolePunchOptions());
        dest.writeString(getOutputBinOptions());
        dest.writeLong(getId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The _editor field initializer runs before this body, so setDefaultOptions can use
     * getEditor().
     */
    public PrintOptions() {
        setDefaultOptions();
    }

    /**
     * Does not call setDefaultOptions; every field, including the id, comes from the parcel in the
     * order writeToParcel wrote it.
     */
    private PrintOptions(Parcel parcel) {
        getEditor().setCopies(parcel.readInt());
        getEditor().setCollate(parcel.readInt() != 0);
        getEditor().setColor(parcel.readInt() != 0);
        getEditor().setNup(parcel.readInt());
        // fromOrdinal reverses the ordinal() written in writeToParcel.
        getEditor().setDuplex(DuplexOption.fromOrdinal(parcel.readInt()));
        getEditor().setBangoId(parcel.readString());
        getEditor().setPaperTray(PaperTray.fromOrdinal(parcel.readInt()));
        getEditor().setPaperSize(parcel.readString());
        getEditor().setStaple(parcel.readString());
        getEditor().setHolePunch(parcel.readString());
        getEditor().setOutputBin(parcel.readString());


        getEditor().setPaperSources(parcel.readString());
        getEditor().setStapleOptions(parcel.readString());
        getEditor().setHolePunchOptions(parcel.readString());
        getEditor().setOutputBinOptions(parcel.readString());
        // The id is read last because writeToParcel writes it last with writeLong.
        getEditor().setId(parcel.readLong());
    }

    /**
     * Each instance has its own editor and binder, and because they are inner classes they read
     * and write this instance's fields.
     */
    private JobOptionsEditor _editor = new OptionsEditor();
    private JobOptionsBinder _binder = new OptionsBinder();

    public JobOptionsEditor getEditor() {
        return _editor;
    }

    public JobOptionsBinder getBinder() {
        return _binder;
    }

    private String _holePunch;
    private String _paperSize;
    private String _staple;
    private String _outputBin;
    private String _paperSources;
    private String _stapleOptions;
    private String _holePunchOptions;
    private String _outputBinOptions;
    private String _bangoId;

    /**
     * Always throws, so a caller that handles several option types must not read this value from
     * PrintOptions.
     */
    @Override
    public boolean getDeleteOnServer() {
        throw new UnsupportedOperationException("DeleteOnServer not supported for this service type");
    }

    @Override
    public String getOutputBin() {
        return _outputBin;
    }

    @Override
    public String getStaple() {
        return _staple;
    }

    @Override
    public String getPaperSize() {
        return _paperSize;
    }

    @Override
    public String getHolePunch() {
        return _holePunch;
    }

    @Override
    public String getPaperSources() {
        return _paperSources ;
    }

    @Override
    public String getStapleOptions() {
        return _stapleOptions ;
    }

    @Override
    public String getHolePunchOptions() {
        return _holePunchOptions ;
    }

    @Override
    public String getOutputBinOptions() {
        return _outputBinOptions ;
    }

    @Override
    public String getBangoId() {
        return _bangoId ;
    }

    /**
     * Android uses this to rebuild instances from a Parcel, sending each one through the private
     * constructor.
     */
    public static final Parcelable.Creator<PrintOptions> CREATOR = new Parcelable.Creator<PrintOptions>() {
        @Override
        public PrintOptions createFromParcel(Parcel source) {
            return new PrintOptions(source);
        }

        @Override
        public PrintOptions[] newArray(int size) {
            return new PrintOptions[size];
        }
    };
}
