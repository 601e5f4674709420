/*
 * Job options for LSP print services, kept in three forms: defaults set by the no-arg constructor,
 * a parcel of copies, collation, color, n-up, duplex ordinal, delete-on-server and id, and a
 * content-provider row keyed by id. All writes go through the inner editor, which stores
 * delete-on-server here and drops string options such as staple or paper size, so their getters
 * return null. The inner binder saves and loads the row: save needs an id that matches exactly one
 * row, and load fills in options from whatever columns the row returns.
 */
package com.dranotia.mobile.print.mobileprintcore.model.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import com.dranotia.mobile.print.mobileprintcore.model.provider.services.ServicesContract;

public class PrintOptions2 extends JobOptions {
    /**
     * Set only through OptionsEditor.setDeleteOnServer, and read by getDeleteOnServer,
     * writeToParcel and save.
     */
    protected boolean _deleteOnServer;

    /**
     * Field initializers run once the superclass constructor returns and before the constructor
     * bodies, so getEditor is non-null when setDefaultOptions and the parcel constructor use it.
     */
    private JobOptionsEditor _editor = new OptionsEditor();
    private JobOptionsBinder _binder = new OptionsSyncer();

    @Override
    protected void setDefaultOptions() {
        // Defaults: one copy, collated, color, one-up, one-sided, and delete on server switched
        // on.
        this.getEditor().setCopies(1);
        this.getEditor().setCollate(true);
        this.getEditor().setColor(true);
        this.getEditor().setNup(1);
        this.getEditor().setDuplex(DuplexOption.ONE_SIDED);
        this.getEditor().setHolePunch("");
        this.getEditor().setDeleteOnServer(true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format, and the parcel constructor reads the same seven
        // values in this order, so adding or moving one means changing both. Booleans go as 1 or
        // 0, and duplex goes as its enum ordinal, which DuplexOption.fromOrdinal maps back.
        dest.writeInt(this._copies);
        dest.writeInt(this._collate? 1 : 0);
        dest.writeInt(this._color? 1 : 0);
        dest.writeInt(this._nup);
        dest.writeInt(this._duplex.ordinal());
        dest.writeInt(this._deleteOnServer? 1 : 0);
        dest.writeLong(this.getId());
    }

    public static final Parcelable.Creator<PrintOptions2> CREATOR = new Parcelable.Creator<PrintOptions2>() {
        @Override
        public PrintOptions2 createFromParcel(Parcel source) {
            return new PrintOptions2(source);
        }

        @Override
        public PrintOptions2[] newArray(int size) {
            return new PrintOptions2[size];
        }
    };

    public PrintOptions2() {
        super();
        this.setDefaultOptions();
    }

    /**
     * Reads the six ints and the id in the same order writeToParcel wrote them; no defaults are set first, so
     * every option comes from the parcel.
     */
    private PrintOptions2(final Parcel in) {
        this.getEditor().setCopies(in.readInt());
        this.getEditor().setCollate(0 != in.readInt());
        this.getEditor().setColor(0 != in.readInt());
        this.getEditor().setNup(in.readInt());
        this.getEditor().setDuplex( DuplexOption.fromOrdinal( in.readInt() ) );
        this.getEditor().setDeleteOnServer( 0 != in.readInt() );
        this.getEditor().setId( in.readLong() );
    }

    @Override
    public JobOptionsBinder getBinder() {
        return _binder;
    }

    @Override
    public JobOptionsEditor getEditor() {
        return _editor;
    }

    @Override
    public String getBangoId() {
        // Bango ids are not supported here: reading one throws UnsupportedOperationException,
        // while OptionsEditor.setBangoId silently ignores the value.
        throw new UnsupportedOperationException("Not supported for this service type");
    }

    /**
     * Null because OptionsEditor drops every hole-punch, paper-source, staple, output-bin and
     * paper-size value, so nothing is stored to return.
     */
    @Override
    public String getHolePunch() {
        return null;
    }

    @Override
    public String getPaperSources() {
        return null;
    }

    @Override
    public String getStaple() {
        return null;
    }

    @Override
    public String getOutputBin() {
        return null;
    }

    @Override
    public String getHolePunchOptions() {
        return null;
    }

    @Override
    public String getStapleOptions() {
        return null;
    }

    @Override
    public String getOutputBinOptions() {
        return null;
    }

    @Override
    public String getPaperSize() {
        return null;
    }

    @Override
    public boolean getDeleteOnServer() {
        return this._deleteOnServer;
    }

    /**
     * Inherits the common setters from JobOptionsEditorImpl and overrides the string-option
     * setters as no-ops; only setDeleteOnServer writes to the enclosing instance.
     */
    protected class OptionsEditor extends JobOptionsEditorImpl {
        @Override
        public void setBangoId(String id) {}
        @Override
        public void setHolePunch(String id) {}
        @Override
        public void setPaperSources(String id) {}
        @Override
        public void setStaple(String id) {}
        @Override
        public void setOutputBin(String id) {}
        @Override
        public void setHolePunchOptions(String id) {}
        @Override
        public void setStapleOptions(String id) {}
        @Override
        public void setOutputBinOptions(String id) {}
        @Override
        public void setPaperSize(String id) {}
        @Override
        public void setDeleteOnServer(boolean value) {
            PrintOptions2.this._deleteOnServer = value;
        }
    }

    protected class OptionsSyncer extends JobOptionsBinderBase {
        @Override
        public void save(final Context ctx) throws Exception {
            // Booleans are stored as 1 or 0 and duplex as a string, e.g. LONG_EDGE becomes
            // two-sided-long-edge; ONE_SIDED and any value not listed fall to the default branch
            // and store one-sided.
            final ContentValues values = new ContentValues();

            values.put( "copies", PrintOptions2.this.getCopies() );
            values.put( "color", PrintOptions2.this.getColor()? 1 : 0 );
            values.put( "nup", PrintOptions2.this.getNup() );
            values.put( "collation", PrintOptions2.this.getCollation()? 1 : 0 );
            switch( PrintOptions2.this.getDuplex() ) {
            case PRINTER:
                values.put( "duplex", "printer" );
                break;
                
            case SHORT_EDGE:
                values.put( "duplex", "two-sided-short-edge" );
                break;

            case LONG_EDGE:
                values.put( "duplex", "two-sided-long-edge" );
                break;

            case ONE_SIDED:
            default:
                values.put( "duplex", "one-sided" );
                break;
            }
            values.put( "delete_on_server", PrintOptions2.this.getDeleteOnServer()? 1 : 0 );

            final ContentResolver resolver = ctx.getContentResolver();
            // Updates the options row addressed by this id's URI, passing no extra selection.
            final int updateCount = resolver.update( ServicesContract.getLspOptionsUri( ctx, PrintOptions2.this.getId() ),
                                                     values,
                                                     null,
                                                     null );
            // Zero or several updated rows both count as failure and throw, so callers must handle
            // the checked Exception.
            if( 1 != updateCount ) {
                throw new Exception( "Update was not successful" );
            }
        }

        @Override
        public void load( final Context ctx) {
            // Asks for the same columns save writes, plus _id, which readFromCursor requires.
            String[] proj = new String[]{
                    "_id",
                    "copies",
                    "collation",
                    "color",
                    "nup",
                    "duplex",
                    "delete_on_server",
            };

            ContentResolver resolver = ctx.getContentResolver();
            Cursor cur = resolver.query(ServicesContract.getLspOptionsUri(ctx, PrintOptions2.this.getId()), proj, null, null, null);

            // A null cursor or an empty result leaves every option as it was; otherwise only the
            // first row is read before the cursor is closed.
            if (cur != null) {
                if (cur.moveToFirst()) {
                    readFromCursor(cur);
                }
                cur.close();
            }
        }

        public void readFromCursor(final Cursor cur ) {
            // The _id column is mandatory, since getColumnIndexOrThrow throws
            // IllegalArgumentException when it is missing. Every other column is optional and
            // skipped when absent, so a partial projection updates only the options it contains.
            PrintOptions2.this.getEditor().setId( cur.getLong( cur.getColumnIndexOrThrow( "_id" ) ) );
            if( -1 != cur.getColumnIndex( "copies" ) )
            {
                PrintOptions2.this.getEditor().setCopies( cur.getInt( cur.getColumnIndexOrThrow( "copies" ) ) );
            }
            if( -1 != cur.getColumnIndex( "collation" ) ) {
                PrintOptions2.this.getEditor().setCollate( 0 != cur.getInt( cur.getColumnIndexOrThrow( "collation" ) ) );
            }
            if( -1 != cur.getColumnIndex( "color" ) ) {
                PrintOptions2.this.getEditor().setColor( 0 != cur.getInt( cur.getColumnIndexOrThrow( "color" ) ) );
            }
            if( -1 != cur.getColumnIndex( "nup" ) ) {
                PrintOptions2.this.getEditor().setNup( cur.getInt( cur.getColumnIndexOrThrow( "nup" ) ) );
            }
            if( -1 != cur.getColumnIndex( "duplex" ) ) {
                // The duplex column holds the strings written by save, so those
                // spellings and DuplexOption.fromString must stay in step.
                PrintOptions2.this.getEditor().setDuplex( DuplexOption.fromString( cur.getString( cur.getColumnIndexOrThrow( "duplex" ) ) ) );
            }
            if( -1 != cur.getColumnIndex( "delete_on_server" ) ) {
                // Any nonzero integer reads as true, matching the 1 or 0 that save writes.
                PrintOptions2.this.getEditor().setDeleteOnServer( 0 != cur.getInt( cur.getColumnIndexOrThrow( "delete_on_server" ) ) );
            }
            
        }
    }
}
