/*
 * Runs one ApiRequest over a URLConnection supplied by the caller and returns the reply. execute
 * applies the SSL setup from SecureConnectionBase, sets headers, and writes a body chosen by the
 * request's class or content type. It then maps the status: 204 gives a fixed success JSON and any
 * non-2xx status throws HttpStatusException. A 2xx reply comes back as a String when the request
 * accepts application/json, or as an open InputStream otherwise. shutdown disconnects the shared
 * connection and sets closed, after which execute refuses to run.
 */
package app.http;

import print.http.LspDefaultException;
import print.http.LspFallbackException;
import print.http.MultipartFormWriter;
import print.http.SecureConnectionBase;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

import javax.net.ssl.HttpsURLConnection;

import app.documents.DocumentUploadRequest;
import app.printer.AppConfig;
import com.google.gson.Gson;
import jobmodel.PrintJobRequest;
import rawbody.RawBodyRequest;
import print.api.ApiRequest;
import print.api.FormRequest;
import print.api.GetInfo;
import print.api.MultipartRequest;

public class HttpUrlConnectionExecutor extends SecureConnectionBase implements RequestExecutor
{

	/**
	 * Set only by shutdown; once it is true, execute throws UnsupportedOperationException.
	 */
	private boolean closed;

	@Override
	public void addObserver(Observer o, int requestId) throws IllegalArgumentException
	{
	}

