/*
 * Models a print service of type LSPSAAS, holding authentication and home server addresses, a user
 * id, an authentication type and version strings alongside a PrintOptions2 and a
 * ServiceCapabilities object. Edits go through LspsaasEditorImpl, which writes the outer fields.
 * ContentProviderBinder moves the same state to and from the services content provider, and
 * writeToParcel with the Parcel constructor carries it across process boundaries. The service id
 * ties the parts together: insert2 learns it from the new row and pushes it to the service,
 * options and capabilities editors, and load and update2 use it to reach that row before loading
 * or saving options and capabilities.
 */
package com.dranotia.mobile.print.mobileprintcore.model.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.drawables.ArrayResourceIds;

import com.dranotia.mobile.print.mobileprintcore.model.provider.services.ServicesContract;

import org.json.JSONException;
import org.json.JSONObject;

public class LspsaasService extends ServiceProvider {

    /**
     * Adds server, user, authentication, version and token setters to the common provider editor.
     */
    public interface LspsaasEditor extends ProviderEditor {

        void setAuthenticationServer(String authenticationServerAddress);

        void setHomeServer(String homeServerAddress);

        void setUserId(String userId);

        void setAuthenticationType(final AuthenticationType authenticationType);

        void setCurrentVersion(String version);

        void setSupportedVersions(String versions);

        void setDisplayName(String displayName);

        void setAuthCode(String authCode);

        void setAccessToken(String accessToken);
    }

    public interface LspsaasBinder extends ProviderBinder {
    }

    /**
     * Field initialisers run right after super() returns, so the editor already exists when the
     * Parcel constructor body starts using it.
     */
    private LspsaasEditor _editor = new LspsaasEditorImpl();
    private LspsaasBinder _binder = new ContentProviderBinder();

    /**
     * Whenever the editor sets this address, updateDescription copies it into the description.
     */
    private String _authenticationServerAddress;
    protected String _homeServerAddress;
    private String _userId;
    /**
     * Defaults to OAuth2 in the no-argument and JSON constructors. The Parcel constructor takes
     * the value from the parcel instead.
     */
    private AuthenticationType _authenticationType;
    private String _currentVersion;
    private String _supportedVersions;
    private String _displayName;

    /**
     * Created lazily by getCredentials and then kept for the life of the instance.
     */
    private ServiceKeyStore _credentials;

    /**
     * The Parcel constructor replaces both objects with parcelled copies. The binder reaches them
     * only through getOptions and getCapabilities.
     */
    protected PrintOptions2 _options;
    protected ServiceCapabilities _capabilities;

    /**
     * Servers, user id and versions stay null until an editor or load fills them.
     */
    public LspsaasService() {
        _options = new PrintOptions2();
        _capabilities = new ServiceCapabilities();
        _authenticationType = AuthenticationType.OAuth2;
    }

    @Override
    public ProviderType getType() {
        return ProviderType.TYPE_LSPSAAS;
    }

    public String getAuthenticationServer() {
        return this._authenticationServerAddress;
    }

    public String getHomeServer() {
        return this._homeServerAddress;
    }

    public String getUserId() {
        return this._userId;
    }

    public AuthenticationType getAuthenticationType() {
        return this._authenticationType;
    }

    public String getCurrentVersion() {
        return this._currentVersion;
    }

    public String getSupportedVersions() {
        return this._supportedVersions;
    }

