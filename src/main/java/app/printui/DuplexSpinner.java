/*
 * Contract for duplex spinners: build the adapter first, then look up item positions.
 */
package app.printui;

import android.content.Context;
import android.widget.ArrayAdapter;

public interface DuplexSpinner {
    public ArrayAdapter<String> createAdapter(Context context);

    public int getPosition(String value);
}
