/*
 * Models an IPP print service reached directly at a network address, and moves its state between
 * the object, a content-provider row and an Android Parcel. The inner editor writes the outer
 * fields, and the inner binder handles loading by id, inserting, updating and reading a cursor
 * row. Print options, capabilities and paper sizes each have their own editor and binder keyed by
 * the same id. The binder sets that id on them before it loads or saves them. writeToParcel and
 * the private Parcel constructor must keep the same field order.
 */
package com.dranotia.mobile.print.mobileprintcore.model.services;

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

/**
 * Contains edit and bind interfaces and implementations for IPP Direct services.
 */
public class IppDirectService extends ServiceProvider {
    /** Address of service. */
    protected String _address;
    /** Port for service. */
    protected int _port;
    /** Path for service; appended to the address in the description when set. */
    private String _path;
    /** Editor for this class. */
    private IppDirectEditorContract _editor = new IppDirectEditor();
    /** Binder for this class. */
    private IppDirectBinderContract _binder = new IppDirectBinder();
    /** Holds the print service capabilities. */
    private StandardPrintService _capabilities = new StandardPrintService();
    /** Holds the print options. */
    private PrintOptions _options = new PrintOptions();
    /** Holds the paper sizes. */
    private PaperSizeOptions _paperSizes = new PaperSizeOptions();
    /** Product name value. */
    private String _productName;
    /** Is true if device is an MFP. */
    private boolean _isMfp;
    private boolean _discovered;
    /** Product family of the device. */
    private int _family;

    /** Editor for the IPP Direct service. */
    public interface IppDirectEditorContract extends ProviderEditor {
        /**
         * Sets the address of the device.
         * @param address The address of the device.
         */
        void setAddress(String address);

        /**
         * Sets the MFP status of the device.
         * @param isMfp True if the device is an MFP.
         */
        void setMfp(boolean isMfp);

        /** Marks the device as one found by network discovery rather than added by the user. */
        void setDiscovered(boolean discovered);

        /**
         * Sets the name of the product.
         * @param productName The name of the product.
         */
        void setProductName(String productName);

        /**
         * Sets the family of the device.
         * @param family The family of the device.
         */
        void setFamily(int family);
    }

    /** Binder for the IPP Direct service. */
    public interface IppDirectBinderContract extends ProviderBinder {
    }

    /** Implementation for the editor. */
    protected class IppDirectEditor extends BaseEditor implements IppDirectEditorContract {
        @Override
        public void setAddress(final String address) {
            _address = address;
            updateDescription();
        }

        @Override
        public void setMfp(final boolean isMfp) {
            _isMfp = isMfp;
        }

        @Override
        public void setDiscovered(final boolean discovered) {
            _discovered = discovered;
        }

        @Override
        public void setProductName(final String productName) {
            _productName = productName;
        }

        @Override
        public void setFamily(final int family) {
            _family = family;
        }
    }

    /** Implementation for the binder. */
    protected class IppDirectBinder extends AbstractBinder implements IppDirectBinderContract {
        @Override
        public void load(final Context context) {
            // The projection has no description column, so readFromCursor skips its description
            // branch during load. The description then comes only from setAddress. Option,
            // capability and paper-size columns are left out because the child binders load them
            // separately.
            String[] columns = {"_id", "type", "name", "address",
                    "temporary", "is_third_party", "is_default",
                    "product_name", "family", "mfp" };
            
            Cursor cursor = context.getContentResolver().query(ServicesContract.getIppUri(context,
                    getId()), columns, null, null, null);
            
            // A null or empty cursor leaves every field as it was. The child objects below are
            // still loaded with the current id.
            if (null != cursor && cursor.moveToFirst()) {
                readFromCursor(cursor);
                cursor.close();
            }

            // Each child queries by id, so the id must be copied to its editor before its load
            // runs. Otherwise it would load rows for a stale or unset id.
            getOptions().getEditor().setId(getId());
            getOptions().getBinder().load(context);

            getCapabilities().getEditor().setId(getId());
            getCapabilities().getBinder().load(context);
            
            getPaperSizes().getEditor().setId(getId());
            getPaperSizes().getBinder().load(context);
        }

