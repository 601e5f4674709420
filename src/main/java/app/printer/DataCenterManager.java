/*
 * Keeps the app's stored cloud print server and data-center choice consistent with a set of
 * gateway URLs held in preferences. Every read or write first calls Prefs.useCommon or
 * Prefs.useDataCenter: the cloud id and data-center number go through the common store, and
 * gateway URLs go through the data-center store. Override keys such as "lpm-gateway" win over the
 * stored DATA_CENTER_* values, which in turn fall back to built-in URLs. validateCloudServer,
 * selectCloudAccount and detectRegion compare registry providers against the LPM gateway host or
 * an LSPSAAS home server and store the chosen provider id under PREF_COMMON_CLOUD_ID.
 * setDataCenter and updateLpmGateway push a data-center number into stored URLs or into a
 * provider's authentication server.
 */
package app.printer;

import android.content.Context;

import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

import java.util.ArrayList;

import app.drawables.StringIds;
import prefs.Prefs;

public class DataCenterManager {
	
	public static void validateCloudServer()
	{
		// a cloud server ('default' or printer added by user) may or may not be stored
		
		AppContext ac = AppContext.getInstance();
		
		// -1 is what getCloudId returns when no id is stored.
		long prefCloudId = getCloudId();
		if(-1 == prefCloudId) // no cloud stored in preferences
		{
			registerDefaultCloud(ac);
		}
		else // cloud is stored in prefs
		{
			// is current cloud the default cloud?
			ServiceProviderRegistry spr = ServiceProviderRegistry.getInstance();
			
			ServiceProvider provider = spr.getProvider(ac, prefCloudId);
			
			// A stored id with no matching provider is dropped, and no default cloud is registered
			// in this branch; a later call then reads -1 and registers it.
			if(provider == null) {
				Prefs.useCommon();
				Prefs.remove("PREF_COMMON_CLOUD_ID");
			}
			else {
				// The provider description is reduced to a lowercase host, so it can be compared
				// with the LPM gateway host whatever the scheme or path.
				String registeredCloudId = provider.getDescription();
				registeredCloudId = UrlHelper.getInstance().removeScheme(registeredCloudId);
				registeredCloudId = UrlHelper.getInstance().getHost(registeredCloudId).toLowerCase();
				
				String defaultLpmGateway = getLpmGatewayUrl();
				defaultLpmGateway = UrlHelper.getInstance().removeScheme(defaultLpmGateway);				
				defaultLpmGateway = UrlHelper.getInstance().getHost(defaultLpmGateway).toLowerCase();
				
				// For example, a provider at another host than the current LPM gateway host is
				// replaced, while the same host with a different scheme or path is kept.
				if(!registeredCloudId.equalsIgnoreCase(defaultLpmGateway)) // not the default
				{				
					// remove cloud from prefs and add default instead
					
					Prefs.useCommon();
					Prefs.remove("PREF_COMMON_CLOUD_ID"); // remove id from prefs
					
					// Failures while deleting the provider or its default printer are only
					// printed; the stored id is already gone, so the default cloud is still
					// registered below.
					try {
						// delete from service registry						
						provider.getBinder().delete2(ac);
						DefaultPrinters.onPrinterRemoved(provider.getId()); // remove any default printer stored for this provider
					} catch (Exception e) {						
						e.printStackTrace();						
					}
					
					// The id was just removed, so this normally reads -1 and the default cloud
					// replaces the non-default one.
					prefCloudId = getCloudId();
					
					if(-1 == prefCloudId) {
						registerDefaultCloud(ac);
					}
				}
			}
		}
	}
	
	/**
	 * Saves a service for the current LPM gateway URL under the default nickname resource, then
	 * stores as the cloud id whatever getCurrentService returns after the disconnect; the save has
	 * to come first so that the provider exists.
	 */
	private static void registerDefaultCloud(Context ctx)
	{
		String defaultCloudName = ctx.getResources().getString(StringIds.server_default_nickname);
		PrintServiceHelper.saveUnknownServiceNamed(getLpmGatewayUrl(), defaultCloudName);
		PrintServiceHelper.disconnectCurrentService(ctx);
		ServiceProvider spr = PrintServiceHelper.getCurrentService(); // spr will be new cloud
		Prefs.useCommon();
		Prefs.putLong("PREF_COMMON_CLOUD_ID", spr.getId());
	}

