/*
 * Finds, builds, filters and deletes print service providers stored behind the services content
 * provider, shared through a lazily created instance. Rows become objects in
 * createProviderFromCursor, which picks the subclass from the type column, lets PrintServiceHelper
 * substitute a custom provider, and relies on the binder to load the rest; loadProvider,
 * getProviders and the lookups built on them all go through it. getProviders also prunes some IPP
 * direct printers as a side effect, and findProviderByAddress stores its match for
 * getSelectedProvider. Deletion goes through each provider's binder, with purgeProvider first
 * clearing preferences that point at it.
 */
package com.dranotia.mobile.print.mobileprintcore.model.services;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import com.dranotia.mobile.print.mobileprintcore.model.provider.services.ServicesContract;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;

import app.printer.AppMetadata;
import app.printer.CredentialStore;
import app.printer.DefaultPrinters;
import app.printer.PrintJobCleaner;
import app.printer.PrintServiceHelper;
import app.printer.ProductNameMatcher;
import app.printer.UrlHelper;

public class ServiceProviderRegistry {

    /**
     * Created on the first getInstance call; the constructor is public, so other instances can
     * exist, each with its own selectedProvider.
     */
    private static ServiceProviderRegistry instance;
    private final int invalidId = -1;
    //Use this field to store a found provider by address
    private ServiceProvider selectedProvider;

    public static ServiceProviderRegistry getInstance() {
        if (instance == null)
            instance = new ServiceProviderRegistry();
        return instance;
    }

    public ServiceProviderRegistry() {

    }

    /**
     * Only IPPDIRECT, LSPSAAS and LSPPREMISE are recognized; any other type string throws
     * IllegalArgumentException, which propagates out of loadProvider and getProviders. Rows
     * written by UnknownServiceProvider also carry IPPDIRECT, so they come back as
     * IppDirectService unless the helper substitutes one.
     */
    private ServiceProvider createProviderFromCursor(Cursor cursor, Context context) {
        ServiceProvider provider = null;
        String typeStr = cursor.getString(cursor.getColumnIndex("type"));
        if (typeStr.equals("IPPDIRECT")) {
            provider = new IppDirectService();
        } else if (typeStr.equals("LSPSAAS")) {
            provider = new LspsaasService();
        } else if (typeStr.equals("LSPPREMISE")) {
            provider = new LspPremiseService();
        } else {
            throw new IllegalArgumentException("Unsupported provider type");
        }

        provider.getBinder().readFromCursor(cursor);

        // A non-null helper result replaces the built provider, so it must be filled from the same
        // cursor row; the first read is what the helper receives.
        ServiceProvider customProvider = PrintServiceHelper.createProvider(context, provider);
        if (customProvider != null) {
            //read values again from cursor
            customProvider.getBinder().readFromCursor(cursor);
            return customProvider;
        }

        return provider;
    }

    /**
     * Removes the cloud id preference only when it equals this provider's id, e.g. provider id 7
     * with stored cloud id 7 removes it while a stored 9 leaves it. For a default provider it
     * resets the default printer flag and id to false and -1. A null provider is ignored.
     */
    public void clearPreferencesFor(ServiceProvider provider) {
        if (provider != null) {
            long providerId = provider.getId();
            prefs.Prefs.open();
            long cloudid = prefs.Prefs.getLong("PREF_COMMON_CLOUD_ID", -1L);
            boolean isdefault = provider.isDefault();
            boolean ismatch = (providerId == cloudid) ? true : false;
            if (ismatch) {
                prefs.Prefs.open();
                prefs.Prefs.remove("PREF_COMMON_CLOUD_ID");
            }
            if (isdefault) {
                prefs.Prefs.open();
                prefs.Prefs.putBoolean("KEY_DEFAULT_PRINTER", false);

                prefs.Prefs.open();
                prefs.Prefs.putLong("KEY_DEFAULT_PRINTER_ID", -1L);
            }
        }
    }

    /**
     * Bulk delete over the whole services URI filtered by the where clause; unlike purgeProvider
     * it clears no preferences. Returns the row count reported by the resolver.
     */
    public int deleteProviders(Context context, String where, String[] selectionArgs) {
        Log.d("###", "deleteProviders");
        int rowsDeleted = 0;
        ContentResolver cR = context.getContentResolver();
        rowsDeleted = cR.delete(ServicesContract.getServicesUri(context), where, selectionArgs);
        return rowsDeleted;
    }

    /**
     * Goes through getProviders, so its pruning of IPP direct providers happens before the
     * temporary ones are deleted one by one through their binders; a null context does nothing.
     */
    public void deleteTemporaryProviders(Context context) {
        if (context != null) {
            ArrayList<ServiceProvider> providers = getTemporaryProviders(context);
            for (int i = 0; i < providers.size(); i++) {
                ServiceProvider provider = providers.get(i);
                provider.getBinder().delete2(context);
            }
        }
    }