        @Override
        public Uri insert2(final Context context) {
            // Builds one flat row holding the service fields together with the current options,
            // capabilities and paper sizes. Booleans are stored as 1 or 0.
            ContentValues values = new ContentValues();
            values.put("name", getName());
            values.put("description", getDescription());
            values.put("type", "IPPDIRECT");
            values.put("address", getAddress());
            values.put("temporary", isTemporary() ? 1 : 0);
            values.put("is_third_party", isThirdParty() ? 1 : 0);
            values.put("is_default", isDefault() ? 1 : 0);
            values.put("product_name", getProductName());
            values.put("family", getFamily());
            values.put("mfp", isMfp() ? 1 : 0);
            values.put("copies", getOptions().getCopies());
            values.put("color", getOptions().getColor() ? 1 : 0);

            values.put("nup", getOptions().getNup());
            values.put("collation", getOptions().getCollation() ? 1 : 0);
            values.put("bango_id", getOptions().getBangoId());
            // Maps the duplex setting to its stored text. Any value other than the three listed,
            // for example a plain one-sided setting, is stored as "one-sided".
            switch (getOptions().getDuplex()) {
                case PRINTER:
                    values.put("duplex", "printer");
                    break;
                case SHORT_EDGE:
                    values.put("duplex", "two-sided-short-edge");
                    break;
                case LONG_EDGE:
                    values.put("duplex", "two-sided-long-edge");
                    break;
                default:
                    values
                            .put("duplex", "one-sided");
                    break;
            }
            // Maps the paper tray to its stored text. AUTO is stored as an empty string, and any
            // tray not listed falls through to "TRAY1".
            switch (getOptions().getPaperTray()) {
                case AUTO:
                    values.put("paper_source", "");
                    break;
                case TRAY_2:
                    values.put("paper_source", "TRAY2");
                    break;
                case TRAY_3:
                    values.put("paper_source", "TRAY3");
                    break;
                case TRAY_4:
                    values.put("paper_source", "TRAY4");
                    break;
                case TRAY_5:
                    values.put("paper_source", "TRAY5");
                    break;
                case MULTIPURPOSE_FEEDER:
                    values.put("paper_source", "MPFEEDER");
                    break;
                case MANUAL_PAPER:
                    values.put("paper_source", "MANUALPAPER");
                    break;
                default:
                    values.put("paper_source", "TRAY1");
                    break;
            }

            // The support values for copies, colour, n-up, duplex and collation are stored as
            // their toString text. Bango, paper source, staple, hole punch and output bin support
            // are stored as 1 or 0.
            values.put("supports_copies", getCapabilities().getSupportsCopies().toString());
            values.put("supports_color", getCapabilities().getSupportsColor().toString());
            values.put("supports_nup", getCapabilities().getSupportsNUp()
                    .toString());
            values.put("supports_duplex", getCapabilities().getSupportsDuplex()
                    .toString());
            values.put("supports_collation", getCapabilities().getSupportsCollation()
                    .toString());
            values.put("supports_bango", getCapabilities().getSupportsBango() ? 1 : 0);
            values.put("supports_paper_source",
                    getCapabilities().getSupportsPaperTray() ? 1 : 0);
            values.put("document_format_support",
                    getCapabilities().getDocumentFormatSupport());
            values.put("paper_sizes", ((PaperSizeOptions) getPaperSizes())
                    .getSizesAsString());

            values.put( "supports_staple",
                    getCapabilities().getSupportsStaple() ? 1 : 0 );
            values.put( "supports_hole_punch",
                    getCapabilities().getSupportsHolePunch() ? 1 : 0 );
            values.put( "supports_output_bin",
                    getCapabilities().getSupportsOutputBin() ? 1 : 0 );
            
            // The row is inserted through the general services URI rather than the per-id IPP URI,
            // because no id exists yet. The returned URI is then queried to learn the generated
            // id.
            Uri insertUri =
                    context.getContentResolver().insert(
                            ServicesContract.getServicesUri(context),
                            values);
            
            // Look up the new ID and pass it to this service's editor and to
            // the options, capabilities and paper sizes editors.
            Cursor cursor = context.getContentResolver().query(insertUri,
                    new String[] {"_id" }, null, null, null);
            
            // The new id is pushed to this service and all three children so that later load and
            // update2 calls address the inserted row. If the query returns no row, every id stays
            // unchanged.
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                getEditor().setId(id);
                getOptions().getEditor().setId(id);
                getCapabilities().getEditor().setId(id);
                getPaperSizes().getEditor().setId(id);
            }

