/*
 * Adds a print server or device found during setup. startLspThread and startIppThread each start a
 * discovery runnable on its own thread. ProbeServerTask queries a server's info endpoint, falling
 * back to a /mobile path. It picks the SaaS or on-premise provider type, fills in versions,
 * domains, addresses and name, and settles the server's certificate chain, asking the user when no
 * listed hash matches. ResumeDeviceTask adds only saving to the IPP discovery. Both save through
 * saveDiscoveredDevice, and outcomes reach the listener given to onCredentialsReady through
 * onTaskUpdate.
 */
package app.discovery;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceCapabilities;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.model.services.UnknownServiceProvider;

import java.security.cert.X509Certificate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.config.ProviderManager;
import app.drawables.StringIds;
import app.http.RequestExecutor;
import app.printer.CertificateCollector;
import app.printer.DefaultPrinters;
import app.printer.UntrustedCertificateDialog;
import app.printer.UrlHelper;
import app.printer.AppConfig;
import print.api.GetInfo;
import print.api.GetPortalDomain;
import print.http.LspStatusCodeException;

public class DiscoverAddNewDeviceTask extends PrinterSetupTask
{
	/**
	 * handleSuccess and handleError send 1 with 5 or 4. handleResult sends the caller's value
	 * together with errorResult and pendingBundle.
	 */
	public interface DiscoverTaskListener extends PrinterSetupTask.CredentialsHolder
	{
		void onTaskUpdate(Integer integerExtra, Integer integerExtra2, Bundle extras) throws Exception;
	}

	public class ProbeServerTask extends LspDiscoveryThread
	{
		public ProbeServerTask(Bundle extras)
		{
			super(extras);
		}

