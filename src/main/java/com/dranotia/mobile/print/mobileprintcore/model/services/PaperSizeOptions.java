/*
 * Keeps a list of paper size names for one record and moves it between memory, a content provider
 * row and a Parcel, always as a single comma-joined string. The binder's save joins the list with
 * getSizesAsString and updates the "paper_sizes" column at the URI built from getId(), while load
 * queries that URI and hands the first row to loadFromCursor, which splits the string on commas.
 * Both the binder and the parcel constructor store the list through the editor, whose setSizes
 * writes straight into this object's _paperSizes field. The public constructor seeds the list from
 * app.printoptions.PaperSizes.sizeNames.
 */
package com.dranotia.mobile.print.mobileprintcore.model.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.dranotia.mobile.print.mobileprintcore.model.provider.services.ServicesContract;

import java.util.Arrays;
import java.util.List;


public class PaperSizeOptions extends PaperSizes {
    protected class PaperSizeBinder extends PaperSizesBinderBase {
        @Override
        public void save(Context context) throws Exception {
            String paperSizesString = getSizesAsString();
            ContentValues values = new ContentValues();
            values.put("paper_sizes", paperSizesString);
            int updated = context.getContentResolver().update(ServicesContract.getIppPaperSizesUri(context, getId()), values, null, null);
            if (1 != updated) {
                throw new Exception("Update was not successful");
            }
        }

        @Override
        public void load(Context context) {
            String[] projection = {"_id", "paper_sizes"};
            Cursor cursor = context.getContentResolver().query(ServicesContract.getIppPaperSizesUri(context, getId()), projection, null, null, null);

            if ((null != cursor) && (cursor.moveToFirst())) {
                loadFromCursor(cursor);
                cursor.close();
            }
        }

        /**
         * The "_id" column is required (getColumnIndexOrThrow), while "paper_sizes" is optional
         * and a null value leaves the current list unchanged. String.split drops trailing empty
         * pieces, so "A4,Letter," becomes [A4, Letter].
         */
        public void loadFromCursor(Cursor cursor) {
            if (cursor.getCount() > 0) {
                getEditor().setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                if (-1 != cursor.getColumnIndex("paper_sizes")) {
                    String paperSizesString = cursor.getString(cursor.getColumnIndex("paper_sizes"));
                    if (paperSizesString != null) {
                        String[] papersArray = paperSizesString.split(",");
                        // Arrays.asList gives a fixed-size list backed by the split array, so
                        // callers cannot add to or remove from the stored list.
                        List<String> list = Arrays.asList(paperSizesString.split(","));
                        getEditor().setSizes(list);
                    }
                }
            }
        }

    }

    protected class PaperSizeEditor extends PaperSizesEditorImpl {

        @Override
        public void setSizes(List<String> sizes) {
            _paperSizes = sizes;
        }


    }

    /**
     * Joins with commas and no trailing separator, e.g. [A4, Letter] gives "A4,Letter" and an
     * empty list gives "".
     */
    public String getSizesAsString() {
        List<String> sizes = getSizes();
        String sizesString = "";
        for (int i = 0; i < sizes.size(); i++) {
            sizesString += sizes.get(i);
            if (i < sizes.size() - 1) {
                sizesString += ",";
            }
        }
        return sizesString;
    }

    public PaperSizeOptions() {
        // The _editor field initializer has already run before this body, so getEditor() is
        // non-null here.
        getEditor().setSizes(app.printoptions.PaperSizes.sizeNames);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads the sizes back as one comma-separated string
        dest.writeString(getSizes() != null ? getSizesAsString() : "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private PaperSizeOptions(Parcel parcel) {
        List<String> paperSizesList = Arrays.asList(parcel.readString().split(","));
        getEditor().setSizes(paperSizesList);
    }

    private PaperSizesEditor _editor = new PaperSizeEditor();
    private PaperSizesBinder _binder = new PaperSizeBinder();

    public PaperSizesEditor getEditor() {
        return _editor;
    }

    public PaperSizesBinder getBinder() {
        return _binder;
    }

    private List<String> _paperSizes;

    @Override
    public List<String> getSizes() {
        return _paperSizes;
    }

    public static final Parcelable.Creator<PaperSizeOptions> CREATOR = new Parcelable.Creator<PaperSizeOptions>() {

        @Override
        public PaperSizeOptions createFromParcel(Parcel parcel) {
            return new PaperSizeOptions(parcel);
        }

        @Override
        public PaperSizeOptions[] newArray(int size) {
            return new PaperSizeOptions[size];
        }
    };
}
