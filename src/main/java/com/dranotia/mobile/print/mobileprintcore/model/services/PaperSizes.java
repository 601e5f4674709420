/*
 * Defines the base for a paper size list: an id, a stored string of sizes and abstract accessors.
 * An editor sets the id on the enclosing instance, and a binder interface loads and saves through
 * a Context.
 */
package com.dranotia.mobile.print.mobileprintcore.model.services;

import android.content.Context;
import android.os.Parcelable;

import java.util.List;

public abstract class PaperSizes implements Parcelable {

    /**
     * Holds the same list object as app.printoptions.PaperSizes.sizeNames, not a copy.
     */
    public static final List<String> VALUE_DEFAULT_SIZES = app.printoptions.PaperSizes.sizeNames;

    public interface PaperSizesBinder {

        void load( Context context );

        void save( Context context ) throws Exception;
    }

    public interface PaperSizesEditor {

        void setId( long id );

        void setSizes( List<String> sizes );
    }

    private long _id;

    protected String _paperSizes;

    public long getId() {
        return this._id;
    }

    public abstract PaperSizesBinder getBinder();

    public abstract PaperSizesEditor getEditor();

    public abstract List<String> getSizes();

    /**
     * As an inner class, setId writes the enclosing instance's private id. setSizes is left to
     * subclasses.
     */
    protected abstract class PaperSizesEditorImpl implements PaperSizesEditor {

        @Override
        public void setId( long id ) {
            _id = id;
        }
    }

    protected abstract class PaperSizesBinderBase implements PaperSizesBinder {

    }
}
