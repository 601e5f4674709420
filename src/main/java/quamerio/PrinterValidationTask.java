/*
 * Checks in the background whether each printer's host accepts connections on the configured
 * capabilities port, rebuilds its PrinterInfo as idle or unavailable, and returns ids and infos to
 * a callback on the UI thread. printerNames and printerIds are parallel lists: index i of the
 * names is the host for index i of the ids. Ids with no known info are removed from the caller's
 * own id list, which keeps both result lists aligned.
 */
package quamerio;

import android.os.AsyncTask;
import android.print.PrinterId;
import android.print.PrinterInfo;

import app.printui.PrinterManager;
import app.logging2.FileLogger;
import app.log.AppLog;
import print.settings.SocketChecker;

import java.util.ArrayList;
import java.util.List;

public class PrinterValidationTask extends AsyncTask<Void, Void, List<PrinterInfo>> {

  private List<PrinterId> printerIds;
  private PrinterManager printerManager;
  private ValidationCallback callback;
  private List<String> printerNames;

  public interface ValidationCallback {
    void onValidated(List<PrinterId> printerIds, List<PrinterInfo> printerInfos);
  }

  public PrinterValidationTask(List<PrinterId> printerIds, List<String> printerNames, PrinterManager manager,
                               ValidationCallback callback) {
    this.printerIds = printerIds;
    this.printerManager = manager;
    this.callback = callback;
    this.printerNames = printerNames;
  }


  private PrinterInfo buildPrinterInfo(final String printerName, final PrinterId printerId) {

    AppLog.logEntry();

    // Status starts as unavailable and becomes idle only if the socket check succeeds.
    int status = PrinterInfo.STATUS_UNAVAILABLE;
    PrinterInfo info = printerManager.getPrinterInfo(printerId);

    if(info != null) {
      final PrinterInfo.Builder builder = new PrinterInfo.Builder(info);
      if (SocketChecker.isHostReachable(printerName, app.printer.AppConfig.getInstance().getCapabilitiesDataPort())) {
        status = PrinterInfo.STATUS_IDLE;
      }
      builder.setStatus(status);
      info = builder.build();
    } else {
      FileLogger.logDebug("validatePrinter", "STATUS_UNAVAILABLE info is null for printerId: " + printerId.toString());
      info = null;
    }

    AppLog.logExitCode(status);
    return info;
  }

  @Override
  public List<PrinterInfo> doInBackground(Void... params) {
    AppLog.logEntry();
    final List<PrinterInfo> printerInfos = new ArrayList<PrinterInfo>();
    // Iterates backward so removing an id does not shift the indices still to be read; infos
    // are inserted at the front so they keep the same order as the ids.
    for (int count = printerIds.size() - 1;count >= 0; count--) {
      PrinterInfo printerInfo = buildPrinterInfo(printerNames.get(count), printerIds.get(count));
      if (printerInfo != null) {
        // Example: for ids a, b, c where b is unknown, c is inserted, b is removed and a is
        // inserted at the front, giving ids a, c and infos a, c.
        printerInfos.add(0, printerInfo);
      } else {
        final PrinterId removedId = printerIds.remove(count);
        FileLogger.logDebug("doInBackground", "info is null for printerId: " + removedId.toString());
      }
    }
    AppLog.logExit();
    return printerInfos;
  }

  @Override
  public void onPostExecute(List<PrinterInfo> infos) {
    // printerIds is the list passed to the constructor, now trimmed to the ids that have infos.
    callback.onValidated(printerIds, infos);
  }
}
