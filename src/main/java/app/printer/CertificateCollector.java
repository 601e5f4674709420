/*
 * Serves as a CertificateValidator that captures the presented chain instead of judging it.
 */
package app.printer;

import android.util.SparseArray;

import java.security.cert.X509Certificate;

import print.http.CertificateValidator;

public class CertificateCollector implements CertificateValidator
{
	public CertificateCollector()
	{
	}

	// Stores the chain in the given SparseArray and always accepts it.
	@Override
	public boolean validate(X509Certificate[] chain, Object context)
	{
		if(chain.length != 0)
		{
			try
			{
				// The context must be a SparseArray. Appending at key 0 again replaces the earlier
				// chain. A wrong or null context is printed, and the chain is still accepted.
				SparseArray<X509Certificate[]> certStore = (SparseArray<X509Certificate[]>) context;
				certStore.append(0, chain);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return true;
	}
}
