/*
 * Bundles the settings for adding a device into one object. Attempts, poll interval, timeouts,
 * several flags and a token come from the caller, while four port values are copied from the
 * AppConfig singleton when the object is built. Every other member only returns a field, and
 * nothing in this class changes a field after construction.
 */
package app.discovery;

import android.content.Context;

import app.printer.AppConfig;

public class AddDeviceOptions
{
	private int maxAttempts;
	private int pollIntervalMs;
	private int readTimeout;
	private int connectTimeout;
	private boolean useSsl;
	private boolean autoSelect;
	private boolean verifyHostName;
	private boolean allowCache;
	private boolean multiDomain;
	private boolean secure;
	private String token;
	private final Context context;
	private int defaultPort;
	private int defaultMode;
	private int defaultTimeout;
	private int maxSize;

	/**
	 * The argument order differs from the field order: connectTimeout comes before readTimeout, so
	 * callers must pass them in that order.
	 */
	public AddDeviceOptions(Context context, int maxAttempts, int pollIntervalMs, int connectTimeout, int readTimeout, boolean useSsl, boolean autoSelect,
			boolean verifyHostName, boolean allowCache, boolean multiDomain, boolean secure, String token)
	{
		this.context = context;
		this.maxAttempts = maxAttempts;
		this.pollIntervalMs = pollIntervalMs;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		this.useSsl = useSsl;
		this.autoSelect = autoSelect;
		this.verifyHostName = verifyHostName;
		this.allowCache = allowCache; 
		this.multiDomain = multiDomain;
		this.secure = secure;
		this.token = token;
		// These four fields are read once, here, so later changes to AppConfig are not seen by
		// this object. Each field takes the getter on its own line: defaultMode, for example,
		// holds getDirectPrintingPort, and maxSize holds getWebPort.
		final AppConfig appConfig = AppConfig.getInstance();
		defaultPort = appConfig.getCapabilitiesDataPort();
		defaultMode = appConfig.getDirectPrintingPort();
		defaultTimeout = appConfig.getSecurePrintReleasePort();
		maxSize = appConfig.getWebPort();
	}
	
	public boolean isSecure()
	{
		return secure;
	}

	public String getToken()
	{
		return token;
	}

	public Context getContext()
	{
		return context;
	}

	public int getDefaultMode()
	{
		return defaultMode;
	}

	public int getDefaultPort()
	{
		return defaultPort;
	}

	public int getConnectTimeout()
	{
		return connectTimeout;
	}

	public int getPollIntervalMs()
	{
		return pollIntervalMs;
	}

	public int getReadTimeout()
	{
		return readTimeout;
	}

	public int getMaxAttempts()
	{
		return maxAttempts;
	}

	public int getMaxSize()
	{
		return maxSize;
	}
	public int getDefaultTimeout()
	{
		return defaultTimeout;
	}
	public boolean isAutoSelect()
	{
		return autoSelect;
	}
	
	public boolean isVerifyHost() 
	{
		return verifyHostName;
	}
	
	public boolean isMultiDomain()
	{
		return multiDomain;
	}

	public boolean isUseSsl()
	{
		return useSsl;
	}
	
	public boolean isAllowCache()
	{
		return allowCache;
	}
}
