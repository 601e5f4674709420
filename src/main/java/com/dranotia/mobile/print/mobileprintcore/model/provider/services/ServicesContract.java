/*
 * Builds content URIs for the app's services content provider, and exposes authentication-type and
 * view-action names as strings. The provider authority is not hard-coded: getAuthority reads it at
 * call time from the running package's manifest by finding the provider whose class is
 * ServicesProvider. Every URI helper calls getAuthority again, so each call queries the package
 * manager, and then appends a fixed path with an optional numeric id. The string constants come
 * from the enums' toString results.
 */
package com.dranotia.mobile.print.mobileprintcore.model.provider.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.BaseColumns;
import capability.ViewAction;
import com.dranotia.mobile.print.mobileprintcore.model.services.AuthenticationType;

public final class ServicesContract implements BaseColumns
{

	public static final class EmptyBytes
	{
		public static final byte[] emptyDataA = new byte[] {};
		public static final byte[] emptyDataB = new byte[] {};
	}

	public static final class AuthTypes
	{
		/**
		 * The auth type constants hold the enums' text form, so stored or compared values match
		 * AuthenticationType.toString exactly.
		 */
		public static final String FEDERATED        = AuthenticationType.Federated.toString();
		public static final String OAUTH2           = AuthenticationType.OAuth2.toString();
		public static final String NONE             = AuthenticationType.None.toString();
		public static final byte[] emptyBytesOne    = new byte[] {};
		public static final byte[] emptyBytesTwo    = new byte[] {};
		/**
		 * DEFAULT_AUTH is the same string as OAUTH2, so code that checks for OAuth2 also matches
		 * the default.
		 */
		public static final String DEFAULT_AUTH     = OAUTH2;
		public static final byte[] emptyBytesThree  = new byte[] {};

		public static final class StateStrings
		{
			/**
			 * These hold the text forms of four ViewAction values, in VIEW, SUBMIT_UPDATE,
			 * SUBMIT_VIEW, UNAVAILABLE order.
			 */
			public static final String firstValue   = ViewAction.VIEW.toString();
			public static final String secondValue  = ViewAction.SUBMIT_UPDATE.toString();
			public static final String thirdValue   = ViewAction.SUBMIT_VIEW.toString();
			public static final String fourthValue  = ViewAction.UNAVAILABLE.toString();
		}

	}

	/**
	 * Asks the package manager for this package's info with GET_PROVIDERS and scans the declared
	 * providers in order. It returns the authority of the first one whose class name equals
	 * ServicesProvider's fully qualified name. If none matches, or the package lookup throws, it
	 * returns the empty string.
	 */
	public static final String getAuthority(final Context context)
	{
		String result     = "";
		final PackageManager packageManager = context.getPackageManager();
		PackageInfo providers = null;
		try
		{
			providers = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);

			ProviderInfo[] list = providers.providers;

			for (int i = 0; i < list.length; i++)
			{
				ProviderInfo pInfo = list[i];

				if (pInfo.name.equals(ServicesProvider.class.getName()))
				{
					// The break keeps the first matching provider's authority and stops the scan.
					result = pInfo.authority;
					break;
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// On a failed package lookup, only the stack trace is printed, and result stays empty.
			e.printStackTrace();
		}

		return result;
	}


	public static Uri getServicesUri(final Context context)
	{
		return Uri.parse("content://" + getAuthority(context) + "/services");
	}

	public static Uri getServiceUri(final Context context,
			final long id)
	{
		return Uri.parse("content://" + getAuthority(context) + "/services/" + id);
	}

	public static Uri getLspUri(final Context context, final long id)
	{
		return Uri.parse("content://" + getAuthority(context) + "/services/LSPSaaS/" + id);
	}

	public static Uri getLspOptionsUri(final Context context,
			final long id)
	{
		return Uri.parse("content://" + getAuthority(context) + "/services/LSPSaaS/" + id + "/Options");
	}

	public static Uri getLspCapabilitiesUri(final Context context,
			final long serviceId)
	{
		return Uri.parse("content://" + getAuthority(context) + "/services/LSPSaaS/" + serviceId + "/Capabilities");
	}

	public static Uri getIppUri(final Context context, final long id)
	{
		return Uri.parse("content://" + getAuthority(context) + "/services/IPPPrint/" + id);
	}

	public static Uri getIppPaperSizesUri(final Context context,
			final long id)
	{
		return Uri.parse("content://" + getAuthority(context) + "/services/IPPPrint/" + id + "/PaperSizes");
	}

	public static Uri getIppOptionsUri(final Context context,
			final long serviceId)
	{
		return Uri.parse("content://" + getAuthority(context) + "/services/IPPPrint/" + serviceId + "/Options");
	}

	public static Uri getIppCapabilitiesUri(final Context context,
			final long serviceId)
	{
		return Uri.parse("content://" + getAuthority(context) + "/services/IPPPrint/" + serviceId + "/Capabilities");
	}

	public static Uri getGoogleDocsUri(final Context context,
			final long serviceId)
	{
		return Uri.parse("content://" + getAuthority(context) + "/services/GoogleDocs/" + serviceId);
	}


}
