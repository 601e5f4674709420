package com.dranotia.mobile.print.mobileprintcore.core.config;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.LongSparseArray;

import app.config.ConfigException;
import app.config.ConfigParser;
import app.config.ProviderManager;

import configmodel.BehaviorEntry;
import configmodel.CloudEntry;
import configmodel.ConfigData;
import configmodel.FlagEntry;
import configmodel.NetworkEntry;
import configmodel.PremiseEntry;
import configmodel.ProviderKey;
import configmodel.SaasEntry;
import configmodel.SettingsEntry;

import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.UnknownServiceProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import prefs.Prefs;

import app.printer.DataCenterManager;
import app.printer.UrlHelper;

/**
 * Process-wide singleton holding the last parsed config and the merge results built from it; the
 * lists and maps keep growing until their clear methods are called.
 */
public class ConfigLoader2 {
    private static ConfigLoader2 instance;

    private HashMap<ServiceProvider, String> addressByProvider;
    private HashMap<String, Long> idByUrl;
    private HashMap<ServiceProvider, String> nameChanges = new HashMap<>();
    private HashMap<ProviderKey, ProviderType> providerTypes = new HashMap<>();
    private ArrayList<ServiceProvider> deletedProviders = new ArrayList<>();
    private LongSparseArray<String> addressById = new LongSparseArray<>();

    private boolean importAllowed = true, offlineMode = false;
    private boolean providersLoaded = false, settingsLoaded = false, behaviorsLoaded = false, networkLoaded = false, saasLoaded = false, cloudLoaded = false, premiseLoaded = false; //nothing loaded flag

    private ConfigParser parser = new ConfigParser();
    private ConfigData config = new ConfigData();

    public static ConfigLoader2 getInstance() {
        if (instance == null) {
            instance = new ConfigLoader2();
        }
        return instance;
    }

    private ConfigLoader2() {

    }

    /**
     * Maps each stored provider to the address used for matching against the config; a provider of
     * any other type is stored with a null address.
     */
    private void buildAddressMap(Context paramContext) {
        // build up an address map for easy access
        List list = ServiceProviderRegistry.getInstance().getProviders(paramContext);
        this.addressByProvider = new HashMap();

        if (list != null) {
            Iterator iterator = list.iterator();
            while (true) {
                String str = null;

                // iterates through all providers
                if (iterator.hasNext()) {
                    ServiceProvider provider = (ServiceProvider) iterator.next();

                    //1st check if PROVIDER is unknown
                    if (provider.getType() == ServiceProvider.ProviderType.TYPE_UNKNOWN) {
                        UnknownServiceProvider unknownP = (UnknownServiceProvider) provider;
                        str = unknownP.getAddress();

                        //if address is NULL, try description
                        if (str == null) {
                            str = unknownP.getDescription();
                        }
                    }
                    //2nd check if PROVIDER is ipp direct
                    else if (provider.getType() == ServiceProvider.ProviderType.TYPE_IPP_DIRECT || provider.getType() == ServiceProvider.ProviderType.TYPE_IPP_DIRECT_WFD) {
                        IppDirectService directP = (IppDirectService) provider;
                        str = directP.getAddress();

                        //if address is NULL, try description
                        if (str == null) {
                            str = directP.getDescription();
                        }
                    }
                    //3rd check if PROVIDER is lsp premise or saas
                    else if (provider.getType() == ServiceProvider.ProviderType.TYPE_LSP_PREMISE || provider.getType() == ServiceProvider.ProviderType.TYPE_LSPSAAS) {
                        LspsaasService lspP = (LspsaasService) provider;
                        // Server providers match on their home server, falling back to the
                        // description when it is null.
                        str = lspP.getHomeServer();

                        //if nothing in the home server, try description too
                        if (str == null) {
                            str = lspP.getDescription();
                        }
                    }

                    this.addressByProvider.put(provider, str);
                } else {
                    break;
                }
            }
        }
    }

