/*
 * Keeps the print service's list of printers, where each record pairs an Android PrinterId and
 * PrinterInfo with the ServiceProvider it came from. initialize creates or reuses the singleton
 * and calls reload, which rebuilds the records from every provider in ServiceProviderRegistry. The
 * inner DiscoveryListener adds IPP printers that a network search task finds from jmdns service
 * info. buildPrinterInfo derives each printer's id and status, and the add...Details methods build
 * full capabilities for three kinds of printer: color, duplex, media sizes and one 600x600
 * resolution. Changes are pushed to a single PrinterListener, which is only given printers that
 * are idle or IPP direct.
 */
package app.printui;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.PrintService;

import app.logging2.FileLogger;
import app.device.config.InfoVariables;
import app.printer.CredentialStore;
import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.PaperSizes;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.model.services.StandardPrintService;
import com.dranotia.mobile.print.mobileprintcore.model.services.UnknownServiceProvider;
import com.dranotia.print.plugin.R;
import app.log.AppLog;
import capability.ViewAction;
import print.settings.MediaSizes;
import print.settings.PrintPreferences;
import quamerio.PrinterSearchTask;
import javax.jmdns.ServiceInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

@TargetApi(19)
public class PrinterManager
{
	/**
	 * Callback for the print service. Changes carry the filtered list from getPrinterInfos, and
	 * removals carry a one-element list.
	 */
	public interface PrinterListener {
		public void onPrintersChanged(List<PrinterInfo> printers);
		public void onPrintersRemoved(List<PrinterId> removed);
	}
	
	/**
	 * Set only by initialize. Until then, the static findPrinter returns null.
	 */
	private static PrinterManager instance;
	private PrinterSearchTask scanner;
	private DiscoveryListener discoveryListener;
	private Context context;
	
	/**
	 * Static lookup for code that holds no manager reference. It matches on the PrinterId local
	 * id, the same way as findEntry.
	 */
	public static PrinterRecord findPrinter(PrinterId id) {
		if (instance != null) {
			return instance.getEntry(id);
		}
		return null;
	}
	
	protected void notifyRemoved(PrinterId id) {
		if (printerListener != null) {
			List<PrinterId> removed = new ArrayList<PrinterId>();
			removed.add(id);
			printerListener.onPrintersRemoved(removed);
		}
	}
	
	protected void notifyListener() {
		if (printerListener != null) {
			printerListener.onPrintersChanged(getPrinterInfos());
		}
	}
	
	/**
	 * Returns the position of the first record with the same local id, or -1. findEntry returns
	 * the last match instead.
	 */
	private int indexOf(PrinterId id) {
		for (int i = 0, size = printers.size(); i < size; i++) {
			if (printers.get(i).getPrinterId().getLocalId().equals(id.getLocalId())) {
				return i;
			}
		}
		return -1;
	}
	
	private PrintService printService;
	/**
	 * Returns null only when no service is given and no instance exists yet. Otherwise the
	 * existing instance is reused, its context and service are replaced, and its printer list is
	 * rebuilt by reload.
	 */
	public static PrinterManager initialize(Context ctx, PrintService service) {
		if (service == null && instance == null) {
			return null;
		}
		instance = (instance == null) ? (new PrinterManager()) : (instance);
		instance.context = ctx;
		instance.printService = service;		
		instance.reload();
		return instance;
	}
	
	private class DiscoveryListener implements PrinterSearchTask.SearchListener {
		
