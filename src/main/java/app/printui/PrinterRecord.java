/*
 * Groups a printer's id, its PrinterInfo and its ServiceProvider into one record. The printer info
 * can be swapped later through setPrinterInfo.
 */
package app.printui;

import android.print.PrinterId;
import android.print.PrinterInfo;

import app.device.config.InfoVariables;

import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

public class PrinterRecord {

    private PrinterId printerId;
    private PrinterInfo printerInfo;
    private ServiceProvider printer;
    /**
     * Not set by the constructor, so it stays null until setSettings is called.
     */
    private InfoVariables settings;
    public PrinterRecord(PrinterId printerId,PrinterInfo printerInfo,ServiceProvider printer){
        this.printerId = printerId;
        this.printerInfo = printerInfo;
        this.printer = printer;
    }

    public InfoVariables getSettings(){ return settings; }

    public void setSettings(InfoVariables settings) { this.settings = settings;  }

    public PrinterId getPrinterId() {
        return printerId;
    }

    public PrinterInfo getPrinterInfo() {
        return printerInfo;
    }

    public ServiceProvider getPrinter() {
        return printer;
    }
    public void setPrinterInfo(PrinterInfo x) { printerInfo = x; }
}
