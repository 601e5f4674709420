/*
 * Defines the common model of a print job's options: two enums (paper tray and duplex) that
 * convert to and from ordinals and fixed strings, the shared fields with their getters, and
 * abstract getters for the remaining options. Changes go through a JobOptionsEditor and
 * persistence through a JobOptionsBinder, and a subclass supplies both. JobOptionsEditorImpl
 * writes straight into the enclosing instance's fields, so a subclass editor extends it and adds
 * only the setters it leaves abstract.
 */
package com.dranotia.mobile.print.mobileprintcore.model.services;

import android.content.Context;
import android.os.Parcelable;

public abstract class JobOptions implements Parcelable {

    /**
     * Each constant has a fixed string from toValue, and both lookups below fall back to AUTO
     * rather than throwing.
     */
    public enum PaperTray {

        AUTO,
        MANUAL_PAPER,
        MULTIPURPOSE_FEEDER,
        TRAY_1,
        TRAY_2,
        TRAY_3,
        TRAY_4,
        TRAY_5;

        /**
         * Scans values() in order, so 3 yields TRAY_1, while an ordinal outside 0..7, such as -1
         * or 8, matches nothing and yields AUTO.
         */
        public static PaperTray fromOrdinal( int ordinal ) {

            for ( PaperTray paperTray : PaperTray.values() ) {

                if ( paperTray.ordinal() == ordinal ) {

                    return paperTray;
                }
            }

            return PaperTray.AUTO;
        }

        /**
         * Compares value with each constant's toValue string, so "TRAY2" gives TRAY_2. Null or any
         * unmatched string never satisfies equals and gives AUTO.
         */
        public static PaperTray fromString( String value ) {

            for ( PaperTray paperTray : PaperTray.values() ) {

                if ( PaperTray.toValue(paperTray).equals(value) ) {

                    return paperTray;
                }
            }

            return PaperTray.AUTO;
        }

        /**
         * A null argument throws NullPointerException from the switch itself.
         */
        public static String toValue( PaperTray paperTray ) {

            switch ( paperTray ) {

                case AUTO:
                    return "";

                case MANUAL_PAPER:
                    return "MANUALPAPER";

                case MULTIPURPOSE_FEEDER:
                    return "MPFEEDER";

                case TRAY_1:
                    return "TRAY1";

                case TRAY_2:
                    return "TRAY2";

                case TRAY_3:
                    return "TRAY3";

                case TRAY_4:
                    return "TRAY4";

                case TRAY_5:
                    return "TRAY5";
            }

            // Reached only if a constant is added without a matching case above.
            throw new IllegalArgumentException("Unsupported PaperTrayOption");
        }
    }

    /**
     * The strings are the lowercase forms in toValue, and both lookups fall back to PRINTER.
     */
    public enum DuplexOption {

        PRINTER,
        ONE_SIDED,
        SHORT_EDGE,
        LONG_EDGE;

        /**
         * Ordinal 3 gives LONG_EDGE, and anything outside 0..3 gives PRINTER.
         */
        public static DuplexOption fromOrdinal( int ordinal ) {

            for ( DuplexOption DuplexOption : DuplexOption.values() ) {

                if ( DuplexOption.ordinal() == ordinal ) {

                    return DuplexOption;
                }
            }

            return DuplexOption.PRINTER;
        }

        /**
         * "two-sided-short-edge" gives SHORT_EDGE, and null or an unknown string gives PRINTER.
         */
        public static DuplexOption fromString( String value ) {

            // The loop variable obscures the enum type's name inside the loop, so the toValue call
            // below resolves through the variable to the static method. Renaming either one keeps
            // the behaviour.
            for ( DuplexOption DuplexOption : DuplexOption.values() ) {

                if ( DuplexOption.toValue(DuplexOption).equals(value) ) {

                    return DuplexOption;
                }
            }

            return DuplexOption.PRINTER;
        }