    // matches the addresses of the stored providers against the config's providers
    // and fills the id, name change, delete and server type lists
    private void mergeProviders() {
        String str, configUrlAddress;
        HashMap<String, ProviderKey> configProviders = getServerMap();
        this.idByUrl = new HashMap();

        Prefs.ensureLoaded();
        // Defaults to "merge"; "reset_all" skips matching and "use_config" also marks unmatched
        // stored providers for deletion.
        str = Prefs.getString("import-configList", "merge");

        // nothing to merge: mark import as not allowed
        if (str.equals("reset_all") || this.addressByProvider == null) {
            this.importAllowed = false;
            return;
        }

        // iterate through the current list of stored providers on the device
        for (Map.Entry<ServiceProvider, String> entry : this.addressByProvider.entrySet()) {
            ServiceProvider provider = entry.getKey();
            Long id = provider.getId();

            configUrlAddress = entry.getValue();

            // remove any http:// or https:// and the trailing '/' at the end
            configUrlAddress = UrlHelper.getInstance().removeScheme(configUrlAddress).replaceAll("/$", "");

            // check if the config's provider list contains this stored address
            if (configProviders.containsKey(configUrlAddress)) {
                ProviderKey configPrinter = configProviders.get(configUrlAddress); // provider of the passed list
                String configName = configPrinter.getName();
                String configType = configPrinter.getType();
                String providerName = provider.getName();
                ServiceProvider.ProviderType providerType = provider.getType();

                idByUrl.put(configUrlAddress.toLowerCase(), id);

                // if the config gives another name, remember it as a changed name
                if (!providerName.equals(configName)) {
                    this.nameChanges.put(provider, configName);
                }

                Log.d("###", "updatelist: " + configUrlAddress);

                // remember the config type of unknown providers that the config lists as servers
                if (providerType == ServiceProvider.ProviderType.TYPE_UNKNOWN
                        && (configType.equalsIgnoreCase("server-premise") || configType.equalsIgnoreCase("server"))) {
                    // Records which config server type an unknown stored provider should become,
                    // keyed by its id.
                    addressById.put(id, configType);
                }
            } else if (str.equals("use_config")) {
                // with use_config, stored providers missing from the config are marked for deletion
                this.deletedProviders.add(provider);
                Log.d("###", "deletelist: " + configUrlAddress);
            }
        }

    }

    private void clearSsoConfig() {
        Prefs.ensureLoaded();
        Prefs.putString("sso-url", "");
        Prefs.ensureLoaded();
        Prefs.putString("sso-client-id", "");
        Prefs.ensureLoaded();
        Prefs.putString("sso-resource", "");
    }

