/*
 * Collects config entries into one list per section as a loader adds them, keeping each list in
 * insertion order. The getters hand out the live lists, so changes that callers make show up in
 * later getEntries and getProviderMap calls. Both of those methods build new containers on each
 * call but share the entry objects themselves.
 */
package configmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.printer.UrlHelper;

/**
 * A parsed config: the entries of each section and the providers, in the order they were read.
 */
public class ConfigData {
    /**
     * Each list is created once and never replaced, so references returned by the getters stay
     * valid for the life of the object.
     */
    private final List<SettingsEntry> settings = new ArrayList<>();
    private final List<BehaviorEntry> behaviors = new ArrayList<>();
    private final List<NetworkEntry> network = new ArrayList<>();
    private final List<SaasEntry> saas = new ArrayList<>();
    private final List<PremiseEntry> premise = new ArrayList<>();
    private final List<CloudEntry> cloud = new ArrayList<>();
    private final List<FlagEntry> flags = new ArrayList<>();
    private final List<ProviderKey> providers = new ArrayList<>();

    public void addSetting(SettingsEntry e) { settings.add(e); }
    public void addBehavior(BehaviorEntry e) { behaviors.add(e); }
    public void addNetwork(NetworkEntry e) { network.add(e); }
    public void addSaasConfig(SaasEntry e) { saas.add(e); }
    public void addPremiseServerConfig(PremiseEntry e) { premise.add(e); }
    public void addCloudConfig(CloudEntry e) { cloud.add(e); }
    public void addDebugEntry(FlagEntry e) { flags.add(e); }
    public void addProvider(ProviderKey p) { providers.add(p); }

    public List<SettingsEntry> getSettingsList() { return settings; }
    public List<BehaviorEntry> getBehaviorList() { return behaviors; }
    public List<NetworkEntry> getNetworkList() { return network; }
    public List<SaasEntry> getSaasList() { return saas; }
    public List<PremiseEntry> getPremiseList() { return premise; }
    public List<CloudEntry> getCloudList() { return cloud; }
    public List<FlagEntry> getFlagList() { return flags; }
    public List<ProviderKey> getProviderList() { return providers; }

    /** The providers by address without scheme and trailing '/', as ConfigLoader2 matches them. */
    public HashMap<String, ProviderKey> getProviderMap() {
        HashMap<String, ProviderKey> map = new HashMap<>();
        for (ProviderKey p : providers) {
            // Only one trailing slash is removed, because "/$" matches just the last character: an
            // address ending in "//" keeps one slash. When two providers have the same stripped
            // address, the later one wins, because put overwrites.
            map.put(UrlHelper.getInstance().removeScheme(p.getAddress()).replaceAll("/$", ""), p);
        }
        return map;
    }

    /** All entries of all sections, providers last. */
    public List<Object> getEntries() {
        // The sections follow the order settings, behaviors, network, saas, premise, cloud, flags.
        // The list mixes ConfigEntry subclasses with ProviderKey, so callers must check each
        // object's type.
        List<Object> all = new ArrayList<>();
        all.addAll(settings);
        all.addAll(behaviors);
        all.addAll(network);
        all.addAll(saas);
        all.addAll(premise);
        all.addAll(cloud);
        all.addAll(flags);
        all.addAll(providers);
        return all;
    }
}
