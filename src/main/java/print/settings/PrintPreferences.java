/*
 * Persists PrintDefaults as four keys in the per-instance Prefs store, and keeps the EULA flag in
 * the global store and the skip-clear-printers flag in the per-instance one. loadDefaults and
 * saveDefaults use the same key names, so a save followed by a load returns the same values.
 */
package print.settings;

import android.content.Context;

import com.dranotia.mobile.print.mobileprintcore.analytics.AnalyticsManager;
import com.dranotia.mobile.print.mobileprintcore.core.AppContext;

import prefs.Prefs;

/**
 * Concerned with managing print settings saved to preferences.
 */
public class PrintPreferences {


	/**
	 * Each missing key falls back to its own default: basic duplex 0, extended duplex 1, n-up 0,
	 * tray "AUTO".
	 */
	public static PrintDefaults loadDefaults() {
		PrintDefaults pd = new PrintDefaults();
		pd.setBasicDuplex(Prefs.getInstance().getInt("basic_duplex", 0));
		pd.setExtendedDuplex(Prefs.getInstance().getInt("extended_duplex", 1));
		pd.setNup(Prefs.getInstance().getInt("nup", 0));
		pd.setTrayType(Prefs.getInstance().getString("tray_v2", "AUTO"));
		return pd;
	}
	
	/**
	 * Writes the same four keys loadDefaults reads; the tray is stored under "tray_v2".
	 */
	public static void saveDefaults(PrintDefaults pd){
	    Prefs.getInstance().putInt("basic_duplex", pd.getBasicDuplex());
		Prefs.getInstance().putInt("extended_duplex", pd.getExtendedDuplex());
		Prefs.getInstance().putInt("nup", pd.getNup());
		Prefs.getInstance().putString("tray_v2", pd.getTrayType());
	}
	
	/**
	 * After this, loadDefaults returns the built-in fallback values again.
	 */
	public static void clearDefaults() {
		Prefs.getInstance().remove("basic_duplex");
		Prefs.getInstance().remove("extended_duplex");
		Prefs.getInstance().remove("nup");
		Prefs.getInstance().remove("tray_v2");
	}
	
    public static void setEulaAccepted(boolean accepted) {
        // Stored in the global store rather than the per-instance one used by the print defaults.
        Prefs.getGlobalInstance().putBoolean("is eula accepted", accepted);
        AnalyticsManager manager = AppContext.getInstance();
        // instanceof is false for null, so a null manager is skipped without an exception.
        if(manager instanceof AnalyticsManager) {
            ((AnalyticsManager)manager).setOptOut(accepted);
        }
    }


    /**
     * Clears the stored print preferences; the app's other settings (ports, EULA) stay.
     * @param context an application context
     */
    public static void clearPreferences(Context context) {
        // Only the four print-default keys are removed; the skip-clear-printers flag and the EULA
        // flag remain.
        clearDefaults();
    }

    public static void setSkipClearPrinters(boolean skipClearPrinters) {
        Prefs.getInstance().putBoolean("PREFS_SKIP_CLEAR_PRINTERS", skipClearPrinters);
    }

    /**
     * Defaults to false when the flag was never stored.
     */
    public static boolean isSkipClearPrinters() {
        return Prefs.getInstance().getBoolean("PREFS_SKIP_CLEAR_PRINTERS", false);
    }
}
