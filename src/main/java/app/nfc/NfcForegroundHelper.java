/*
 * Collects intent filters, builds a pending result for the activity and enables foreground
 * dispatch with them. setUp must run before enableForeground, which otherwise does nothing, and
 * cancelPendingIntent undoes setUp. On a device without NFC the adapter is null, and every method
 * then returns quietly.
 */
package app.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;

import java.util.ArrayList;

/**
 * Foreground dispatch of NFC tags to an activity, for the intent filters added to it.
 */
public class NfcForegroundHelper {
    private final Activity activity;
    private final NfcAdapter adapter;
    private final ArrayList<IntentFilter> filters = new ArrayList<>();
    private PendingIntent pendingIntent;

    public NfcForegroundHelper(Activity activity) {
        this.activity = activity;
        // Null on devices without NFC hardware.
        adapter = NfcAdapter.getDefaultAdapter(activity);
    }

    public void addFilter(IntentFilter filter) {
        filters.add(filter);
    }

    public boolean isNfcAvailable() {
        return adapter != null && adapter.isEnabled();
    }

    public NfcAdapter getAdapter() {
        return adapter;
    }

    /** Builds the intent that brings the tag back to the running activity, as its activity result 155. */
    public void setUp() {
        // FLAG_MUTABLE lets the system fill the tag extras into the intent when it fires.
        pendingIntent = activity.createPendingResult(155, new Intent(), PendingIntent.FLAG_MUTABLE);
    }

    public void enableForeground(Activity target) {
        if (adapter != null && pendingIntent != null) {
            // Filters added after this call take effect only on the next enable; the null tech
            // list means there is no tech-list matching.
            adapter.enableForegroundDispatch(target, pendingIntent, filters.toArray(new IntentFilter[0]), null);
        }
    }

    public void cancelPendingIntent() {
        if (pendingIntent != null) {
            pendingIntent.cancel();
            pendingIntent = null;
        }
    }
}
