/*
 * Keeps a history of recently used service providers in Prefs as numbered slots, a running slot
 * counter and a reverse map from provider id to its slot. saveLastUsedDevice appends to the
 * history, and loadRecentDevices walks it newest first, filtering out providers that are no longer
 * registered. clearLastUsedDevices wipes all three kinds of keys.
 */
package app.model;

import android.content.Context;

import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

import prefs.Prefs;

public class Analytics {


    /**
     * Writes the id into the next slot, records that slot for the id, bumps the counter and
     * deletes the id's older slot, so each id appears once. Example: counter 3 and id 42 at slot 1
     * give slot 3 = 42, position 42 = 3, counter 4, and slot 1 removed. A null provider is
     * ignored.
     */
    public static void saveLastUsedDevice(ServiceProvider serv) {
        if (serv != null) {
            long id = serv.getId();
            int serverCount = getLastUsedDeviceCount();

            Prefs.init();
            int currentPosition = Prefs.getInt("KEY_LAST_KNOWN_POSITION_" + id, -1);
            Prefs.init();
            Prefs.putLong("KEY_LAST_USED_DEVICE_ID_" + serverCount, id);
            Prefs.init();
            Prefs.putInt("KEY_LAST_KNOWN_POSITION_" + id, serverCount);
            Prefs.init();
            Prefs.putInt("KEY_LAST_USED_DEVICE_COUNT", ++serverCount);
            if (-1 != currentPosition) {
                Prefs.init();
                Prefs.remove("KEY_LAST_USED_DEVICE_ID_" + currentPosition);
            }

        }
    }

    
    /**
     * Reads slots from the counter minus one downward, skipping gaps and unregistered providers,
     * until count ids are found or slot 0 is passed. Unfilled entries stay 0; if nothing is found,
     * the whole history is cleared and null is returned.
     */
    public static long[] loadRecentDevices(Context context, int count) {
        
        int available = 0;
        // Read most recent used server IDs.
        int lastUsedServerCount = getLastUsedDeviceCount();
        long recentDeviceIds[] = new long[count];
        while (lastUsedServerCount > 0 && available < count) {            
            
            Prefs.init();
            long id = Prefs.getLong("KEY_LAST_USED_DEVICE_ID_" + (--lastUsedServerCount), -1L);
            // check id is valid and service provider is available
            if (isDeviceAvailable(context, id)) {
                recentDeviceIds[available++] = id;
            }
        }
        
         if (available==0) {
        	 clearLastUsedDevices();
        	 recentDeviceIds = null;
        }
        return recentDeviceIds;
    }

    /**
     * Checks: id, service provider are valid.
     * @param context
     * @param id
     * @return  true is valid, false otherwise
     */
    private static boolean isDeviceAvailable(Context context, long id) {
        return -1L != id && ServiceProviderRegistry.getInstance().getProvider(context, id) != null;
    }

    /**
     * Clear last used devices Id
     */
    public static void clearLastUsedDevices() {
        int lastUsedServerCount = getLastUsedDeviceCount();
        for (int i = 0; i < lastUsedServerCount; i++) {            
            Prefs.init();
            long id = Prefs.getLong("KEY_LAST_USED_DEVICE_ID_" + i, -1L);
            Prefs.init();
            Prefs.remove("KEY_LAST_USED_DEVICE_ID_" + i);
            if (-1L != id) {
                Prefs.init();
                Prefs.remove("KEY_LAST_KNOWN_POSITION_" + id);
            }
        }
    	Prefs.init();    	
    	Prefs.remove("KEY_LAST_USED_DEVICE_COUNT");
    }

    private static int getLastUsedDeviceCount() {
        Prefs.init();        
        return Prefs.getInt("KEY_LAST_USED_DEVICE_COUNT", 0);
    }

    /**
     * Returns the list of servers the user used in last 2 occasions
     */
	public static long[] getRecentDevices(Context context) {
		
       return loadRecentDevices(context, 2);
	}
}