	/**
	 * Removes the data-center number and the three stored DATA_CENTER_* URLs but leaves the
	 * override keys (lpm-gateway, idp-gateway, api-gateway, data-center), so getLpmGatewayUrl and
	 * getDataCenter can still return values taken from them.
	 */
	public static void clearDataCenterPrefs() {
		Prefs.useCommon();
		Prefs.remove("CLOUD_DATA_CENTER_PREF_KEY");
		Prefs.useDataCenter();
		Prefs.remove("DATA_CENTER_LPM_GATEWAY");
		Prefs.useDataCenter();
		Prefs.remove("DATA_CENTER_IDP_GATEWAY");
		Prefs.useDataCenter();
		Prefs.remove("DATA_CENTER_API_GATEWAY");		
	}
	
	/**
	 * Resolves the LPM gateway in this order: override key, then stored data-center URL, then
	 * built-in default. "NOT_FOUND" marks a missing value, so a stored value of exactly that text
	 * also counts as missing.
	 */
	public static String getLpmGatewayUrl() {
		String gatewayUrl;
		Prefs.useDataCenter();
		gatewayUrl = Prefs.getString("lpm-gateway", "NOT_FOUND"); 
		if(gatewayUrl.equals("NOT_FOUND")) {
			Prefs.useDataCenter();
			gatewayUrl = Prefs.getString("DATA_CENTER_LPM_GATEWAY", "NOT_FOUND");
		}
		
		if(gatewayUrl.equals("NOT_FOUND")) {
			gatewayUrl = "https://lpm.iss.printvendor.example/print";
		}
		
		return gatewayUrl;
	}
	
	/**
	 * Returns 0 whenever all three override gateway URLs are present, whatever the data-center
	 * setting. Otherwise a data-center override string is parsed, e.g. "2" gives 2 and "eu" gives
	 * 0; without one, the stored number is used, defaulting to 0.
	 */
	public static int getDataCenter() {		
		if(hasGatewayUrls()) {
			return 0;
		}
		else {
			Prefs.useDataCenter();
			String dataCenter = Prefs.getString("data-center", "NOT_FOUND");
			if(dataCenter.equals("NOT_FOUND")) {				
				Prefs.useCommon();
				int dc = Prefs.getInt("CLOUD_DATA_CENTER_PREF_KEY", 0);
				return dc;
			}
			else {
				try {
					int dc = Integer.valueOf(dataCenter).intValue();
					return dc;
				} catch (Exception e) {
					return 0;
				}				
			}
		}
	}

	// Derives the data center from an LSPSAAS provider's home server and stores it;
	  // returns -1 if it cannot be determined.
	private static int resolveRegion(ServiceProvider provider) {
	    int region = -1;

	    if (provider != null) {
	      ServiceProvider.ProviderType type = provider.getType();

	      if (type == ServiceProvider.ProviderType.TYPE_LSPSAAS) {
	        LspsaasService lspsaas = (LspsaasService)provider;

	        String auth = lspsaas.getAuthenticationServer().trim();
	        // Only providers whose authentication server contains the LSP path are mapped. The
	        // home server then decides the region: e.g. "a.eu.b" gives 2 and stores the EU gateway
	        // URLs, and any other non-null host gives 0.
	        if (auth.contains("lsp.printvendor.example/print")) {
	          String home = lspsaas.getHomeServer();
	          if (home != null) {
	            if (home.contains(".eu.")) {
	              region = 2;
	              setDataCenter(2);
	            } else if (home.contains(".us.")) {
	              region = 1;
	              setDataCenter(1);
	            } else {
	              region = 0;
	              setDataCenter(0);
	            }
	          }
	        }
	      }
	    }

	    return region;
	  }
	
	// Looks up the stored cloud server (or else the first LSPSAAS provider, which is then stored)
	  // and returns its data center, or -1.
	  public static int detectRegion(Context ctx) {
	    int region = -1;

	    if (ctx != null) {
	      Prefs.useCommon();
	      // Accesses the stored cloud id
	      long cloudId = Prefs.getLong("PREF_COMMON_CLOUD_ID", -1);
	      // Any id of 0 or below counts as not stored here, whereas other methods test only for
	      // -1.
	      if (cloudId > 0) {
	        ServiceProviderRegistry catalog = ServiceProviderRegistry.getInstance();
	        ServiceProvider provider = catalog.getProvider(ctx, cloudId);

	        region = resolveRegion(provider);
	      } else {
	        // PREF_COMMON_CLOUD_ID has not been stored
	        ArrayList<ServiceProvider> cloudServices =
	            ServiceProviderRegistry.getInstance().getProviders(ctx);
	        for (ServiceProvider sp : cloudServices) {
	          // Each listed provider is fetched again by id before its type is checked.
	          ServiceProvider provider = ServiceProviderRegistry.getInstance().getProvider(ctx, sp.getId());
	          ServiceProvider.ProviderType type = provider.getType();
	          if (type == ServiceProvider.ProviderType.TYPE_LSPSAAS) {
	            region = resolveRegion(provider);
	            // The first LSPSAAS provider's id is stored even when resolveRegion returns -1,
	            // and the providers after it are not examined.
	            Prefs.useCommon();
	            Prefs.putLong("PREF_COMMON_CLOUD_ID", sp.getId());
	            break;
	          }
	        }
	      }
	    }

	    return region;
	  }
	