    /**
     * Purges each LSPSAAS provider whose current version is null, "1.0" or "1.1", deleting
     * completed print jobs before each purge; any other version string keeps the provider.
     */
    public void deleteV1SaaSProviders(Context context) {
        Log.d(getClass().getName(), "deleteV1SaaS");
        ArrayList<ServiceProvider> providers = getProviders(context);
        for (ServiceProvider provider : providers) {
            ServiceProvider.ProviderType provType = provider.getType();

            //get saas device version
            if (ProviderType.TYPE_LSPSAAS == provType) {
                // Reloaded by id through getProvider instead of reusing the listed object, so the
                // version comes from a freshly loaded row.
                LspsaasService serviceProv = (LspsaasService) getInstance().getProvider(context, provider.getId());
                String version = serviceProv.getCurrentVersion();
                if (version == null) {
                    PrintJobCleaner.deleteCompletedJobs(context);
                    purgeProvider(context, serviceProv);
                } else if (version.equals("1.0") || version.equals("1.1")) {
                    PrintJobCleaner.deleteCompletedJobs(context);
                    purgeProvider(context, serviceProv);
                }
            }
        }
    }

    /**
     * Queries only _id and type, which is enough for createProviderFromCursor because the binders
     * read other columns only when present; the cursor is closed before binder.load fetches the
     * full row. Returns null when the query gives null or no rows.
     */
    public ServiceProvider loadProvider(Context context, Uri uri) {
        ServiceProvider provider = null;
        String[] projection = new String[]{"_id",
                "type"};
        Cursor cursor = context.getContentResolver().query(uri,
                projection,
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                provider = createProviderFromCursor(cursor, context);
            }
            cursor.close();
        }

        if (provider != null) {
            provider.getBinder().load(context);
        }

