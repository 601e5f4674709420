package app.printer;

import android.content.Context;
import android.text.TextUtils;

import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService.IppDirectEditorContract;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.model.services.UnknownServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.UnknownServiceProvider.UnknownProviderEditor;

/**
 * This class will help client applications to perform direct printing actions.
 */
public class PrintServiceHelper {

    /**
     * Holds a reference to the service which we have discovered and now connecting to.
     */
    private static ServiceProvider currentService = null;

    private static String addHttpPrefix(final String addressFull) {
        if (!TextUtils.isEmpty(addressFull)) {
            return "http://" + UrlHelper.getInstance().removeScheme(addressFull);
        } else {
            return addressFull;
        }
    }


    /**
     * Connects the current service unless a provider with its address is already registered.
     */
    public static void connectCurrentService(final Context context) {
        // Does nothing when no service has been saved yet or no context is given.
        if (currentService == null || context == null) {
            return;
        }

        String addressFull = null;

        // The address is looked up by provider type. Any type not listed here leaves addressFull
        // null.
        if (currentService.getType() == ProviderType.TYPE_UNKNOWN) {
            addressFull = ((UnknownServiceProvider) currentService).getAddress();
            // Falls back to the description when the provider has no address of its own.
            if (addressFull == null) {
                addressFull = ((UnknownServiceProvider) currentService).getDescription();
            }
        } else if (currentService.getType() == ProviderType.TYPE_IPP_DIRECT ||
                currentService.getType() == ProviderType.TYPE_IPP_DIRECT_WFD) {
            addressFull = ((IppDirectService) currentService).getAddress();
            if (addressFull == null) {
                addressFull = ((IppDirectService) currentService).getDescription();
            }
        } else if (currentService.getType() == ProviderType.TYPE_LSP_PREMISE ||
                currentService.getType() == ProviderType.TYPE_LSPSAAS) {
            // LSP providers keep their address as the home server, which saveServiceWithOptions
            // sets to the same value as the address.
            addressFull = ((LspsaasService) currentService).getHomeServer();
            if (addressFull == null) {
                addressFull = ((LspsaasService) currentService).getDescription();
            }
        }

        // The result of this check is not used, so an invalid address still goes on to the
        // registry lookup.
        UrlHelper.getInstance().isValidAddress(addressFull);
        addressFull = "http://" + UrlHelper.getInstance().removeScheme(addressFull);
        // When a provider with this address is already registered, connect is skipped so a second
        // connection is not opened.
        boolean instrServ = ServiceProviderRegistry.getInstance().findProviderByAddress(addressFull, context);
        if (instrServ) {
            return;
        }

        currentService.getBinder().insert2(context);
    }


    /**
     * Calls connect on the binder of the current service.
     */
    public static void disconnectCurrentService(final Context context) {
        // Does nothing when no service has been saved yet or no context is given.
        if (currentService == null || context == null) {
            return;
        }
        currentService.getBinder().insert2(context);
    }

    /**
     * Creates an unknown provider for the address and makes it the current service.
     *
     * @param addressFull Remote address of the service, either IP address or domain name.
     */
    public static void saveUnknownService(final String addressFull) {
        // Null or empty input returns early and leaves currentService unchanged.
        if (TextUtils.isEmpty(addressFull)) {
            return;
        }

        String adddressFull = addHttpPrefix(addressFull);
        adddressFull = stripServicePath(adddressFull);
        // Replaces any earlier current service; the new provider is not connected here.
        currentService = ServiceProviderRegistry.getInstance().
                createProvider(ProviderType.TYPE_UNKNOWN);
        UnknownProviderEditor editor = (UnknownProviderEditor) currentService.getEditor();
        editor.setAddress(adddressFull);
        editor.setName(adddressFull);
        editor.setThirdParty(false);
        editor.setTemporary(false);
    }

    /**
     * Only the IPP direct, LSPSAAS and LSP premise types create a provider. Any other type, or an
     * empty address, leaves currentService unchanged.
     */
    private static void saveServiceWithOptions(final String addressFull,
                                        final ProviderType type,
                                        final String name,
                                        boolean temp) {
        if (TextUtils.isEmpty(addressFull)) {
            return;
        }

        if (type == ProviderType.TYPE_IPP_DIRECT) {
            currentService = ServiceProviderRegistry.getInstance().
                    createProvider(ProviderType.TYPE_IPP_DIRECT);
            IppDirectEditorContract editor = (IppDirectEditorContract) currentService.getEditor();

            // IPP direct keeps plain http and its path is not stripped, unlike the
            // unknown-provider methods.
            String addr = addressFull;
            addr = addHttpPrefix(addr);
            editor.setAddress(addr);
            if (name != null) {
                editor.setName(name);
            } else {
                editor.setName(addr);
            }
            editor.setThirdParty(false);
            editor.setTemporary(temp);
        } else if (type == ProviderType.TYPE_LSPSAAS) {
            currentService = ServiceProviderRegistry.getInstance().
                    createProvider(ProviderType.TYPE_LSPSAAS);
            LspsaasService.LspsaasEditor editor = (LspsaasService.LspsaasEditor) currentService.getEditor();

            String addr = addressFull;
            // LSP addresses are forced to https; an address given without a scheme is left as it
            // is.
            addr = toHttps(addr);
            editor.setAuthenticationServer(addr);
            editor.setHomeServer(addr);
            if (name != null) {
                editor.setName(name);
            } else {
                editor.setName(addr);
            }
            editor.setTemporary(temp);
        } else if (type == ProviderType.TYPE_LSP_PREMISE) {
            currentService = ServiceProviderRegistry.getInstance().
                    createProvider(ProviderType.TYPE_LSP_PREMISE);
            LspsaasService.LspsaasEditor editor = (LspsaasService.LspsaasEditor) currentService.getEditor();

            String addr = addressFull;
            addr = toHttps(addr);
            editor.setAuthenticationServer(addr);
            editor.setHomeServer(addr);
            if (name != null) {
                editor.setName(name);
            } else {
                editor.setName(addr);
            }
            editor.setTemporary(temp);
        }
    }