	/**
	 * True only when all three override keys are present; one missing key is enough to make it
	 * false.
	 */
	public static boolean hasGatewayUrls() {
		boolean has = true;
		
		Prefs.useDataCenter();
		String lpmGateway = Prefs.getString("lpm-gateway", "NOT_FOUND");
		
		Prefs.useDataCenter();
		String idpGateway = Prefs.getString("idp-gateway", "NOT_FOUND");
		
		Prefs.useDataCenter();
		String apiGateway = Prefs.getString("api-gateway", "NOT_FOUND");
		
		if(lpmGateway.equals("NOT_FOUND")) {
			has = false;
		}
		
		if(idpGateway.equals("NOT_FOUND")) {
			has = false;
		}
		
		if(apiGateway.equals("NOT_FOUND")) {
			has = false;
		}
		
		return has;	
	}
	
	/**
	 * Checks presence only; a non-numeric value still returns true, although getDataCenter reads
	 * it as 0.
	 */
	public static boolean hasDataCenter() {
		Prefs.useDataCenter();
		String dataCenter = Prefs.getString("data-center", "NOT_FOUND");
		return !dataCenter.equals("NOT_FOUND");
	}

	public static boolean isAuthServerCurrent(Context ctx) {
		boolean current = false;
		try {
			
			Prefs.useCommon();			
			long cloudId = Prefs.getLong("PREF_COMMON_CLOUD_ID", -1);		
			
			if(cloudId > 0) {
				ServiceProvider provider = ServiceProviderRegistry.getInstance().getProvider(ctx, cloudId);
				// A provider that is missing or is not an LspsaasService throws here, and the
				// catch leaves the result false.
				LspsaasService lspsaasProvider = (LspsaasService) provider;
				String authServer = lspsaasProvider.getAuthenticationServer();
				
				Prefs.useDataCenter();
				String lpmGateway = Prefs.getString("DATA_CENTER_LPM_GATEWAY", "NOT_FOUND");
				
				// Matches on equality or substring, so an authentication server with extra text
				// around the stored gateway URL still counts as current; with no stored URL, the
				// marker text is compared instead.
				if(authServer.equals(lpmGateway) || authServer.contains(lpmGateway)) {
					current = true;
				}			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return current;
	}
	
	/**
	 * The number is stored before the URLs are written. 1 and 2 select fixed regional URLs, and
	 * every other value goes through the default branch of storeGatewayUrls.
	 */
	public static void setDataCenter(int dataCenter) {
		Prefs.useCommon();
		Prefs.putInt("CLOUD_DATA_CENTER_PREF_KEY", dataCenter);
		storeGatewayUrls(dataCenter);
	}
	
	private static void storeGatewayUrls(int dataCenter) {
		switch (dataCenter) {
		case 1:
			Prefs.useDataCenter();
			Prefs.putString("DATA_CENTER_LPM_GATEWAY", "https://lpm.us.iss.printvendor.example/print");
			Prefs.useDataCenter();
			Prefs.putString("DATA_CENTER_IDP_GATEWAY", "https://idp.us.iss.printvendor.example");
			Prefs.useDataCenter();
			Prefs.putString("DATA_CENTER_API_GATEWAY", "https://api.us.iss.printvendor.example");			
			break;
		
		case 2:
			Prefs.useDataCenter();
			Prefs.putString("DATA_CENTER_LPM_GATEWAY", "https://lpm.eu.iss.printvendor.example/print");
			Prefs.useDataCenter();
			Prefs.putString("DATA_CENTER_IDP_GATEWAY", "https://idp.eu.iss.printvendor.example");
			Prefs.useDataCenter();
			Prefs.putString("DATA_CENTER_API_GATEWAY", "https://api.eu.iss.printvendor.example");
			break;
			
		// Reached for 0, -1 and any value other than 1 or 2. Each override key is copied when
		// present; otherwise its built-in default is stored.
		default:
			// use urls from prefs if available, otherwise the defaults
			
			Prefs.useDataCenter();
			String lpm = Prefs.getString("lpm-gateway", "NOT_FOUND");
			Prefs.useDataCenter();
			String idp = Prefs.getString("idp-gateway", "NOT_FOUND");
			Prefs.useDataCenter();
			String api = Prefs.getString("api-gateway", "NOT_FOUND");
			
			if(lpm.equals("NOT_FOUND")) {
				lpm = "https://lpm.iss.printvendor.example/print";
			}
			
			if(idp.equals("NOT_FOUND")) {
				idp = "https://idp.iss.printvendor.example";
			}
			
			if(api.equals("NOT_FOUND")) {
				api = "https://api.iss.printvendor.example";
			}
			
			Prefs.useDataCenter();
			Prefs.putString("DATA_CENTER_LPM_GATEWAY", lpm);
			Prefs.useDataCenter();
			Prefs.putString("DATA_CENTER_IDP_GATEWAY", idp);
			Prefs.useDataCenter();
			Prefs.putString("DATA_CENTER_API_GATEWAY", api);
			break;
		}
	}
	
	/**
	 * Does nothing once a cloud id is stored. Otherwise it stores the id of the first LSPSAAS or
	 * unknown-type provider whose host matches the LPM gateway host; if none matches, nothing is
	 * stored.
	 */
	public static void selectCloudAccount()
	{
		AppContext context = AppContext.getInstance();
				
    	Prefs.useCommon();
    	long preferenceCloudId = Prefs.getLong("PREF_COMMON_CLOUD_ID", -1);
    	
    	if(-1 != preferenceCloudId)
    	{
    		return; // user already selected cloud
    	}
    	
		ServiceProviderRegistry catalog = ServiceProviderRegistry.getInstance();		
		ArrayList<ServiceProvider> providers = catalog.getProviders(context);
		int numFound = providers.size();
		
		for(int x = 0; x < numFound; x++) {
			ServiceProvider spr = providers.get(x);
			ServiceProvider.ProviderType type = spr.getType();
			if(ServiceProvider.ProviderType.TYPE_LSPSAAS == type || ServiceProvider.ProviderType.TYPE_UNKNOWN == type){
				if(bindMatchingCloud(spr)) // match found
				{
					return;
				}
							
			}			
		}
	}
	
	/**
	 * Compares lowercase hosts derived through UrlHelper from the provider description and from
	 * the current LPM gateway. On a match it stores the provider id and returns true; otherwise
	 * preferences are left unchanged.
	 */
	private static boolean bindMatchingCloud(ServiceProvider spr)
	{
		boolean matchFound = false;
		
		String registeredCloudId = spr.getDescription();
		registeredCloudId = UrlHelper.getInstance().removeScheme(registeredCloudId);
		registeredCloudId = UrlHelper.getInstance().getHost(registeredCloudId).toLowerCase();
		
		String defaultLpmGateway = getLpmGatewayUrl();
		defaultLpmGateway = UrlHelper.getInstance().removeScheme(defaultLpmGateway);				
		defaultLpmGateway = UrlHelper.getInstance().getHost(defaultLpmGateway).toLowerCase();
		
		if(registeredCloudId.equalsIgnoreCase(defaultLpmGateway)) {
			long prefCloudId = spr.getId();
			Prefs.useCommon();
			Prefs.putLong("PREF_COMMON_CLOUD_ID", prefCloudId); // update cloud preference id
			matchFound = true;
		}
		
		return matchFound;
	}
	
	/**
	 * Negative numbers change nothing. 1 and 2 pick the US and EU LPM URLs, and any other
	 * non-negative value picks the default URL.
	 */
	public static void updateLpmGateway(Context ctx, int dataCenter) {
		
		if(dataCenter < 0) {
			return;
		}
		
		String newLpmGateway;
		
		switch (dataCenter) {
		case 1:
			newLpmGateway = "https://lpm.us.iss.printvendor.example/print";
			break;
			
		case 2:
			newLpmGateway = "https://lpm.eu.iss.printvendor.example/print";
			break;

		default:
			newLpmGateway = "https://lpm.iss.printvendor.example/print";
			break;
		}
		
		try {
			Prefs.useCommon();
			long cloudId = Prefs.getLong("PREF_COMMON_CLOUD_ID", -1);		
			
			if(cloudId > 0) {
				ServiceProvider provider = ServiceProviderRegistry.getInstance().getProvider(ctx, cloudId);				
				// The editor change is made before update2, so the binder saves the new
				// authentication server; a missing or non-LSPSAAS provider throws, and the
				// exception is only printed.
				LspsaasService.LspsaasEditor editor = (LspsaasService.LspsaasEditor)provider.getEditor();
				editor.setAuthenticationServer(newLpmGateway);				
				provider.getBinder().update2(ctx);								
			}
		} catch (Exception e) {
			e.printStackTrace();			
		}			
	}
	
	/**
	 * Returns -1 when no cloud id is stored.
	 */
	public static long getCloudId()
	{
		Prefs.useCommon();
		long cloudId = Prefs.getLong("PREF_COMMON_CLOUD_ID", -1);
		return cloudId;
	}
}
