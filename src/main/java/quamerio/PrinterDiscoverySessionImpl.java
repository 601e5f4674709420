/*
 * Print-service discovery session that publishes the printers kept by PrinterManager to the
 * Android print framework and fills in details for the printer the system is tracking. Starting
 * discovery clears and re-adds printers, and the manager then reports changes through
 * onPrintersChanged and onPrintersRemoved. Tracking stores the printer in tracker; for IPP direct
 * printers a reachability check and then a ConfigLoadTask query run. The query's result is cached
 * in Prefs under the printer's host and applied to its PrinterInfo and capabilities, while a
 * timeout or empty result falls back to loadDefaultInfo. Validation resolves each printer's host,
 * keeps one id per host and hands them to PrinterValidationTask, whose callback publishes the new
 * infos.
 */
package quamerio;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;

import app.logging2.FileLogger;
import capability.ViewAction;
import app.device.config.ConfigLoadTask;
import app.device.config.InfoVariables;
import app.log.AppLog;
import reply.PrinterEntry;
import app.printer.ReachabilityTask;
import app.printui.PrinterManager;
import app.printui.PrinterRecord;
import print.settings.PrintPreferences;
import prefs.Prefs;

import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.model.services.IppDirectService;
import com.dranotia.mobile.print.mobileprintcore.model.services.LspsaasService;
import com.dranotia.mobile.print.mobileprintcore.model.services.PrintService2;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@TargetApi(19)
public class PrinterDiscoverySessionImpl extends PrinterDiscoverySession implements PrinterManager.PrinterListener {

  private PrinterManager printerManager;
  /**
   * Replaced on every successful onStartPrinterStateTracking and read by the async query callbacks
   * when they arrive, so a result applies to whichever printer is tracked at that moment.
   */
  private PrinterRecord tracker;
  /**
   * Kept so onStopPrinterStateTracking can detach and cancel the query that is currently running.
   */
  private ConfigLoadTask pjlQueryTask;

  private static PrinterDiscoverySessionImpl instance;


  /**
   * One listener is shared by every query this session starts; it reads tracker rather than state
   * captured when the query began.
   */
  private final ConfigLoadTask.LoadListener pjlListener = new ConfigLoadTask.LoadListener() {
    // Called when the query pjl info could not be read.
    @Override
    public void onTimeout() {
      FileLogger.logDebug("pjlListener", "onTimeout");
      // fill the retrieved details to printerinfo object and call print manager to update the the printer.
      loadDefaultInfo();
    }

    // Called when query was successful and the pjl info was read.
    @Override
    public void onResult(final InfoVariables pjlInfo) {
      // When tracker is null, loadDefaultInfo does nothing, in both of its branches.
      if (pjlInfo == null || tracker == null) {
        // No pjl info or no tracked printer
        FileLogger.logDebug("pjlListener", "pjl info is null");
        loadDefaultInfo();
      } else {
        FileLogger.logDebug("pjlListener", "onResponse");
        // Save the retrieved details
        // fill the retrieved details to printerinfo object and call print manager to update the the printer.
        List<PrinterEntry> filledList = pjlInfo.getAttributes();
        // The attributes are flattened to a name,value,type,options; string and saved under the
        // tracked printer's host, so loadDefaultInfo can rebuild them later without querying.
        String address = serializePjlInfo(filledList);
        // The first character of the local id is dropped to get the host; loadDefaultInfo derives
        // its Prefs key the same way, so the saved and loaded keys match.
        String ipaddress = tracker.getPrinterId().getLocalId().substring(1);
        Prefs.init();
        Prefs.saveString(ipaddress, address);
        parsePjlInfo(address);
        // The tracked printer may have changed since the query started, so the cast follows the
        // type check.
        PrinterInfo info = tracker.getPrinterInfo();
        final ProviderType type = tracker.getPrinter().getType();
        // Update details only for IPP direct printers
        if (ProviderType.TYPE_IPP_DIRECT == type) {
          final IppDirectService service = (IppDirectService)tracker.getPrinter();
          // addPjlDetails returns a new info that is then published; updateCapabilities changes
          // the provider's capability object, not the PrinterInfo.
          info = printerManager.addPjlDetails(info, service, pjlInfo);
          printerManager.updatePrinterWithPjl(tracker.getPrinterId(), info, pjlInfo);
          updateCapabilities(pjlInfo);
        }
        // LSP details are added in onStartPrinterStateTracking
      }
    }
  };