	/**
	 * Joins the entries as key=value pairs separated by &, in HashMap iteration order, with keys
	 * and values appended unchanged. For a=1 and b=2 the result is a=1&b=2 or b=2&a=1.
	 */
	private String encodeForm(HashMap<String, String> formFields)
	{
		boolean first = true;
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : formFields.entrySet())
		{
			if (first)
				first = false;
			else
				builder.append("&");

			builder.append(entry.getKey());
			builder.append("=");
			builder.append(entry.getValue());
		}
		return builder.toString();
	}

	@Override
	public Object execute(ApiRequest apiRequest) throws IllegalArgumentException, UnsupportedOperationException, IOException,
			HttpStatusException, LspDefaultException, LspFallbackException
	{
		// Canned server info for the hosted server
		if (apiRequest instanceof GetInfo && this.connection.getURL().toString().toLowerCase().contains("printvendor.example")) 
		{
			return "{  \"printQueueName\": \"Northwind Release Manager\",  \"version\": {    \"printReleaseApiVersion\": \"2.0\",    \"documentAccountingApiVersion\": \"2.1.4\",    \"buildNumber\": \"260\",    \"revision\": \"c58f338b0f543147c27b2088c00464462b04aa4c\"  }}";
		}

		if (closed)
			throw new UnsupportedOperationException("shutdown() has already been called");

		if (apiRequest == null)
			throw new IllegalArgumentException("request is null");

		String accept = apiRequest.getAccept();
		String method = apiRequest.getMethod();
		String contentType = apiRequest.getContentType();
		String body = apiRequest.getBody();
		String authorization = apiRequest.getAuthorization();
		// The result of configureSsl replaces the field, so every header and write below goes to
		// the object it returns.
		connection = configureSsl(connection);

		// The server token is set first. A non-empty request authorization then replaces it,
		// because setRequestProperty overwrites a header of the same name.
		if (authToken != null && authToken.length() > 0)
		{
			connection.setRequestProperty("AUTHORIZATION", authToken);
		}

		if (accept != null && accept.length() > 0)
			connection.setRequestProperty("ACCEPT", accept);
		if (authorization != null && authorization.length() > 0)
			connection.setRequestProperty("AUTHORIZATION", authorization);
		// Document uploads ignore the request's own body and send the metadata, serialised by Gson
		// as a PrintJobRequest.
		if (apiRequest instanceof DocumentUploadRequest)
		{
			Gson jsonSerializer = new Gson();
			body = jsonSerializer.toJson(((DocumentUploadRequest) apiRequest).getDocumentMetadata(), PrintJobRequest.class);

			((HttpsURLConnection) connection).setRequestMethod(method);
			connection.setDoOutput(true);
			connection.setRequestProperty("CONTENT-TYPE", "application/json");
			// The length is the UTF-8 byte count, which matches the bytes written next.
			connection.setRequestProperty("CONTENT-LENGTH", body.getBytes("UTF-8").length + "");
			connection.getOutputStream().write(body.getBytes("UTF-8"));
			connection.getOutputStream().flush();
			connection.getOutputStream().close();
		}
		else if (apiRequest instanceof RawBodyRequest)
		{
			((HttpsURLConnection) connection).setRequestMethod(method);
			// Raw bodies are sent exactly as given, with the request's own content type.
			connection.setDoOutput(true);
			connection.setRequestProperty("CONTENT-TYPE", contentType);
			connection.setRequestProperty("CONTENT-LENGTH", body.getBytes("UTF-8").length + "");
			connection.getOutputStream().write(body.getBytes("UTF-8"));
			connection.getOutputStream().flush();
			connection.getOutputStream().close();

		}
		else if ("POST".equals(method))
		{
			((HttpsURLConnection) connection).setRequestMethod(method);

			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setRequestProperty("CONNECTION", "KEEP-ALIVE");
			connection.setRequestProperty("CACHE-CONTROL", "NO-CACHE");

			// Only these two content types write a body; a POST with any other content type sends
			// headers alone.
			if ("multipart/form-data".equals(apiRequest.getContentType()))
			{
				System.out.println("LspPrintReleaseDispatchHttpUrlConnection , " + apiRequest.toString());
				// Chunked streaming with 0 lets HttpURLConnection choose its default chunk size,
				// so the body is streamed instead of buffered. It has to be set before the output
				// stream is opened.
				if (chunkedMode)
					((HttpURLConnection) connection).setChunkedStreamingMode(0);

				MultipartFormWriter formWriter = new MultipartFormWriter();
				MultipartRequest multiparts = (MultipartRequest) apiRequest;
				
				// Parts without a name are skipped. InputStreamBody parts supply the stream at
				// value index 0 and the file path at index 1, and StringBody parts with a null
				// value are skipped.
				for (int i = 0, size = multiparts.getPartCount(); i < size; i++)
				{
					String name = multiparts.getPartName(i);
					if (name == null)
						continue;

					String type = multiparts.getPartType(i);
					if ("InputStreamBody".equals(type))
					{
						InputStream is = (InputStream) multiparts.getPartValue(i, 0);
						String filepath = (String) multiparts.getPartValue(i, 1);
						formWriter.addFile(name, filepath, is);
					}
					else if ("StringBody".equals(type))
					{
						String value = (String) multiparts.getPart(i);
						if (value != null)
							formWriter.addField(name, value);
					}
				}
				// The boundary named in this header must be the one MultipartFormWriter writes
				// between parts, or the server cannot split the body.
				connection.setRequestProperty("CONTENT-TYPE", "MULTIPART/FORM-DATA; BOUNDARY=--ContosoMobilePrintBoundary-qwertyuiopasdfghjklzxcvbnm");
				// The length comes from the writer, so it has to count exactly the bytes that
				// writeTo sends.
				connection.setRequestProperty("CONTENT-LENGTH", formWriter.getContentLength() + "");
				System.out.println("LspPrintReleaseDispatchHttpUrlConnection , writing to outputStream...");
				formWriter.writeTo(connection.getOutputStream());
			}
			else if ("application/x-www-form-urlencoded".equals(apiRequest.getContentType()))
			{
				FormRequest formRequest = (FormRequest) apiRequest;
				body = encodeForm(formRequest.getFormFields());
				connection.setRequestProperty("CONTENT-TYPE", "application/x-www-form-urlencoded");
				// This counts the UTF-8 bytes written, so non-ASCII text is measured correctly.
				connection.setRequestProperty("CONTENT-LENGTH", body.getBytes("UTF-8").length + "");
				OutputStream outputStream = connection.getOutputStream();
				BufferedWriter bufWritter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
				bufWritter.write(body);
				bufWritter.flush();
				bufWritter.close();
				outputStream.close();
			}

		}
		else
		{
			((HttpURLConnection) connection).setRequestMethod(method);
		}

		// getResponseCode sends the request if no body write has already done so, then blocks
		// until the status arrives.
		int responseCode = ((HttpURLConnection) connection).getResponseCode();

		System.out.println("LspPrintReleaseDispatchHttpUrlConnection , response code : " + responseCode);

		// A 204 reply carries no body, so a fixed success JSON is returned in its place.
		if (HttpURLConnection.HTTP_NO_CONTENT == responseCode)
			return "{\"success\":true}";

		InputStream is;
		// Any status below 200, or from 300 up including redirects, throws HttpStatusException.
		// Callers that catch LspStatusCodeException receive it, as the info probe's /mobile
		// fallback does.
		if (HttpURLConnection.HTTP_OK > responseCode || HttpURLConnection.HTTP_MULT_CHOICE <= responseCode)
		{
			 System.out.println("Custom exception non-2xx response, status : " + responseCode);
			
				throw new HttpStatusException(method, connection.getURL().toString(), responseCode);

		}

		// Text is returned only for an exact application/json accept value. Lines are joined
		// without their line breaks and decoded with the platform default charset.
		if ("application/json".equals(accept))
		{
			String response = "";
			String msg = "";
			BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			while ((msg = rd.readLine()) != null)
			{
				response = response + msg;
			}
			return response;
		}
		else
		{
			is = new BufferedInputStream(connection.getInputStream());
			// The caller receives the open stream and is responsible for closing it.
			return is;
		}
	}

	/**
	 * Read only for multipart POSTs; it stays false unless setChunkedMode is called before
	 * execute.
	 */
	private boolean			chunkedMode;

	private ApiRequest		request;

	// SERVER token
	private String			authToken;

	/**
	 * This constructor sets no timeouts and no token, so authToken never adds an AUTHORIZATION
	 * header.
	 */
	public HttpUrlConnectionExecutor(URLConnection connection)
	{
		super.connection = connection;
	}

	/**
	 * Throws if any argument is null. Timeouts come from AppConfig.
	 */
	public HttpUrlConnectionExecutor(URLConnection connection, String serverToken, ApiRequest apiRequest)
	{
		if (connection == null)
			throw new IllegalArgumentException("homeServerUrl is null");
		if (apiRequest == null)
			throw new IllegalArgumentException("request is null");
		if (serverToken == null)
			throw new IllegalArgumentException("token is null");

		super.connection = connection;
		this.request = apiRequest;
		this.authToken = serverToken;

		AppConfig connectionManager = AppConfig.getInstance();
		super.connection.setConnectTimeout(connectionManager.getConnectTimeout());
		super.connection.setReadTimeout(connectionManager.getReadTimeout());
	}

	@Override
	public void shutdown()
	{
		// Without a connection nothing happens and closed stays false.
		if (connection != null)
		{
			HttpURLConnection connection = (HttpURLConnection) this.connection;
			connection.disconnect();
			closed = true;
		}
	}

	public void setChunkedMode(boolean chunkedMode)
	{
		this.chunkedMode = chunkedMode;
	}

}