        return provider;
    }

    /**
     * Returns a new list, empty when the context, resolver or cursor is null or the table has no
     * rows.
     */
    public ArrayList<ServiceProvider> getProviders(Context context) {
        ArrayList<ServiceProvider> providers = new ArrayList<ServiceProvider>();
        String col[] = new String[]{"_id",
                "type",
                "name",
                "temporary",
                "is_third_party",
                "is_default",
                "description"};

        Cursor cursor = null;
        if (context != null) {
            ContentResolver cR = context.getContentResolver();
            if (cR != null) {
                cursor = cR.query(ServicesContract.getServicesUri(context), col, null, null, null);
            }
        }

        if (cursor == null) {
            return providers;
        }

        if (cursor.moveToFirst()) {
            do {
                ServiceProvider provider = createProviderFromCursor(cursor, context);

                if (provider != null) {
                    provider.getBinder().load(context);
                    boolean excluded = false;
                    // IPP direct providers whose product name ProductNameMatcher excludes are
                    // deleted from storage and reported to DefaultPrinters instead of being
                    // returned.
                    if (provider.getType() == ProviderType.TYPE_IPP_DIRECT) {
                        String productName = ((IppDirectService) provider).getProductName();
                        excluded = ProductNameMatcher.isExcluded(productName);
                    }
                    if (!excluded) {
                        // Add to array
                        providers.add(provider);
                    } else {
                        //delete provider
                        provider.getBinder().delete2(context);
                        DefaultPrinters.onPrinterRemoved(provider.getId());
                    }
                    try {
                        // Runs independently of the exclusion above: when the F27P94J metadata
                        // flag is false and the product name lacks the OEM name from AppMetadata,
                        // the row is deleted and DefaultPrinters notified; this does not remove
                        // the object from the list. Any exception, such as from a null product
                        // name, is printed and the loop goes on.
                        if ((provider.getType() == ProviderType.TYPE_IPP_DIRECT) && !AppMetadata.getMetaBoolean(context, "F27P94J") && !(((IppDirectService) provider).getProductName().contains(AppMetadata.getOemName(context)))) {
                            //delete provider
                            provider.getBinder().delete2(context);
                            DefaultPrinters.onPrinterRemoved(provider.getId());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Log.d("getProviderList", "Service provider is null.");
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return providers;
    }

    /**
     * Filters getProviders by isTemporary, so it shares its pruning side effect; a null context
     * returns an empty list.
     */
    public ArrayList<ServiceProvider> getTemporaryProviders(Context context) {
        ArrayList<ServiceProvider> srv = new ArrayList<ServiceProvider>();

        if (context != null) {
            ArrayList<ServiceProvider> providers = getProviders(context);
            for (int i = 0; i < providers.size(); i++) {
                ServiceProvider provider = providers.get(i);
                if (provider.isTemporary()) {
                    srv.add(provider);
                }
            }
        }

        return srv;
    }

    public boolean isProviderAvailable(Context context, long providerId) {
        // The local shadows the field, so this lookup leaves getSelectedProvider unchanged. A
        // missing provider or any failure in the credential check is printed and reported as
        // false.
        ServiceProvider selectedProvider = getProvider(context, providerId);
        boolean isAvailable = false;
        try {
            isAvailable = CredentialStore.hasCredentials(context, selectedProvider.getServiceUri(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * Compares hosts only: the searched address and each provider's saved address go through the
     * same removeScheme and getHost steps, and the first provider with an equal host wins and is
     * stored for getSelectedProvider. The field is reset to null up front, so a failed search
     * leaves nothing selected.
     */
    public boolean findProviderByAddress(String inAddress, Context context) {
        selectedProvider = null;

        //Remove URL scheme
        String printerAddress = UrlHelper.getInstance().removeScheme(inAddress);

        String printerHost = UrlHelper.getInstance().getHost(printerAddress);
        ArrayList<ServiceProvider> providers = ServiceProviderRegistry.getInstance().getProviders(context);
        String key = null;

        if (providers != null) {
            for (ServiceProvider provider : providers) {

                ServiceProvider.ProviderType pType = provider.getType();

                //Extract saved address
                if (pType == ProviderType.TYPE_UNKNOWN) {
                    key = ((UnknownServiceProvider) provider)._address;
                } else if ((pType == ProviderType.TYPE_IPP_DIRECT) || pType == ProviderType.TYPE_IPP_DIRECT_WFD) {
                    key = ((IppDirectService) provider)._address;
                } else if ((pType == ProviderType.TYPE_LSP_PREMISE) || (pType == ProviderType.TYPE_LSPSAAS)) {
                    // Both premise and SaaS types read the home server address through the
                    // LspsaasService cast.
                    key = ((LspsaasService) provider)._homeServerAddress;
                } else {
                    key = null;
                }

                //Fall back to the description when no address is saved,
                //only the host is compared
                if ((key == null) || key.trim().isEmpty()) {
                    key = provider._description;
                }

                //Remove scheme from key
                String providerAddress = UrlHelper.getInstance().removeScheme(key);
                String providerHost = UrlHelper.getInstance().getHost(providerAddress);

                //Find the provider
                if (providerHost.equals(printerHost)) {
                    selectedProvider = provider;
                    return true;
                }
            }
        }
        //Not found
        return false;
    }

    /**
     * True as soon as one IPP direct or WFD provider reports isMfp; other types are not checked,
     * and an empty list gives false.
     */
    public boolean hasMfpProvider(Context context) {
        boolean hasMfp = false;
        ArrayList<ServiceProvider> providers = ServiceProviderRegistry.getInstance().getProviders(context);

        if (providers != null) {
            for (int i = 0, size = providers.size(); i < size; i++) {
                ServiceProvider provider = providers.get(i);
                ServiceProvider.ProviderType pType = provider.getType();
                if ((pType == ProviderType.TYPE_IPP_DIRECT) || pType == ProviderType.TYPE_IPP_DIRECT_WFD) {
                    hasMfp = ((IppDirectService) provider).isMfp();
                    if (hasMfp) {
                        return true;
                    }
                }
            }
        }

        return hasMfp;
    }

    /**
     * Checks only whether the single-row URI for this id returns a row, without building a
     * provider; a null cursor counts as absent.
     */
    public boolean providerExists(Context context, long id) {
        boolean isReturn = false;

        String pCol[] = new String[]{"_id", "type"};
        ContentResolver cR = context.getContentResolver();
        Cursor cursor = cR.query(ServicesContract.getServiceUri(context, id), pCol, null, null, null);
        if (cursor != null) {
            isReturn = cursor.moveToFirst();
            cursor.close();
        }

        return isReturn;
    }

    /**
     * TYPE_IPP_DIRECT_WFD and TYPE_NOT_SET fall to the default branch and throw, as does any type
     * without a case.
     */
    public ServiceProvider createProvider(ServiceProvider.ProviderType type) {
        switch (type) {
            case TYPE_IPP_DIRECT:
                return new IppDirectService();
            case TYPE_LSPSAAS:
                return new LspsaasService();
            case TYPE_LSP_PREMISE:
                return new LspPremiseService();
            case TYPE_UNKNOWN:
                return new UnknownServiceProvider();
            default:
                throw new IllegalArgumentException("Unsupported provider type");
        }
    }

    /**
     * Preferences are cleared using the object's id and default flag, then its row is deleted
     * through the binder.
     */
    public void purgeProvider(Context context, ServiceProvider serviceProv) {
        Log.d(getClass().getName(), "purgeProvider");

        //Clear any preferences referring to this
        clearPreferencesFor(serviceProv);

        //Now delete provider
        serviceProv.getBinder().delete2(context);

    }

    /**
     * Holds the last match from findProviderByAddress, or null before any search and after a
     * search that found nothing.
     */
    public ServiceProvider getSelectedProvider() {
        return selectedProvider;
    }

    //retrieve service provider from DB by id
    public ServiceProvider getProvider(Context context, long providerid) {
        // Builds the single-row URI for the id and goes through loadProvider, so a missing id
        // yields null and an unsupported type throws.
        return loadProvider(context, ServicesContract.getServiceUri(context, providerid));
    }
}
