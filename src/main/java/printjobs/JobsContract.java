/*
 * Resolves the content-provider authority under which this app's own manifest registers the
 * PrintJobs provider, and builds job URIs from it; getJobUri repeats the package-manager lookup on
 * every call.
 */
package printjobs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dranotia.mobile.print.mobileprintcore.model.provider.jobs.PrintJobs;

public final class JobsContract implements BaseColumns {
  public static final String getAuthority(Context context) {
    // The empty default is what gets returned when no declared provider's class name matches
    // PrintJobs or the package lookup throws.
    String authority = "";
    PackageManager pm = context.getPackageManager();
    try {
      final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
      for (ProviderInfo providerInfo : packageInfo.providers) {
        if (providerInfo.name.equals(PrintJobs.class.getName())) {
          authority = providerInfo.authority;
          break;
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return authority;
  }

  public static final Uri getJobUri(Context context, long id) {
    return Uri.parse("content://" + getAuthority(context) + "/jobs/" + id);
  }
}
