/*
 * Answers a restriction-entries broadcast off the main thread. onReceive switches to asynchronous
 * mode and passes the incoming restrictions bundle to a worker thread. There, a fixed list of
 * string-typed entries with default values is built, and any value the bundle already holds for a
 * matching key is copied onto that entry as its selected string. The list goes back in the
 * broadcast result under EXTRA_RESTRICTIONS_LIST, and each branch finishes the PendingResult
 * exactly once.
 */
package com.dranotia.mobile.print.mobileprintcore.a4work;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionEntry;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class AndroidForWorkReceiver extends BroadcastReceiver {
    /**
     * Both branches build the same reply and differ only in whether stored values are merged
     * first. With a null bundle, every entry keeps its default. For example, if the bundle maps
     * "enable-log" to "true", that entry's selected string becomes "true" while all other keys
     * keep their defaults. Bundle keys that are not in the list are ignored.
     */
    private void applyRestrictions(Context context, final PendingResult result, Bundle existingRestrictions) {
        final ArrayList<RestrictionEntry> restrictions = buildRestrictions(context);

        if (existingRestrictions == null) {
            Bundle newRestrictions = new Bundle();
            newRestrictions.putParcelableArrayList(Intent.EXTRA_RESTRICTIONS_LIST, restrictions);
            // The list goes into the result extras, with a null result data string.
            result.setResult(Activity.RESULT_OK, null, newRestrictions);
            // Finishing releases the broadcast that goAsync held open; until then the system
            // treats the broadcast as still being processed.
            result.finish();
            return;
        } else {
            for (RestrictionEntry restriction : restrictions) {
                String key = restriction.getKey();
                if (existingRestrictions.containsKey(key)) {
                    restriction.setSelectedString(existingRestrictions.getString(key));
                }
            }

            Bundle newRestrictions = new Bundle();
            newRestrictions.putParcelableArrayList(Intent.EXTRA_RESTRICTIONS_LIST, restrictions);
            result.setResult(Activity.RESULT_OK, null, newRestrictions);
            result.finish();
            return;
        }
    }

    /**
     * Each entry is created with its default and then set to TYPE_STRING, so every value,
     * including on/off flags and port numbers, is exchanged as text. Entries appear in the
     * returned list in the order they are added here.
     */
    private ArrayList<RestrictionEntry> buildRestrictions(Context context) {
        // Default restriction entries, all exposed as string values.
        ArrayList<RestrictionEntry> restrictions = new ArrayList<RestrictionEntry>();

        // The feature switches use the text "true" or "false", so readers compare strings rather
        // than read a boolean type.
        RestrictionEntry rest = new RestrictionEntry("add-providers", "true");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("delete-providers", "true");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("supports-web", "true");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("supports-clipboard", "true");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("supports-camera", "true");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("supports-photos", "true");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("supports-jobs", "true");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("supports-manual-add", "true");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("supports-qrcode", "true");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("supports-network-search", "true");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("supports-nfc", "true");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("supports-ble", "true");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("supports-scan", "true");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        // Not every entry is a yes/no switch: this one and "quick-print-release-type" carry named
        // option values as their defaults.
        rest = new RestrictionEntry("terms-of-use", "user_choice");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("eula", "");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("easy-saas", "false");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("quick-print-release", "false");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("ignore-printer-state", "false");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("quick-print-release-type", "IP");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("supports-secure-window", "true");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("allow-cert-issuers", "");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("show-new-app-screen-banner", "true");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("enable-log", "false");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        // Integer.toString turns each port default into plain decimal text such as "80", matching
        // the string type set on the entry.
        rest = new RestrictionEntry("web-port", Integer.toString(80));
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("printer-capabilities-data-port", Integer.toString(9100));
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("direct-printing-port", Integer.toString(631));
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("secure-print-release-port", Integer.toString(443));
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("premise-server-ssl-port", Integer.toString(9743));
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);
        rest = new RestrictionEntry("api-gateway", "https://services.example");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);
        rest = new RestrictionEntry("idp-gateway", "https://login.example");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);
        rest = new RestrictionEntry("lpm-gateway", "https://printportal.example/portal");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("auth-url", "");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("data-center", 0);
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        // The default "merge" is an option word, read as text like every other entry.
        rest = new RestrictionEntry("import-configList", "merge");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("sso-url", "");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("sso-client-id", "");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("sso-resource", "");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);

        rest = new RestrictionEntry("hide-logout", "false");
        rest.setType(RestrictionEntry.TYPE_STRING);
        restrictions.add(rest);
        return restrictions;
    }

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
	@Override
    public void onReceive(final Context context, Intent intent) {
        // goAsync keeps the broadcast open after onReceive returns, which lets the list be built
        // on another thread. That thread receives the PendingResult and must finish it.
        final PendingResult pendingResult = goAsync();
        // This is null when the sender supplied no bundle, which selects the defaults-only branch
        // of applyRestrictions.
        final Bundle extras = intent.getBundleExtra(Intent.EXTRA_RESTRICTIONS_BUNDLE);
        Log.i("AndroidForWorkReceiver", "existingRestrictions = " + extras);

        // Each broadcast starts its own plain thread, which ends once the result is finished.
        new Thread() {
            public void run() {
                applyRestrictions(context, pendingResult, extras);
            }
        }.start();
    }
}