    @Override
    public Uri getServiceUri(Context context) {
        // Returns the per-id row URI. load and update2 address this same row, while insert2 uses
        // the general services URI.
        return ServicesContract.getLspUri(context, this.getId());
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
    public JobOptions getOptions() {
        return _options;
    }

    @Override
    public String getContentProviderType() {
        // readFromCursor matches this value against the type column, and insert and update write
        // it there, so a row stored under a different value is rejected on read.
        return "LSPSAAS";
    }

    @Override
    protected String[] getSupportedMimetypes(Context context) {
        // The list comes from a string-array resource, not from the stored service row.
        return context.getResources().getStringArray(ArrayResourceIds.CORE_supported_cloud_types);
    }

    @Override
    public PrintService2 getCapabilities() {
        return _capabilities;
    }

    @Override
    public boolean requiresCredentials() {
        // Always true for this type, so callers can expect getCredentials to supply a key store.
        return true;
    }

    /**
     * The first call builds a ServiceKeyStore bound to this service, and later calls return that
     * same object.
     */
    @Override
    public KeyStoreManager getCredentials() {

        if ( this._credentials == null ) {

            this._credentials = new ServiceKeyStore( this );
        }

        return this._credentials;
    }

    @Override
    protected void updateDescription() {
        // The description mirrors the authentication server address until readFromCursor or the
        // Parcel constructor overwrites it with a stored value.
        this._description = _authenticationServerAddress;
    }

    /**
     * These two fields live in memory only: neither ContentProviderBinder nor writeToParcel writes
     * them, nor the display name.
     */
    private String _authCode;
    private String _accessToken;

    /**
     * As an inner class, every setter writes this service's fields. Only setAuthenticationServer
     * has a side effect.
     */
    protected class LspsaasEditorImpl extends BaseEditor implements LspsaasEditor {

        @Override
        public void setAuthenticationServer(String authenticationServerAddress) {
            _authenticationServerAddress = authenticationServerAddress;
            // Keeps the description in step with the server address.
            updateDescription();
        }

        @Override
        public void setHomeServer(String homeServerAddress) {
            _homeServerAddress = homeServerAddress;
        }

        @Override
        public void setUserId(String userId) {
            _userId = userId;
        }

        @Override
        public void setAuthenticationType(final AuthenticationType authenticationType) {
            _authenticationType = authenticationType;
        }

        @Override
        public void setCurrentVersion(String version) {
            _currentVersion = version;
        }

        @Override
        public void setSupportedVersions(String versions) {
            _supportedVersions = versions;
        }

        @Override
        public void setDisplayName(String displayName) {
            _displayName = displayName;
        }

        @Override
        public void setAuthCode(String authCode) {
            _authCode = authCode;
        }

        @Override
        public void setAccessToken(String accessToken) {
            _accessToken = accessToken;
        }
    }

    protected class ContentProviderBinder extends AbstractBinder implements LspsaasBinder {

        protected ContentProviderBinder() {
            super();
        }

        /**
         * Reads the row for the current id, then loads options and capabilities for that id even
         * when no row came back. In that case the service fields keep their previous values.
         */
        @Override
        public void load(Context context) {

            // These names must match the provider's columns. readFromCursor requires type and _id
            // and skips any other listed column the cursor lacks.
            String[] PROJECTION = new String[] {
                    "_id",
                    "type",
                    "name",
                    "temporary",
                    "is_third_party",
                    "is_default",
                    "description",
                    "authserver",
                    "homeserver",
                    "userid",
                    "authenticationtype",
                    "domain_supported",
                    "domain_list",
                    "domain_default",
                    "current_version",
                    "supported_versions"
            };

            Cursor rc = context.getContentResolver().query(
                    ServicesContract.getLspUri(context, LspsaasService.this.getId()),
                    PROJECTION,
                    null,
                    null,
                    null);

            // A null cursor and an empty result both leave the fields unchanged, and the cursor is
            // closed either way.
            if ( rc != null ) {

                if ( rc.moveToFirst() ) {

                    this.readFromCursor(rc);
                }

                rc.close();
            }

            // Options and capabilities share the service id, so each gets the id before its binder
            // loads.
            LspsaasService.this.getOptions().getEditor().setId(LspsaasService.this.getId());
            LspsaasService.this.getOptions().getBinder().load(context);

            LspsaasService.this.getCapabilities().getEditor().setId(LspsaasService.this.getId());
            LspsaasService.this.getCapabilities().getBinder().load(context);
        }

        @Override
        public void update2(Context context) throws Exception {

            ContentValues values = new ContentValues();

            values.put("name", LspsaasService.this.getName());
            values.put("description", LspsaasService.this.getDescription());
            values.put("type", LspsaasService.this.getContentProviderType());
            values.put("temporary", LspsaasService.this.isTemporary());
            values.put("is_third_party", LspsaasService.this.isThirdParty());
            values.put("is_default", LspsaasService.this.isDefault());
            values.put("authserver", LspsaasService.this.getAuthenticationServer());
            values.put("homeserver", LspsaasService.this.getHomeServer());
            values.put("userid", LspsaasService.this.getUserId());
            // Stored as toString(), and readFromCursor converts it back with valueOf.
            values.put("authenticationtype", LspsaasService.this.getAuthenticationType().toString());
            values.put("domain_supported",
                    LspsaasService.this.getDomainSupport() == true ? 1 : 0);
            values.put("domain_list", LspsaasService.this.getDomainList());
            values.put("domain_default", LspsaasService.this.getDomainDefault());
            values.put("current_version", LspsaasService.this.getCurrentVersion());
            values.put("supported_versions", LspsaasService.this.getSupportedVersions());

            // A count of zero means no row has this id, for example before insert2 has run.
            int updateCount = context.getContentResolver().update(ServicesContract.getLspUri(context, LspsaasService.this.getId()), values, null, null);

            if (updateCount != 1) {

                throw new Exception("Update was not successful");
            }

            LspsaasService.this.getOptions().getBinder().save(context);
            LspsaasService.this.getCapabilities().getBinder().save(context);
        }

        @Override
        public Uri insert2(Context context) {

            ContentValues values = new ContentValues();

            values.put("name", LspsaasService.this.getName());
            values.put("description", LspsaasService.this.getDescription());
            values.put("type", LspsaasService.this.getContentProviderType());
            values.put("temporary", LspsaasService.this.isTemporary() ? 1 : 0);
            values.put("is_third_party", LspsaasService.this.isThirdParty() ? 1 : 0);
            values.put("is_default", LspsaasService.this.isDefault() ? 1 : 0);
            values.put("authserver", LspsaasService.this.getAuthenticationServer());
            values.put("homeserver", LspsaasService.this.getHomeServer());
            values.put("userid", LspsaasService.this.getUserId());
            values.put("authenticationtype", LspsaasService.this.getAuthenticationType().toString());
            values.put("domain_supported",
                    LspsaasService.this.getDomainSupport() == true ? 1 : 0);
            values.put("domain_list", LspsaasService.this.getDomainList());
            values.put("domain_default", LspsaasService.this.getDomainDefault());
            values.put("current_version", LspsaasService.this.getCurrentVersion());
            values.put("supported_versions", LspsaasService.this.getSupportedVersions());
            values.put("copies", LspsaasService.this.getOptions().getCopies());
            // Booleans are stored as 1 or 0, and readFromCursor treats any nonzero value as true.
            values.put("color", LspsaasService.this.getOptions().getColor() ? 1 : 0);
            values.put("nup", LspsaasService.this.getOptions().getNup());
            values.put("collation", LspsaasService.this.getOptions().getCollation() ? 1 : 0);
            values.put("delete_on_server", LspsaasService.this.getOptions().getDeleteOnServer() ? 1 : 0);

            // store duplex as its string value
            switch (LspsaasService.this.getOptions().getDuplex()) {
                // PRINTER, SHORT_EDGE and LONG_EDGE get the same strings as DuplexOption.toValue.
                // ONE_SIDED falls to the default and gets "one-sided", which is also its toValue
                // string.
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
                    values.put("duplex", "one-sided");
                    break;
            }

            // Set capabilities (don't save by binder)
            values.put("supports_copies", LspsaasService.this.getCapabilities().getSupportsCopies().toString());
            // Capabilities held as objects are stored as their toString() text, while plain
            // booleans are stored as 1 or 0.
            values.put("supports_color", LspsaasService.this.getCapabilities().getSupportsColor().toString());
            values.put("supports_nup", LspsaasService.this.getCapabilities().getSupportsNUp().toString());
            values.put("supports_duplex", LspsaasService.this.getCapabilities().getSupportsDuplex().toString());
            values.put("supports_collation", LspsaasService.this.getCapabilities().getSupportsCollation().toString());
            values.put("supports_delete_on_server", LspsaasService.this.getCapabilities().getSupportsDeleteOnServer() ? 1 : 0);
            values.put("supports_third_party", LspsaasService.this.getCapabilities().getSupportsThirdParty() ? 1 : 0);
            values.put("supports_cloud_services", LspsaasService.this.getCapabilities().getSupportsCloudServices() ? 1 : 0);
            values.put("supports_print_release", LspsaasService.this.getCapabilities().getSupportsPrintRelease() ? 1 : 0);
            values.put("supports_server_release", LspsaasService.this.getCapabilities().getSupportsServerRelease() ? 1 : 0);
            values.put("supports_quota", LspsaasService.this.getCapabilities().getSupportsQuota() ? 1 : 0);
            values.put("supports_delegates", LspsaasService.this.getCapabilities().getSupportsDelegators() ? 1 : 0);
            values.put("supports_title", LspsaasService.this.getCapabilities().getSupportsTitle().toString());
            values.put("supports_description", LspsaasService.this.getCapabilities().getSupportsDescription().toString());

            // The insert goes to the collection URI, and the URI it returns names the new row,
            // which the query below reads.
            Uri uri = context.getContentResolver().insert(ServicesContract.getServicesUri(context), values);

            // Load in the new service id...
            Cursor tempNewServiceCursor = context.getContentResolver().query(uri, new String[] {"_id"}, null, null, null);

            // If the new row cannot be read back, the ids stay unchanged and the URI is still
            // returned.
            if ( tempNewServiceCursor.moveToFirst() ) {

                long id = tempNewServiceCursor.getLong(tempNewServiceCursor.getColumnIndex("_id"));
                // From here on, getServiceUri and update2 use this id.
                LspsaasService.this.getEditor().setId(id);
                LspsaasService.this.getOptions().getEditor().setId(id);

                LspsaasService.this.getCapabilities().getEditor().setId(id);
            }

            tempNewServiceCursor.close();

            // Do NOT save with options binder

            return uri;
        }

        @Override
        public void readFromCursor(Cursor cursor) {

            if ( ! LspsaasService.this.getContentProviderType().equals(
                    cursor.getString(cursor.getColumnIndexOrThrow("type"))) ) {

                throw new IllegalArgumentException(
                        "Service type " +
                        cursor.getString(cursor.getColumnIndexOrThrow("type")) +
                        " is not supported for this class");
            }

            // Setting values through the editor keeps setter side effects, such as the description
            // update from setAuthenticationServer.
            LspsaasEditor editor = (LspsaasEditor) LspsaasService.this.getEditor();

            editor.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));

            // Only columns present in the cursor are read
            if ( -1 != cursor.getColumnIndex("name") ) {

                editor.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }

            if ( -1 != cursor.getColumnIndex("authserver") ) {

                editor.setAuthenticationServer(
                        cursor.getString(cursor.getColumnIndexOrThrow("authserver")));
            }

            if ( -1 != cursor.getColumnIndex("homeserver") ) {

                editor.setHomeServer(
                        cursor.getString(cursor.getColumnIndexOrThrow("homeserver")));
            }

            if ( -1 != cursor.getColumnIndex("temporary") ) {

                editor.setTemporary(
                        0 != cursor.getInt(cursor.getColumnIndexOrThrow("temporary")));
            }

            if ( -1 != cursor.getColumnIndex("is_third_party") ) {

                editor.setThirdParty(
                        0 != cursor.getInt(cursor.getColumnIndexOrThrow("is_third_party")));
            }

            if ( -1 != cursor.getColumnIndex("is_default") ) {

                editor.setDefault(
                        0 != cursor.getInt(cursor.getColumnIndexOrThrow("is_default")));
            }

            if ( -1 != cursor.getColumnIndex("userid") ) {

                editor.setUserId(
                        cursor.getString(cursor.getColumnIndexOrThrow("userid")));
            }

            if ( -1 != cursor.getColumnIndex("authenticationtype") ) {

                // valueOf throws IllegalArgumentException for text that is not a constant name and
                // NullPointerException for a null column value.
                editor.setAuthenticationType(AuthenticationType.valueOf(
                        cursor.getString(cursor.getColumnIndexOrThrow("authenticationtype"))));
            }

            // This runs after authserver is read, so a stored description overrides the one
            // setAuthenticationServer just derived.
            if ( -1 != cursor.getColumnIndex("description") ) {

                LspsaasService.this._description =
                        cursor.getString(cursor.getColumnIndexOrThrow("description"));
            }

            if ( -1 != cursor.getColumnIndex(
                    "domain_supported") ) {

                // Any nonzero integer counts as supported.
                editor.setDomainSupport( cursor.getInt(cursor.getColumnIndexOrThrow(
                        "domain_supported")) != 0 ? true : false);
            }

            if ( -1 != cursor.getColumnIndex(
                    "domain_list") ) {

                editor.setDomainList( cursor.getString(cursor.getColumnIndexOrThrow(
                        "domain_list")));
            }

            if ( -1 != cursor.getColumnIndex(
                    "domain_default") ) {

                editor.setDomainDefault( cursor.getString(cursor.getColumnIndexOrThrow(
                        "domain_default")));
            }

            if ( -1 != cursor.getColumnIndex(
                    "current_version") ) {

                editor.setCurrentVersion( cursor.getString(cursor.getColumnIndexOrThrow(
                        "current_version")));
            }

            if ( -1 != cursor.getColumnIndex(
                    "supported_versions") ) {

                editor.setSupportedVersions( cursor.getString(cursor.getColumnIndexOrThrow(
                        "supported_versions")));
            }
        }
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<LspsaasService> CREATOR = new Parcelable.Creator<LspsaasService>() {
        @Override
        public LspsaasService createFromParcel(Parcel source) {
            return new LspsaasService(source);
        }

        @Override
        public LspsaasService[] newArray(int size) {
            return new LspsaasService[size];
        }
    };

