/*
 * Builds content URIs for the app's tasks content provider, and defines the column-name arrays for
 * its task tables. As in the services contract, getAuthority looks up the authority at run time by
 * matching TasksProvider in this package's manifest. Here it also guards against a null context
 * and an empty provider list, logging and returning an empty string in those cases. Each URI
 * helper recomputes the authority and appends a fixed path: plural helpers address a whole
 * collection, and id-taking helpers address one row or its details. Each column array is built in
 * a static initializer, which runs when its nested class is first used.
 */
package com.dranotia.mobile.print.mobileprintcore.model.provider.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

public final class TasksContract implements BaseColumns
{
    
    /**
     * Returns the authority of the first declared provider whose class name is TasksProvider's
     * fully qualified name, or "" when the context is null, the package has no providers, nothing
     * matches, or the lookup throws.
     */
    public static String getAuthority(final Context context)
    {
        String result = "";
        // A null context skips the package manager entirely; only a debug log is written and "" is
        // returned.
        if(context!=null)
        {
            final PackageManager packageManager = context.getPackageManager();
            PackageInfo providers = null;
            try
            {
                providers = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);

                ProviderInfo[] list = providers.providers;
                // A null or empty provider array is logged as an error, and the result stays ""
                // rather than the loop running.
                if(list!=null && list.length>0)
                {
                    for (int i = 0; i < list.length; i++)
                    {
                        ProviderInfo pInfo = list[i];
        
                        // Matching is by exact class name, and the break makes the first match
                        // win.
                        if (pInfo.name.equals(TasksProvider.class.getName()))
                        {
                            result = pInfo.authority;
                            break;
                        }
                    }
                }
                else
                {
                    Log.e("getPkgProviderAuthority", "providers is null or length is less than 0");
                }
                
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            Log.d("getPkgProviderAuthority", "Context is null.");
        }
        return result;
    }

    
    public static class TaskColumns
    {
        public static final String[] TaskColumnsVar;
        static {
            // There are fifteen task column names, starting with BaseColumns._ID ("_id").
            TaskColumnsVar = new String[]
                    { BaseColumns._ID, "type", "title", "_data", "service_id",
                    "followup_id", "status", "progress", "mimetype",
                    "error_message", "error_code", "complete_date",
                    "destination_name", "source", "num_pages" };
        }
    };

    public static class IppDetailColumns
    {
        public static final String[] IppColumns;
        static {
            // There are fifteen IPP detail column names, and paper_source through output_bin also
            // appear in LspPrintColumnsVar.
            IppColumns = new String[]
                    { BaseColumns._ID, "copies", "nup",
                    "duplex", "color", "collation",
                    "accounting_id", "accouting_on",
                    "paper_source", "nfc_wfd_on",
                    "paper_size", "staple",
                    "hole_punch", "output_bin",
                    "orientation" };
        }
    };

    public static class IppOptionColumns
    {
        public static final String[] IppOptionsColumns;
        static {
            // Compared with IppColumns, this drops the accounting, paper_source, nfc_wfd_on and
            // orientation columns and adds subtype and description, leaving twelve names.
            IppOptionsColumns = new String[]
                    { BaseColumns._ID, "copies", "nup",
                    "duplex", "color", "collation",
                    "subtype", "description", "paper_size",
                    "staple", "hole_punch", "output_bin" };

        }
    };

    public static class LspPrintColumns
    {
        public static final String[] LspPrintColumnsVar;
        static {
            // There are eight names: _ID, json, and the same paper_source to output_bin tail used
            // by IppColumns.
            LspPrintColumnsVar = new String[]
                    { BaseColumns._ID, "json", "paper_source",
                    "nfc_wfd_on", "paper_size", "staple",
                    "hole_punch", "output_bin" };
        }
        
    };
    public static Uri getTasksUri(final Context context)
    {
        return Uri.parse("content://" + getAuthority(context) + "/tasks");
    }

    public static final Uri getTaskUri(final Context context,
            final long taskId)
    {
        return Uri.parse("content://" + getAuthority(context) + "/tasks/" + taskId);
    }

    public static Uri getIppTasksUri(final Context context)
    {
        return Uri.parse("content://" + getAuthority(context) + "/tasks/Ipp");
    }

    public static Uri getIppTaskUri(final Context context,
            final long taskId)
    {
        return Uri.parse("content://" + getAuthority(context) + "/tasks/Ipp/" + taskId);
    }

    public static Uri getIppTaskDetailsUri(final Context context,
            final long taskId)
    {
        return Uri.parse("content://" + getAuthority(context) + "/tasks/Ipp/details/" + taskId);
    }

    public static Uri getLspPrintTasksUri(final Context context)
    {
        return Uri.parse("content://" + getAuthority(context) + "/tasks/LspPrint");
    }

    public static Uri getLspPrintTaskUri(final Context context,
            final long taskId)
    {
        return Uri.parse("content://" + getAuthority(context) + "/tasks/LspPrint/" + taskId);
    }

    public static Uri getLspPrintTaskDetailsUri(final Context context,
            final long taskId)
    {
        // This follows the same details-before-id pattern as the IPP helper, under the LspPrint
        // segment.
        return Uri.parse("content://" + getAuthority(context) + "/tasks/LspPrint/details/" + taskId);
    }

    public static Uri getLspReleaseTasksUri(final Context context)
    {
        return Uri.parse("content://" + getAuthority(context) + "/tasks/LspPrintRelease");
    }

    public static Uri getLspReleaseUri(final Context context,
            final long taskId)
    {
        // Release tasks use their own LspPrintRelease segment, separate from LspPrint.
        return Uri.parse("content://" + getAuthority(context) + "/tasks/LspPrintRelease/" + taskId);
    }

    public static Uri getLspReleaseDetailsUri(final Context context,
            final long taskId)
    {
        return Uri.parse("content://" + getAuthority(context) + "/tasks/LspPrintRelease/details/" + taskId);
    }

    public static Uri
            getLspReleaseFinishedUri(final Context context,
                    final long serviceId)
    {
        return Uri.parse("content://" + getAuthority(context) + "/tasks/LspPrintRelease/Finished/" + serviceId);
    }

}
