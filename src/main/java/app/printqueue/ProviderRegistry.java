/*
 * Lazily created process-wide holder of a list of print jobs; callers append with addProvider, and
 * ProviderValidateTask copies the list and clears it before deleting those jobs. getItems hands
 * out the list itself rather than a copy.
 */
package app.printqueue;

import app.print.source.PrintJob2;

import java.util.ArrayList;

public class ProviderRegistry {

    private ArrayList<PrintJob2> items = new ArrayList<PrintJob2>();

    private static ProviderRegistry instance;

    private ProviderRegistry() {
    }

    public static ProviderRegistry getInstance(){
        if(instance == null) {
            instance = new ProviderRegistry();
        }
        return instance;
    }

    public void addProvider(PrintJob2 provider) {
        items.add(provider);
    }

    public ArrayList<PrintJob2> getItems(){
        return items;
    }

    public void clear(){
        items.clear();
    }
}