    /**
     * Builds only the capabilities from the JSON object. Servers, user id and versions stay null,
     * and options start fresh.
     */
    public LspsaasService( JSONObject lspsaasServiceJSON ) throws JSONException {

        _options = new PrintOptions2();
        _authenticationType = AuthenticationType.OAuth2;

        this._capabilities = new ServiceCapabilities( lspsaasServiceJSON );
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, name, the two flags, servers, user id,
     * authentication type, domain fields, versions, description, then options and capabilities. A
     * change on one side must be matched on the other.
     */
    protected LspsaasService(Parcel in) {
        super();
        ((LspsaasEditor) this.getEditor()).setId(in.readLong());
        ((LspsaasEditor) this.getEditor()).setName(in.readString());
        ((LspsaasEditor) this.getEditor()).setTemporary(in.readInt() == 1 ? true : false);
        ((LspsaasEditor) this.getEditor()).setThirdParty(in.readInt() == 1 ? true : false);

        ((LspsaasEditor) this.getEditor()).setAuthenticationServer(in.readString());
        ((LspsaasEditor) this.getEditor()).setHomeServer(in.readString());
        ((LspsaasEditor) this.getEditor()).setUserId(in.readString());
        ((LspsaasEditor) this.getEditor()).setAuthenticationType(AuthenticationType.valueOf(in.readString()));

        ((LspsaasEditor) this.getEditor()).setDomainSupport(in.readInt() == 1 ? true : false);
        ((LspsaasEditor) this.getEditor()).setDomainList(in.readString());
        ((LspsaasEditor) this.getEditor()).setDomainDefault(in.readString());

        ((LspsaasEditor) this.getEditor()).setCurrentVersion(in.readString());
        ((LspsaasEditor) this.getEditor()).setSupportedVersions(in.readString());

        // This is read after the authentication server is set, so the parcelled description
        // replaces the derived one.
        this._description = in.readString();

        // Each nested parcelable is read with its own class's loader.
        _options = in.readParcelable(PrintOptions2.class.getClassLoader());
        _capabilities = in.readParcelable(ServiceCapabilities.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(getId());
        dest.writeString(getName());
        dest.writeInt(this.isTemporary() ? 1 : 0);
        dest.writeInt(this.isThirdParty() ? 1 : 0);

        dest.writeString(getAuthenticationServer());
        dest.writeString(getHomeServer());
        dest.writeString(getUserId());
        // The reader rebuilds this value with valueOf, so toString() must produce a name that
        // valueOf accepts.
        dest.writeString(getAuthenticationType().toString());

        dest.writeInt(getDomainSupport() ? 1 : 0);
        dest.writeString(getDomainList());
        dest.writeString(getDomainDefault());

        dest.writeString(getCurrentVersion());
        dest.writeString(getSupportedVersions());

        dest.writeString(this._description);

        // Options and capabilities are written as nested parcelables after all the flat fields.
        dest.writeParcelable(_options, flags);
        dest.writeParcelable(_capabilities, flags);
    }
}
