/*
 * Reports a non-2xx HTTP status. As an LspStatusCodeException it reaches callers that catch that
 * type, and isPaymentRequired tests for status 402.
 */
package app.http;

import java.net.HttpURLConnection;

import print.http.LspStatusCodeException;

public class HttpStatusException extends LspStatusCodeException 
{
	public HttpStatusException(String method, String url, int statusCode) 
	{
		super(method, url, statusCode);
	}

	public boolean isPaymentRequired()
	{
		return HttpURLConnection.HTTP_PAYMENT_REQUIRED == getStatusCode();
	}
}