		@Override
		protected boolean discover()
		{
			boolean supportsCapabilities = false;
			try
			{
				// Filled through the collector installed below. The code later reads the chain at
				// key 0 and treats null there as no chain collected.
				SparseArray<X509Certificate[]> certificateChains = new SparseArray<X509Certificate[]>();
				try
				{
					// A failure to install the collector is ignored, so the probe still runs and
					// no chain is found.
					AppConfig.getInstance().setCertificateCollector(new CertificateCollector(), certificateChains);
				}
				catch (Exception e)
				{
					/* ignore */ }
				GetInfo info = new GetInfo();
				// A scheme containing https selects the task's httpsPort; any other scheme selects
				// httpPort.
				int port = this.scheme.contains("https") ? DiscoverAddNewDeviceTask.this.httpsPort :

				DiscoverAddNewDeviceTask.this.httpPort;
				RequestExecutor executor = AppConfig.getInstance().newExecutor(this.scheme + this.hostname, port, 1, info);
				RequestExecutor fallbackExec = AppConfig.getInstance().newExecutor(this.scheme + this.hostname + "/mobile", port, 1, info);

				String problem;
				try
				{
					problem = (String) executor.execute(info);
				}
				catch (LspStatusCodeException e)
				{
					// A status error at the base URL retries the request under /mobile.
					// HttpStatusException is a subclass of LspStatusCodeException, so a non-2xx
					// reply from HttpUrlConnectionExecutor lands here. After a successful retry
					// the suffix stays in hostname, so the home and authentication servers set
					// below include /mobile. A failure of the retry ends discovery with false.
					problem = (String) fallbackExec.execute(info);
					this.hostname += "/mobile";
				}
				// The reply must be a JSON object; any other value fails the cast, and the outer
				// catch returns false.
				JSONTokener infoTokener = new JSONTokener(problem);
				JSONObject infoJsonObject = (JSONObject) infoTokener.nextValue();

				String nicknameDefault = DiscoverAddNewDeviceTask.this.context.getResources().getString(StringIds.server_default_nickname);
				
				JSONObject infoVersion = infoJsonObject.getJSONObject("version");
				// A missing version object or printReleaseApiVersion throws and ends discovery
				// with false.
				String infoVersionLspBuildNumber = infoVersion.getString("printReleaseApiVersion");
				if (infoVersion.has("printSubmissionApiVersion"))
					infoVersion.getString("printSubmissionApiVersion");
				boolean hasAuth = infoJsonObject.has("api");
				JSONObject infoAPI = null;
				if (hasAuth)
				{
					infoAPI = infoJsonObject.getJSONObject("api");
				}
				// The presence of a capabilities object decides the provider type: absent means
				// LSPSAAS and present means LSP_PREMISE.
				JSONObject infoCapabilies = infoJsonObject.has("capabilities") ? infoJsonObject.getJSONObject("capabilities") : null;
				supportsCapabilities = infoCapabilies != null;
				String currentVersion = null, supportedVersions = null;
				if (!supportsCapabilities) 
				{
					// An existing provider keeps its type. A probe that reports the other type is
					// refused by throwing, and the outer catch turns that into false.
					if (this.provider != null && this.provider.getType().equals(ServiceProvider.ProviderType.TYPE_LSP_PREMISE))
					{
						throw new IllegalArgumentException("Cannot convert from Lsp Premise to Lsp SaaS");
					}
					if (this.provider == null)
					{
						// A new provider parses the same info JSON into its capabilities; an
						// existing provider's capabilities are left unchanged.
						this.provider = ServiceProviderRegistry.getInstance().createProvider(ServiceProvider.ProviderType.TYPE_LSPSAAS);
						((ServiceCapabilities) this.provider.getCapabilities()).parse(infoJsonObject);
					}
				}
				else 
				{
					if (this.provider != null && this.provider.getType().equals(ServiceProvider.ProviderType.TYPE_LSPSAAS)) 
					{
						throw new IllegalArgumentException("Cannot convert from Lsp SaaS to Lsp Premise ");
					}
					if (this.provider == null) {
						this.provider = ServiceProviderRegistry.getInstance().createProvider(ServiceProvider.ProviderType.TYPE_LSP_PREMISE);
						((ServiceCapabilities) this.provider.getCapabilities()).parse(infoJsonObject);
						/*Fire one more request to get domain info*/
						JSONObject info_domain = fetchServerInfo();
						// Domain support is on only when both flags are true. A null reply or a
						// missing flag counts as false.
						Boolean multiDomainSupport = false;
						Boolean mobileMultiDomainSupport = false;
						Boolean status = false;
						if (info_domain != null && info_domain.has("multiDomainSupport")) {
							multiDomainSupport = info_domain.getBoolean("multiDomainSupport");
						}
						if (info_domain != null && info_domain.has("mobileMultiDomainSupport")) {
							mobileMultiDomainSupport = info_domain.getBoolean("mobileMultiDomainSupport");
						}
						if (multiDomainSupport && mobileMultiDomainSupport) {
							status = true;
						}else {
							status =false;
						}
						this.provider.getEditor().setDomainSupport(status);
						if(status) {
							// These keys are read only when support is on, and a missing domains
							// or default key throws and ends discovery. The join quotes each
							// string, so ["a","b"] gives "a","b", which becomes a,b once the
							// quotes are removed.
							JSONArray domains = info_domain.getJSONArray("domains");
							String format = domains.join(",").replace("\"", "");
							String defaultDomain = info_domain.getString("default");
							this.provider.getEditor().setDomainList(format);
							this.provider.getEditor().setDomainDefault(defaultDomain);
						}
					}
				}
				// Without an api object, the release API version becomes the current version. A
				// value that rounds to 2, such as 2.3, is stored as 2.0, and a non-numeric value
				// makes Float.valueOf throw, which ends discovery.
				if (infoAPI == null)
				{
					if (infoVersionLspBuildNumber != null && !infoVersionLspBuildNumber.trim().equals(""))
					{
						float fInfoVersionLspBuildNumber = Float.valueOf(infoVersionLspBuildNumber).floatValue();
						if (Math.round(fInfoVersionLspBuildNumber) == 2)
							infoVersionLspBuildNumber = "2.0";
						((LspsaasService.LspsaasEditor) this.provider.getEditor()).setCurrentVersion(infoVersionLspBuildNumber);
					}
					else
					{
						((LspsaasService.LspsaasEditor) this.provider.getEditor()).setCurrentVersion("2.0");
					}
				}
				else
				{
					try
					{
						// A missing key throws here and is only logged. The defaults below then
						// supply 2.0 for each value that is still null or blank.
						currentVersion = infoAPI.getString("currentVersion");
						supportedVersions = infoAPI.getString("supportedVersions");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					if (currentVersion == null || currentVersion.trim().equals(""))
						currentVersion = "2.0";
					((LspsaasService.LspsaasEditor) this.provider.getEditor()).setCurrentVersion(currentVersion);
					if (supportedVersions == null || supportedVersions.trim().equals(""))
						supportedVersions = "2.0";
					((LspsaasService.LspsaasEditor) this.provider.getEditor()).setSupportedVersions(supportedVersions);
				}
				((LspsaasService.LspsaasEditor) this.provider.getEditor()).setHomeServer(this.scheme + this.hostname);
				// The server signs in its users itself, as PrintServiceHelper saves a server; the
				// description follows this address.
				((LspsaasService.LspsaasEditor) this.provider.getEditor()).setAuthenticationServer(this.scheme + this.hostname);
				// The nickname from resources is set first, and a non-empty nickname from the task
				// overrides it.
				if (nicknameDefault != null)
				{
					this.provider.getEditor().setName(nicknameDefault);
				}
				if (this.nickname != null && !this.nickname.isEmpty()) 
				{
					this.provider.getEditor().setName(this.nickname);
				}
				// This uses the release API version after any 2.0 normalisation above, not the
				// currentVersion from the api object.
				this.provider.getCapabilities().getEditor().setSupportsPrintRelease(PrinterSetupTask.isVersionSupported(infoVersionLspBuildNumber));
				this.provider.getEditor().setDefault(this.isDefault);
				// A collected chain must be accepted before the device is saved. A hash listed in
				// serverName accepts it without asking; otherwise the user decides. If the user
				// aborted or a cancel was requested, neither branch runs and nothing is saved or
				// stored.
				if (certificateChains.get(0) != null)
				{
					X509Certificate[] certificates = certificateChains.get(0);
					UntrustedCertificateDialog certificateDialog = UntrustedCertificateDialog.getInstance();
					if (!DiscoverAddNewDeviceTask.this.userAborted && !DiscoverAddNewDeviceTask.this.cancelRequested)
					{
						if (CertificateUtils.matchesCertificateHash(DiscoverAddNewDeviceTask.this.serverName, certificates))
						{
							if (!Thread.currentThread().isInterrupted() && !DiscoverAddNewDeviceTask.this.cancelRequested) 
							{
								saveDiscoveredDevice(this.provider, DiscoverAddNewDeviceTask.this.context);
							}
							// The certificates are stored even when an interrupt or a cancel
							// skipped the save just above.
							CertificateUtils.storeCertificates(DiscoverAddNewDeviceTask.this.context, this.provider, certificates);
						}
						else
						{
							// The dialog is shown on the context cast to Activity, so this path
							// needs an Activity context.
							certificateDialog.showLastCertificate((Activity) DiscoverAddNewDeviceTask.this.context, certificateChains.get(0));
							try
							{
								synchronized (certificateDialog) 
								{
									// Waits until the user has answered the dialog, which then
									// calls notify on the same object. An interrupt ends the wait
									// and the result is checked anyway.
									while (!certificateDialog.isAnswered())
									{
										certificateDialog.wait();
									}
								}
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							if (!certificateDialog.isTrusted())
							{
								// A rejected certificate cancels the whole task and reports that
								// no device was found.
								cancel(true);
								return false;
							}
							else
							{
								if (!Thread.currentThread().isInterrupted() && !DiscoverAddNewDeviceTask.this.cancelRequested) 
								{
									saveDiscoveredDevice(this.provider, DiscoverAddNewDeviceTask.this.context);
								}
								CertificateUtils.storeCertificates(DiscoverAddNewDeviceTask.this.context, this.provider, certificates);
							}
						}
					}
				}
				else
				{
					// Without a collected chain, the device is saved directly unless the task was
					// cancelled or the thread interrupted.
					if (DiscoverAddNewDeviceTask.this.cancelRequested)
						return false;
					if (!Thread.currentThread().isInterrupted() && !DiscoverAddNewDeviceTask.this.cancelRequested) 
					{
						saveDiscoveredDevice(this.provider, DiscoverAddNewDeviceTask.this.context);
					}
				}
				// The bundle is built even on the cancel path below, and it holds the provider
				// under the key PROVIDER.
				this.resultBundle = new Bundle();
				this.resultBundle.putParcelable("PROVIDER", this.provider);
				// A cancel that arrives after saving undoes the save. A provider with a database
				// id above 0 is deleted, and DefaultPrinters is told, so no partly added device
				// remains.
				if (DiscoverAddNewDeviceTask.this.cancelRequested)
				{
					if (this.provider != null && this.provider.getId() > 0L)
					{
						this.provider.getBinder().delete2(DiscoverAddNewDeviceTask.this.context);
						DefaultPrinters.onPrinterRemoved( this.provider.getId());
					}
					return false;
				}
				return true;
			}
			catch (Exception e)
			{
				// Any failure, including the type conflicts and the missing JSON keys above, is
				// logged and reported as not found.
				e.printStackTrace();
				return false;
			}
		}
		/**
		 * @return Fetch server info to get domain list
		 */
		JSONObject fetchServerInfo() 
		{
			JSONObject infoJsonObject = null;
			try 
			{
				// Uses the same base-then-/mobile fallback as the info probe. Any failure is
				// logged and returns null, which the caller treats as no domain support. A
				// successful fallback here also appends /mobile to hostname.
				GetPortalDomain getPortalDomain = new GetPortalDomain();
				int port = this.scheme.contains("https") ? DiscoverAddNewDeviceTask.this.httpsPort : DiscoverAddNewDeviceTask.this.httpPort;
				RequestExecutor executor = AppConfig.getInstance().newExecutor(this.scheme + this.hostname, port, 0, getPortalDomain);
				RequestExecutor fallbackExec = AppConfig.getInstance().newExecutor(this.scheme + this.hostname + "/mobile", port, 0, getPortalDomain);
				String problem;
				try 
				{
					problem = (String) executor.execute(getPortalDomain);
				}
				catch (LspStatusCodeException e)
				{
					problem = (String) fallbackExec.execute(getPortalDomain);
					this.hostname += "/mobile";
				}
				JSONTokener infoTokener = new JSONTokener(problem);
				infoJsonObject = (JSONObject) infoTokener.nextValue();
				
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return infoJsonObject;
		}
	}

	public class ResumeDeviceTask extends IppDirectDiscoveryThread
	{
		public ResumeDeviceTask(Bundle extras)
		{
			super(extras);
		}

		@Override
		protected boolean discover()
		{
			// The inherited IPP discovery does the finding, and this method adds saving. A cancel
			// turns a find into false, while an interrupt alone keeps true but skips the save.
			boolean found = super.discover();
			if (found)
			{
				if (DiscoverAddNewDeviceTask.this.cancelRequested) {
					return false;
				}
				if (!Thread.currentThread().isInterrupted() && !DiscoverAddNewDeviceTask.this.cancelRequested)
					saveDiscoveredDevice( this.provider, DiscoverAddNewDeviceTask.this.context);
			}
			return found;
		}
	}

	public DiscoverAddNewDeviceTask(AddDeviceOptions options)
	{
		super(options);
	}

	public DiscoverAddNewDeviceTask(AddDeviceOptions options, boolean isSecure)
	{
		super(options, isSecure);
	}

	private void saveDiscoveredDevice( ServiceProvider discoveredProvider, Context context)
	{
		// Delete unknown provider before registering new device
		String address = resolveDeviceAddress(discoveredProvider);
		if (address != null)
		{
			// An existing entry at the same address is replaced only when the selected provider
			// has the unknown type. In every other case the existing entry is kept and the
			// discovered provider is not inserted.
			boolean discoveredPrinterExists = ServiceProviderRegistry.getInstance().findProviderByAddress(address, context);
			if (discoveredPrinterExists) 
			{
				ServiceProvider prevProviderActive = ServiceProviderRegistry.getInstance().getSelectedProvider();
				if (prevProviderActive != null && prevProviderActive.getType() == ServiceProvider.ProviderType.TYPE_UNKNOWN)
				{
					prevProviderActive.getBinder().delete2(context);
					DefaultPrinters.onPrinterRemoved(prevProviderActive.getId());
					discoveredProvider.getBinder().insert2(context);
					// Fetch printer id after insert in database
					Long discoveredProviderId = discoveredProvider.getId();
					// The selection moves to the new id only if the removed placeholder held the
					// selected id.
					if (ProviderManager.getInstance().isSelectedId(prevProviderActive.getId()))
					{
						ProviderManager.getInstance().setSelectedId(discoveredProviderId);
					}
				}
			}
			else 
			{
				discoveredProvider.getBinder().insert2(context);
			}
		}
	}

	private String resolveDeviceAddress(ServiceProvider provider) 
	{
		String deviceAddress = null;
		// Picks the address by type: unknown and IPP providers use their address, and the two LSP
		// types use their home server. Each falls back to the description when that value is null.
		if (provider.getType() == ServiceProvider.ProviderType.TYPE_UNKNOWN) 
		{
			UnknownServiceProvider unknownProvider = (UnknownServiceProvider) provider;
			deviceAddress = unknownProvider.getAddress();
			if (deviceAddress == null)
			{
				deviceAddress = unknownProvider.getDescription();
			}
		} 
		else if (provider.getType() == ServiceProvider.ProviderType.TYPE_IPP_DIRECT || provider.getType() == ServiceProvider.ProviderType.TYPE_IPP_DIRECT_WFD)
		{
			IppDirectService ippProvider = (IppDirectService) provider;
			deviceAddress = ippProvider.getAddress();
			if (deviceAddress == null)
				deviceAddress = ippProvider.getDescription();
		} 
		else if (provider.getType() == ServiceProvider.ProviderType.TYPE_LSP_PREMISE || provider.getType() == ServiceProvider.ProviderType.TYPE_LSPSAAS)
		{
			LspsaasService lspProvider = (LspsaasService) provider;
			deviceAddress = lspProvider.getHomeServer();
			if (deviceAddress == null)
				deviceAddress = lspProvider.getDescription();
		}
		UrlHelper.getInstance().isValidAddress(deviceAddress);
		deviceAddress = "http://" + UrlHelper.getInstance().removeScheme(deviceAddress);
		return deviceAddress;
	}

	@Override
	public void startLspThread(Bundle params)
	{
		// Each start replaces the thread field and adds one to activeThreadCount.
		lspThread = new Thread(new ProbeServerTask(params));
		this.lspThread.start();
		activeThreadCount++;
	}

	@Override
	public void startIppThread(Bundle params)
	{

		ippThread = new Thread(new ResumeDeviceTask(params));
		this.ippThread.start();
		activeThreadCount++;
	}

	@Override
	protected void handleResult(Integer userData) throws Exception
	{
		// Certificate dialogs are dismissed before the result is reported. If context is not an
		// Activity the cast fails, and that failure is ignored like any other dismissal error.
		if (this.credentials != null)
		{
			try
			{
				UntrustedCertificateDialog.getInstance().dismissDialogs((Activity) this.context);
			}
			catch (Exception e)
			{
				/* ignore */
			}
			((DiscoverTaskListener) this.credentials).onTaskUpdate(userData, this.errorResult, this.pendingBundle);
		}
	}

	@Override
	protected void handleSuccess(Bundle params)
	{
		// Any exception thrown by the listener is only logged, so it never reaches the caller.
		try
		{
			if (this.credentials != null)
			{
				((DiscoverTaskListener) this.credentials).onTaskUpdate(Integer.valueOf(1), Integer.valueOf(5), params);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void handleError(Bundle params)
	{
		try
		{
			if (this.credentials != null)
			{
				((DiscoverTaskListener) this.credentials).onTaskUpdate(Integer.valueOf(1), Integer.valueOf(4), params);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onCredentialsReady(CredentialsHolder credentialsHolder)
	{
		try
		{
			// The cast fails unless the holder implements DiscoverTaskListener, and the rethrown
			// exception names the holder's class.
			this.credentials = (DiscoverTaskListener) credentialsHolder;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(String.valueOf(credentialsHolder.getClass().toString()) + " must implement DiscoverAddNewDeviceTaskListener");
		}
	}

}
