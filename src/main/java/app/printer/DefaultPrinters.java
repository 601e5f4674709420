package app.printer;

import android.content.Context;
import android.content.Intent;

import com.dranotia.mobile.print.mobileprintcore.core.AppContext;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;
import com.dranotia.mobile.print.mobileprintcore.widget.AppWidget;

import prefs.Prefs;

/**
 * Manages the default printers.

 */
public class DefaultPrinters {

   /**
    * Broadcasts a default printer change to any widget or other BroadcastReceiver to update itself.
    */
   public static void broadcastDefaultPrinter(Context context) {
      // The widget is targeted explicitly. The extra carries the current default, which is null
      // when none is set.
      Intent intent = new Intent(AppContext.getInstance(), AppWidget.class);
      intent.setAction("com.dranotia.mobile.print.mobileprintcore.widget.WidgetMgr.UPDATE_DEFAULT");
      intent.putExtra("EXTRA_DEFAULT", getDefaultPrinter(context));

      context.sendBroadcast(intent);
   }

   /**
    * Gets the default printer.
    * @return The default printer.
    */
   public static ServiceProvider getDefaultPrinter(Context context) {
      Prefs.init();
      // A stored id of -1 means no default printer.
      long providerId = Prefs.getLong("KEY_DEFAULT_PRINTER_ID", -1);
      ServiceProvider provider;

      if (providerId != -1) {
         provider = ServiceProviderRegistry.getInstance().getProvider(context, providerId);
      }
      else {
         provider = null;
      }

      return provider;
   }

   /**
    * Logs out of the server configuration the printer is attached to.
    * @param printer The default printer.
    */
   public static void logoutServer(Context context, final ServiceProvider printer, Class classTobeStarted) {
      ProviderType providerType = printer.getType();
      if( ProviderType.TYPE_LSPSAAS == providerType ) {
         // For SaaS servers, the auth helper is reset only when its provider matches this printer,
         // before the credentials log out.
         AuthHelper.resetProviderIfMatch(printer.getId());
      }
      // Logout failures are ignored so the broadcast and the activity restart still happen.
      try {
         CredentialStore.clearCredentials(context, printer.getServiceUri(context));
      }
      catch (Exception e){
         // Ignore all
      }
      
      // Broadcast an update to any listening widget host
      Intent tempIntent = new Intent(context, AppWidget.class);
      tempIntent.setAction("com.dranotia.mobile.print.mobileprintcore.widget.WidgetMgr.SERVER_LOGOUT");
      
      context.sendBroadcast(tempIntent);
      if (classTobeStarted != null) {
         Intent intent = new Intent(context, classTobeStarted);
         // NEW_TASK lets a non-Activity context start this. CLEAR_TASK drops the existing back
         // stack.
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                 | Intent.FLAG_ACTIVITY_NO_ANIMATION);
         context.startActivity(intent);
      }
   }

   /**
    * Checks whether or not a default printer is set.
    * @return <code>true</code> if so, or <code>false</code> if not.
    */
   public static boolean isDefaultPrinterSet() {
      Prefs.init();
      // This flag and the stored id are kept in step by set, clear and onPrinterRemoved.
      return Prefs.getBoolean("KEY_DEFAULT_PRINTER", false);
   }

   /**
    * This is called when a printer is removed.
    * 
    * If removed printer was the default printer or the cloud printer, take action.
    */
   public static void onPrinterRemoved(Long printerRemovedId) {
      Prefs.init();
      long defaultPrinterId = Prefs.getLong("KEY_DEFAULT_PRINTER_ID", -1);
      long cloudPrinterId = Prefs.getLong("PREF_COMMON_CLOUD_ID", -1);

      // Removing the default resets both keys. A removed cloud printer has its key deleted rather
      // than set to -1.
      if (printerRemovedId.longValue() == defaultPrinterId) {
         Prefs.putLong("KEY_DEFAULT_PRINTER_ID", -1);
         Prefs.putBoolean("KEY_DEFAULT_PRINTER", false);
      }
      if (printerRemovedId.longValue() == cloudPrinterId) {
         Prefs.remove("PREF_COMMON_CLOUD_ID");
      }

   }

   /**
    * Sets a printer as the default.
    * @param printer The printer to set as the default.
    * @param forceSet Force the default set 
    */
   public static void setDefaultPrinter(Context context, final ServiceProvider printer, boolean forceSet) {
      if (printer != null) {
         // Temporary printers are rejected even when forceSet is true.
         boolean reject = printer.isTemporary();
         boolean saved = false;

         if (!forceSet) {
            // Don't accept temporary printers as the default printer
            // Also don't accept try to set default if default already set
            reject = reject || isDefaultPrinterSet();
         }

         if (!reject) {
            if (printer.getEditor() != null) {
               // Set the printer as the default printer
               printer.getEditor().setDefault(true);

               try {
                  // Save changes
                  printer.getBinder().update2(context);
                  saved = true;
               }
               catch (Exception e) {
                  e.printStackTrace();
               }
            }
            // Preferences change only after the editor save succeeds. A printer without an editor
            // is never stored as the default.
            if (saved) {
               Prefs.init();
               Prefs.putLong("KEY_DEFAULT_PRINTER_ID", printer.getId());
               Prefs.putBoolean("KEY_DEFAULT_PRINTER", true);
            }
         }
      }
   }

   /**
    * Removes the default printer if there is one set.
    */
   public static void clearDefaultPrinter(Context context) {
      if (isDefaultPrinterSet()) {
         Prefs.init();
         long printerId = Prefs.getLong("KEY_DEFAULT_PRINTER_ID", -1);
         // Preferences are cleared before the lookup, so the default is gone even if the provider
         // is missing or the save fails.
         Prefs.putLong("KEY_DEFAULT_PRINTER_ID", -1);
         Prefs.putBoolean("KEY_DEFAULT_PRINTER", false);

         if (printerId != -1) {
            ServiceProvider printer = ServiceProviderRegistry.getInstance().getProvider(
                    context, printerId);

            if (printer != null) {
               // Remove the default printer flag, if present
               if (printer.getEditor() != null) {
                  printer.getEditor().setDefault(false);

                  // Save changes
                  try {
                     printer.getBinder().update2(context);
                  }
                  catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
         }
      }
   }
}
