/*
 * Defines the common base for print service providers: identity, flags and domain settings in
 * private fields, plus abstract hooks that each subclass fills for its type, service URI, options,
 * capabilities and supported MIME types. Fields are read through getters and written only through
 * the inner BaseEditor, which subclass editors extend. Subclass binders built on AbstractBinder
 * move the state to and from the services content provider. Credentials are unsupported by
 * default: getCredentials throws and requiresCredentials returns false unless a subclass overrides
 * them.
 */
package com.dranotia.mobile.print.mobileprintcore.model.services;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;

import com.dranotia.mobile.print.mobileprintcore.model.provider.services.ServicesContract;

public abstract class ServiceProvider implements Parcelable {

    private long _id;
    private String _name;

    /**
     * Left protected so subclasses can set it directly, both from updateDescription and when a
     * stored description is read from a cursor.
     */
    protected String _description;
    private boolean _temporary;

    private boolean _isThirdParty;
    private boolean _isDefault = false;
    private boolean _hasDomainSupport = false;
    private String _domainDefault;
    private String _domainList;


    public abstract ProviderType getType();

    public abstract Uri getServiceUri(Context context);

    public abstract ProviderEditor getEditor();

    public abstract ProviderBinder getBinder();

    public abstract String getContentProviderType();

    protected abstract void updateDescription();

    public abstract JobOptions getOptions();

    public abstract PrintService2 getCapabilities();

    /**
     * Subclasses that need credentials must override this; the base version throws
     * UnsupportedOperationException on every call.
     */
    public KeyStoreManager getCredentials() {
        throw new UnsupportedOperationException();
    }

    public long getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public String getDescription() {
        return _description;
    }

    public boolean requiresCredentials() {
        return false;
    }

    public boolean isTemporary() {
        return _temporary;
    }

    public boolean isThirdParty() {
        return _isThirdParty;
    }

    public boolean isDefault() {
        return _isDefault;
    }

    public String getDomainDefault() {
        return _domainDefault;
    }

    public String getDomainList() {
        return _domainList;
    }

    public boolean getDomainSupport() {
        return _hasDomainSupport;
    }

    public enum ProviderType {
        TYPE_NOT_SET,
        TYPE_IPP_DIRECT,
        TYPE_LSPSAAS,
        TYPE_LSP_PREMISE,
        TYPE_UNKNOWN,
        TYPE_IPP_DIRECT_WFD
    }

    ;

    /**
     * Inner, non-static class, so each editor writes straight into the private fields of the
     * provider instance that created it; subclass editors extend it to add their own setters.
     */
    protected class BaseEditor implements ProviderEditor {

        @Override
        public void setId(long id) {
            _id = id;
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public void setTemporary(boolean temporary) {
            _temporary = temporary;
        }

        @Override
        public void setThirdParty(boolean thirdParty) {
            _isThirdParty = thirdParty;
        }

        @Override
        public void setDefault(boolean isDefault) {
            _isDefault = isDefault;
        }

        @Override
        public void setDomainDefault(String domain) {
            _domainDefault = domain;
        }

        @Override
        public void setDomainList(String list) {
            _domainList = list;
        }

        @Override
        public void setDomainSupport(boolean support) {
            _hasDomainSupport = support;
        }
    }

    public interface ProviderEditor {

        void setId(long id);

        void setName(String name);

        void setTemporary(boolean temporary);

        void setThirdParty(boolean thirdParty);

        void setDefault(boolean isDefault);

        void setDomainDefault(String domain);

        void setDomainList(String list);

        void setDomainSupport(boolean support);
    }

    public interface ProviderBinder {
        Uri insert2(Context context);

        void update2(Context context) throws Exception;

        void delete2(Context context);

        void load(Context context);

        void readFromCursor(Cursor cursor);
    }

    /**
     * The row URI comes from the current _id, so getUri and delete2 target whichever row matches
     * the id at call time; the id is set through the editor, for example after an insert or a
     * cursor read.
     */
    protected abstract class AbstractBinder implements ProviderBinder {
        public Uri getUri(Context context) {
            return ServicesContract.getServiceUri(context, _id);
        }

        @Override
        public void delete2(Context context) {
            ContentResolver cR = context.getContentResolver();
            cR.delete(getUri(context), null, null);
        }
    }

    /**
     * Exact, case-sensitive match against the subclass list: "application/pdf" matches only an
     * identical entry and not "Application/PDF". An empty list gives false.
     */
    public boolean isSupportedMimetype(String mimetype, Context context) {
        String[] mimetypes = getSupportedMimetypes(context);
        for (String s : mimetypes) {
            if (s.equals(mimetype)) {
                return true;
            }
        }
        return false;
    }

    protected abstract String[] getSupportedMimetypes(Context context);
}