  private PrinterValidationTask.ValidationCallback validationCallback = new PrinterValidationTask.ValidationCallback() {
    @Override
    public void onValidated(List<PrinterId> printerIds, List<PrinterInfo> printerInfos) {
      // The two lists are index-aligned: PrinterValidationTask removes the ids whose info came
      // back null, so entry i of each list belongs to the same printer.
      for (int count = 0;count <  printerIds.size(); count++) {
        printerManager.updatePrinter(printerIds.get(count), printerInfos.get(count));
      }
    }
  };

  private PrinterDiscoverySessionImpl(Context context, final PrintService printService) {
    // Registering as the manager's listener routes its printer changes to onPrintersChanged and
    // onPrintersRemoved.
    printerManager = PrinterManager.initialize(context, printService);
    printerManager.setListener(this);
  }

  private String getPrinterAddress(PrinterId id) {
    String address;

    try {
      ServiceProvider serviceProvider = printerManager.getService(id);

      if (serviceProvider == null) {
        AppLog.logErrorFormat("Could not get provider for printer id %s", new Object[]{id});
        return null;
      }

      address = "";

      // IPP direct printers use their service address and both LSP types use their description,
      // each parsed as a URL; any other type keeps the empty string, which new URL rejects, so the
      // catch returns null.
      if (serviceProvider.getType() == ProviderType.TYPE_IPP_DIRECT) {
        address = ((IppDirectService)serviceProvider).getAddress();
      } else if (serviceProvider.getType() == ProviderType.TYPE_LSPSAAS
          || serviceProvider.getType() == ProviderType.TYPE_LSP_PREMISE) {
        address = serviceProvider.getDescription();
      }

      if (address == null) {
        return null;
      }

      return new URL(address).getHost();
    } catch (Exception e) {
      AppLog.logErrorWithThrowable("Failed to get provider address", e);
      return null;
    }
  }

  // Method to parse entries loaded from PJL info retrieved at onTrackStart. Returns list
  private List<PrinterEntry> parsePjlInfo(String values) {
    List<PrinterEntry> pjlEntries = new ArrayList<>();
    // Reverses serializePjlInfo: entries are split on ';' and fields on ','. Fields 0 to 2 are
    // name, value and type, and every later field is an option with its brackets removed. Example:
    // DUPLEX,OFF,ENUM,[OFF, ON] gives the options OFF and ON. Entries with three or fewer fields
    // are dropped, and an entry whose option list printed as [] still yields one empty option.
    String[] pjlString = values.split(";");
    for (int count = 0; count < pjlString.length; count++) {
      String[] str = pjlString[count].split(",");
      if (str.length > 3) {
        String name = str[0].trim();
        String value = str[1].trim();
        String pjlTye = str[2].trim();
        PrinterEntry entry = new PrinterEntry(name, value, pjlTye);
        for (int i = 3; i < str.length; i++) {
          String option = str[i];
          if (option.contains("[") || option.contains("]")) {
            option = option.replaceAll("\\[", "");
            option = option.replaceAll("\\]", "");
            option = option.trim();
          } else {
            option = option.trim();
          }
          entry.addOption(option);
        }
        pjlEntries.add(entry);
      }
    }
    return pjlEntries;
  }

  private String serializePjlInfo(List<PrinterEntry> entryList) {
    // Each entry becomes name,value,type, followed by its options' toString and a ';'; an empty
    // list gives an empty string.
    String values = "";
    for (PrinterEntry entry : entryList) {
      values += entry.getName() + "," + entry.getValue() + "," + entry.getValueType() + ","
          + entry.getOptions().toString();
      values += ";";
    }
    return values;
  }