		/**
		 * Builds a discovered IPP-direct provider from jmdns info. Any exception, such as an empty
		 * address array, a null TXT value or a too-short product value, is logged and gives null.
		 */
		private ServiceProvider createServiceProvider(ServiceInfo data) {			
			try {
				String endPoint = "http://" + data.getInetAddresses()[0].getHostAddress().replace("/", "") + "/";
				IppDirectService service = (IppDirectService)(ServiceProviderRegistry.getInstance().createProvider(ServiceProvider.ProviderType.TYPE_IPP_DIRECT));
				
				// Set basic provider info.
				service.getEditor().setName(data.getName());
				((IppDirectService.IppDirectEditorContract)(service.getEditor())).setDiscovered(true);
				((IppDirectService.IppDirectEditorContract)(service.getEditor())).setAddress(endPoint);
				
				// Translate mdns info (txt fields) to service provider info.
				Enumeration<String> keys = data.getPropertyNames();
				while(keys.hasMoreElements()) {
					String key = keys.nextElement();			
					String value = data.getPropertyString(key);
					
					// TXT keys are matched case-insensitively. A value of "t" or "T" enables the
					// feature, and any other value marks it UNAVAILABLE. Keys that are not listed
					// are ignored.
					StandardPrintService ippCapabilities = (StandardPrintService)service.getCapabilities();
										 
					if (key.toLowerCase().equals("color")) {
						ippCapabilities.getEditor().setSupportsColor(value.toLowerCase().equals("t") ? ViewAction.SUBMIT_UPDATE : ViewAction.UNAVAILABLE);
					}
					else if (key.toLowerCase().equals("duplex")) {
						ippCapabilities.getEditor().setSupportsDuplex(value.toLowerCase().equals("t") ? ViewAction.SUBMIT_UPDATE : ViewAction.UNAVAILABLE);
					}
					else if (key.toLowerCase().equals("copies")) {							
						ippCapabilities.getEditor().setSupportsCopies(value.toLowerCase().equals("t") ? ViewAction.SUBMIT_UPDATE : ViewAction.UNAVAILABLE);
					}
					else if (key.toLowerCase().equals("product")) {
						// Drops the first and last characters, so "(Model X)" becomes "Model X". A
						// value shorter than two characters throws and ends in the catch.
						value = value.substring(1, value.length()-1);
						((IppDirectService.IppDirectEditorContract)(service.getEditor())).setProductName(value);
					}
				}	
				
				return service;
			}
			catch (Exception e) {
				AppLog.logErrorWithThrowable("Could not create service provider from mdns service info.", e);
			}
			
			return null;
		}
		
