/*
 * Supplies the printer's set of duplex choices, read from a string array resource, to a spinner
 * adapter and finds a choice's index in that set.
 */
package app.printui;

import android.content.Context;
import android.widget.ArrayAdapter;

import app.logging2.FileLogger;

import com.dranotia.print.plugin.R;

public class PrinterDuplexSpinner implements DuplexSpinner {
    String[] items;
    public ArrayAdapter<String> adapter;

    @Override
    public ArrayAdapter<String> createAdapter(Context context) {
        items = context.getResources().getStringArray(R.array.PrinterSettingsActivity_duplex_spinner_items_printer);
        adapter = new ArrayAdapter<String>(context,R.layout.spinner_duplex, items);
        return adapter;
    }

    /**
     * Only valid after createAdapter, since that call fills items. The match ignores case, and -1
     * is returned when no item matches.
     */
    @Override
    public int getPosition(String value) {
        int position = -1;
        for (int i = 0, x = items.length ; i < x ; i++) {
            String item = items[i];
            if (item.equalsIgnoreCase(value)) {
                position = i;
                break;
            }
        }
        FileLogger.logDebug("Duplex getPosition", "position of duplex value " + value + "is " + position);
        return position;
    }
}
