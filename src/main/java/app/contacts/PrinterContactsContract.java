/*
 * Finds the content provider authority this app declares for the PrinterContacts provider class,
 * and builds per-printer content URIs under it. getPrinterUri looks the authority up through the
 * package manager on every call, so nothing is cached.
 */
package app.contacts;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dranotia.mobile.print.mobileprintcore.model.provider.printers.PrinterContacts;

public final class PrinterContactsContract
  implements BaseColumns
{
  public static final byte[] EMPTY_BYTES = new byte[0];

  public static final String getAuthority(Context context)
  {
    String authority = "";

    PackageManager packageManager = context.getPackageManager();

    final String packageName = context.getPackageName();

    try
    {
      // GET_PROVIDERS fills packageInfo.providers. The first entry whose class name matches wins;
      // if none matches, the authority keeps its initial value.
      PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS);

      // Find the authority declared for the printer contacts provider
      for (ProviderInfo info : packageInfo.providers)
      {
        if (info.name.equals(PrinterContacts.class.getName()))
        {
          authority = info.authority;
          break;
        }
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
      authority = "";
    }

    return authority;
  }

  public static final Uri getPrinterUri(Context context, long printerId)
  {
    String authority = getAuthority(context);

    return Uri.parse("content://" + authority + "/printers/" + printerId);
  }

}