		@Override
		public void onServiceFound(PrinterSearchTask.DiscoveredService data) {			
			try {
				// Providers that cannot be built are skipped. buildPrinterInfo gives these
				// printers a "b" + address id, so a rediscovered address updates its existing
				// record instead of adding a second one.
				IppDirectService service = (IppDirectService)createServiceProvider(data.getServiceInfo());
				if(service == null) {
					return;
				}
				
				PrinterInfo info = buildPrinterInfo(service);
				addPrinter(info.getId(), info, service);								

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onSearchFinished() {
			// Releases the finished task so that a later startScan starts from scratch.
			scanner.cancel(true);
			scanner = null;
		}
		
		/**
		 * Any running scan is cancelled before a new one starts, so at most one search task is
		 * held.
		 */
		public synchronized void startScan() {
			if (scanner != null) {
				scanner.cancel(true);
				scanner = null;
			}
			
			if (scanner == null) {
				try {
					WifiManager wiFi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					// WifiManager gives the IPv4 address with the first octet in the lowest byte.
					// For example, 0x0501A8C0 unpacks to C0, A8, 01, 05, which is 192.168.1.5.
					int ipAddress = wiFi.getConnectionInfo().getIpAddress();
	
					byte[] raw = new byte[4];
					raw[0] = (byte) (ipAddress & 0xFF);
					raw[1] = (byte) ((ipAddress >> 8) & 0xFF);
					raw[2] = (byte) ((ipAddress >> 16) & 0xFF);
					raw[3] = (byte) ((ipAddress >> 24) & 0xFF);
	
					// The search task is given the device's own address and reports to this
					// listener. Failures, such as no Wi-Fi service, are only printed.
					scanner = new PrinterSearchTask(InetAddress.getByAddress(raw));
					scanner.setListener(this);
					scanner.execute();
					
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
		
		public synchronized void stopScan() {
			if(scanner != null) {
				scanner.cancel(true);
				scanner = null;
			}
		}		
	}
		
	private PrinterListener printerListener;
	/**
	 * A fresh DiscoveryListener is created on each call. Its scanner field is shared, since it
	 * belongs to the manager.
	 */
	public void startDiscovery() {
		discoveryListener = new DiscoveryListener();
		discoveryListener.startScan();
	}
	
	public void stopDiscovery() {
		if (discoveryListener != null) {
			discoveryListener.stopScan();
			discoveryListener = null;
		}
	}
	
	/**
	 * The BINDING value that addPjlDetails maps to long-edge duplex.
	 */
	private static String longEdge = "LONGEDGE";

	/**
	 * An unknown id leaves the list unchanged, but the listener is still notified.
	 */
	public synchronized void updatePrinter(PrinterId id, PrinterInfo data) {
		PrinterRecord record = findEntry(id);
		if (record != null) {
			record.setPrinterInfo(data);
		}		
		notifyListener();
	}
	
	/**
	 * Like updatePrinter, but it also stores the PJL variables on the record.
	 */
	public synchronized void updatePrinterWithPjl(PrinterId id, PrinterInfo data,InfoVariables pjlInfo) {
		PrinterRecord record = findEntry(id);
		if (record != null) {
			record.setPrinterInfo(data);
			record.setSettings(pjlInfo);
		}		
		notifyListener();
	}
	
	/**
	 * An empty name keeps the old one. The returned info carries only id, name and status, so
	 * capabilities and icon are not copied.
	 */
	public PrinterInfo renamePrinter(PrinterInfo oldPrinterInfo, String newName) {
		if (newName.isEmpty()) {
			AppLog.logDebug("New name must not be empty.");
			newName = oldPrinterInfo.getName();
		}
		 
		return new PrinterInfo.Builder(oldPrinterInfo.getId(), newName, oldPrinterInfo.getStatus()).build();	
	}
	
	private List<PrinterRecord> printers = new ArrayList<PrinterRecord>();
	/**
	 * Records are keyed by local id. A known id only has its PrinterInfo replaced, and the new
	 * service provider is discarded.
	 */
	public synchronized void addPrinter(PrinterId id, PrinterInfo printer, ServiceProvider service) {
		PrinterRecord record = new PrinterRecord(id, printer, service);
		if (!containsPrinter(record.getPrinterId())) {
			printers.add(record);			
		} else {			
			updatePrinter(id, printer);			
		}
		notifyListener();
	}
	
	/**
	 * Capabilities for an IPP-direct printer without PJL data. The printer offers both color
	 * modes, defaulting to monochrome, and all three duplex modes, defaulting to none.
	 */
	public PrinterInfo addDefaultDetails(PrinterInfo oldInfo,IppDirectService p)
	{
		FileLogger.logDebug("addDetails","with oldInfo and provider only, pjlinfo is null");
		int mode = PrintAttributes.COLOR_MODE_MONOCHROME | PrintAttributes.COLOR_MODE_COLOR;
		int defMode = PrintAttributes.COLOR_MODE_MONOCHROME;
		java.util.ArrayList<String> custom_sizes = new java.util.ArrayList<String>();

		custom_sizes.add("LETTER");
		custom_sizes.add("LEGAL");
		custom_sizes.add("FOLIO");
		custom_sizes.add("OFICIO");
		custom_sizes.add("MONARCH");
		custom_sizes.add("STATEMENT");
		custom_sizes.add("DL");
		custom_sizes.add("A4");
		custom_sizes.add("A5");
		custom_sizes.add("B5");
		custom_sizes.add("C5");
		custom_sizes.add("JISB5");
		custom_sizes.add("COM9");
		custom_sizes.add("COM10");
		custom_sizes.add("CUSTOM");
		custom_sizes.add("OTHERENVELOPE");
		custom_sizes.add("EXECUTIVE");
		
		// The fixed name list is written into the provider's paper sizes before MediaSizes maps
		// those names to Android media sizes.
		p.getPaperSizes().getEditor().setSizes(custom_sizes);
		java.util.ArrayList<PrintAttributes.MediaSize> sizes = MediaSizes.getSizesForPrinter(context,
				p.getPaperSizes());

		PrinterCapabilitiesInfo.Builder builder = new PrinterCapabilitiesInfo.Builder(
				oldInfo.getId());

		PrintAttributes.Resolution res = new PrintAttributes.Resolution("R1",
				"600x600", 600, 600);
		builder.addResolution(res, true);
		
		builder.setColorModes(mode, defMode);

		builder.setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0));

		builder.setDuplexModes(PrintAttributes.DUPLEX_MODE_NONE
				| PrintAttributes.DUPLEX_MODE_SHORT_EDGE
				| PrintAttributes.DUPLEX_MODE_LONG_EDGE,
				PrintAttributes.DUPLEX_MODE_NONE);

		// If none of the names map to a size, it falls back to PaperSizes' default set, so the
		// builder always gets at least one size from that set.
		if (sizes.size() < 1) {
			sizes = MediaSizes.getSizesByNames(context, PaperSizes.VALUE_DEFAULT_SIZES);
		}

		for (int x = 0; x < sizes.size(); x++) {
			// The default size is matched by reference identity, so a size counts as default only
			// if MediaSizes returns the same object.
			boolean isDef = (MediaSizes.getDefaultSize(context) == sizes.get(x) ? true : false);
			builder.addMediaSize(sizes.get(x), isDef);
		}

		PrinterCapabilitiesInfo caps = builder.build();
		PrinterInfo.Builder builder2 = new PrinterInfo.Builder(oldInfo.getId(), oldInfo.getName(),
				PrinterInfo.STATUS_IDLE);
		builder2.setCapabilities(caps);

		return builder2.build();
	}
	
	/**
	 * Capabilities built from PJL variables. Custom paper dimensions and the PAPER list are pushed
	 * into MediaSizes and the provider before sizes are resolved.
	 */
	public PrinterInfo addPjlDetails(PrinterInfo oldInfo,IppDirectService p,InfoVariables pjlInfo)
	{
		FileLogger.logDebug("addDetails","with oldInfo, provider and pjlInfo");
		int mode = 0, duplex = PrintAttributes.DUPLEX_MODE_NONE,defMode = PrintAttributes.COLOR_MODE_MONOCHROME;
		boolean multiColor = false;
		java.util.ArrayList<PrintAttributes.MediaSize> sizes;
		// The paper sizes come from the values the printer accepts for PAPER, not from its current
		// setting.
		List<String> custom_sizes = pjlInfo.getAcceptableValues("PAPER");

		String customh = pjlInfo.getValue("LCUSTOMPAPERHEIGHT");
		String customw = pjlInfo.getValue("LCUSTOMPAPERWIDTH");
		String customu = pjlInfo.getValue("LCUSTOMPAPERUNITS");
		
		if(!customh.isEmpty())
			MediaSizes.setCustomHeight(customh);
		
		if(!customw.isEmpty())
			MediaSizes.setCustomWidth(customw);
		
		if(!customu.isEmpty())
			MediaSizes.setCustomUnit(customu);
		
		p.getPaperSizes().getEditor().setSizes(custom_sizes);
		
		// Only an LCOLORMODEL of CMYK offers color and makes it the default. Any other value, or a
		// missing one, gives monochrome only.
		if(pjlInfo.hasAttribute("LCOLORMODEL") && pjlInfo.getValue("LCOLORMODEL").equals("CMYK"))
			multiColor= true;
		
		mode= multiColor==true?(PrintAttributes.COLOR_MODE_MONOCHROME | PrintAttributes.COLOR_MODE_COLOR):PrintAttributes.COLOR_MODE_MONOCHROME;
		defMode= multiColor==true?PrintAttributes.COLOR_MODE_COLOR:PrintAttributes.COLOR_MODE_MONOCHROME;

		String defTray = "";
		// When the saved tray is AUTO, every accepted paper size is offered. Otherwise only the
		// size configured in that tray is offered.
		defTray = PrintPreferences.loadDefaults().getTrayType();

		if (defTray.equals("AUTO")) {
			sizes = MediaSizes.getSizesForPrinter(context,
					p.getPaperSizes());
			
		} else {
			// Use the paper size configured for the default tray.
			String traySize = pjlInfo.getTraySizeName(defTray);
			java.util.ArrayList<String> top = new java.util.ArrayList<String>();
			top.add(traySize);
			sizes = MediaSizes.getSizesByNames(context, top);
		}
		
		// DUPLEX ON with BINDING LONGEDGE defaults to long edge. ON with any other binding
		// defaults to short edge, and no ON leaves none. All three modes stay selectable.
		if (pjlInfo.hasAttribute("DUPLEX") && pjlInfo.getValue("DUPLEX").equals("ON")) {
			if (pjlInfo.hasAttribute("BINDING") && pjlInfo.getValue("BINDING").equals(longEdge)) 
				duplex = PrintAttributes.DUPLEX_MODE_LONG_EDGE;
			else 
				duplex = PrintAttributes.DUPLEX_MODE_SHORT_EDGE;
		}	

		PrinterCapabilitiesInfo.Builder builder = new PrinterCapabilitiesInfo.Builder(
				oldInfo.getId());
		
		PrintAttributes.Resolution res = new PrintAttributes.Resolution("R1",
				"600x600", 600, 600);
		builder.addResolution(res, true);

		builder.setColorModes(mode, defMode);

		builder.setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0));

		builder.setDuplexModes(PrintAttributes.DUPLEX_MODE_NONE
				| PrintAttributes.DUPLEX_MODE_SHORT_EDGE
				| PrintAttributes.DUPLEX_MODE_LONG_EDGE,
				duplex);

		// A single tray size becomes the only and default media size. If the tray lookup yields no
		// size, the else branch falls back to PaperSizes' defaults.
		if (sizes.size() == 1 && !defTray.equals("AUTO")) {			
			builder.addMediaSize(sizes.get(0), true);
		} else {

			if (sizes.size() == 0) {
				sizes = MediaSizes.getSizesByNames(context, PaperSizes.VALUE_DEFAULT_SIZES);
			}

			for (int x = 0; x < sizes.size(); x++) {
				boolean isDef = (MediaSizes.getDefaultSize(context) == sizes.get(x) ? true : false);
				builder.addMediaSize(sizes.get(x), isDef);
			}
		}

		PrinterCapabilitiesInfo caps = builder.build();
		PrinterInfo.Builder builder2 = new PrinterInfo.Builder(oldInfo.getId(), oldInfo.getName(),
				PrinterInfo.STATUS_IDLE);
		builder2.setCapabilities(caps);
		builder2.setHasCustomPrinterIcon(true);
		builder2.setIconResourceId(R.drawable.dranotia_print_plugin);

		return builder2.build();
	}
	
