/*
 * Saves an integer key in preferences only when it differs from the saved one, and then returns
 * true; with nothing saved, the stored value reads as -1.
 */
package app.config;

import android.content.Context;

import prefs.Prefs;

public class MdmCustomKey
{
   private static int getSavedKey(Context context)
   {
      Prefs.init(context);
      return Prefs.getInt("MDM_CUSTOM_KEY", -1);
   }

   public static boolean saveKeyIfChanged(Context context, int newKey)
   {
      boolean result = true;
      int prev_key = getSavedKey(context);

      if(newKey == prev_key)
         result = false;
      else
         storeKey(context, newKey);
      return result;
   }

   private static void storeKey(Context context, int key)
   {
      Prefs.init(context);
      Prefs.putInt("MDM_CUSTOM_KEY", key);
   }
}
