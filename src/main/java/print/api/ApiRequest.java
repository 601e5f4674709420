package print.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiRequest {
	private final String		method;
	private final String		path;
	private String 				contentType;
	private String				altPath;
    private final String		body;
	private final String		host;
	private String				queryParams;
	private String				accept;
	/**
	 * attempts is set to zero and nothing shown changes it.
	 */
	private int 				attempts;
	
	/**
	 * Constructs an http request.
	 * @param method
	 * 		HTTP method.
	 * @param path
	 * 		HTTP path.
	 * @param contentType
	 * 		HTTP content type.
	 * @param host
	 * 		API host.
	 * @param altPath
	 * 		Alternative path.
	 */
	protected ApiRequest(String method, String path, String contentType, String host,
			String altPath) {
		this.method = method;
		this.path = path;
		this.contentType = contentType;
		this.altPath = altPath;
		// body is always empty; no constructor accepts one.
		this.body = "";
		this.host = host;
		queryParams = "";
		// Every request defaults to JSON until setAccept is called.
		accept = "application/json";
		attempts = 0;
	}
	
	protected void addEncodedParam(String name, String value) {
		try {
			// Name and value are form-encoded, so a space becomes "+"; a null value throws.
			addParam(URLEncoder.encode(name, "UTF-8"), URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// UTF-8 is always supported, so this raw fallback is not reached in practice.
			addParam(name, value);
		}
	}
	
	/**
	 * Values are appended unencoded and never deduplicated; the same name twice is sent twice,
	 * e.g. "a=1&a=2".
	 */
	protected void addParam(String name, String value) {
		String param = name + "=" + value;
		// The first parameter has no leading "&", giving "source={source}&usePjl=true".
		if (queryParams.length() == 0) {
			queryParams = param;
		} else {
			queryParams += "&" + param;
		}
	}
	
	public String getUrl() {
		String query = getQuery();
		// With no parameters the path is returned without a trailing "?".
		if (query.length() == 0) {
			return path;
		} else {
			return path + "?" + query;
		}
	}
	
	/**
	 * Constructs an http request (*Request)
	 * @param method
	 * 		HTTP method.
	 * @param path
	 * 		HTTP path.
	 * @param contentType
	 * 		HTTP content type.
	 * @param host
	 * 		API host.
	 */
	protected ApiRequest(String method, String path, String contentType, String host) {
		this.method = method;
		this.path = path;
		this.contentType = contentType;
		this.altPath = "";
		this.body = "";
		this.host = host;
		queryParams = "";
		accept = "application/json";
		attempts = 0;
	}
	
	protected ApiRequest(String method, String path, String contentType) {
		this.method = method;
		this.path = path;
		this.contentType = contentType;
		this.altPath = "";
		this.body = "";
		this.host = "";
		queryParams = "";
		accept = "application/json";
		attempts = 0;
	}
	
	protected ApiRequest(String method, String path) {
		this.method = method;
		this.path = path;
		this.contentType = "";
		this.altPath = "";
		this.body = "";
		this.host = "";
		queryParams = "";
		accept = "application/json";
		attempts = 0;
	}

	private String getQuery() {
		return queryParams;
	};
	
	/**
	 * @return the accept
	 */
	public String getAccept() {
		return accept;
	}
	
	/**
	 * @return the contentType
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @return the method
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * @return the altPath
	 */
	public String getAltPath() {
		return altPath;
	}

	public String getBody() {
		return body;
	}

	/**
	 * No request carries an Authorization value of its own; the executor sends the server token.
	 */
	public String getAuthorization() {
		return null;
	}
	
	/**
	 * Sets accept type
	 * @param accept
	 */
	protected void setAccept(String accept) {
		this.accept = accept;
	}
	
	protected void setContentType(String contentType) {
		this.contentType = contentType;
	}

}