    /**
     * Creates a named unknown provider for the address and makes it the current service.
     *
     * @param addressFull Remote address of the service, either IP address or domain name.
     */
    public static void saveUnknownServiceNamed(final String addressFull, final String name) {
        // Same as saveUnknownService but uses the caller's name, which may be null, instead of the
        // address.
        if (TextUtils.isEmpty(addressFull)) {
            return;
        }

        String adddressFull = addHttpPrefix(addressFull);
        adddressFull = stripServicePath(adddressFull);
        currentService = ServiceProviderRegistry.getInstance().
                createProvider(ProviderType.TYPE_UNKNOWN);
        UnknownProviderEditor editor = (UnknownProviderEditor) currentService.getEditor();
        editor.setAddress(adddressFull);
        editor.setName(name);
        editor.setThirdParty(false);
        editor.setTemporary(false);
    }


    /**
     * Creates a named unknown provider for the address, marks it as a premise provider
     * and makes it the current service.
     *
     * @param addressFull Remote address of the service, either IP address or domain name.
     */
    public static void saveUnknownPremiseService(final String addressFull, final String name) {

        // An empty address saves nothing, as in saveUnknownServiceNamed, so the provider that was
        // current before is not marked as premise.
        if (TextUtils.isEmpty(addressFull)) {
            return;
        }
        saveUnknownServiceNamed(addressFull, name);
        // set bango id indicate this is a premise lsp
        currentService.getOptions().getEditor().setBangoId("UNKNOWN_PREMISE_PROVIDER");
    }

    // create a UnknownServiceProvider from ServiceProvider
    public static UnknownServiceProvider createProvider(Context context, ServiceProvider service) {
        // Returns null unless the service is IPP direct and its bango id is one of the two unknown
        // markers; getBangoId() must not return null or equals throws.
        UnknownServiceProvider unknownProvider = null;
        if (isIppDirect(service)) {
            service.getBinder().load(context);
            // Prepares the binder even when no provider ends up being returned.
            if (service.getOptions().getBangoId().equals("UNKNOWN_PROVIDER")) {
                unknownProvider = new UnknownServiceProvider();
            } else if (service.getOptions().getBangoId().equals("UNKNOWN_PREMISE_PROVIDER")) {
                unknownProvider = new UnknownServiceProvider();
                unknownProvider.getOptions().getEditor().setBangoId("UNKNOWN_PREMISE_PROVIDER");
            }
        }
        return unknownProvider;
    }

    /**
     * Removes a known protocol path from the remote address
     * so as to obtain a 'good' host address
     */
    public static String stripServicePath(final String adddressFull) {
        // The first path in this order that matches wins, so "/ipp" is tried before the longer
        // "/ipp/..." entries; because lastIndexOf is used, "h/ipp/printer" is cut to "h".
        String removePaths[] = {"/prt0", "/ipp", "/ipp/lp", "/ipp/port1", "/ipp/printer", "/printers/Laserjet", "/printers/lp1", "/Epson_IPP_Printer"};
        String validAddressFull = adddressFull;
        for (int i = 0; i < removePaths.length; i++) {
            int index = validAddressFull.lastIndexOf(removePaths[i]);
            // A match is only cut when it is not at the very end, so "h/ipp" is cut to "h" but
            // "h/prt0" is returned unchanged because the match ends one character from the end.
            // A match at the slash of "//" starts the host name, as in "http://ipphost", and is
            // not cut. Null input throws NullPointerException.
            if (index > validAddressFull.indexOf("//") + 1 && validAddressFull.length() - 1 > index) {
                validAddressFull = validAddressFull.substring(0, index).trim();
                break;
            }
        }
        return validAddressFull;
    }

    private static String toHttps(String addr) {
        if( addr.contains("http://")){
            addr = addr.replace("http://", "https://");
        }
        return addr;
    }


    /**
     * Creates a provider of the given type for the address and makes it the current service.
     *
     * @param addressFull Remote address of the service, either IP address or domain name.
     * @param type        Type of Service
     */
    public static void saveService(final String addressFull,
                                   final ProviderType type,
                                   final String name) {
        saveServiceWithOptions(addressFull, type, name, false);
    }

    /**
     * Returns the current service.
     *
     * @return currentService
     */
    public static ServiceProvider getCurrentService() {
        return currentService;
    }

    /**
     * This method checks if the service discovered is an IPP Direct Printer
     *
     * @param discoveredService service which we have discovered
     * @return true, if service is of type IPP_Direct, else false
     */
    private static boolean isIppDirect(final ServiceProvider discoveredService) {
        // A null service is treated as not IPP direct instead of throwing.
        if (discoveredService == null) {
            return false;
        }
        final ProviderType type = discoveredService.getType();
        // IPP_DIRECT_WFD does not count as IPP direct here.
        if (ProviderType.TYPE_IPP_DIRECT.equals(type)) {
            return true;
        }
        return false;
    }
}
