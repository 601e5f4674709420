/*
 * Singleton that holds one provider description and a selected provider id, compares candidates
 * against them, and makes a registered service provider the default printer. applySelectedProvider
 * looks up the selected id in the registry. With no id, or no provider for it, it falls back to
 * the cloud id from DataCenterManager, but only when cloud support is on and that id is not -1.
 * Each time a provider is found, the old default is cleared, the new one is set and a broadcast is
 * sent, in that order.
 */
package app.config;

import android.content.Context;

import configmodel.ProviderKey;

import com.dranotia.mobile.print.mobileprintcore.core.config.AppConfig;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProviderRegistry;

import app.printer.DataCenterManager;
import app.printer.DefaultPrinters;

public class ProviderManager
{
   private static ProviderManager mInstance = null;
   private ProviderKey provider;
   private Long selectedId;

   public static ProviderManager getInstance()
   {
      if(null == mInstance)
         mInstance = new ProviderManager();
      return mInstance;
   }

   private ProviderManager(){}

   public void setSelectedId(Long selectedId)
   {
      this.selectedId = selectedId;
   }
   public void setProvider(ProviderKey aProv)
   {
      provider = aProv;
   }
   public boolean matchesProvider(ProviderKey aProv)
   {
      // Without a stored provider nothing matches. The stored provider's address, name and type
      // must be non-null, and each comparison is case-sensitive.
      if(provider != null)
      {
         return (provider.getAddress().equals(aProv.getAddress()) &&
                 provider.getName().equals(aProv.getName()) &&
                 provider.getType().equals(aProv.getType()) );
      }
      return false;
   }
   
   public boolean isSelectedId(Long id)
   {
      if(selectedId != null)
      {
         return selectedId.equals(id);
      }
      return false;
   }

   public void applySelectedProvider(Context appContext)
   {
      if(selectedId != null)
      {
         ServiceProvider provider = ServiceProviderRegistry.getInstance().getProvider(appContext, selectedId);
         if(null != provider)
         {
            DefaultPrinters.clearDefaultPrinter(appContext);
            DefaultPrinters.setDefaultPrinter(appContext, provider, true);
            DefaultPrinters.broadcastDefaultPrinter(appContext);
         }
         else
         {
            applySavedProvider(appContext);
         }
      }
      else
      {
         applySavedProvider(appContext);
      }
   }

   private void applySavedProvider(Context appContext)
   {
      if(AppConfig.cloudEnabled)
      {
         Long id = DataCenterManager.getCloudId();
         // -1 is treated as no cloud provider id, and the current default printer is left as it
         // is.
         if (-1L != id.longValue())
         {
            ServiceProvider sp = ServiceProviderRegistry.getInstance().getProvider(appContext, id);
            if (null != sp)
            {
               DefaultPrinters.clearDefaultPrinter(appContext);
               DefaultPrinters.setDefaultPrinter(appContext, sp, true);
               DefaultPrinters.broadcastDefaultPrinter(appContext);
            }
         }
      }
   }
}