  private void loadDefaultInfo() {

    FileLogger.logDebug("loadDefaultInfo", "default");

    // With reachability checks on, the host is tested again asynchronously before anything is
    // applied. With them off, the tracked printer is simply marked unavailable.
    if (AppConfig.ConfigFlags.checkReachability) {
      if (tracker != null) {
        // The unavailable branch uses this snapshot, while the reachable branch reads tracker
        // again when the result arrives.
        final PrinterRecord checked = tracker;

        String mDestinationHost = tracker.getPrinterId().getLocalId().substring(1);

        new ReachabilityTask(mDestinationHost, new ReachabilityTask.ResultListener() {
          @Override
          public void onResult(boolean available) {
            if (!available) {
              FileLogger.logDebug("loadDefaultInfo", "STATUS_UNAVAILABLE");
              PrinterInfo info = checked.getPrinterInfo();
              info = printerManager.withStatus(info, PrinterInfo.STATUS_UNAVAILABLE);
              printerManager.updatePrinter(checked.getPrinterId(), info);
            } else if (ProviderType.TYPE_IPP_DIRECT == tracker.getPrinter().getType()) {
              InfoVariables pjlInfo = null;
              String ipaddress = tracker.getPrinterId().getLocalId().substring(1);
              // Update the saved pjl details to printer object if exists
              Prefs.init();
              String address = Prefs.getString(ipaddress, "");

              // An empty value means no query result was ever saved for this host, so default
              // details are applied instead.
              if (!address.isEmpty()) {
                pjlInfo = new InfoVariables(parsePjlInfo(address));
                final IppDirectService service = (IppDirectService)tracker.getPrinter();
                PrinterInfo info = tracker.getPrinterInfo();

                // fill the retrieved details to printerinfo object and call print manager to update the the printer.
                info = printerManager.addPjlDetails(info, service, pjlInfo);
                printerManager.updatePrinterWithPjl(tracker.getPrinterId(), info, pjlInfo);
              } else {
                final IppDirectService service = (IppDirectService)tracker.getPrinter();
                PrinterInfo info = tracker.getPrinterInfo();

                info = printerManager.addDefaultDetails(info, service);
                printerManager.updatePrinter(tracker.getPrinterId(), info);
              }
              // pjlInfo is still null on the defaults path, so updateCapabilities re-sets each
              // flag to its current value.
              updateCapabilities(pjlInfo);
            }
          }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    } else {
      // Set device status
      if (tracker != null) {
        PrinterInfo info = tracker.getPrinterInfo();
        info = printerManager.withStatus(info, PrinterInfo.STATUS_UNAVAILABLE);
        printerManager.updatePrinter(tracker.getPrinterId(), info);
      }
    }
  }

  private void removeUnavailablePrinters(List<PrinterId> printerIds) {
    int count = printerIds.size();

    for (int i = 0; i < count; i++) {
      PrinterId id = printerIds.get(i);

      // Only ids the manager no longer knows are removed from the framework, each one in its own
      // single-id call.
      if (printerManager.containsPrinter(id)) {
        continue;
      }

      ArrayList<PrinterId> removed = new ArrayList<>();
      removed.add(id);
      removePrinters(removed);
    }
  }

  private void cancelPjlQuery() {
    if (pjlQueryTask != null) {
      // The listener is detached before cancelling so that a result already on its way does not
      // reach pjlListener; the field keeps the task, so a later call cancels it again.
      pjlQueryTask.setListener(null);
      pjlQueryTask.cancel(true);
    }
  }

  private void updateCapabilities(InfoVariables  info) {
    FileLogger.logDebug("updateCapabilities", "based on pjlInfo");
    // Reads tracker, so a tracked printer must be set before this is called.
    PrintService2 capabilities = tracker.getPrinter().getCapabilities();
    // Set the supported status based on the Pjl query; without it keep the current status
    if (info != null && info.hasAttribute("LPAPERSOURCE")) {
      capabilities.getEditor().setSupportsPaperTray(true);
    } else {
      capabilities.getEditor().setSupportsPaperTray(capabilities.getSupportsPaperTray());
    }

    // Duplex needs both DUPLEX and BINDING, so info with only DUPLEX keeps the current duplex
    // value; copies below accepts either COPIES or QTY.
    if (info != null && info.hasAttribute("DUPLEX") && info.hasAttribute("BINDING")) {
      capabilities.getEditor().setSupportsDuplex(ViewAction.SUBMIT_UPDATE);
    } else {
      capabilities.getEditor().setSupportsDuplex(capabilities.getSupportsDuplex());
    }

    if (info != null && info.hasAttribute("LMULTIPAGEPRINT")) {
      capabilities.getEditor().setSupportsNUp(ViewAction.SUBMIT_UPDATE);
    } else {
      capabilities.getEditor().setSupportsNUp(capabilities.getSupportsNUp());
    }

    if (info != null && info.hasAttribute("LCOLORMODEL")) {
      capabilities.getEditor().setSupportsColor(ViewAction.SUBMIT_UPDATE);
    } else {
      capabilities.getEditor().setSupportsColor(capabilities.getSupportsColor());
    }

    if (info != null && (info.hasAttribute("COPIES") || info.hasAttribute("QTY"))) {
      capabilities.getEditor().setSupportsCopies(ViewAction.SUBMIT_UPDATE);
    } else {
      capabilities.getEditor().setSupportsCopies(capabilities.getSupportsCopies());
    }
  }

  public void addPrinter(final ServiceProvider provider) {
    final PrinterInfo info = printerManager.buildPrinterInfo(provider);
    // The provider is stored under the id of the info built from it, which is the id the framework
    // later passes back.
    printerManager.addPrinter(info.getId(), info, provider);
  }

  public void removeAllPrinters() {
    // getPrinters lists what this session currently publishes to the framework, and all of it is
    // removed in one call.
    final List<PrinterInfo> infoList = getPrinters();
    final ArrayList<PrinterId> ids = new ArrayList<>();

    final int listSize = infoList.size();

    for (int i = 0; i < listSize; i++) {
      ids.add(infoList.get(i).getId());
    }
    removePrinters(ids);
  }

  @Override
  public void onDestroy() {
    AppLog.logEntry();
    // The manager's services are cleared before its discovery is stopped.
    printerManager.clearServices();
    printerManager.stopDiscovery();
    AppLog.logExit();
  }

  @Override
  public void onStartPrinterDiscovery(List<PrinterId> list) {
    AppLog.logEntry();

    // A set skip flag is used up by one start: that start keeps the published printers, and the
    // reset makes the next start clear them again.
    if (PrintPreferences.isSkipClearPrinters()) {
      PrintPreferences.setSkipClearPrinters(false);
    } else {
      removeAllPrinters();

      removeUnavailablePrinters(list);
    }

    // Every printer the manager already holds is republished before its discovery starts reporting
    // new ones.
    addPrinters(printerManager.getPrinterInfos());

    printerManager.startDiscovery();
    AppLog.logExit();
  }

  @Override
  public void onStartPrinterStateTracking(PrinterId id) {
    AppLog.logEntry();
    // An unknown id returns before tracker is touched, so the previously tracked printer stays in
    // place.
    if (!printerManager.containsPrinter(id)) {
      AppLog.logErrorFormat("Could not find printer with id %s. Loading default printer info...", new Object[]{"IP_ADDRESS"});
      return;
    }

    final ServiceProvider provider = printerManager.getService(id);
    PrinterInfo info = printerManager.getPrinterInfo(id);
    final ProviderType type = provider.getType();
    // The tracker is replaced before the async work starts; the PJL callbacks read it rather than
    // the local values.
    tracker = new PrinterRecord(id, info, provider);
    final PrinterRecord checked = tracker;
    // For IPP direct printers use PJL to get printer attributes
    if (ProviderType.TYPE_IPP_DIRECT == type) {

      // The query goes to the provider's description as host, on the capabilities port from the
      // app config, and only starts if the reachability check succeeds.
      int pjlPort = app.printer.AppConfig.getInstance().getCapabilitiesDataPort();
      final String mDestinationHost = provider.getDescription();

      new ReachabilityTask(mDestinationHost, new ReachabilityTask.ResultListener() {
        @Override
        public void onResult(boolean available) {
          if (!available) {
            FileLogger.logDebug("onStartPrinterTracking", "STATUS_UNAVAILABLE");
            PrinterInfo info = checked.getPrinterInfo();
            info = printerManager.withStatus(info, PrinterInfo.STATUS_UNAVAILABLE);
            printerManager.updatePrinter(checked.getPrinterId(), info);
          } else {
            // Each reachable check replaces pjlQueryTask; its result arrives at pjlListener.
            pjlQueryTask = new ConfigLoadTask(mDestinationHost, pjlPort);
            pjlQueryTask.setListener(pjlListener);
            pjlQueryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          }
        }
      }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    } else if (ProviderType.TYPE_LSPSAAS == type || ProviderType.TYPE_LSP_PREMISE == type) {
      // Update the LSP details
      PrinterInfo printerInfo = tracker.getPrinterInfo();
      // LSP printers get their server details synchronously, with no reachability check or query;
      // any other provider type is only recorded in tracker.
      printerInfo = printerManager.addServerDetails(printerInfo, (LspsaasService) provider);
      printerManager.updatePrinter(tracker.getPrinterId(), printerInfo);
    }
    AppLog.logExit();
  }

  @Override
  public void onStopPrinterDiscovery() {
    AppLog.logEntry();
    printerManager.stopDiscovery();
    AppLog.logExit();
  }

  @Override
  public void onStopPrinterStateTracking(PrinterId id) {
    AppLog.logEntry();
    // The id is ignored; whatever query is current is cancelled, and tracker stays set.
    cancelPjlQuery();
    AppLog.logExit();
  }

  @Override
  public void onValidatePrinters(final List<PrinterId> list) {
    AppLog.logEntry();
    AppLog.logDebugFormat("Request to validate %s printers", new Object[]{list.size()});

    List<String> nameList = new ArrayList<>();
    List<PrinterId> idList = new ArrayList<>();

    // The host and id lists grow in lockstep so that index i pairs them for PrinterValidationTask.
    // Unknown ids and ids without a host are skipped.
    for (final PrinterId id : list) {

      if (!printerManager.containsPrinter(id)) {
        AppLog.logErrorFormat("Could not find printer with id %s", new Object[]{"IP_ADDRESS"});
        continue;
      }

      final String host = getPrinterAddress(id);

      if (host == null) {
        continue;
      }

      if (nameList.contains(host)) {
        continue;
      }

      nameList.add(host);
      idList.add(id);
    }

    AppLog.logDebugFormat("Validating %s printers", new Object[]{idList.size()});
    new PrinterValidationTask(idList, nameList, printerManager, validationCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    AppLog.logExit();
  }

  public void removePrinter(long id) {
    // The long is a service id, mapped to its framework printer id; an unknown service id leaves
    // everything as it is.
    final PrinterId printerId = printerManager.findPrinterIdByServiceId(id);
    if (printerId != null) {
      printerManager.removePrinter(printerId);
    }
  }

  public void updatePrinterInfo(long id, String name) {

    PrinterId printerId = printerManager.findPrinterIdByServiceId(id);
    PrinterInfo printerInfo;

    // A service that already has a printer id is renamed from its current info; otherwise a fresh
    // info is built from the service and published.
    if (printerId != null) {
      final PrinterRecord printerRecord = printerManager.findEntry(printerId);
      final PrinterInfo info = printerRecord.getPrinterInfo();
      printerInfo = printerManager.renamePrinter(info, name);
      printerManager.updatePrinter(printerId, printerInfo);
    } else {
      final ServiceProvider provider = printerManager.getServiceById(id);
      printerInfo = printerManager.buildPrinterInfo(provider);
      printerManager.updatePrinter(printerInfo.getId(), printerInfo);
    }

  }

  public static PrinterDiscoverySessionImpl getInstance(Context context, PrintService
      printService) {
    // Returns the stored instance when one is set, else a session built from the given context and
    // print service.
    return instance==null? new PrinterDiscoverySessionImpl(context, printService) : instance;
  }

  @Override
  public void onPrintersChanged(List<PrinterInfo> printerList) {
    addPrinters(printerList);
  }

  @Override
  public void onPrintersRemoved(List<PrinterId> ids) {
    removePrinters(ids);
  }

  public ServiceProvider getProvider(PrinterId id) {
    return printerManager.getService(id);
  }
}
