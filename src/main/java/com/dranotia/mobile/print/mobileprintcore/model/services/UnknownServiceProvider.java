/*
 * Models a print service reached at a plain address, stored in the services table under the
 * IPPDIRECT type, with its own editor, database binder, print options and capability set. Address
 * changes go through the editor, which rebuilds the description from address and path. The binder
 * writes a full row with options and capabilities on insert, updates the core columns and then
 * saves options and capabilities separately, and loads the row before loading options and
 * capabilities under the same id. Parcelling writes and reads the fields in one fixed order.
 */
package com.dranotia.mobile.print.mobileprintcore.model.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dranotia.mobile.print.mobileprintcore.model.provider.services.ServicesContract;

import app.drawables.ArrayResourceIds;

public class UnknownServiceProvider extends ServiceProvider {
    public static final String UNKNOWN_PREMISE_ID = "UNKNOWN_PREMISE_PROVIDER";
    public static final String UNKNOWN_ID = "UNKNOWN_PROVIDER";
    protected String _address;
    private String _path;

    /**
     * Field initializers run before any constructor body, including the Parcel constructor, so the
     * editor and binder already exist when that constructor calls getEditor.
     */
    private UnknownProviderEditor _editor = new UnknownProviderEditorImpl();
    private UnknownProviderBinder _binder = new UnknownProviderDbBinder();
    private StandardPrintService _capabilities = new StandardPrintService();
    private PrintOptions _options = new PrintOptions();