    /**
     * Plain GET with a 15 s connect and 10 s read timeout; the caller owns the returned stream.
     */
    private InputStream openUrl(String url) throws IOException {
        URL urlObject = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
        conn.setReadTimeout(10 * 1000);
        conn.setConnectTimeout(15 * 1000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        return conn.getInputStream();
    }

    /*** PUBLIC METHODS BELOW ***/

    // if there's a mobile sso config tag, load it up
    // else clear the sso prefs
    public void loadPremiseConfig() {
        Log.d("###", "loadConfigPrem");

        // get all premise configs
        List<PremiseEntry> premiseList = getInstance().getPremiseConfigs();

        Log.d("###", "loadConfigPrem:" + premiseList.size());

        // Reset each call so a config without sso keys clears values left by an earlier import.
        premiseLoaded = false;

        for (PremiseEntry item : premiseList) {
            String key = item.getKey();
            String value;

            // if there is an sso config tag, fill in the field
            if (key.equals("sso-url") || key.equals("sso-client-id") || key.equals("sso-resource")) {
                premiseLoaded = true;
                // Assumes every sso entry has a non-null value.
                value = item.getValue().trim();
                Prefs.ensureLoaded();
                Prefs.putString(key, value);
            }

            // just for checking
            Log.d("###", "loadConfigPrem: " + item.getKey() + ": " + item.getValue());
        }

        // if there's only a part filled up, clear all
        if (premiseLoaded) {
            Log.d("###", "hasPremConfigTag is PRESENT");
            Log.d("###", "checking if all premise mobile sso fields are not empty");

            Prefs.ensureLoaded();
            String ssoUrl = Prefs.getString("sso-url", "");
            Prefs.ensureLoaded();
            String ssoId = Prefs.getString("sso-client-id", "");
            Prefs.ensureLoaded();
            String ssoResource = Prefs.getString("sso-resource", "");

            if (ssoUrl.isEmpty() || ssoId.isEmpty() || ssoResource.isEmpty()) {
                Log.d("###", "hasPremConfigTag is INCOMPLETE");
                clearSsoConfig();
            }
        } else {
            Log.d("###", "hasPremConfigTag is NOT PRESENT");
            clearSsoConfig(); // it's either all or nothing
        }
    }

    /**
     * Must run after a config is parsed; it builds the address map and merge results before
     * classifying config providers.
     */
    public void loadProviderConfig(Context context) {
        List<ProviderKey> list = getProviderList(); // configs list
        buildAddressMap(context); // system list
        mergeProviders(); // compare system to configs list, override names, flag deletes

        Log.d("###", "loadConfigProviders: " + list);

        int i = 0;
        for (ProviderKey provider : list) {
            providersLoaded = true;
            Long id;
            String address = provider.getAddress();
            String type = provider.getType();

            // Called only for its side effects, if any; an invalid address is still processed.
            UrlHelper.getInstance().isValidAddress(address); //result is not used

            // remove any http:// or https:// and the trailing '/' at the end
            address = UrlHelper.getInstance().removeScheme(address).replaceAll("/$", "");

            // A hit means the config provider matches a stored one and needs no new type.
            id = idByUrl.get(address.toLowerCase());

            // no matching stored provider: classify the new one by its config type
            if (id == null) {
                Log.d("###", "addlist: " + address);

                // A "printer" entry is taken as a printer only when printers are supported and the
                // build is not offline only; otherwise it falls to unknown.
                if (!Flags.Mode.OFFLINE_ONLY && Flags.Features.PRINTER_SUPPORTED && type.equalsIgnoreCase("printer")) {
                    providerTypes.put(provider, ProviderType.PRINTER_PROVIDER);
                } else if (type.equalsIgnoreCase("server-premise")) //verify if its premise
                {
                    providerTypes.put(provider, ProviderType.PREMISE_PROVIDER);
                } else //flag as unknown
                {
                    providerTypes.put(provider, ProviderType.UNKNOWN_PROVIDER);
                }
            }

            // the first config provider becomes the primary one
            if (i == 0) {
                i++;
                ProviderManager.getInstance().setProvider(provider);
                ProviderManager.getInstance().setSelectedId(id);
            }

            //set it as pending to be auto discovered
            AutoDiscovery.getInstance().setPendingServer(context, provider, id);
        }
    }

    public void loadSaasConfig() {
        Log.d("###", "loadConfigSaas");

        // get all saas configs
        List<SaasEntry> saasList = getInstance().getSaasConfigs();

        Log.d("###", "loadConfigSaas:" + saasList.size());

        // Reset each call so loadCloudConfig can tell whether this config carried SaaS gateways;
        // it must run before loadCloudConfig.
        saasLoaded = false;

        for (SaasEntry item : saasList) {
            String key = item.getKey();
            String value;

            // if there is a saas gateway config tag, fill in the field
            if (key.equals("idp-gateway") ||
                    key.equals("lpm-gateway") ||
                    key.equals("api-gateway") ||
                    key.equals("auth-url")) {
                saasLoaded = true;
                value = item.getValue().trim();
                Prefs.ensureLoaded();
                Prefs.putString(key, value);
            }

            // just for checking
            Log.d("###", "loadConfigSaas: " + item.getKey() + ": " + item.getValue());
        }

    }

    /**
     * This method loads Settings items from the current config package and stores them via
     * {@link Prefs} as string or boolean preferences.
     */
    public void loadSettingsConfig() {
        List<SettingsEntry> list = getSettingsList();

        boolean savedQuickPrintFieldExists = false;

        for (SettingsEntry item : list) {
            settingsLoaded = true;

            String value = item.getValue();

            String key = item.getKey();

            // These keys are stored as text; every other settings key is stored as a boolean.
            if (key.equals("terms-of-use") || key.equals("eula") || key.equals("allow-cert-issuers") || key.equals("banner-packagename-override")) {
                Prefs.ensureLoaded();
                Prefs.putString(item.getKey(), value);
            }
            //if its a non-boolean then put as string, booleans put as boolean
            else if (key.equals("quick-print-release-type")) {
                Prefs.ensureLoaded();
                Prefs.putString(item.getKey(), value);

                savedQuickPrintFieldExists = true;
            } else {
                Prefs.ensureLoaded();
                // Any value other than "true", ignoring case, is stored as false.
                Prefs.putBoolean(item.getKey(), Boolean.valueOf(value));
            }
        }

        // A stale release type from an earlier import is cleared when the config lacks it.
        if (!savedQuickPrintFieldExists) {
            Prefs.ensureLoaded();
            //clear! doesn't exist in the config
            Prefs.putString("quick-print-release-type", "");
        }
    }

    /**
     * This method loads Behavior items from the current config package and stores them via
     * {@link Prefs} as string preferences.
     */
    public void loadBehaviorConfig() {
        Log.d("###", "loadConfigBehaviors");

        //1st set pref to merge
        Prefs.ensureLoaded();
        // Set before the behaviors are written, so a behavior entry with this key overrides the
        // merge default read by mergeProviders.
        Prefs.putString("import-configList", "merge");

        List<BehaviorEntry> list = config.getBehaviorList();
        Log.d("###", "loadConfigBehaviors:" + list.size());

        for (BehaviorEntry item : list) {
            behaviorsLoaded = true;
            Prefs.ensureLoaded();
            Prefs.putString(item.getKey(), item.getValue());
            Log.d("###", "loadConfigBehaviors:" + item.getValue());
        }
    }

    public void loadCloudConfig() {
        Log.d("###", "loadConfigCloud");

        // get all cloud configs
        List<CloudEntry> cloudList = getInstance().getCloudConfigs();

        Log.d("###", "loadConfigCloud:" + cloudList.size());

        cloudLoaded = false;

        for (CloudEntry item : cloudList) {
            String key = item.getKey();
            String value;

            if (key.equals("data-center")) {
                cloudLoaded = true;

                value = item.getValue().trim();

                Prefs.ensureLoaded();
                Prefs.putString(key, value);

                try {
                    // A data center value that is not an integer, such as "eu", falls back to 0.
                    DataCenterManager.setDataCenter(Integer.valueOf(value));
                } catch (Exception e) {
                    DataCenterManager.setDataCenter(0);
                }
            }

            // just for checking
            Log.d("###", "loadConfigCloud: " + item.getKey() + ": " + item.getValue());
        }

        // if there is no SaaS config info but there's a data center config, reset SaaS URLs
        if (!saasLoaded && cloudLoaded) {
            Prefs.ensureLoaded();
            Prefs.remove("idp-gateway");
            Prefs.ensureLoaded();
            Prefs.remove("lpm-gateway");
            Prefs.ensureLoaded();
            Prefs.remove("api-gateway");
            Prefs.ensureLoaded();
            Prefs.remove("auth-url");
        }
    }

    /**
     * This method opens the supplied uri and parses the xml, extracting all config content at once.
     *
     * @param uri Uri of the config file to parse
     * @throws ConfigException
     */
    public void loadConfigFromUri(Uri uri, ContentResolver resolver) throws ConfigException {
        Log.d("###", "loadConfigBehaviors loadConfigFile:");

        String url = uri.toString();

        Log.d("###", "uri: " + uri);
        Log.d("###", "url: " + url);
        Log.d("###", "scheme: " + uri.getScheme());
        Log.d("###", "host: " + uri.getHost());
        Log.d("###", "path: " + uri.getPath());

        InputStream inputStream;

        try {
            //check if url or regular file
            if (url.startsWith("http")) {
                inputStream = openUrl(url);
            } else {
                Log.d("###", "lmpcf ContentResolver");
                inputStream = resolver.openInputStream(uri);
            }

            if (inputStream == null) {
                throw new ConfigException("stream = null", "file_not_found");
            }

            // Replaces the whole previous config; the merge results are not cleared here.
            config = parser.parse(inputStream);

        } catch (FileNotFoundException e) {
            throw new ConfigException("fileNotFoundException", "cannot_open_file");
        } catch (XmlPullParserException e) {
            throw new ConfigException("xmlPullParserException", "invalid");
        } catch (IOException e) {
            throw new ConfigException("ioException", "cannot_open_file");
        } catch (ConfigException e) {
            throw new ConfigException("configFileParseException", e.getDetail());
        } catch (Exception e) {
            throw new ConfigException("exception", "unknown");
        }
    }

    public void loadConfigFromFile(File file, ContentResolver resolver) throws ConfigException {
        Log.d("###", "loadConfigBehaviors loadConfigFile:");

        Uri uri = Uri.fromFile(file);
        String filepath = file.getAbsolutePath(); //get file path

        Log.d("###", "loadConfigFile");
        Log.d("###", "uri: " + uri);
        Log.d("###", "filepath: " + filepath);

        InputStream inputStream;

        try {
            //check if url or regular file
            if (filepath.startsWith("http")) {
                inputStream = openUrl(filepath);
            } else {
                inputStream = resolver.openInputStream(uri);
            }

            if (inputStream == null) {
                throw new ConfigException("stream = null", "file_not_found");
            }

            config = parser.parse(inputStream);

        } catch (FileNotFoundException e) {
            throw new ConfigException("fileNotFoundException", "cannot_open_file");
        } catch (XmlPullParserException e) {
            throw new ConfigException("xmlPullParserException", "invalid");
        } catch (IOException e) {
            throw new ConfigException("ioException", "cannot_open_file");
        } catch (ConfigException e) {
            throw new ConfigException("configFileParseException", e.getDetail());
        } catch (Exception e) {
            throw new ConfigException("exception", "unknown");
        }
    }

    /**
     * loadFlagConfig stores the Flag items of the config as boolean preferences.
     */
    public void loadFlagConfig() {
        // Reads the config's flag list despite the method name.
        List<FlagEntry> list = getInstance().getSettingsConfigs();
        for (FlagEntry item : list) {
            boolean value = Boolean.valueOf(item.getValue());
            Prefs.ensureLoaded();
            Prefs.putBoolean(item.getKey(), value);
        }
    }

    public void loadNetworkConfig() {
        Log.d("###", "loadConfigNetwork");

        List<NetworkEntry> list = getInstance().getNetworkList();
        Log.d("###", "loadConfigNetwork:" + list.size());

        for (NetworkEntry item : list) {
            networkLoaded = true;
            Prefs.ensureLoaded();
            Prefs.putString(item.getKey(), item.getValue());
            Log.d("###", "loadConfigNetwork: " + item.getKey() + ": " + item.getValue());
        }
    }

    /*** PRIVATE METHODS BELOW ***/

    private HashMap<String, ProviderKey> getServerMap() {
        return config.getProviderMap();
    }

    private List<NetworkEntry> getNetworkList() {
        return config.getNetworkList();
    }

    private List<ProviderKey> getProviderList() {
        return config.getProviderList();
    }

    private List<SettingsEntry> getSettingsList() {
        return config.getSettingsList();
    }

    /*** PUBLIC GETTERS & SETTERS BELOW ***/
    public void setOfflineMode(boolean aOfflineMode) {
        offlineMode = aOfflineMode;
    }

    public void setImportAllowed(boolean importAllowed) {
        this.importAllowed = importAllowed;
    }

    public void clearProviderTypes() {
        providerTypes.clear();
    }

    public void clearDeletedProviders() {
        deletedProviders.clear();
    }

    public void clearNameChanges() {
        nameChanges.clear();
    }

    public HashMap<ProviderKey, ProviderType> getProviderTypes() {
        return providerTypes;
    }

    public LongSparseArray getAddressById() {
        return addressById;
    }

    public List<CloudEntry> getCloudConfigs() {
        return config.getCloudList();
    }

    public List<FlagEntry> getSettingsConfigs() {
        return config.getFlagList();
    }

    public ArrayList<ServiceProvider> getDeletedProviders() {
        return deletedProviders;
    }

    public List<PremiseEntry> getPremiseConfigs() {
        return config.getPremiseList();
    }

    public List<SaasEntry> getSaasConfigs() {
        return config.getSaasList();
    }

    public HashMap<ServiceProvider, String> getNameChanges() {
        return nameChanges;
    }

    /**
     * True only if none of the load methods found entries, the first check after an import.
     */
    public boolean isNothingLoaded() {
        return !behaviorsLoaded && !providersLoaded && !settingsLoaded && !networkLoaded && !saasLoaded && !cloudLoaded && !premiseLoaded;
    }

    public boolean isImportAllowed() {
        return importAllowed;
    }

    public void restoreState(Bundle savedInstanceState) {
        // Replaces the current config with one rebuilt from saved state, without re-running the
        // load methods.
        config = parser.parseBundle(savedInstanceState);
    }

    public enum ProviderType {UNKNOWN_PROVIDER, PRINTER_PROVIDER, PREMISE_PROVIDER}
}