	/**
	 * Capabilities for a server printer. The printer offers both color modes, defaulting to color,
	 * and all duplex modes, defaulting to none.
	 */
	public  PrinterInfo addServerDetails(PrinterInfo oldInfo,LspsaasService p)
	{
		FileLogger.logDebug("addDetails","with oldInfo and LSPprovider - server");
		boolean isLogin = false;
		p.getCapabilities();
		try {
			// The status is set from this check. Stored credentials for the service URI give idle,
			// and their absence or any exception gives unavailable.
			isLogin = CredentialStore.hasCredentials(context, p.getServiceUri(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		int mode = 0, duplex = PrintAttributes.DUPLEX_MODE_NONE,defMode = PrintAttributes.COLOR_MODE_MONOCHROME;
		boolean multiColor = true;
		java.util.ArrayList<PrintAttributes.MediaSize> sizes = new ArrayList<PrintAttributes.MediaSize>();

		mode = multiColor == true ? (PrintAttributes.COLOR_MODE_MONOCHROME | PrintAttributes.COLOR_MODE_COLOR)
				: PrintAttributes.COLOR_MODE_MONOCHROME;
		defMode = multiColor == true ? PrintAttributes.COLOR_MODE_COLOR : PrintAttributes.COLOR_MODE_MONOCHROME;

		PrinterCapabilitiesInfo.Builder builder = new PrinterCapabilitiesInfo.Builder(oldInfo.getId());

		PrintAttributes.Resolution res = new PrintAttributes.Resolution("R1", "600x600", 600, 600);
		builder.addResolution(res, true);

		builder.setColorModes(mode, defMode);

		builder.setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0));

		builder.setDuplexModes(PrintAttributes.DUPLEX_MODE_NONE | PrintAttributes.DUPLEX_MODE_SHORT_EDGE
				| PrintAttributes.DUPLEX_MODE_LONG_EDGE, duplex);

		// sizes is created empty just above, so this branch always runs and server printers get
		// MediaSizes' standard sizes.
		if (sizes.size() < 1) {
			sizes = MediaSizes.getStandardSizes();
		}

		for (int x = 0; x < sizes.size(); x++) {
			boolean isDef = (MediaSizes.getDefaultSize(context) == sizes.get(x) ? true : false);
			builder.addMediaSize(sizes.get(x), isDef);
		}

		PrinterCapabilitiesInfo caps = builder.build();
		PrinterInfo.Builder builder2 = new PrinterInfo.Builder(oldInfo.getId(), oldInfo.getName(),
				isLogin == true ? PrinterInfo.STATUS_IDLE : PrinterInfo.STATUS_UNAVAILABLE);
		builder2.setCapabilities(caps);
		builder2.setHasCustomPrinterIcon(true);
		builder2.setIconResourceId(R.drawable.dranotia_print_plugin);

		return builder2.build();
	}
	
	/**
	 * Returns the id of the first record whose provider has this registry id, or null.
	 */
	public PrinterId findPrinterIdByServiceId(long serviceId) {
		PrinterId pid = null;
		for (int i = 0, size = printers.size(); i < size; i++) {
			PrinterRecord r = printers.get(i);
			ServiceProvider p = r.getPrinter();
			if (p != null && serviceId == p.getId()) {
				pid = r.getPrinterId();				
				break;
			}
		}
		return pid;
	}
	
	public PrinterInfo getPrinterInfo(PrinterId id) {
		PrinterRecord r = findEntry(id);
		if (r != null) {
			return r.getPrinterInfo();
		}
		return null;
	}
	
	/**
	 * Derives the Android id and status for a provider. Local ids are prefixed "a" + host for
	 * server providers, "c" + address for unknown or unset types, and "b" + address for IPP
	 * direct.
	 */
	public PrinterInfo buildPrinterInfo(ServiceProvider provider) {				
		// Get a name.
		String name = provider.getName();
		String description = provider.getDescription();
		// A null name falls back to the description.
		name = (name != null) ? name : description;
		
		boolean isServer = (provider.getType() == ProviderType.TYPE_LSPSAAS) ? true : ((provider.getType() == ProviderType.TYPE_LSP_PREMISE) ? true : false); // Check if server based
		boolean isUnknown = (provider.getType() == ProviderType.TYPE_UNKNOWN) ? true : ((provider.getType() == ProviderType.TYPE_NOT_SET) ? true : false);
		boolean isLogged = false;
		try {
			isLogged = CredentialStore.hasCredentials(context, provider.getServiceUri(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// IPP-direct printers need no login, so they always count as logged in.
		isLogged |= (provider.getType() == ProviderType.TYPE_IPP_DIRECT);
		
		PrinterId pid = null;
		// Try an id.
		try {
			if (isServer) {												
				// For server providers the registry copy's description holds the printer URI, and
				// only its host goes into the id.
				String printerUri =  ((LspsaasService)(ServiceProviderRegistry.getInstance().getProvider(context, provider.getId()))).getDescription(); // Keep the printer URI here.
				Uri uri = Uri.parse(printerUri);
				
				pid = printService.generatePrinterId("a" + uri.getHost()); // ID is host.				
			}
			else {
				if (isUnknown) {
					UnknownServiceProvider ipp = (UnknownServiceProvider)provider;
					pid = printService.generatePrinterId("c" + ipp.getAddress()); // ID is host.				
				}
				else {
					IppDirectService ipp = (IppDirectService)provider;
					pid = printService.generatePrinterId("b" + ipp.getAddress()); // ID is host.
				}
			}
		} catch (Exception e) {
			// If the id cannot be derived, the current date gives an id such as "c" + date text,
			// which does not match across calls.
			pid = printService.generatePrinterId("c" + new Date());
		}	
	
		// Printers that are not logged in are marked unavailable, and getPrinterInfos then leaves
		// them out.
		PrinterInfo.Builder builder = new PrinterInfo.Builder(pid, name, isLogged == true ? PrinterInfo.STATUS_IDLE : PrinterInfo.STATUS_UNAVAILABLE);				
		builder.setHasCustomPrinterIcon(true);
		builder.setIconResourceId(R.drawable.dranotia_print_plugin);
		return builder.build();
	}
	
	/**
	 * Builds the listener's view. Idle printers are always included, and IPP-direct printers are
	 * included whatever their status.
	 */
	public List<PrinterInfo> getPrinterInfos() {
		ArrayList<PrinterInfo> infos = new ArrayList<PrinterInfo>();
		for (int i = 0, size = printers.size(); i < size; i++) {			
			PrinterInfo info = printers.get(i).getPrinterInfo();
			ServiceProvider p = printers.get(i).getPrinter();
			if (info.getStatus() == PrinterInfo.STATUS_IDLE || p.getType() == ProviderType.TYPE_IPP_DIRECT ) {
				infos.add(info);
			}	
		}
		return infos;
	}
	
	public ServiceProvider getService(PrinterId id) {
		PrinterRecord r = findEntry(id);
		if (r != null) {			
			return r.getPrinter();
		}
		return null;
	}
	
	/**
	 * The list is cleared first, then each registry provider is added through addPrinter.
	 * Providers that map to the same local id therefore collapse into one record, and the listener
	 * is notified once per provider.
	 */
	public void reload() {
		ArrayList<ServiceProvider> providers = ServiceProviderRegistry.getInstance().getProviders(context);
		printers.clear();
		for (int i = 0; i < providers.size(); i++) {
			PrinterInfo info = buildPrinterInfo(providers.get(i));
			addPrinter(info.getId(), info, providers.get(i));
		}
	}
	
	/**
	 * The listener is told of the removal even when the id was not in the list.
	 */
	public synchronized void removePrinter(PrinterId id) {
		final int index = indexOf(id);
		if (containsPrinter(id)) {
			printers.remove(index);
		}
		notifyRemoved(id);
	}
	
	/**
	 * Linear scan by local id only. With duplicate local ids, the last record wins.
	 */
	public PrinterRecord findEntry(PrinterId id) {
		PrinterRecord match = null;
		for (int i = 0, size = printers.size(); i < size; i++) {
			if (printers.get(i).getPrinterId().getLocalId().equals(id.getLocalId())) {
				match = printers.get(i);
			}
		}
		return match;
	}
	
	/**
	 * The copy keeps only id, name and the given status, so capabilities and icon are dropped.
	 */
	public PrinterInfo withStatus(PrinterInfo source, int status) {
		return new PrinterInfo.Builder(source.getId(), source.getName(), status).build();
	}

	private PrinterManager() {
	}
	
	/**
	 * Removes temporary providers from the registry only. The in-memory list keeps its records
	 * until the next reload.
	 */
	public void clearServices() {
		ServiceProviderRegistry.getInstance().deleteTemporaryProviders(context);
	}
	
	public PrinterRecord getEntry(PrinterId id) {
		return findEntry(id);
	}
	
	public ServiceProvider getServiceById(long id) {
		return ServiceProviderRegistry.getInstance().getProvider(context, id);
	}
	
	public boolean containsPrinter(PrinterId id) {
		return findEntry(id) != null;
	}
	
	/**
	 * A null listener is ignored, so a listener already set stays in place.
	 */
	public void setListener(PrinterListener listener) {
		if (listener != null) {
			printerListener = listener;
		}
	}
	
	
}