    public UnknownServiceProvider() {
        super();

        // Every new instance tags its options with UNKNOWN_ID, which insert2 later stores as
        // bango_id.
        _options.getEditor().setBangoId(UNKNOWN_ID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getContentProviderType() {
        return "IPPDIRECT";
    }

    @Override
    protected void updateDescription() {
        if (TextUtils.isEmpty(_path)) {
            _description = _address;
        } else {
            _description = _address + "/" + _path;
        }
    }

    public String getAddress() {
        return _address;
    }

    @Override
    public ProviderBinder getBinder() {
        return _binder;
    }

    @Override
    public PrintService2 getCapabilities() {
        return _capabilities;
    }

    @Override
    public ProviderEditor getEditor() {
        return _editor;
    }

    @Override
    public JobOptions getOptions() {
        return _options;
    }

    @Override
    public Uri getServiceUri(Context context) {
        // Uses the IPP URI for this id, the same URI update2 and load use, while delete2 from
        // AbstractBinder uses the generic service URI.
        return ServicesContract.getIppUri(context, getId());
    }

    @Override
    protected String[] getSupportedMimetypes(Context context) {
        Resources res = context.getResources();
        return res.getStringArray(ArrayResourceIds.CORE_supported_direct_types);
    }

    @Override
    public ProviderType getType() {
        return ProviderType.TYPE_UNKNOWN;
    }

    /**
     * Order must match the Parcel constructor exactly: id, name, address, temporary, third party,
     * description, options, capabilities. The default flag and the domain fields are not written,
     * so an unparcelled copy starts with them at their field defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(getName());
        dest.writeString(getAddress());
        dest.writeInt(isTemporary() ? 1 : 0);
        dest.writeInt(isThirdParty() ? 1 : 0);
        dest.writeString(_description);
        dest.writeParcelable(_options, flags);
        dest.writeParcelable(_capabilities, flags);
    }

    /**
     * setAddress also rebuilds the description, so the description read afterwards must overwrite
     * it to restore the parcelled value. Flags come back true only for 1.
     */
    private UnknownServiceProvider(Parcel in) {
        ((UnknownProviderEditor) getEditor()).setId(in.readLong());
        ((UnknownProviderEditor) getEditor()).setName(in.readString());
        ((UnknownProviderEditor) getEditor()).setAddress(in.readString());
        ((UnknownProviderEditor) getEditor()).setTemporary(in.readInt() == 1 ? true : false);
        ((UnknownProviderEditor) getEditor()).setThirdParty(in.readInt() == 1 ? true : false);
        _description = in.readString();
        _options = in.readParcelable(PrintOptions.class.getClassLoader());
        _capabilities = in.readParcelable(StandardPrintService.class.getClassLoader());
    }

    public static final Parcelable.Creator<UnknownServiceProvider> CREATOR =
            new Parcelable.Creator<UnknownServiceProvider>() {
                @Override
                public UnknownServiceProvider createFromParcel(Parcel source) {
                    return new UnknownServiceProvider(source);
                }

                @Override
                public UnknownServiceProvider[] newArray(int size) {
                    return new UnknownServiceProvider[size];
                }
            };

    public interface UnknownProviderEditor extends ProviderEditor {

        void setAddress(String address);
    }

    /**
     * Setting the address recomputes the description right away, so a description set earlier is
     * replaced by address plus path.
     */
    protected class UnknownProviderEditorImpl extends BaseEditor implements UnknownProviderEditor {

        @Override
        public void setAddress(String address) {
            _address = address;
            updateDescription();
        }
    }

    public interface UnknownProviderBinder extends ProviderBinder {
    }

    protected class UnknownProviderDbBinder extends AbstractBinder implements UnknownProviderBinder {

        @Override
        public Uri insert2(Context context) {
            ContentValues cV = new ContentValues();
            cV.put("name", getName());
            cV.put("description", getDescription());
            cV.put("type", "IPPDIRECT");
            cV.put("address", getAddress());
            cV.put("temporary", isTemporary() ? 1 : 0);
            cV.put("is_third_party", isThirdParty() ? 1 : 0);
            cV.put("is_default", isDefault() ? 1 : 0);
            cV.put("copies", getOptions().getCopies());
            cV.put("color", getOptions().getColor() ? 1 : 0);
            cV.put("nup", getOptions().getNup());
            cV.put("collation", getOptions().getCollation() ? 1 : 0);
            cV.put("bango_id", getOptions().getBangoId());
            switch (getOptions().getDuplex()) {
                case SHORT_EDGE:
                    cV.put("duplex", "two-sided-short-edge");
                    break;
                case LONG_EDGE:
                    cV.put("duplex", "two-sided-long-edge");
                    break;
                default:
                    cV.put("duplex", "one-sided");
                    break;
            }
            switch (getOptions().getPaperTray()) {
                case AUTO:
                    cV.put("paper_source", "");
                    break;
                case TRAY_2:
                    cV.put("paper_source", "TRAY2");
                    break;
                case TRAY_3:
                    cV.put("paper_source", "TRAY3");
                    break;
                case TRAY_4:
                    cV.put("paper_source", "TRAY4");
                    break;
                case TRAY_5:
                    cV.put("paper_source", "TRAY5");
                    break;
                case MULTIPURPOSE_FEEDER:
                    cV.put("paper_source", "MPFEEDER");
                    break;
                case MANUAL_PAPER:
                    cV.put("paper_source", "MANUALPAPER");
                    break;
                default: {
                    cV.put("paper_source", "TRAY1");
                    break;
                }
            }

            cV.put("supports_copies", getCapabilities().getSupportsCopies().toString());
            cV.put("supports_color", getCapabilities().getSupportsColor().toString());
            cV.put("supports_nup", getCapabilities().getSupportsNUp().toString());
            cV.put("supports_duplex", getCapabilities().getSupportsDuplex().toString());
            cV.put("supports_collation", getCapabilities().getSupportsCollation().toString());
            cV.put("supports_bango", getCapabilities().getSupportsBango() ? 1 : 0);
            cV.put("supports_paper_source", getCapabilities().getSupportsPaperTray() ? 1 : 0);
            cV.put("document_format_support", getCapabilities().getDocumentFormatSupport());

            ContentResolver cR = context.getContentResolver();
            // The new row is read back by the returned URI so the generated _id can be copied into
            // the provider, its options and its capabilities. Any failure in that read is ignored
            // and leaves the ids unchanged, but the URI is still returned.
            Uri uri = cR.insert(ServicesContract.getServicesUri(context), cV);

            Cursor cursor = null;
            try {
                cursor = cR.query(uri, new String[]{"_id"}, null, null, null);
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    getEditor().setId(id);
                    getOptions().getEditor().setId(id);
                    getCapabilities().getEditor().setId(id);
                }
            } catch (Exception e) {
                //Do nothing
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return uri;
        }

        @Override
        public void update2(Context context) throws Exception {
            ContentValues cV = new ContentValues();
            cV.put("name", getName());
            cV.put("description", getDescription());
            cV.put("type", "IPPDIRECT");
            cV.put("address", getAddress());
            cV.put("temporary", isTemporary());
            cV.put("is_third_party", isThirdParty());
            cV.put("is_default", isDefault());

            ContentResolver cR = context.getContentResolver();
            int cnt = cR.update(ServicesContract.getIppUri(context, getId()), cV, null, null);

            if (1 != cnt) {
                throw new Exception("Update was not successful");
            }

            getOptions().getBinder().save(context);
            getCapabilities().getBinder().save(context);
        }

        @Override
        public void load(Context context) {
            String columns[] = new String[]{"_id",
                    "type",
                    "name",
                    "address",
                    "temporary",
                    "is_third_party",
                    "is_default",
                    "description"};
            Cursor c = null;
            try {
                ContentResolver cR = context.getContentResolver();
                c = cR.query(ServicesContract.getIppUri(context, getId()), columns, null, null, null);

                if (c.moveToFirst()) {
                    readFromCursor(c);
                    c.close();
                }

            } catch (Exception e) {
                //Do nothing
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            getOptions().getEditor().setId(getId());
            getOptions().getBinder().load(context);
            getCapabilities().getEditor().setId(getId());
            getCapabilities().getBinder().load(context);
        }

        @Override
        public void readFromCursor(Cursor cursor) {
            String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));

            if (!"IPPDIRECT".equals(type)) {
                throw new IllegalArgumentException("Service type " + cursor.getString(cursor.getColumnIndexOrThrow("type")) + " is not supported for this class");
            }

            UnknownProviderEditor editor = (UnknownProviderEditor) getEditor();

            editor.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            if (-1 != cursor.getColumnIndex("name")) {
                editor.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }

            if (-1 != cursor.getColumnIndex("address")) {
                editor.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
            }

            if (-1 != cursor.getColumnIndex("temporary")) {
                editor.setTemporary(cursor.getInt(cursor.getColumnIndexOrThrow("temporary")) == 0 ? false : true);
            }

            if (-1 != cursor.getColumnIndex("is_third_party")) {
                editor.setThirdParty(cursor.getInt(cursor.getColumnIndexOrThrow("is_third_party")) == 0 ? false : true);
            }

            if (-1 != cursor.getColumnIndex("is_default")) {
                editor.setDefault(cursor.getInt(cursor.getColumnIndexOrThrow("is_default")) == 0 ? false : true);
            }

            // Read after the address so a stored description wins over the one setAddress just
            // computed; when the column is absent the computed one stays.
            if (-1 != cursor.getColumnIndex("description")) {
                _description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
            }
        }
    }
}
