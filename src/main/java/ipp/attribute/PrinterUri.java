/*
 * Models the "printer-uri" attribute: constructors parse a URI string or take host, port and path,
 * add one URI string built from them as the value, and keep host, port and path in fields. Parsing
 * defaults the scheme to http and the port to 631; if it fails, the input string becomes the value
 * and rawUri, and the fields keep their defaults.
 */
package ipp.attribute;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrinterUri extends NameListAttribute {
	
	protected String host = null;
	
	protected int port = -1;
	
	protected String path = null;
	
	protected String rawUri =  null;
	
	private String buildUri(String scheme, String host, int port, String path) {
		StringBuilder sb = new StringBuilder();
		sb.append(scheme == null ? "" : scheme + "://");
		sb.append(host);
		sb.append(port == -1 ? "" : ":" + port);
		sb.append(path == null ? "" : (path.startsWith("/") ? path : "/" + path));
		
		return sb.toString();
	}

	/**
	 * The URL only carries the parsed parts: its stream handler refuses to connect, and supplying
	 * a handler lets schemes such as ipp pass the URL constructor.
	 */
	private URL parseUri(String stringToParse) throws NumberFormatException, MalformedURLException {
		try {
			String scheme = null, path = "", host = null, port = "";
			Matcher schemeMatcher = Pattern.compile("^.*://").matcher(stringToParse);
			
			if (schemeMatcher.find()) {
				scheme = stringToParse.substring(schemeMatcher.start(), schemeMatcher.end());
				stringToParse = schemeMatcher.replaceFirst("");
				
				if (scheme.contains("://")) {
					int colon = scheme.indexOf(':');
					scheme = scheme.substring(0, colon).trim();
				}
				
			}
			else scheme = "http";
			
			/*
			 * Something like http://printer/ must map to http://printer.
			 */
			while (stringToParse.lastIndexOf('/') == stringToParse.length() - 1)
				stringToParse = stringToParse.substring(0, stringToParse.lastIndexOf('/'));
				
			
			// Path is everything after the first '/', without that slash, and the port is taken
			// after the last ':' of what remains, so "p:8631/ipp/print" gives host "p", port 8631,
			// path "ipp/print".
			if (stringToParse.contains("/")) {
				path = stringToParse.substring(stringToParse.indexOf('/') + 1).trim();
				stringToParse = stringToParse.substring(0, stringToParse.indexOf('/')).trim();
			}
			
			if (stringToParse.contains(":")) {
				port = stringToParse.substring(stringToParse.lastIndexOf(':') + 1).trim();
				stringToParse = stringToParse.substring(0, stringToParse.lastIndexOf(':')).trim();
			}
			
			host = stringToParse;
			
			// Not caught here; it reaches the constructors' catch, as does a non-numeric port.
			if (host.length() == 0) throw new IllegalArgumentException("A required field was not specified");
			
			int p;
			if (port.length() != 0) p = Integer.parseInt(port);
			else p = -1;
			
			if (p == -1) p = 631;
			
			return new URL(scheme, host, p, path, new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					throw new IOException("No connection handler for " + u.getProtocol());
				}
			});
		} catch (NumberFormatException e) {
			e.printStackTrace();
			
			throw e;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			
			throw e;
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.	append("http://").
			append(host).
			append(631 == port ? "" : ":" + port);
		String path = this.path;
		sb.append(path == null ? "" : (path.startsWith("/") ? this.path : "/" + this.path));

		return sb.toString();
	}

	public PrinterUri() {
		super("printer-uri");
	}
	
	public PrinterUri(String uri) {
		super("printer-uri");
		
		try {
			URL url = parseUri(uri);
			String scheme = url.getProtocol();
			String host = url.getHost();
			int port = url.getPort();
			String path = url.getPath().trim();
			
			addValue(buildUri(scheme, host, port, path));
			
			this.host = host;
			this.port = port;
			this.path = path;
			
		} catch (Exception e) {
			/*
			 * Not fatal: keep the raw string as given.
			 */
			this.rawUri = uri;
			this.addValue(uri);
		}		
	}
	
	/**
	 * Host and port come from uri; any path inside uri is ignored in favour of the given path,
	 * which is stored as passed.
	 */
	public PrinterUri(String uri, String path) {
		super("printer-uri");
		
		try {
			URL url = parseUri(uri);
			String scheme = url.getProtocol();
			String host = url.getHost();
			int port = url.getPort();
			
			addValue(buildUri(scheme, host, port, path));
			
			this.host = host;
			this.port = port;
			this.path = path;
		} catch (Exception e) {
			/*
			 * Not fatal, as above.
			 */
			this.rawUri = uri;
			this.addValue(uri);
		}
	}
	
	/**
	 * No parsing here: the scheme is http, and port -1 leaves the port out of the value.
	 */
	public PrinterUri(String host, int port, String path) {
		super("printer-uri");
		
		String uri = buildUri("http", host, port, path);
		addValue(uri);
		
		this.host = host;
		this.port = port;
		this.path = path;
	}
	
	public String getHost() {
		return host;
	}
	
	public int getPort() {
		return port;
	}
}