            cursor.close();
            
            return insertUri;
        }

        @Override
        public void update2(final Context context) throws Exception {
            // Only service-level columns are written here; options, capabilities and paper sizes
            // persist through their own binders after this succeeds.
            ContentValues values = new ContentValues();
            values.put("name", getName());
            values.put("description", getDescription());
            values.put("type", "IPPDIRECT");
            values.put("address", getAddress());
            values.put("temporary", isTemporary());
            values.put("is_third_party", isThirdParty());
            values.put("is_default", isDefault());
            values.put("product_name", getProductName());
            values.put("family", getFamily());
            values.put("mfp", isMfp());
            
            // Exactly one row must change. A count of 0 or more than 1 throws before any child is
            // saved.
            if (1 != context.getContentResolver().update(ServicesContract.getIppUri(context,
                    getId()), values, null, null)) {
                throw new Exception("Update was not successful");
            }

            getOptions().getBinder().save(context);

            getCapabilities().getBinder().save(context);

            getPaperSizes().getBinder().save(context);
        }

        @Override
        public void readFromCursor(final Cursor cursor) {
            // Rejects rows of any other service type and puts the offending type in the exception
            // message.
            if (!"IPPDIRECT".equals(
                    cursor.getString(cursor.getColumnIndexOrThrow("type")))) {
                throw new IllegalArgumentException("Service type "
                        + cursor.getString(cursor.getColumnIndexOrThrow("type")) +
                        " is not supported for this class");
            }
            
            IppDirectEditorContract editor = (IppDirectEditorContract) getEditor();
            // The id column is mandatory and getColumnIndexOrThrow fails without it. Every other
            // column is optional: a getColumnIndex result of -1 means the column is absent, and
            // that field keeps its value.
            editor.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            if (-1 != cursor.getColumnIndex("name")) {
                editor.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
            if (-1 != cursor.getColumnIndex("address")) {
                // Setting the address through the editor also recomputes the description. If a
                // description column is present, the branch at the end overwrites that derived
                // value.
                editor.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
            }
            if (-1 != cursor.getColumnIndex("temporary")) {
                editor.setTemporary(cursor.getInt(cursor.getColumnIndexOrThrow("temporary"))
                        != 0);
            }
            if (-1 != cursor.getColumnIndex("is_third_party")) {
                editor.setThirdParty(cursor.getInt(
                        cursor.getColumnIndexOrThrow("is_third_party")) != 0);
            }
            if (-1 != cursor.getColumnIndex("is_default")) {
                editor.setDefault(cursor.getInt(cursor.getColumnIndexOrThrow("is_default"))
                        != 0);
            }
            if (-1 != cursor.getColumnIndex("product_name")) {
                editor.setProductName(cursor.getString(
                        cursor.getColumnIndexOrThrow("product_name")));
            }
            if (-1 != cursor.getColumnIndex("family")) {
                editor.setFamily(cursor.getInt(
                        cursor.getColumnIndexOrThrow("family")));
            }
            if (-1 != cursor.getColumnIndex("mfp")) {
                editor.setMfp(cursor.getInt(
                        cursor.getColumnIndexOrThrow("mfp")) != 0);
            }
            if (-1 != cursor.getColumnIndex("description")) {
                // Assigned directly rather than through the editor, so the stored text is kept as
                // is. It runs after the address branch so the stored value wins over the one
                // derived from the address.
                _description = cursor.getString(
                        cursor.getColumnIndexOrThrow("description"));
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Write order is id, name, address, temporary, third-party, product name, MFP, family,
        // description, options, capabilities. The Parcel constructor reads in exactly this order,
        // so adding or moving a field requires the same change in both places.
        dest.writeLong(getId());
        dest.writeString(getName());
        dest.writeString(getAddress());
        dest.writeInt(isTemporary() ? 1 : 0);
        dest.writeInt(isThirdParty() ? 1 : 0);
        dest.writeString(getProductName());
        dest.writeInt(isMfp() ? 1 : 0);
        dest.writeInt(getFamily());
        dest.writeString(_description);
        dest.writeParcelable(_options, flags);
        dest.writeParcelable(_capabilities, flags);
    }

    /**
     * Field initializers run before this body, so the editor, binder and default option and
     * capability objects already exist when getEditor is called. The address is read before the
     * description, so the description setAddress derives is then replaced by the parcelled one.
     */
    private IppDirectService(final Parcel source) {
        ((IppDirectEditorContract) getEditor()).setId(source.readLong());
        ((IppDirectEditorContract) getEditor()).setName(source.readString());
        ((IppDirectEditorContract) getEditor()).setAddress(source.readString());
        ((IppDirectEditorContract) getEditor()).setTemporary(source.readInt() == 1);
        ((IppDirectEditorContract) getEditor()).setThirdParty(source.readInt() == 1);
        ((IppDirectEditorContract) getEditor()).setProductName(source.readString());
        ((IppDirectEditorContract) getEditor()).setMfp(source.readInt() == 1);
        ((IppDirectEditorContract) getEditor()).setFamily(source.readInt());
        _description = source.readString();
        // Passes the class loader of PrintOptions so the nested parcelable can be instantiated on
        // the receiving side.
        _options = source.readParcelable(PrintOptions.class.getClassLoader());
        // If reading the capabilities fails, the error is printed and _capabilities keeps the
        // empty StandardPrintService from its field initializer instead of failing construction.
        try {
            _capabilities =
                    source.readParcelable(StandardPrintService.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CREATOR that instantiates objects from a parcel.
     */
    public static final Parcelable.Creator<IppDirectService> CREATOR =
            new Parcelable.Creator<IppDirectService>() {
        @Override
        public IppDirectService createFromParcel(final Parcel source) {
            // Delegates to the private constructor, which reads fields in writeToParcel order.
            return new IppDirectService(source);
        }

        @Override
        public IppDirectService[] newArray(final int size) {
            return new IppDirectService[size];
        }
    };

    /**
     * Default constructor.
     */
    public IppDirectService() {
        super();
    }

    @Override
    public String getContentProviderType() {
        // Matches the "type" value written by insert2 and update2 and checked by readFromCursor.
        return "IPPDIRECT";
    }

    @Override
    public Uri getServiceUri(final Context context) {
        // The same per-id IPP URI that load and update2 use, so it is only meaningful once an id
        // has been assigned.
        return ServicesContract.getIppUri(context, getId());
    }

    @Override
    public ProviderType getType() {
        return ProviderType.TYPE_IPP_DIRECT;
    }

    @Override
    public ProviderEditor getEditor() {
        return _editor;
    }

    @Override
    public ProviderBinder getBinder() {
        return _binder;
    }

    @Override
    public com.dranotia.mobile.print.mobileprintcore.model.services.PrintService2
            getCapabilities() {
        return _capabilities;
    }

    @Override
    public JobOptions getOptions() {
        return _options;
    }

    /** @return The address of the print service; may be null if not populated. */
    public String getAddress() {
        return _address;
    }

    @Override
    protected void updateDescription() {
        if (TextUtils.isEmpty(_path)) {
            _description = _address;
        } else {
            _description = _address + "/" + _path;
        }
    }

    @Override
    protected String[] getSupportedMimetypes(final Context context) {
        // The MIME types come from a string-array resource, so the list depends on the app
        // resources rather than on the device's reported document formats.
        final Resources resources = context.getResources();
        return resources.getStringArray(ArrayResourceIds.CORE_supported_direct_types);
    }

    protected String getDocumentFormatSupport() {
        // Reports the capabilities object's value, which insert2 also stores in
        // document_format_support.
        return _capabilities.getDocumentFormatSupport();
    }

    /** @return The product name of the device. */
    public String getProductName() {
        return _productName;
    }

    /** @return True if the device is an MFP, false otherwise. */
    public boolean isMfp() {
        return _isMfp;
    }

    /** @return The product family of the device. */
    public int getFamily() {
        return _family;
    }

    /**
     * Typed as PaperSizes, so insert2 casts the result to PaperSizeOptions to get the string form
     * it stores.
     */
    public PaperSizes getPaperSizes() {
        return _paperSizes;
    }
}