        /**
         * These are the same strings the LSPSAAS insert writes to its duplex column.
         */
        public static String toValue( DuplexOption duplexOption ) {

            switch ( duplexOption ) {

                case PRINTER:
                    return "printer";

                case ONE_SIDED:
                    return "one-sided";

                case SHORT_EDGE:
                    return "two-sided-short-edge";

                case LONG_EDGE:
                    return "two-sided-long-edge";
            }

            throw new IllegalArgumentException("Unsupported DuplexOption");
        }
    }

    /**
     * Loads the options from storage and saves them back through a Context. Only save may throw.
     */
    public interface JobOptionsBinder {

        void load( Context context );

        void save( Context context ) throws Exception;
    }

    /**
     * Declares a setter for every option. The base editor below covers id, tray, copies, collate,
     * color, n-up and duplex, and subclasses implement the rest.
     */
    public interface JobOptionsEditor {

        void setId( long id );

        void setPaperTray( PaperTray paperTray );

        void setPaperSources( String paperSources );

        void setCopies( int copies );

        void setCollate( boolean collate );

        void setColor( boolean color );

        void setNup( int nup );

        void setDeleteOnServer( boolean deleteOnServer );

        void setStapleOptions( String stapleOptions );

        void setStaple( String staple );

        void setOutputBinOptions( String outputBinOptions );

        void setOutputBin( String outputBin );

        void setHolePunchOptions( String holePunchOptions );

        void setHolePunch( String holePunch );

        void setBangoId( String bangoId );

        void setDuplex( DuplexOption duplex );

        void setPaperSize( String paperSize );
    }

    /**
     * The field is private, so subclasses change it only through the editor's setId. It stays zero
     * until then.
     */
    private long _id;

    protected PaperTray _paperTray;

    protected int _copies;

    protected boolean _collate;

    protected boolean _color;

    protected DuplexOption _duplex;

    protected int _nup;

    public long getId() {
        return this._id;
    }

    public PaperTray getPaperTray() {
        return _paperTray;
    }

    public int getCopies() {
        return _copies;
    }

    public boolean getCollation() {
        return _collate;
    }

    public boolean getColor() {
        return _color;
    }

    public DuplexOption getDuplex() {
        return _duplex;
    }

    public int getNup() {
        return _nup;
    }

    public abstract JobOptionsBinder getBinder();

    public abstract JobOptionsEditor getEditor();

    public abstract String getPaperSources();

    public abstract String getHolePunchOptions();

    public abstract String getHolePunch();

    public abstract String getStapleOptions();

    public abstract String getStaple();

    public abstract String getOutputBinOptions();

    public abstract String getOutputBin();

    public abstract boolean getDeleteOnServer();

    public abstract String getBangoId();

    public abstract String getPaperSize();

    /**
     * Set default options for jobs
     */
    protected abstract void setDefaultOptions();

    /**
     * As a non-static inner class, each editor is tied to one JobOptions and assigns that object's
     * fields. It is abstract because the remaining setters are left to subclasses.
     */
    protected abstract class JobOptionsEditorImpl implements JobOptionsEditor {

        @Override
        public void setId( long id ) {
            _id = id;
        }

        @Override
        public void setPaperTray( PaperTray paperTray ) {
            _paperTray = paperTray;
        }

        @Override
        public void setCopies( int copies ) {
            _copies = copies;
        }

        @Override
        public void setCollate( boolean collate ) {
            _collate = collate;
        }

        @Override
        public void setDuplex( DuplexOption duplex ) {
            _duplex = duplex;
        }

        @Override
        public void setColor( boolean color ) {
            _color = color;
        }

        @Override
        public void setNup( int nup ) {
            _nup = nup;
        }
    }

    /**
     * An empty base for subclass binders that adds no behaviour.
     */
    protected abstract class JobOptionsBinderBase implements JobOptionsBinder {

    }
}
