/*
 * Holds the inputs for one submitJob call: the URI resolved to a service provider, the destination
 * name copied into each task, and the jobs, each of which becomes one release task.
 */
package app.print.source;

import android.net.Uri;

import java.util.ArrayList;

public class PrintRequest {
    private Uri uri;
    private String destinationName;
    private ArrayList<PrintJob2> items;

    public PrintRequest(Uri uri, String destinationName, ArrayList<PrintJob2> items) {
        this.uri = uri;
        this.destinationName = destinationName;
        this.items = items;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public ArrayList<PrintJob2> getItems() {
        return items;
    }

    public Uri getUri() {
        return uri;
    }
}
