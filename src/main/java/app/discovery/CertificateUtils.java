/*
 * Static helpers for server certificates. One checks a chain against a list of expected hashes,
 * and the other adds a chain to the provider's key store. Both hash through
 * UntrustedCertificateDialog.getCertificateHash, so the aliases stored here have the same form
 * that the match compares.
 */
package app.discovery;

import android.content.Context;
import android.text.TextUtils;

import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

import app.printer.UntrustedCertificateDialog;

public class CertificateUtils
{
	/**
	 * serverName is read as a list of hashes split by commas. Only the last certificate of the
	 * chain is hashed, and the match ignores case and surrounding spaces, so " AB12 , cd34"
	 * accepts a chain whose last hash is CD34. Null, empty or blank input, or a null hash, gives
	 * false.
	 */
	public static boolean matchesCertificateHash(String serverName, X509Certificate[] certificates)
	{
		boolean found = false;
		if (serverName != null && certificates != null && certificates.length != 0)
		{
			if (!TextUtils.isEmpty(serverName.trim()))
			{
				String certificateHashTokens[] = serverName.split(",");
				String certificateHash = UntrustedCertificateDialog.getCertificateHash(certificates[(certificates.length - 1)]);
				if (certificateHash == null)
					return false;
				for (String hash : certificateHashTokens)
				{
					String expectedHash = hash.trim();
					if (!TextUtils.isEmpty(expectedHash) && certificateHash.trim().equalsIgnoreCase(expectedHash))
					{
						found = true;
						break;
					}
				}
			}
		}
		return found;
	}

	/**
	 * Loads the store from the provider's credentials, adds every certificate with its hash as the
	 * alias, and saves the store back. Null or empty input does nothing, and any failure is logged
	 * and rethrown.
	 */
	public static void storeCertificates(Context context, ServiceProvider provider, X509Certificate[] certificates) throws Exception
	{
		KeyStore trustStore;

		if (context != null && provider != null && certificates != null && certificates.length != 0)
		{
			try 
			{
				trustStore = provider.getCredentials().loadKeyStore(context);
				for (X509Certificate certificate : certificates)
				{
					trustStore.setCertificateEntry(UntrustedCertificateDialog.getCertificateHash(certificate), certificate);
				}
				provider.getCredentials().saveKeyStore(context, trustStore);
			} catch (Exception e1) 
			{
				e1.printStackTrace();
				throw e1;
			}
		}
	}
}
